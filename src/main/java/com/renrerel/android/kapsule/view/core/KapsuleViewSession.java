/*
 * Base view session for one kapsule. It normalises the source type, creates a state manager and
 * listens to it, and caches what the view callbacks deliver: the kapsule, playback info, meta
 * info, timeline, image index and appshare index. It maps state-manager transitions onto the view
 * listener, and finds which media plays at a given time. Subclasses must implement
 * prepareForKapsulePlayback and fill the helpers, managers and share sessions. reset releases
 * everything and resets the sub-managers that the session owns.
 */
package com.renrerel.android.kapsule.view.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleMediaHelper;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleStateCheckListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class KapsuleViewSession implements IKapsuleViewSession,IKapsuleViewListener,IKapsuleStateCheckListener {
    private static final String TAG = KapsuleViewSession.class.getCanonicalName();
    public static final int TIMER_UPDATE_RESOLUTION = 250;

    /**
     * Replaced by onKapsuleInfoSuccess when fresh kapsule info arrives, so it may differ from the
     * instance passed to the constructor.
     */
    protected Kapsule kapsule;

    /**
     * Every error and state notification goes through this listener; when it is null those
     * notifications are logged and dropped.
     */
    protected IKapsuleViewSessionListener viewListener;

    protected IKapsuleArtifactsListener kapsuleArtifactListener;

    protected IKapsuleMediaHelper mediaHelper;

    protected IKapsuleViewAnalyticsManager viewAnalyticsManager;

    protected KapsulePlaybackInfo playbackInfo;

    protected String sourceType;

    /**
     * Expected in ascending timestamp order; getMediaAtCurrentTime depends on that order to find
     * the active entry.
     */
    protected ArrayList<KapsuleTimeLine> timeline;

    protected ArrayList<KapsuleImageIndex> imageIndexList;

    protected KapsuleASIndex asIndex;

    protected KapsuleMetaInfo metaInfo;

    protected ScribbleInfo scribbleInfo;

    protected IKapsuleStateManager stateManager;

    protected IKapsuleArtifactsManager artifactsManager;

    /** boolean to check if the current kapsule is downloaded or not **/
    protected Boolean downloaded;

    /** Kpoint storage manager **/
    protected IKPointStorageManager storageManager;

    protected KPointConfig config;

    protected IAppshareSession appshareSession;

    protected ISlideshareSession slideshareSession;

    @Override
    public abstract void prepareForKapsulePlayback();

    /**
     * The kapsule is the one the caller passed; it is replaced when kapsule info arrives.
     */
    public KapsuleViewSession(Kapsule kapsule,String sourceType,IKapsuleViewSessionListener listener,KPointConfig config) {
        this.kapsule = kapsule;

        // Matching ignores case, and the stored value is always one of five lowercase codes. Null,
        // empty or unknown input falls back to "dir", so "RKH" becomes "rkh" and "xyz" becomes
        // "dir".
        if (sourceType!=null && sourceType.length()!=0){
            if (sourceType.equalsIgnoreCase("dir")){
                this.sourceType="dir";
            }else if(sourceType.equalsIgnoreCase("rkh")){
                this.sourceType="rkh";
            }else if(sourceType.equalsIgnoreCase("local")){
                this.sourceType = "local";
            }else if (sourceType.equalsIgnoreCase("ch")){
                this.sourceType = "ch";
            }else if (sourceType.equalsIgnoreCase("pl")){
                this.sourceType = "pl";
            }else {
                this.sourceType="dir";
            }
        }else {
            this.sourceType="dir";
        }
        this.viewListener = listener;
        this.config=config;
        // Every session gets its own state manager, and this object is registered to receive its
        // state transitions through onAchievedNewState.
        this.stateManager = new KapsuleStateManager();
        stateManager.setKpointStateCheckListener((IKapsuleStateCheckListener)this);
    }

    @Override
    public void onKapsuleInfoSuccess(Kapsule kapsule) {
        // The kapsule is stored before the deleted check, so even a deleted kapsule replaces the
        // cached one. The error is then reported through the normal error path.
        this.kapsule = kapsule;

        if (kapsule.isDeleted_flag()) {
            onKapsuleViewError(KPointErrorCode.KAPSULE_DELETED_ERROR);
        }
    }

    @Override
    public void onKapsuleMetaInfoSucces(JSONObject responseJson) {

    }

    @Override
    public void onKapsuleViewSuccess(KapsulePlaybackInfo playbackInfo, KapsuleMetaInfo metaInfo, List<KapsuleTimeLine> timelineList, List<KapsuleImageIndex> imageList,KapsuleASIndex asIndex) {

        this.playbackInfo = playbackInfo;
        this.metaInfo = metaInfo;

        this.asIndex = asIndex;

        // The casts need ArrayList instances; any other List implementation throws
        // ClassCastException here.
        this.timeline = (ArrayList<KapsuleTimeLine>) timelineList;
        this.imageIndexList = (ArrayList<KapsuleImageIndex>) imageList;
    }

    @Override
    public void onKapsuleViewError(KPointErrorCode errorCode) {
        // Errors that arrive after reset, or before a listener is set, are only logged.
        if (viewListener == null) {
            Log.e(TAG,"onKapsuleViewError: kapsule view listener is null");
            return;
        }

        viewListener.onKapsuleViewError(errorCode);
    }

    @Override
    public void onKapsuleViewError(String error) {
        if (viewListener == null) {
            Log.e(TAG,"onKapsuleViewError: kapsule view listener is null");
            return;
        }

        viewListener.onKapsuleViewError(error);
    }

    @Override
    public IKapsuleViewSessionListener getKapsuleViewListener() {
        return viewListener;
    }

    @Override
    public void setKapsuleArtifactListener(IKapsuleArtifactsListener artifactListener) {
        kapsuleArtifactListener = artifactListener;
    }

    @Override
    public IKapsuleArtifactsListener getKapsuleArtifactListener() {
        return kapsuleArtifactListener;
    }

    @Override
    public KPointConfig getConfigForCurrentKapsulePlay() {
        return config;
    }

    @Override
    public void setKapsuleViewSessionListener(IKapsuleViewSessionListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public Kapsule getKapsule() {
        return kapsule;
    }

    @Override
    public IKapsuleViewAnalyticsManager getKapsuleViewAnalyticsManager() {
        return viewAnalyticsManager;
    }

    @Override
    public KapsulePlaybackInfo getKapPlaybackInfo() {
        return playbackInfo;
    }

    @Override
    public IKapsuleMediaHelper getKapsuleMediaHelper() {
        return mediaHelper;
    }

    @Override
    public String getMediaAtCurrentTime(long currentTime) {
        // Finds the first entry whose timestamp is strictly after currentTime and takes the entry
        // before it. With timestamps 0, 5000 and 12000, a time of 7000 or 5000 stops at index 2
        // and returns index 1. A time below the first timestamp returns index 0. A time of 15000
        // matches nothing and falls to the last entry. The result is always the first media of the
        // chosen entry. An empty timeline throws IndexOutOfBoundsException at the fallback.
        long positionToBeSearched = currentTime;
        ArrayList<KapsuleTimeLine> timelines = getKapsuleTimeline();
        int index = -1;
        for (int i=0;i<timelines.size();i++){
            long timestamp_diff = timelines.get(i).getTimestamp()-positionToBeSearched;
            if (timestamp_diff>0){
                index = i==0 ? 0:i-1;
                break;
            }
        }
        if (index==-1){
            return timelines.get(timelines.size()-1).getMedia().get(0);
        }
        return timelines.get(index).getMedia().get(0);
    }

    @Override
    public ArrayList<KapsuleTimeLine> getKapsuleTimeline() {
        return timeline;
    }

    @Override
    public ArrayList<KapsuleImageIndex> getKapsuleImageIndexInfoList() {
        return imageIndexList;
    }

    @Override
    public KapsuleASIndex getKapsuleASindex() {
        return asIndex;
    }

    @Override
    public KapsuleMetaInfo getKapsuleMetaInfo() {
        return metaInfo;
    }

    @Override
    public ScribbleInfo getKapsuleScribbleInfo() {
        return scribbleInfo;
    }

    @Override
    public IKapsuleStateManager getKapsuleStateManager() {
        return stateManager;
    }

    @Override
    public IKapsuleArtifactsManager getKapsuleArtifactsManager() {
        return artifactsManager;
    }

    @Override
    public void reset() {
        // Both sub-managers and share sessions are reset before their references are dropped, so
        // they can release their own state. config is left in place.
        kapsule = null;
        sourceType = null;
        viewListener = null;
        kapsuleArtifactListener = null;
        mediaHelper = null;
        viewAnalyticsManager = null;
        playbackInfo = null;
        timeline = null;
        imageIndexList = null;
        asIndex = null;
        metaInfo = null;
        scribbleInfo = null;

        // After this the session ignores toggleUserInitiatedPause, because that method returns
        // when stateManager is null.
        if (stateManager != null) {
            stateManager.reset();
        }

        stateManager = null;

        if (artifactsManager != null) {
            artifactsManager.reset();
        }

        artifactsManager = null;
        downloaded = null;
        storageManager = null;

        if (appshareSession != null) {
            appshareSession.reset();
        }

        appshareSession = null;

        if (slideshareSession != null) {
            slideshareSession.reset();
        }

        slideshareSession = null;
    }

    @Override
    public Boolean isDownloadedKapsule() {
        return downloaded;
    }

    @Override
    public void onAchievedNewState(String previousState, String newState) {
        // With no params, a "seek" transition reaches the listener as a seek to position 0.
        onAchievedNewState(previousState,newState,null);
    }

    @Override
    public void onAchievedNewState(String previousState, String newState, final Map params) {

        if (viewListener == null) {
            Log.e(TAG, "onAchievedNewState: kapsule view listener is null");
            return;
        }
        Log.v(TAG,"onAchievedNewState#" +"state achieved: newState: " + newState + " params: " + params);
        // States match case-insensitively. "ready", "wait", "kontinue" and "seek" each map to one
        // listener callback, and any other state is ignored.
        if (newState.equalsIgnoreCase("ready")) {
            viewListener.onKapsuleReady();
        } else if (newState.equalsIgnoreCase("wait")) {
            viewListener.onKapsuleWait();
        } else if (newState.equalsIgnoreCase("kontinue")) {

            viewListener.onKontinueKapsule();
        } else if (newState.equalsIgnoreCase("seek")) {
            // The seek target is read from params under the key "seek" and must be an Integer. If
            // params or the key is absent, position 0 is used.
            if (params == null || !params.containsKey("seek")) {
                viewListener.onKapsuleSeek(0);
            } else {

                Integer newPosition = (Integer) params.get("seek");
                viewListener.onKapsuleSeek(newPosition);
            }
        }
    }

    @Override
    public void onAchievedState(String state) {

    }

    @Override
    public void onAchievedReadyState() {

    }

    @Override
    public void onAchievedWaitState(Object owner) {

    }

    @Override
    public void onAchievedKontinueState() {

    }

    @Override
    public void onAchievedSeekState(Object owner, int seekPosition) {

    }

    /**
     * action must be non-null, since it is unboxed.
     */
    @Override
    public void toggleUserInitiatedPause(Boolean action) {
        if (stateManager == null) {
            return;
        }

        KapsuleViewer kapsuleViewer = stateManager.getKapsuleViewer();

        // True requests the "wait" state for the manager's current viewer, and false requests
        // "kontinue".
        if (action) {
            stateManager.onStateChanged(kapsuleViewer,"wait");
        } else {
            stateManager.onStateChanged(kapsuleViewer,"kontinue");
        }
    }



    @Override
    public ISlideshareSession getSlideshareSession() {
        return (slideshareSession);
    }

    @Override
    public void endSession() {

    }

    @Override
    public IAppshareSession getAppshareSession() {
        return (appshareSession);
    }
}

/*
 * Declares one kapsule's view session. It groups setup calls, getters for the playback data (meta
 * info, timeline, image and appshare index, scribbles, config), the listeners for view and
 * artifact events, and the managers for analytics, media paths, state, artifacts, slideshare and
 * appshare. User actions such as like and search return their results through the listener passed
 * with each call, and reset and endSession close the session.
 */
package com.renrerel.android.basekvlib.interfaces;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;

import java.util.ArrayList;

/**
 * Per kapsule view session: holds the kapsule's playback data and the managers used while it is viewed.
 */
public interface IKapsuleViewSession {
    /**
     * Setup steps run before playback; prepareForKapsulePlayback makes the session ready to play.
     */
    void prepareForKapsulePlayback();
    void createArtifactManager();
    /**
     * Takes a kapsule and returns nothing, so its info reaches callers through the session's
     * getters or listeners.
     */
    void getKapsuleInfo(Kapsule kapsule);

    Kapsule getKapsule();
    KapsuleMetaInfo getKapsuleMetaInfo();
    KapsulePlaybackInfo getKapPlaybackInfo();
    ArrayList<KapsuleTimeLine> getKapsuleTimeline();
    ArrayList<KapsuleImageIndex> getKapsuleImageIndexInfoList();
    KapsuleASIndex getKapsuleASindex();
    ScribbleInfo getKapsuleScribbleInfo();
    KPointConfig getConfigForCurrentKapsulePlay();
    /**
     * Takes the playback time as a long and returns a media name or path as a String.
     */
    String getMediaAtCurrentTime(long currentTime);

    /**
     * The view and artifact listeners can be swapped during the session with these setters.
     */
    IKapsuleViewSessionListener getKapsuleViewListener();
    void setKapsuleViewSessionListener(IKapsuleViewSessionListener viewListener);
    IKapsuleArtifactsListener getKapsuleArtifactListener();
    void setKapsuleArtifactListener(IKapsuleArtifactsListener artifactListener);

    /**
     * Each getter hands out one of the helper managers the session holds, so callers reach
     * analytics, media, state and artifact work through the session.
     */
    IKapsuleViewAnalyticsManager getKapsuleViewAnalyticsManager();
    IKapsuleMediaHelper getKapsuleMediaHelper();
    IKapsuleStateManager getKapsuleStateManager();
    IKapsuleArtifactsManager getKapsuleArtifactsManager();
    ISlideshareSession getSlideshareSession();
    IAppshareSession getAppshareSession();

    /**
     * Takes a Boolean object rather than a primitive.
     */
    void toggleUserInitiatedPause(Boolean action);
    Boolean isDownloadedKapsule();

    /**
     * These four calls return void; each reports its result through the listener passed with it.
     */
    void likeKapsule(Kapsule kapsule, IKapsuleInteractionListener listener);
    void islikedKapsule(Kapsule kapsule, IKapsuleInteractionListener listener);
    void searchInKapsule(String searchString, ISearchInKapsuleListener listener);
    void getSearchInKapsuleSuggestions(String searchString, ISearchInKapsuleListener listener);

    /**
     * reset and endSession are two separate calls; endSession is the one that ends the session.
     */
    void reset();
    void endSession();
}

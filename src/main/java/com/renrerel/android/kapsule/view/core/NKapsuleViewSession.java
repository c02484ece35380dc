/*
 * Drives the viewing of one kapsule. A KapsuleViewHelper fetches kapsule info and prepares
 * playback, and the server's replies come back to this session through its kapsule, live-kapsule
 * and interaction listener methods. The session then passes results to the inherited viewListener.
 * When view data arrives, it builds the media and analytics helpers and creates slideshare and
 * appshare sessions from the meta info. The like, search and artifact calls submit Volley requests
 * tagged "kv-req" at high priority. When an access code was given, those calls send the kv token
 * from playbackInfo in its place, so playbackInfo must be set before they run.
 */
package com.renrerel.android.kapsule.view.core;

import android.util.Log;

import com.android.volley.Request;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.IKPointKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.view.helpers.KapsuleMediaHelper;
import com.renrerel.android.kapsule.view.helpers.KapsuleViewHelper;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.requests.RateKapsuleRequest;
import com.renrerel.android.kapsule.view.requests.SearchInKapsuleRequest;
import com.renrerel.android.kapsule.view.requests.SearchSuggestionsRequest;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NKapsuleViewSession extends KapsuleViewSession implements IKapsuleInteractionListener, IKPointKapsuleListener, IKPointLiveKapsuleListener {
    private static final String TAG = NKapsuleViewSession.class.getCanonicalName();

    /**
     * Replaced by each call to getKapsuleInfo or prepareForKapsulePlayback. onKapsuleInfoSuccess
     * uses it, so one of those calls must come first.
     */
    private KapsuleViewHelper kapsuleViewHelper;

    private String channelName = null;
    private int playlistID = -1;

    private User user = null;

    /**
     * Only checked for null in the token logic. A non-null value makes requests send
     * playbackInfo's kv token. The code itself is passed only to prepareForKapsulePlayback.
     */
    private String accessCode;

    public NKapsuleViewSession(Kapsule kapsule,String sourceType,String channelName,int playlistID,String accessCode, IKapsuleViewSessionListener listener,KPointConfig config) {

        super(kapsule,sourceType,listener,config);
        downloaded=false;
        // The user is read from the config once, here. reset nulls it, so a later
        // prepareForKapsulePlayback passes a null user.
        this.user=this.config.getUser();

        this.channelName = channelName;
        this.playlistID = playlistID;

        this.accessCode = accessCode;

    }

    /**
     * To initialise the appshare and slideshare sessions
     */
    protected void initSessions() {
        // Without meta info neither session is created, and getAppshareSession returns whatever
        // appshareSession already held.
        if (metaInfo == null) {
            Log.e(TAG, "initSessions: meta info is null");
            return;
        }

        // Slides and scribbles share one slideshare session, built over the current
        // imageIndexList.
        if (metaInfo.isSlidePresent() || metaInfo.isScribblingPresent()) {
            slideshareSession = SlideshareManager.getInstance().createSlideSession(false, null, this, imageIndexList);
            slideshareSession.setSlideView(SlideshareManager.getInstance().getSlideView());
            slideshareSession.setSeekHelperIntf(viewListener);
        }

        // Appshare is set up only when its media info reports bin; otherwise appshareSession is
        // left unchanged.
        if (metaInfo.isASPresent() && metaInfo.getASMediaInfo().isBin()) {
            appshareSession = ASManager.getInstance().createAppshareSession(this, null, false, -1L);
            appshareSession.setAppshareSessionView(ASManager.getInstance().getAppshareManagerView());
            appshareSession.setSeekHelperIntf(viewListener);
        }
    }


    @Override
    public void getKapsuleInfo(final Kapsule kapsule) {
        kapsuleViewHelper = new KapsuleViewHelper(sourceType,this,NKapsuleViewSession.this);
        try {
            // A KPointApiException is only printed, so viewListener never hears of this failure,
            // unlike in prepareForKapsulePlayback.
            kapsuleViewHelper.getKapsuleInfo(kapsule);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKapsuleForOfflineSuccess(String response) {

    }

    @Override
    public void onKapsuleMetaInfoForOfflineSucces(JSONObject responseJson) {

    }

    @Override
    public void onKVTokenCreated(JSONObject response) {

    }

    @Override
    public void onLiveKapsuleViewError(String errorMessage) {

    }

    @Override
    public void islikedKapsule(Kapsule kapsule, IKapsuleInteractionListener listener) {

        String url = config.getKPointRESTUrlManager().getKapsuleLikeUrl(kapsule.getKapsule_id());
        // With no listener the result comes back to this session, whose isKapsuleLiked stores it
        // on the kapsule field rather than on the argument.
        if (listener == null) {
            listener = this;
        }
        RateKapsuleRequest rateRequest = new RateKapsuleRequest(listener);
        rateRequest.isLikedKapsule(config,url,null, "kv-req", Request.Priority.HIGH);
    }

    @Override
    public void likeKapsule(Kapsule kapsule,IKapsuleInteractionListener listener) {

        // Unlike islikedKapsule, the URL is built from the kapsule's own API prefix and like path,
        // not from the URL manager.
        String url = kapsule.getApi_prefix() + kapsule.getLike_url();

        if (listener == null) {
            listener = this;
        }
        RateKapsuleRequest rateRequest = new RateKapsuleRequest(listener);
        // Acts as a toggle on the kapsule argument's current flag: a liked kapsule gets an unlike
        // request, any other gets a like request.
        if (kapsule.is_liked()) {
            rateRequest.unLikeKapsule(config,url,null, "kv-req", Request.Priority.HIGH);
        } else {
            HashMap<String,String> params = new HashMap <>();

            String liveFlag = "false";

            params.put("islive" , liveFlag);
            rateRequest.likeKapsule(config,url,null, "kv-req", Request.Priority.HIGH);
        }
    }

    @Override
    public void onKapsuleInfoSuccess(Kapsule kapsule) {
        super.onKapsuleInfoSuccess(kapsule);
        // The superclass still sees a deleted kapsule, but neither the helper nor the view
        // listener is told about it.
        if (kapsule.isDeleted_flag()) {
            return;
        }

        kapsuleViewHelper.onKapsuleInfoSuccess(kapsule);

        if (viewListener == null) {
            Log.e(TAG, "onKapsuleInfoSuccess: kapsule view listener is null");
            return;
        }

        viewListener.onKapsuleInfoSuccess();
    }

    @Override
    public void onKapsuleInfoError(String error) {
        viewListener.onKapsuleViewError(error);
    }

    @Override
    public void onKapsuleLikeUnlikeSuccess(boolean isLike) {

    }

    @Override
    public void onKapsuleLikeUnlikeError(String error, boolean isLike) {

    }

    @Override
    public void isKapsuleLiked(boolean isLiked) {
        kapsule.setIs_liked(isLiked);
    }

    @Override
    public void prepareForKapsulePlayback() {
        // Both the helper and the error path need viewListener, so nothing is requested without
        // it.
        if (viewListener == null) {
            Log.e(TAG,"prepareForKapsulePlayback: kapsule view listener is null");
            return;
        }

        kapsuleViewHelper = new KapsuleViewHelper(sourceType,this,NKapsuleViewSession.this);
        try {
            kapsuleViewHelper.prepareForKapsulePlayback(kapsule,user,channelName,playlistID,accessCode);
        } catch (KPointApiException e) {
            Log.e(TAG,"getKapsuleInfoFromServer: unable to get kapsule info: ",e);
            // Any API failure reaches the view as the fixed KAPSULE_INFO_ERROR code rather than
            // the exception's message.
            viewListener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
        }
    }

    @Override
    public void onLiveKapsuleInfoError(String error) {
        // A live info error takes the same inherited path as any other view error.
        onKapsuleViewError(error);
    }

    @Override
    public void onLiveKapsuleUpdateSuccess(LiveEventUpdate liveEventUpdate) {

    }

    @Override
    public void onNetworkUnavailable() {
        viewListener.OnNetworkUnavailable();
    }

    @Override
    public void onKapsuleViewSuccess(KapsulePlaybackInfo playbackInfo, KapsuleMetaInfo metaInfo, List<KapsuleTimeLine> timelineList, List<KapsuleImageIndex> imageList, KapsuleASIndex asIndex) {
        // The superclass takes the data first; the helpers below read the session's playbackInfo
        // field, not the parameter.
        super.onKapsuleViewSuccess(playbackInfo,metaInfo,timelineList,imageList,asIndex);

        if (viewListener == null) {
            Log.e(TAG, "onKapsuleViewSuccess: kapsule view listener is null");
            return;
        }
        this.mediaHelper = new KapsuleMediaHelper(kapsule, this.playbackInfo);
        this.viewAnalyticsManager =  new KapsuleViewAnalyticsManager(kapsule,this.playbackInfo,config);

        // create appshare and slideshare manager here
        initSessions();
        viewListener.onKapsuleViewSuccess();
    }

    @Override
    public void onKapsulePlayBackInfoSuccess(KapsulePlaybackInfo playbackInfo, List<KapsuleQuiz> kapsuleQuizList) {
        // If either check fails, no artifact manager is created and the quiz list is dropped.
        if (kapsule == null) {
            Log.w(TAG,"onKapsulePlayBackInfoSuccess#kapsule object is null");
            return;
        }

        if (kapsuleArtifactListener == null) {
            Log.w(TAG,"kapArtifactListener# object is null");
            return;
        }

        // This local shadows the field. For example, with a field access code and a received token
        // "t1", the manager gets "t1"; with no access code it gets null.
        String accessCode = null;
        if (this.accessCode != null) {
            accessCode = playbackInfo.getKvtok();
        }

        artifactsManager =  new KapsuleArtifactsManager(kapsule,accessCode,kapsuleArtifactListener,config);
        // Quizzes arrive with the playback info, so they go straight to the listener as
        // ArtifactQuiz with no separate fetch.
        kapsuleArtifactListener.onFetchArtifactSuccess(kapsuleQuizList, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuiz);
    }

    @Override
    public void getSearchInKapsuleSuggestions(String searchString, ISearchInKapsuleListener listener) {
        // No empty-string check here, unlike searchInKapsule. An empty query is still sent to the
        // server.
        String url = config.getKPointRESTUrlManager().getKapsuleViewSuggestionsUrl(kapsule.getKapsule_id());

        HashMap<String,String> params = new HashMap <>();
        params.put("qtext",searchString);

        if (this.accessCode != null) {
            // The accessCode parameter carries the kv token, not the stored access code.
            params.put("accessCode",playbackInfo.getKvtok());
        }

        SearchSuggestionsRequest request = new SearchSuggestionsRequest(listener);

        request.submitRequest(config, url, params, "kv-req", Request.Priority.HIGH);
    }

    @Override
    public void searchInKapsule(String searchString, ISearchInKapsuleListener listener) {

        // The listener is called at once with an empty list and no request is made. The listener
        // must therefore be non-null even then.
        if (kapsule == null || searchString == null || searchString.length() == 0) {
            listener.onSearchInKapsuleResult(new ArrayList<>());

            return;
        }

        String url = config.getKPointRESTUrlManager().getSearchInKapsuleUrl(kapsule.getKapsule_id());

        if (url == null || url.length()==0) {
            Log.e(TAG,"searchInKapsule(): url string is null");
            // The exception reaches the caller directly, because this method neither catches it
            // nor declares it.
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }

        HashMap<String,String> params = new HashMap <>();
        params.put("qtext",searchString);
        // The kv token is always sent. With an access code, the same token is also sent as
        // accessCode, so playbackInfo must be set.
        params.put("kvtoken",playbackInfo.getKvtok());

        if (this.accessCode != null) {
            params.put("accessCode",playbackInfo.getKvtok());
        }

        SearchInKapsuleRequest request = new SearchInKapsuleRequest(listener);

        request.submitRequest(config, url, params, "kv-req", Request.Priority.HIGH);
    }

    @Override
    public void setKapsuleScribbleInfo(ScribbleInfo scribbleInfo) {
        this.scribbleInfo = scribbleInfo;
    }

    @Override
    public void createArtifactManager(){
        // Same token rule as onKapsulePlayBackInfoSuccess, but it reads the session's playbackInfo
        // field.
        String token = null;
        if (this.accessCode != null) {
            token = playbackInfo.getKvtok();
        }
        artifactsManager =  new KapsuleArtifactsManager(kapsule,token,kapsuleArtifactListener,config);
    }

    @Override
    public IAppshareSession getAppshareSession(){
        return (appshareSession);
    }

    @Override
    public void reset() {
        // Only the name, user and code are cleared here. playlistID keeps its value, and
        // kapsuleViewHelper stays until the next fetch replaces it.
        super.reset();

        channelName = null;
        user = null;
        accessCode = null;
    }

}

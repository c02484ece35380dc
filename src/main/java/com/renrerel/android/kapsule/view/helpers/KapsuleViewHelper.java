/*
 * Readies a kapsule for playback through a chain of network requests, acting as the callback for
 * most of its own requests and passing outcomes on to the wrapped view listener.
 * prepareForKapsulePlayback stores the kapsule, user, channel, playlist and access code in fields,
 * then requests the kapsule record on behalf of the wrapped listener. Those fields are read later,
 * when the playback-info, token and meta-info requests build their parameter maps. A playback-info
 * response is cached, given a generated view token if it has none, and forwarded.
 * getKapsuleMetaInfo reads the cached playback info and the stored user, so both must already be
 * set; its response is parsed into meta info, timeline, image index and audio-sync index before
 * the helper reports success or an error.
 */
package com.renrerel.android.kapsule.view.helpers;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.IKPointKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.requests.GetKapsuleRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;
import com.renrerel.android.kapsule.view.pojos.KapsuleInfoObject;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.requests.GetKapsulePlaybackProxyRequest;
import com.renrerel.android.kapsule.view.requests.KapsuleKVTokenCreateRequest;
import com.renrerel.android.kapsule.view.requests.KapsuleMetaInfoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IKapsuleViewListener so it can pass itself as the callback to its request objects.
 * Error and network callbacks are forwarded unchanged, while the success callbacks chain to the
 * next request or assemble the parsed result.
 */
public class KapsuleViewHelper implements IKapsuleViewListener {
    private static final String TAG = KapsuleViewHelper.class.getName();
    private IKapsuleViewListener kapViewListener;
    private Kapsule kapsule;
    private User user;
    private KapsulePlaybackInfo playbackInfo;
    private KapsuleMetaInfo kapMetaInfo;
    private KapsuleASIndex asIndex;
    /**
     * Filled by onKapsuleMetaInfoSucces and handed to the listener. Entries are appended rather
     * than replaced, so a second meta-info response adds to the entries already here.
     */
    private ArrayList<KapsuleTimeLine> kapTimeline = new ArrayList<>();
    private List<KapsuleImageIndex> kapsuleImageIndexInfoList = new ArrayList<>();
    /**
     * Null means no channel, and the request builders then leave out the channel parameter.
     */
    private String channelName = null;
    /**
     * -1 means no playlist, and the request builders then leave out the playlist parameter.
     */
    private int playlistID = -1;
    /**
     * Null means no access code is sent with any request.
     */
    private String accessCode = null;
    /**
     * Written only by getLiveKapsuleUpdate; the other request methods use local URL variables.
     */
    private String url;
    private String kapViewSource;
    private KPointConfig config;
    private IKPointLiveKapsuleListener liveKapsuleListener;
    private Handler handler = new Handler();
    int delayMillis = 1000;

    public KapsuleViewHelper(String kapViewSource, IKapsuleViewListener kapViewListener, IKPointLiveKapsuleListener liveKapsuleListener) {
        this.kapViewSource = kapViewSource;
        this.kapViewListener = kapViewListener;
        this.liveKapsuleListener = liveKapsuleListener;
        // The listener must also implement IKapsuleViewSession, or this cast throws
        // ClassCastException. The config it returns supplies the URL manager, domain and device id
        // used by every request below.
        config = ((IKapsuleViewSession)kapViewListener).getConfigForCurrentKapsulePlay();
    }

    /**
     * Resolves and checks the live-update URL and stores it in the url field; no request is sent.
     * It throws for a null kapsule or an empty URL.
     */
    private void getLiveKapsuleUpdate(Kapsule kapsule) throws KPointApiException {
        //check the kapsule first
        if (kapsule == null) {
            Log.e(TAG, "getKapsuleInfo: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }

        url = config.getKPointRESTUrlManager().getkPointLiveKapsuleUpadteUrl(kapsule.getKapsule_id());

        //check for url null
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getKapsuleInfo(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
    }

    /**
     * Registers a newly generated view token with the server. It reads the kapsule field, so
     * prepareForKapsulePlayback must have run first. A missing kapsule throws, whereas an empty
     * URL is reported to the listener and the method returns.
     */
    private void updateKvtoken(String token) throws KPointApiException {
        //check the kapsule first
        if (kapsule == null) {
            Log.e(TAG, "getKapsulePlaybackInfo: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }
        String url1 = this.config.getKPointRESTUrlManager().getKPointKapsuleCreateKVTokenUrl(this.kapsule.getKapsule_id());

        //check for url null
        if (url1 == null || url1.length() == 0) {
            Log.e(TAG, "getKapsulePlaybackProxy: url string is null");
            this.kapViewListener.onKapsuleViewError(KPointErrorCode.INVALID_URL_STRING);
            return;
        }
        Log.i(TAG, "getKapsulePlaybackProxy: getting proxy ");
        // Parameters here use the cVA_ prefix. Channel and playlist are added only when set, for
        // example playlistID 7 adds cVA_trk_playlist=7, while -1 adds nothing.
        HashMap map = new HashMap<>();

        map.put("cVA_vsrc", kapViewSource);
        if (channelName != null)
            map.put("cVA_trk_channel", channelName);
        if (playlistID != -1)
            map.put("cVA_trk_playlist", playlistID);
        map.put("cVA_kvtoken",token);
        map.put("cVA_media", "H5");
        map.put("cVA_gconfid",kapsule.getKapsule_id());
        map.put("cVA_vsite",config.getKPointDomain());

        // The response is delivered to this helper's onKVTokenCreated, which takes no action.
        new KapsuleKVTokenCreateRequest(this).submitRequest(this.config, url1, map, "kv-req", Request.Priority.HIGH);

    }

    /**
     * Unlike the playback-info request, an empty URL here throws instead of notifying the
     * listener. The request reports to the wrapped listener cast to IKPointKapsuleListener, so
     * that listener must implement it too.
     */
    public void getKapsuleInfo(Kapsule kapsule) throws KPointApiException {
        //check the kapsule first
        if (kapsule == null) {
            Log.e(TAG, "getKapsuleInfo: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }

        String url = config.getKPointRESTUrlManager().getKapsuleURL(kapsule.getKapsule_id());

        //check for url null
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getKapsuleInfo(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        HashMap<String, String> reqMap = new HashMap<>();
        if (accessCode != null)
            reqMap.put("accessCode", accessCode);
        new GetKapsuleRequest((IKPointKapsuleListener) kapViewListener,false).submitRequest(config, url,reqMap, "kv-req", Request.Priority.HIGH);
    }

    /*Get Kapsule meta information contains timeline images and scribbles*/
    public void getKapsuleMetaInfo(String token) {
        // Requires playbackInfo from an earlier onKapsulePlayBackInfoSuccess; the meta-info URL
        // comes from it, not from the URL manager.
        String url = this.playbackInfo.getKapsuleinfo_url();
        //check for url null
        if (url == null || url.length() == 0) {
            Log.v(TAG, "getKapsuleMetaInfo(): url string is null");
            this.kapViewListener.onKapsuleViewError(KPointErrorCode.INVALID_URL_STRING);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The user field is set by prepareForKapsulePlayback.
        String userName = user.getUsername();
        // An empty name, a null name or the literal text "null" is sent as anonymous.
        if (userName == null || userName.length() == 0 || "null".equals(userName))
            userName = "anonymous";
        map.put("username", userName);

        if (accessCode != null)
            map.put("accessCode", accessCode);
        Log.i(TAG, "getKapsuleMetaInfo: getting url " + url);
        // The result arrives at onKapsuleMetaInfoSucces on this helper.
        new KapsuleMetaInfoRequest(this).submitRequest(config, url, map, "kv-req", Request.Priority.HIGH);
    }

    public void getKapsulePlaybackInfo(Kapsule kapsule) throws KPointApiException {
        //check the kapsule first
        if (kapsule == null) {
            Log.e(TAG, "getKapsulePlaybackInfo: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }

        String url = this.config.getKPointRESTUrlManager().getKPointKapsulePlaybackInfoUrl(kapsule.getKapsule_id());

        //check for url null
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getKapsulePlaybackProxy: url string is null");
            this.kapViewListener.onKapsuleViewError(KPointErrorCode.INVALID_URL_STRING);
            return;
        }
        Log.i(TAG, "getKapsulePlaybackProxy: getting proxy ");
        HashMap map = new HashMap<>();
        // vsrc is always sent. Channel, playlist and access code are sent only when set, and the
        // device id only when the config returns one.
        map.put("vsrc", kapViewSource);
        if (this.channelName != null)
            map.put("trk_channel", this.channelName);
        if (this.playlistID != -1)
            map.put("trk_playlist", this.playlistID);

        if (this.accessCode != null)
            map.put("accessCode", this.accessCode);

        //get android device id
        String androidId = config.getAndroidDeviceId();
        if (androidId != null) {
            map.put("kpointgid", androidId);
        }

        map.put("browser_version","5.1.130008");
        map.put( "os_version",android.os.Build.VERSION.RELEASE);
        // The kapsule's hlsonly property is cast to String, so it must be a String or null. The
        // response goes to onKapsulePlayBackInfoSuccess on this helper.
        new GetKapsulePlaybackProxyRequest(this,false,(String)kapsule.getProperties().get("hlsonly")).submitRequest(this.config, url, map, "kv-req", Request.Priority.HIGH);
    }

    @Override
    public void onKVTokenCreated(JSONObject jsonObject) {

    }

    @Override
    public void onKapsuleViewSuccess(KapsulePlaybackInfo playbackInfo, KapsuleMetaInfo kapsuleMetaInfo, List<KapsuleTimeLine> kapsuleTimeLine, List<KapsuleImageIndex> kapsuleImageIndex, KapsuleASIndex asIndex) {

    }

    @Override
    public void onKapsuleMetaInfoForOfflineSucces(JSONObject response) {

    }

    @Override
    public void onKapsuleViewError(KPointErrorCode errcode) {
        // Errors from this helper's own requests are passed on unchanged to the wrapped listener.
        this.kapViewListener.onKapsuleViewError(errcode);
    }

    @Override
    public void onKapsuleViewError(String message) {
        kapViewListener.onKapsuleViewError(message);
    }

    @Override
    public void onNetworkUnavailable() {
        kapViewListener.onNetworkUnavailable();
    }

    @Override
    public void onKapsuleInfoSuccess(Kapsule kapsule) {
        // Chains straight into the playback-info request. A thrown KPointApiException becomes a
        // generic retry message for the listener.
        try {
            getKapsulePlaybackInfo(kapsule);
        } catch (KPointApiException kae) {
            Log.e(TAG, "onKapsuleInfoSuccess: failed ",kae);
            kapViewListener.onKapsuleViewError("Could not play. Please try again.");
        }
    }

    @Override
    public void onKapsuleMetaInfoSucces(JSONObject jsonObject) {
        if(kapViewListener==null){
            Log.e(TAG, "kapViewListener is null");
            return;
        }
        // scribbleInfo stays null when the scribble field is missing or malformed, and that null
        // is passed to setKapsuleScribbleInfo.
        ScribbleInfo scribbleInfo = null;
        KapsuleInfoObject kapInfoObj = null ;
        try {
            kapInfoObj = new KapsuleInfoObject(jsonObject);
        } catch (Exception je) {
            Log.w(TAG, "getKapsuleMetaInfo#kapsuleinfo : " + je.getMessage());
        }
        // When there is no metainfo, the listener receives success at once with whatever the
        // fields already hold, and every parse below is skipped.
        if(kapInfoObj.getMetainfo()==null) {
            kapViewListener.onKapsuleViewSuccess(playbackInfo, kapMetaInfo, kapTimeline, kapsuleImageIndexInfoList, asIndex);
            return;
        }
        // Each section has its own try block, so a failure in one only logs a warning and the
        // later sections still run.
        try {
            JSONObject ScribbleObjectJson = new JSONObject(jsonObject.getString("scribble"));
            scribbleInfo = new ScribbleInfo(ScribbleObjectJson);
        } catch (JSONException je) {
            Log.w(TAG, "getKapsuleMetaInfo#scribble : " + je.getMessage());
        }

        try {
            // The text "null" is replaced by a fixed default meta-info object holding a single av
            // clip with an HLS master playlist. Any other text is parsed as JSON.
            JSONObject metaInfoJson = "null".equals(kapInfoObj.getMetainfo()) ?
                    new JSONObject("{\"av\":{\"present\":1,\"viewtimes\":[0],\"ffmp4\":1,\"clips\":[{\"hlsmaster\":\"master.m3u8\",\"type\":\"av\",\"clipid\":1}]},\"scribbling\":{\"clips\":[{\"begin\":-1}]}}"):
                    new JSONObject(kapInfoObj.getMetainfo());

            // A top-level res field is copied into the meta-info JSON before KapsuleMetaInfo is
            // built from it.
            if(jsonObject.has("res")){
                metaInfoJson.put("res",new JSONObject(jsonObject.getString("res")));
            }

            kapMetaInfo = new KapsuleMetaInfo(metaInfoJson);

        } catch (JSONException je) {
            Log.w(TAG, "getKapsuleMetaInfo#metainfo : " + je.getMessage());
        }
        try {
            JSONArray timeline;
            // A missing timeline becomes one entry at timestamp 0 with VIDEO media, so the
            // emptiness check below passes.
            if(kapInfoObj.getTimeline()==null){
                timeline = new JSONArray("[{\"timestamp\":0,\"media\":[\"VIDEO\"]}]");
            }else{
                timeline = new JSONArray(kapInfoObj.getTimeline());
            }
            // If a JSON error occurs partway through the array, the entries added before it are
            // kept.
            for (int i = 0; i < timeline.length(); i++) {
                //get timeline entry
                JSONObject timeObj = timeline.getJSONObject(i);
                //create timeline object
                KapsuleTimeLine kapTimeLineInfo = new KapsuleTimeLine(timeObj);
                this.kapTimeline.add(kapTimeLineInfo);
            }
             } catch (JSONException je) {
            Log.w(TAG, "getKapsuleMetaInfo#timeline : " + je.getMessage());
        }
        try {
            //get kapsule image index array
            JSONArray imageinex = new JSONArray(kapInfoObj.getImageindex());
            //iterate to create array
            for (int i = 0; i < imageinex.length(); i++) {
                //get json object from array
                JSONObject imageObj = imageinex.getJSONObject(i);
                //create image object
                KapsuleImageIndex kapsuleImageIndex = new KapsuleImageIndex(imageObj);
                this.kapsuleImageIndexInfoList.add(kapsuleImageIndex);
            }
        } catch (JSONException je) {
            Log.w(TAG, "getKapsuleMetaInfo#imageindex : " + je.getMessage());
        }

        // If parsing fails, asIndex keeps its previous value.
        try {
            //create audioSync object
            this.asIndex = new KapsuleASIndex(new JSONObject(kapInfoObj.getASIndex()));
        } catch (JSONException je) {
            Log.w(TAG, "getKapsuleMetaInfo#asindex : " + je.getMessage());
        }

        //lets take specific action for required object like metainfo and timeline
        if (this.kapMetaInfo == null) {
            Log.e(TAG, "getKapsuleMetaInfo#metainfo is null, can not play kapsule..");
            kapViewListener.onKapsuleViewError(KPointErrorCode.KAPSULE_META_INFO_ERROR);
            return;
        }
        if (this.kapTimeline == null ||
                this.kapTimeline.size() == 0) {
            Log.e(TAG, "getKapsuleMetaInfo#timeline is null or empty, can not play kapsule..");
            kapViewListener.onKapsuleViewError(KPointErrorCode.KAPSULE_META_INFO_ERROR);
            return;
        }
        // The scribble info is set before the success callback, so the listener already has it
        // when success arrives.
        kapViewListener.setKapsuleScribbleInfo(scribbleInfo);
        kapViewListener.onKapsuleViewSuccess(playbackInfo, kapMetaInfo, kapTimeline, kapsuleImageIndexInfoList, asIndex);
    }

    @Override
    public void onKapsulePlayBackInfoSuccess(KapsulePlaybackInfo playbackInfo, List<KapsuleQuiz> quizInfoList) {
        // Cached before the null-listener check, so getKapsuleMetaInfo can still read it
        // afterwards.
        this.playbackInfo = playbackInfo;
        if (kapViewListener == null) {
            Log.e(TAG, "kapViewListener is null");
            return;
        }
        // When the server sends no token, a random one is made, for example kv- followed by a UUID
        // string. It is stored on playbackInfo and registered via updateKvtoken. A failure there
        // is only printed, and the listener still receives playbackInfo with the generated token.
        if(playbackInfo.getKvtok()==null){
            UUID idOne = UUID.randomUUID();
            this.playbackInfo.setKvtok("kv-"+idOne.toString());
            try {
                updateKvtoken("kv-"+idOne.toString());
            } catch (KPointApiException ex) {
                ex.printStackTrace();
            }
        }
        kapViewListener.onKapsulePlayBackInfoSuccess(this.playbackInfo,quizInfoList);
    }

    @Override
    public void setKapsuleScribbleInfo(ScribbleInfo scribbleInfo) {

    }

    /**
     * The fields must be assigned before getKapsuleInfo runs, because the later request builders
     * and getKapsuleMetaInfo read them.
     */
    public void prepareForKapsulePlayback(Kapsule kapsule, User user, String channelName, int playlistID, String accessCode) throws KPointApiException {
        this.kapsule = kapsule;
        this.user = user;
        this.channelName = channelName;
        this.playlistID = playlistID;
        this.accessCode = accessCode;
        getKapsuleInfo(kapsule);
    }
}

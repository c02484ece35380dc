/*
 * Builds and sends playback analytics for one Kapsule. Each public method fills a HashMap of
 * string parameters under the key constants below. It then takes a path, appends it to the
 * configured base URL, replaces the <<GCONFID>> placeholder with the Kapsule id, and sends both
 * through a TrackAnalyticsRequest tagged with an analytics type. The Kapsule, playback info and
 * config are set once in the constructor and shared by every call. Quiz scores are fetched
 * separately through GetQuizScoreRequest, which reports to a listener.
 */
package com.renrerel.android.kapsule.view.core;

import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.TrackAnalyticsRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.requests.GetQuizScoreRequest;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class that exposes the methods used by applications for track
 * Kapsule view-analytics etc. and for handling quiz related analytics.
 */
public class KapsuleViewAnalyticsManager implements IKapsuleViewAnalyticsManager {
    private static final String TAG = KapsuleViewAnalyticsManager.class.getName();

    public static final int ANALYTICS_SENDING_INTERVAL = 15*1000; // 15 seconds
    /**
     * Compared in trackViewInterval against kapsuleEndTime minus kapsuleStartTime, in the same
     * units as those times. Those times are divided by 1000 before sending, so a span shorter than
     * this value is dropped before any request is built.
     */
    public static final int MIN_KAPSULE_VIEW_INTERVAL = 5;
    
    /**
     * This path has no <<GCONFID>> placeholder, so the replace call in analyticsPlaybackStart
     * leaves it unchanged.
     */
    private static final String kPointAnalyticsPlaybackStartUrl = "/api/v3/analytics/start-playback";
    /**
     * Paths containing <<GCONFID>> become request URLs only after a method replaces that token
     * with kapsule.getKapsule_id(). A new path added here needs the same replace step wherever it
     * is used.
     */
    private static final String TrackKapsuleViewProgressUrl = "/api/v1/xapi/kapsule/<<GCONFID>>/track/progress";
    private static final String TrackKapsuleViewIntervalUrl = "/api/v1/xapi/kapsule/<<GCONFID>>/track/interval";
    private static final String TrackKapsuleRecPlaybackProgressUrl = "/api/v1/xapi/kapsule/<<GCONFID>>/track/rec-playback";
    private static final String TrackKapsuleFullScreenUrl = "/api/v3/videos/<<GCONFID>>/track/fullscreen";
    private static final String TrackKapsuleSharingViaEmailUrl = "/api/v1/xapi/kapsule/<<GCONFID>>/track/share";
    private static final String TrackSearchInKapsuleUrl = "/api/v3/videos/<<GCONFID>>/track/search";
    private static final String TrackArtifactUrl = "/api/v3/videos/<<GCONFID>>/track/artifact";
    private static final String TrackAnswerToMCQUrl = "/api/v3/videos/<<GCONFID>>/track/answer";
    private static final String kPointQuizScoreUrl = "/api/v3/videos/<<GCONFID>>/user/quizscore";

    /**
     * Parameter names written into the posted map. Changing a value changes what the server
     * receives.
     */
    final static public String FULLSCREEN_KEY = "fullscreen";
    final static public String KSTIME_KEY = "kstime";
    final static public String MEDIA_FORMAT_KEY = "media_format";
    final static public String MEDIA_FORMAT_HLS = "HLS";
    final static public String MEDIA_FORMAT_MASTER_MEDIA = "MASTER-MEDIA";
    final static public String HIGHLIGHT_KEY = "hl";
    final static public String EMBEDDED_KEY = "em";
    final static public String MP_NAME_KEY = "mp";
    final static public String PERCENT_VIEWED_KEY = "pv";
    final static public String PERCENT_DOWNLOAD_KEY = "pdl";
    final static public String ANSWER_KEY = "answer";
    final static public String CORRECTNESS_KEY = "correctness";
    final static public String QUIZ_ID_KEY = "quizid";
    final static public String DOWNLOAD_FLAG_KEY = "dlflag";
    final static public String SEARCH_TERM_KEY = "term";
    final static public String ARTIFACT_SELECTION_LOCATION_KEY = "loc";
    final static public String AT_TYPE_KEY = "atype";
    final static public String ID_KEY = "id";
    final static public String KAPSULE_ID_KEY = "gconfid";
    final static public String WAIT_TIME_KEY = "cwtime";
    final static public String WAIT_COUNT_KEY = "cwcount";
    final static public String START_KEY = "start";
    final static public String END_KEY = "end";
    final static public String OFFSET_KEY = "offset";
    final static public String TOKEN_KEY = "token";
    final static public String KVTOKEN_KEY = "kvtoken";
    final static public String NSOFF_KEY = "nsOff";
    final static public String RESOLUTION_KEY = "resolution";


    /**
     * Only stored and returned through the getter and setter, and reset to 0 by the constructor.
     * analyticsPlaybackStart uses its own parameter of the same name, not this field.
     */
    public long kapsuleBeginTime = 0;

    private KPointConfig config;
    /**
     * Event type strings handed to the TrackAnalyticsRequest constructor, one per kind of event
     * sent by this class.
     */
    private static final String AT_PLAY_START = "play-start";
    private static final String AT_VIEW_PROGRESS = "view-progress";
    private static final String AT_VIEW_INTERVAL = "view-interval";
    private static final String AT_VIEW_REC_PLAYBACK = "rec-playback";
    private static final String AT_SEARCH_OP = "search-op";
    private static final String AT_GOTO_ARTIFACT_OP = "goto-artifact-op";
    private static final String AT_ANSWER_OP = "answer-op";
    private static final String AT_GOTO_FULLSCREEN_OP = "goto-fullscreen-op";
    private static final String AT_SHARE_OP = "share-op";

    private Kapsule     kapsule;

    private KapsulePlaybackInfo kapPlaybackInfo;
    
    @Override
    public long getKapsuleBeginTime (){
        return kapsuleBeginTime;
    }

    @Override
    public void setKapsuleBeginTime (long kapsuleBeginTime){ this.kapsuleBeginTime = kapsuleBeginTime; }

    /**
     * All three references are kept and dereferenced by every tracking method without null checks.
     * Each URL needs the Kapsule id, and nearly every payload needs the playback token.
     */
    public KapsuleViewAnalyticsManager(Kapsule kapsule, KapsulePlaybackInfo kapPlaybackInfo, KPointConfig config)
    {
        this.kapsule = kapsule;
        this.kapPlaybackInfo = kapPlaybackInfo;
        this.kapsuleBeginTime = 0;
        this.config = config;
    }

    /**
     * Every tracking event goes through this single point. It uses the "kv-req" tag and Volley's
     * HIGH priority, so a change here affects all events at once.
     */
    private void submitTrackAnalyticsRequest(String analyticsType, String request_url, Map postDict){
        TrackAnalyticsRequest req = new TrackAnalyticsRequest(analyticsType);
        req.submitRequest(this.config, request_url, postDict, "kv-req", Request.Priority.HIGH);
    }

    //playback start
    @Override
    public void analyticsPlaybackStart(long kapsuleBeginTime, boolean isHLS){
        String requestUrl = config.getKPointBaseUrl()+kPointAnalyticsPlaybackStartUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        //params
        Map postDict = new HashMap();
        postDict.put(TOKEN_KEY, kapPlaybackInfo.getKvtok());
        postDict.put(HIGHLIGHT_KEY, "false");
        postDict.put(EMBEDDED_KEY, "false");
        // Double.toString on the long adds a fractional part, so a begin time of 1500 is posted as
        // "1500.0".
        postDict.put(KSTIME_KEY, Double.toString(kapsuleBeginTime));
        postDict.put(MEDIA_FORMAT_KEY, isHLS ? MEDIA_FORMAT_HLS :  MEDIA_FORMAT_MASTER_MEDIA);
        // The "url" parameter is the Kapsule's page path on the configured base URL, not the
        // analytics endpoint built above.
        postDict.put("url", config.getKPointBaseUrl() + "/kapsule/" + this.kapsule.getKapsule_id());

        submitTrackAnalyticsRequest(AT_PLAY_START, requestUrl, postDict);
    }

    //view interval
    @Override
    public void trackViewInterval(long kapsuleStartTime, long kapsuleEndTime, long kapsuleNewSeekTime, int waitCount, int waitTime) {
        // Drops negative, equal or reversed bounds, and spans under MIN_KAPSULE_VIEW_INTERVAL. For
        // example, start 10000 and end 10003 differ by 3 and are dropped. Start 10000 and end
        // 25000 are sent as start "10" and end "25".
        if (kapsuleStartTime < 0 || kapsuleEndTime < 0 ||
                kapsuleStartTime == kapsuleEndTime ||
                kapsuleStartTime > kapsuleEndTime ||
                (kapsuleEndTime - kapsuleStartTime) < MIN_KAPSULE_VIEW_INTERVAL) {
            return;
        }

        String requestUrl = config.getKPointBaseUrl()+TrackKapsuleViewIntervalUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        //params
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY, kapPlaybackInfo.getKvtok());
        postDict.put(START_KEY, Long.toString(kapsuleStartTime/1000));
        postDict.put(END_KEY, Long.toString(kapsuleEndTime/1000));
        // A seek time of -1 means there was no new seek and is stored as a null value under nsOff.
        // Any other value is divided by 1000, so 42500 becomes "42".
        postDict.put(NSOFF_KEY, (kapsuleNewSeekTime == -1) ? null : Long.toString(kapsuleNewSeekTime/1000));
        
        // Wait statistics are added only when both are positive. waitTime is multiplied by 1000,
        // so 3 is posted as "3000", while the interval bounds above are divided by 1000.
        if (waitCount > 0 && waitTime > 0) {
            postDict.put(WAIT_COUNT_KEY, Integer.toString(waitCount));
            postDict.put(WAIT_TIME_KEY, Integer.toString(waitTime*1000));
        }

        submitTrackAnalyticsRequest(AT_VIEW_INTERVAL, requestUrl, postDict);
    }

    /**
     * Builds a brace-delimited string of the config user's username and display name, without JSON
     * quoting. It then Base64-encodes the bytes in the platform default charset. Below Android O,
     * java.util.Base64 is not used and the method returns null, which recPlaybackProgress then
     * posts as the token.
     */
    private String getToken(){
        String output = null;
        String token = "{user:" + this.config.getUser().getUsername()
                        + ",displayname:" + this.config.getUser().getDisplayname()
                        + "}";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            output = new String(Base64.getEncoder().encode(token.getBytes()));
        }
        return output;
    }

    //RecPlayback Progress
    @Override
    public void recPlaybackProgress(long newPostion, long lastPostion, int resolution) {
        String requestUrl = config.getKPointBaseUrl()+TrackKapsuleRecPlaybackProgressUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        //params
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY, kapPlaybackInfo.getKvtok());

        // A new position of -1 sends the last position as a raw offset, not divided. Otherwise
        // both positions are divided by 1000: a new position of 60000 and a last position of 90000
        // post "from" as "60" and "to" as "90".
        if (newPostion == -1) {
            postDict.put(OFFSET_KEY, String.valueOf(lastPostion));
        } else {
            postDict.put("to", String.valueOf(lastPostion/1000));
            postDict.put("from", String.valueOf(newPostion/1000));
        }

        // An integer resolution such as 720 is posted as "720p". The same format is used in
        // trackKapsuleViewProgress.
        postDict.put(RESOLUTION_KEY, resolution + "p");
        postDict.put("_kpointgid", config.getAndroidDeviceId());
        postDict.put(TOKEN_KEY, getToken());

        submitTrackAnalyticsRequest(AT_VIEW_REC_PLAYBACK, requestUrl, postDict);
    }

    /**
     * Bypasses submitTrackAnalyticsRequest and does not send an analytics type. The score reaches
     * the caller only through the given listener, via GetQuizScoreRequest, with null passed as the
     * final argument.
     */
    @Override
    public void getKapsuleQuizScore(IKapsuleQuizScoreListener quizListener) {
        String requestUrl = config.getKPointBaseUrl()+kPointQuizScoreUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY, kapPlaybackInfo.getKvtok());

        GetQuizScoreRequest req = new GetQuizScoreRequest(quizListener);
        req.submitRequest(this.config, requestUrl, postDict,null);
    }

    /**
     * fullScreen is a boxed Boolean, and toString is called on it, so passing null throws a
     * NullPointerException before any request is sent.
     */
    @Override
    public void trackGoToFullScreen(Boolean fullScreen, int offset) {
        String requestUrl = config.getKPointBaseUrl() + TrackKapsuleFullScreenUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        // parameters
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY,kapPlaybackInfo.getKvtok());
        postDict.put(FULLSCREEN_KEY,fullScreen.toString());
        postDict.put(OFFSET_KEY, Integer.toString(offset));

        submitTrackAnalyticsRequest(AT_GOTO_FULLSCREEN_OP, requestUrl, postDict);
    }

    /**
     * Delegates with ArtifactSelectionSource.Unknown, so events from this overload never carry the
     * "loc" parameter.
     */
    @Override
    public void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artType, int artid) {
        trackArtifactType(artType, artid, IKapsuleViewAnalyticsManager.ArtifactSelectionSource.Unknown);
    }

    @Override
    public void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artType, int artid, ArtifactSelectionSource source) {
        String requestUrl = this.config.getKPointBaseUrl() + TrackArtifactUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        // parameters
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY,this.kapPlaybackInfo.getKvtok());

        // If the artifact type has no string mapping, the event is logged and abandoned. The map
        // already built is discarded and nothing is sent.
        String artTypeString = KapsuleViewUtil.getArtifactTypeStringForArtifactType(artType);
        if (artTypeString == null) {
            Log.e(TAG, "trackArtifactType: artType is null");
            return;
        }

        postDict.put(AT_TYPE_KEY, artTypeString);
        postDict.put(ID_KEY, Integer.toString(artid));

        // Only a known selection source adds its string under "loc". Unknown leaves the key out
        // rather than sending a placeholder value.
        if (source != IKapsuleViewAnalyticsManager.ArtifactSelectionSource.Unknown) {
            postDict.put(ARTIFACT_SELECTION_LOCATION_KEY, KapsuleViewUtil.getArtifactSelectionSourceString(source));
        }

        submitTrackAnalyticsRequest(AT_GOTO_ARTIFACT_OP, requestUrl, postDict);
    }

    /**
     * artid, answer and quizId are sent as decimal strings. correctness is a boxed Boolean, so
     * null throws a NullPointerException on toString.
     */
    @Override
    public void trackAnswerToMCQ(int artid, int answer, Boolean correctness, long quizId) {
        String requestUrl = this.config.getKPointBaseUrl() + TrackAnswerToMCQUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());
        // parameters
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY,this.kapPlaybackInfo.getKvtok());
        postDict.put(ID_KEY, Integer.toString(artid));
        postDict.put(ANSWER_KEY, Integer.toString(answer));
        postDict.put(CORRECTNESS_KEY,correctness.toString());
        postDict.put(QUIZ_ID_KEY, Long.toString(quizId));

        submitTrackAnalyticsRequest(AT_ANSWER_OP, requestUrl, postDict);
    }

    /**
     * Both boxed Boolean flags are dereferenced, so null for either throws. Wait count and wait
     * time are always posted as "0" here, unlike trackViewInterval. "ts" takes the config's
     * current time in milliseconds, and "_kpointgid" takes the device id.
     */
    @Override
    public void trackKapsuleViewProgress(int offset, int percentViewed, Boolean downloading, int downloadingProgress, Boolean fullScreen, int resolution, boolean isHLS) {
        String requestUrl = config.getKPointBaseUrl()+TrackKapsuleViewProgressUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());

        //params
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY, kapPlaybackInfo.getKvtok());
        postDict.put(OFFSET_KEY, Integer.toString(offset));
        postDict.put(PERCENT_VIEWED_KEY, Integer.toString(percentViewed));
        postDict.put(DOWNLOAD_FLAG_KEY, downloading.toString());
        postDict.put(PERCENT_DOWNLOAD_KEY, Integer.toString(downloadingProgress));
        postDict.put(FULLSCREEN_KEY, fullScreen.toString());
        postDict.put(RESOLUTION_KEY, resolution + "p");
        postDict.put(WAIT_TIME_KEY, Integer.toString(0));
        postDict.put(WAIT_COUNT_KEY, Integer.toString(0));
        postDict.put("ts", String.valueOf(config.getTimeInMS()));
        postDict.put("_kpointgid", config.getAndroidDeviceId());

        // For HLS playback, adds "paramsQueue" holding the JSON text {"media_format":"HLS"}. If
        // building it throws JSONException, the error is logged and the progress event is still
        // sent without paramsQueue.
        if (isHLS) {
            JSONObject kapsuleParamsObj = new JSONObject();
            try {
                kapsuleParamsObj.put("media_format", "HLS");
                postDict.put("paramsQueue", kapsuleParamsObj.toString());
            } catch (JSONException e) {
                Log.e(TAG, "trackKapsuleViewProgress - " +  e.getLocalizedMessage());
            }
        }

        submitTrackAnalyticsRequest(AT_VIEW_PROGRESS, requestUrl, postDict);
    }

    /**
     * The search term is posted exactly as given, with no trimming or empty check, so an empty or
     * null term still produces a request.
     */
    @Override
    public void trackSearchInKapsule(String searchTerm) {
        String requestUrl = this.config.getKPointBaseUrl() + TrackSearchInKapsuleUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());
        // parameters
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY,this.kapPlaybackInfo.getKvtok());
        postDict.put(SEARCH_TERM_KEY, searchTerm);

        submitTrackAnalyticsRequest(AT_SEARCH_OP, requestUrl, postDict);
    }

    /**
     * Carries only the playback token. Which Kapsule was shared is conveyed solely by the id
     * placed in the URL.
     */
    @Override
    public void trackShareViaEmailKapsule() {
        String requestUrl = this.config.getKPointBaseUrl() + TrackKapsuleSharingViaEmailUrl;
        requestUrl = requestUrl.replace("<<GCONFID>>", this.kapsule.getKapsule_id());
        // parameters
        Map postDict = new HashMap();
        postDict.put(KVTOKEN_KEY,this.kapPlaybackInfo.getKvtok());

        submitTrackAnalyticsRequest(AT_SHARE_OP, requestUrl, postDict);
    }
}

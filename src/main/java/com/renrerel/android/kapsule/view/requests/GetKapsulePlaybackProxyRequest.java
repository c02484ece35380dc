/*
 * Loads playback information for a kapsule with a GET request and splits the JSON reply into
 * several listener callbacks. handleJsonResponse checks for a null body and server-side errors,
 * reads the optional "quiz" array, builds KapsulePlaybackInfo from the "proxy" object and reports
 * it (or the raw proxy object in offline mode), then supplies a metadata object through
 * onKapsuleMetaInfoSucces. Metadata is taken from "kapsuleinfo" when present, and is built in code
 * for live playback or when that key is absent. A JSONException in the outer block ends in
 * KAPSULE_INFO_ERROR, but callbacks already made before it are not undone.
 */
package com.renrerel.android.kapsule.view.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKapsulePlaybackProxyRequest extends AbstractJSONRequest {
    private static final String TAG = GetKapsulePlaybackProxyRequest.class.getCanonicalName();

    /**
     * Receives every outcome; when null, both handlers return early.
     */
    private IKapsuleViewListener listener;
    /**
     * Switches the playback callback from the parsed info plus quizzes to the raw "proxy" JSON
     * object.
     */
    private final boolean isForOffline;
    private KPointConfig config;

    private String isHlsOnly;

    public GetKapsulePlaybackProxyRequest(IKapsuleViewListener listener, boolean isForOffline, String hlsOnly) {
        this.listener = listener;
        this.isForOffline = isForOffline;
        this.isHlsOnly = hlsOnly;
    }

    @Override
    public void submitRequest(KPointConfig config,
                              String url,
                              Map params,
                              String postData) {
        // The four-argument form always sends at high priority, while the five-argument form lets
        // the caller choose; both use GET.
        sendHighPriorityRequest(config,
                Request.Method.GET,
                url,
                params,
                postData);
    }

    @Override
    public void submitRequest(KPointConfig config,
                              String url,
                              Map params,
                              String postData,
                              Request.Priority priority) {
        sendRequestWithPriority(config,
                Request.Method.GET,
                url,
                params,
                postData,
                priority);

        this.config = config;
    }

    @Override
    protected void handleNoConnection() {
    }

    @Override
    protected void handleError(VolleyError error) {
        if (null == listener)
            return;

        String errMsg = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: " + errMsg);
        // With no readable message, the listener gets the KAPSULE_INFO_ERROR code instead of text.
        if (errMsg == null) {
            listener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
        } else {
            listener.onKapsuleViewError(errMsg);
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject json) {
        KapsulePlaybackInfo playbackInfo = null;

        if (null == listener)
            return;

        /** Handle the error case if the response is null */
        if (json == null) {
            listener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
            return;
        }

        /** Check if the response indicates error */
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        if (restClient.hasError(json)) {
            listener.onKapsuleViewError(restClient.getErrMessage());
            return;
        }

        try {

            ArrayList<KapsuleQuiz> quizList = new ArrayList<>();
            // Quizzes are optional: a missing or malformed "quiz" array is only logged, and
            // quizzes parsed before the failure stay in the list.
            try {
                JSONArray jsonArray = json.getJSONArray("quiz");
                for (int i = 0; i < jsonArray.length(); i++) {
                    KapsuleQuiz quiz = new KapsuleQuiz(jsonArray.getJSONObject(i));
                    quizList.add(quiz);
                }
            } catch (JSONException e) {
                Log.e(TAG, "GetKapsulePlaybackProxyRequest#onSuccess - " + e.getLocalizedMessage());
            }
            /** Handle playback info */
            playbackInfo = new KapsulePlaybackInfo(json.getJSONObject("proxy"));
            // In offline mode the raw proxy object is passed on, but the parsed playbackInfo is
            // still needed below for the live check.
            if (!isForOffline)
                listener.onKapsulePlayBackInfoSuccess(playbackInfo, quizList);
            else
                listener.onKapsuleMetaInfoForOfflineSucces(json.getJSONObject("proxy"));

            JSONObject metaInfoObject;

            // Live playback is checked first, so a live response ignores any "kapsuleinfo" it
            // carries and gets fixed metainfo and timeline JSON strings built here.
            if (playbackInfo.isLive()) {
                //Constructing mock metaData
                metaInfoObject = new JSONObject();
                metaInfoObject.put("metainfo", "{\"av\":{\"present\":1,\"viewtimes\":[0],\"ffmp4\":1,\"clips\":[{\"hlsmaster\":\"master.m3u8\",\"type\":\"av\",\"clipid\":1}]},\"scribbling\":{\"clips\":[{\"begin\":-1}]}}");
                metaInfoObject.put("timeline", "[{\"timestamp\":0,\"media\":[\"VIDEO\"]}]");
            } else if (json.has("kapsuleinfo"))
                metaInfoObject = json.getJSONObject("kapsuleinfo");
            else {
                // Without "kapsuleinfo", the same fixed metainfo and timeline are used, plus
                // scribble, imageindex and asindex set to the string "null" rather than JSON null.
                metaInfoObject = new JSONObject();
                metaInfoObject.put("scribble", "null");
                metaInfoObject.put("imageindex", "null");
                metaInfoObject.put("asindex", "null");
                metaInfoObject.put("metainfo", "{\"av\":{\"present\":1,\"viewtimes\":[0],\"ffmp4\":1,\"clips\":[{\"hlsmaster\":\"master.m3u8\",\"type\":\"av\",\"clipid\":1}]},\"scribbling\":{\"clips\":[{\"begin\":-1}]}}");
                metaInfoObject.put("timeline", "[{\"timestamp\":0,\"media\":[\"VIDEO\"]}]");
            }

            listener.onKapsuleMetaInfoSucces(metaInfoObject);
        } catch (JSONException je) {

            // Covers failures in reading "proxy", building KapsulePlaybackInfo and the put calls;
            // if "proxy" is missing, no success callback has fired yet.
            Log.e(TAG, "GetKapsulePlaybackProxyRequest#onSuccess - " + je.getLocalizedMessage());
            listener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
        }
    }
}

/*
 * Uploads one stored offline analytics file by POST and names that file in every failure message.
 * A string reply is parsed as JSON and checked with KPointRESTClient.hasError. With a listener
 * attached, the listener gets success or failure and decides what to do with the file. Without
 * one, the outcome is only logged, and a success deletes the file through KPointStorageManager
 * using the config saved in submitRequest.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IAnalyticsSyncListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOfflineKVAnalyticsRequest extends AbstractStringRequest {

    private static final String TAG = PostOfflineKVAnalyticsRequest.class.getCanonicalName();

    private IAnalyticsSyncListener listener;
    private String analyticsFile;

    /**
     * Set only in submitRequest and read only in the success path with no listener, where it
     * obtains the storage manager.
     */
    private KPointConfig config;

    public PostOfflineKVAnalyticsRequest(IAnalyticsSyncListener listener, String file)  {
        this.listener = listener;
        this.analyticsFile = file;
    }

    @Override
    protected void handleError(VolleyError error) {
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        // For file a.json and message Timeout this yields "Failed for a.json with message:
        // Timeout"; a null message leaves only "Failed for a.json".
        String failMsg = "Failed for " + analyticsFile;
        if (message != null) {
            failMsg += " with message: " + message;
        }
        if (listener == null) {
            Log.e(TAG, "onAnalyticsSyncFailure: " + failMsg);
        } else {
            listener.onAnalyticsSyncFailure(failMsg);
        }
    }

    @Override
    protected void handleStringResponse(String response) {
        KPointRESTClient client = KPointRESTClient.getInstance();
        boolean hasError = false;
        try {
            JSONObject json = new JSONObject(response);
            hasError = client.hasError(json);
            if (hasError && listener != null) {
                listener.onAnalyticsSyncFailure("Failed for " + analyticsFile + " with message: " + client.getErrMessage());
                return;
            }
        } catch (JSONException e) {
            // A body that is not JSON leaves hasError false, so it falls through and is handled as
            // success, which can delete the file.
            Log.i(TAG, "Failed to parse json, " + response);
        }

        if (listener == null) {
            if (hasError) {
                Log.e(TAG, "onAnalyticsSyncFailure: Failed for " + analyticsFile + " with message: " + client.getErrMessage());
            } else {
                Log.i(TAG, "onAnalyticsSyncSuccess : " + analyticsFile);
                try {
                    KPointStorageManager.getInstance(config).deleteFile(analyticsFile);
                } catch (Exception e) {
                    Log.e(TAG, "onAnalyticsSyncSuccess:" + e.getLocalizedMessage());
                }
            }
        } else {
            // Reached for a clean JSON reply and for an unparsable one alike, so the listener
            // cannot tell the two apart.
            listener.onAnalyticsSyncSuccess(analyticsFile);
        }
    }

    @Override
    public void submitRequest(KPointConfig config, String url, Map params, String tag) {
        sendStringRequest(config, Request.Method.POST, url, params, tag);
        this.config = config;
    }
}

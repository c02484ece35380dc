/*
 * Loads the list of live kapsule streams with a GET that returns a JSON array, and turns it into a
 * LiveStreams object for one listener. The base class calls handleArrayResponse on success or
 * handleError on failure, and both return early when the listener is null. Parse failures and
 * network failures both end in onLiveKapsuleStreamsInfoError with a message string, so the
 * listener sees a single error channel.
 */
package com.renrerel.android.kapsule.view.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.LiveStreams;
import com.renrerel.android.baseklib.requests.AbstractJSONArrayRequest;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;

import java.util.Map;

import org.json.JSONArray;

public class LiveKapsuleStreamsRequest extends AbstractJSONArrayRequest {
    private static final String TAG = LiveKapsuleStreamsRequest.class.getName();

    private IKPointLiveKapsuleStreamsListener kPointLiveKapsuleStreamsListener;

    public LiveKapsuleStreamsRequest(IKPointLiveKapsuleStreamsListener kPointLiveKapsuleStreamsListener) {
        this.kPointLiveKapsuleStreamsListener = kPointLiveKapsuleStreamsListener;
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map postParams, String tag) {
        sendArrayRequest(kPointConfig, Request.Method.GET, url, postParams, tag);
    }

    @Override
    protected void handleArrayResponse(JSONArray response) {
        if(kPointLiveKapsuleStreamsListener==null){
            return;
        }

        LiveStreams liveStreams = null;
        // Any exception from the LiveStreams constructor is caught, not just JSON ones. A
        // malformed array therefore becomes an error callback carrying the generic info-error
        // description instead of an exception thrown to the caller.
        try {
            liveStreams = new LiveStreams(response);

        } catch (Exception e) {
            Log.w(TAG, "GetKapsuleStreamsReq#onsuccess - " + e.getLocalizedMessage());
            kPointLiveKapsuleStreamsListener.onLiveKapsuleStreamsInfoError(KPointErrorCode.KAPSULE_INFO_ERROR.getDescription());
            return;
        }
        kPointLiveKapsuleStreamsListener.onLiveKapsuleStreamsSuccess(liveStreams);
    }


    @Override
    protected void handleError(VolleyError error) {
        if(kPointLiveKapsuleStreamsListener==null){
            return;
        }

        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // The helper uses the client's context to turn the Volley error into a readable message.
        Context context = restClient.getContext();
        String errMessage = VolleyErrorHelper.getMessage(error,context);
        Log.e(TAG, "onFailure(): failed to get kapsuleStreams: "+errMessage);
        kPointLiveKapsuleStreamsListener.onLiveKapsuleStreamsInfoError(errMessage);
    }
}

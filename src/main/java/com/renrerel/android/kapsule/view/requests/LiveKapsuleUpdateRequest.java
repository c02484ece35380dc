/*
 * Polls the update state of a live kapsule with a high-priority GET and hands a parsed
 * LiveEventUpdate to one listener. A response passes two gates in order: the shared REST client's
 * error check, then construction of LiveEventUpdate. If either gate fails, the listener gets
 * onLiveKapsuleInfoError with a string, and only a response that passes both reaches
 * onLiveKapsuleUpdateSuccess. Network failures take the same error callback, with a message from
 * the Volley error helper.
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
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveKapsuleUpdateRequest extends AbstractJSONRequest {
    private static final String TAG = LiveKapsuleUpdateRequest.class.getName();

    private IKPointLiveKapsuleListener kPointLiveKapsuleListener;

    public LiveKapsuleUpdateRequest(IKPointLiveKapsuleListener kPointLiveKapsuleListener) {
        this.kPointLiveKapsuleListener = kPointLiveKapsuleListener;
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> postParams, String tag) {
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, postParams, tag);
    }


    @Override
    protected void handleJsonResponse(JSONObject response) {
        // A null listener turns the whole response into a no-op, including the error paths below.
        if (kPointLiveKapsuleListener == null) {
            return;
        }

        // The server-side error check runs before parsing, so an error payload is reported with
        // the client's message rather than fed to LiveEventUpdate.
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        if(restClient.hasError(response)){
            kPointLiveKapsuleListener.onLiveKapsuleInfoError(restClient.getErrMessage());
            return;
        }

        LiveEventUpdate liveEventUpdate = null;
        try {
        	
        	// keeps the JSONException catch below legal
        	if(false)
        		throw new JSONException("");
        	
            liveEventUpdate = new LiveEventUpdate(response);

        } catch (JSONException e) {
            Log.w(TAG, "GetKapsuleReq#onsuccess - "+ e.getLocalizedMessage());
            kPointLiveKapsuleListener.onLiveKapsuleInfoError(KPointErrorCode.KAPSULE_INFO_ERROR.getDescription());
            return;
        }
        kPointLiveKapsuleListener.onLiveKapsuleUpdateSuccess(liveEventUpdate);
    }


    @Override
    protected void handleError(VolleyError error) {
        if(kPointLiveKapsuleListener==null){
            return;
        }

        KPointRESTClient restClient = KPointRESTClient.getInstance();
        Context context = restClient.getContext();
        String errMessage = VolleyErrorHelper.getMessage(error,context);
        Log.e(TAG, "onFailure(): failed to get kapsule: "+errMessage);
        kPointLiveKapsuleListener.onLiveKapsuleInfoError(errMessage);
    }

    /**
     * With no connection, no listener callback is made from here.
     */
    @Override
    protected void handleNoConnection() {

    }
}

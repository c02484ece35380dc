/*
 * Creates a live event by POSTing the params as a JSON body at HIGH priority, then turns the
 * response into a Kapsule for the listener. Errors are logged and reported through
 * OnLiveEventCreatedFail with a detail message from VolleyErrorHelper, or a fixed text when there
 * is none. A null listener makes both callbacks return right after logging.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.CreateLiveEventListeners;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveEventRequest extends AbstractJSONRequest {

    private static final String TAG = CreateLiveEventRequest.class.getName();

    private CreateLiveEventListeners listener;

    public CreateLiveEventRequest(CreateLiveEventListeners listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError volleyError) {

        Log.e(TAG, "onErrorResponse: failed to GoLive");
        if (listener == null) {
            return;
        }

        // The detail message comes from VolleyErrorHelper using the REST client's context; a null
        // result falls back to "Failed to go live".
        String detailMsg = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        if(detailMsg == null){
            listener.OnLiveEventCreatedFail("Failed to go live");
        } else {
            listener.OnLiveEventCreatedFail(detailMsg);
        }

    }

    /**
     * Does not throw JSONException, so the base listener's catch is never reached from here.
     */
    @Override
    protected void handleJsonResponse(JSONObject response) {

        Log.i(TAG, "onSuccess: goLive success");
        if(listener == null){
            return;
        }

        // If the Kapsule constructor throws, the warning is logged and neither success nor failure
        // is sent to the listener.
        Kapsule kapsule = null;
        try {
            kapsule = new Kapsule(response);
        } catch (Exception e) {
            Log.w(TAG, "GetKapsuleReq#onsuccess - " + e.getLocalizedMessage());
            return;
        }

        listener.OnLiveEventCreatedSucess(kapsule);

    }


    /**
     * The POST goes through the base JSON request, so params are sent as a JSON object body and
     * the request jumps ahead of NORMAL-priority work.
     */
    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag) {
        //send post request to go live
        sendHighPriorityRequest(kPointConfig, Request.Method.POST, url, params, tag);
    }

    @Override
    protected void handleNoConnection() {

    }
}

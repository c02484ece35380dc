/*
 * Fetches kapsule details with a high-priority GET and hands them to the kapsule listener. The
 * REST client first checks the response for an error payload, and the response is then parsed into
 * a Kapsule; either failure reports onKapsuleInfoError. The offline flag set at construction picks
 * the success callback: the parsed object for normal use, or the raw JSON text for offline use. A
 * lost connection produces no callback.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointKapsuleListener;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for making a call to KPoint API in order to obtain kapsule information.
 *
 */
public class GetKapsuleRequest extends AbstractJSONRequest {

    private static final String TAG = GetKapsuleRequest.class.getCanonicalName();

    private IKPointKapsuleListener kapsuleListener;

    /**
     * When true, success delivers the response as a JSON string instead of a Kapsule object.
     */
    private boolean kapsuleRequestForOffline;

    public GetKapsuleRequest(final IKPointKapsuleListener kapsuleListener, final boolean kapsuleRequestForOffline) {
        this.kapsuleListener = kapsuleListener;
        this.kapsuleRequestForOffline = kapsuleRequestForOffline;
    }

    @Override
    protected void handleError(final VolleyError error) {
        if (kapsuleListener == null) {
            return;
        }
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onFailure(): failed to get kapsule: " + message);
        kapsuleListener.onKapsuleInfoError(message);
    }

    @Override
    protected void handleJsonResponse(final JSONObject response) {
        if (kapsuleListener == null) {
            return;
        }

        KPointRESTClient client = KPointRESTClient.getInstance();

        if (client.hasError(response)) {
            kapsuleListener.onKapsuleInfoError(client.getErrMessage());
            return;
        }

        // Parsing runs even in offline mode, so a body that cannot build a Kapsule is never passed
        // on as offline data.
        Kapsule kapsule = null;
        try {
            kapsule = new Kapsule(response);
        }
        catch (Exception e) {
            Log.w(TAG, "GetKapsuleReq#onsuccess - " + e.getLocalizedMessage());
            // Parse failures send the fixed description of KAPSULE_INFO_ERROR rather than the
            // exception text.
            kapsuleListener.onKapsuleInfoError(KPointErrorCode.KAPSULE_INFO_ERROR.getDescription());
            return;
        }
        if(!kapsuleRequestForOffline){
            kapsuleListener.onKapsuleInfoSuccess(kapsule);
        }else {
            kapsuleListener.onKapsuleForOfflineSuccess(response.toString());
        }
    }

    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map params, final String tag) {
        // Sent through the base class's high-priority path with a GET.
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, reqUrl, params, tag);
    }

    /**
     * Does nothing, so the listener gets no callback when there is no network.
     */
    @Override
    protected void handleNoConnection() {

    }


}//end class

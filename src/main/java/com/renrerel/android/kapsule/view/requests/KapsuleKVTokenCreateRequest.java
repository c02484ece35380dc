/*
 * Requests a token over GET and hands the JSON reply to an IKapsuleViewListener through
 * onKVTokenCreated. Volley failures, null bodies and server-flagged errors all become
 * onKapsuleViewError, carrying either the server's message or KAPSULE_INFO_ERROR. The reply is
 * forwarded without parsing, so reading the token fields is left to the listener.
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
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;

import java.util.Map;

import org.json.JSONObject;

public class KapsuleKVTokenCreateRequest extends AbstractJSONRequest {
    private static final String TAG = KapsuleKVTokenCreateRequest.class.getCanonicalName();
    /**
     * When null, every handler returns without any callback.
     */
    private IKapsuleViewListener listener;
    private KPointConfig config;

    public KapsuleKVTokenCreateRequest(IKapsuleViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void submitRequest(KPointConfig config,
                              String url,
                              Map params,
                              String postData) {
        // This overload always sends at high priority; the five-argument one takes a caller-chosen
        // priority, and both use GET.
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
        if (null == listener)
            return;

        /** Handle the error case if the response is null */
        if (json == null) {
            listener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
            return;
        }

        /** Check if the response indicates error */
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // Catches error payloads delivered with a success status, before the reply could be
        // mistaken for a token.
        if (restClient.hasError(json)) {
            listener.onKapsuleViewError(restClient.getErrMessage());
            return;
        }

        // The whole response object is forwarded as it is, with no fields extracted here.
        listener.onKVTokenCreated(json);
    }
}

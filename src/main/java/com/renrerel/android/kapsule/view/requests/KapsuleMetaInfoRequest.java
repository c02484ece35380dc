/*
 * Fetches a kapsule's meta info as a JSON object with a high-priority GET and routes the outcome
 * to one view listener. The base request class calls handleJsonResponse on success or handleError
 * on failure, and each path returns at once when the listener is null. A response is passed on
 * unchanged only when it is non-null and the shared REST client finds no error in it.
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
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;

import java.util.Map;

import org.json.JSONObject;

public class KapsuleMetaInfoRequest extends AbstractJSONRequest {

    private static final String TAG = KapsuleMetaInfoRequest.class.getName();

    private IKapsuleViewListener kapsuleListener;

    public KapsuleMetaInfoRequest(IKapsuleViewListener listener) {
        this.kapsuleListener = listener;
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }

    @Override
    protected void handleJsonResponse(JSONObject response) {
        if (kapsuleListener == null) {
            return;
        }

        // A null body reports the library's info error code, while server and network failures
        // below report message strings.
        if (response == null) {
            kapsuleListener.onKapsuleViewError(KPointErrorCode.KAPSULE_INFO_ERROR);
            return;
        }

        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // The error message is read from the same singleton right after hasError checks this
        // response.
        if (restClient.hasError(response)) {
            kapsuleListener.onKapsuleViewError(restClient.getErrMessage());
            return;
        }

        kapsuleListener.onKapsuleMetaInfoSucces(response);
    }

    @Override
    protected void handleError(VolleyError error) {
        if (kapsuleListener == null) {
            return;
        }

        Context context = KPointRESTClient.getInstance().getContext();
        String errMessage = VolleyErrorHelper.getMessage(error, context);
        Log.e(TAG, "onFailure(): failed to get kapsule metainfo: " + errMessage);
        kapsuleListener.onKapsuleViewError(errMessage);
    }

    /**
     * With no connection, no listener callback is made from this class.
     */
    @Override
    protected void handleNoConnection() {
    }
}

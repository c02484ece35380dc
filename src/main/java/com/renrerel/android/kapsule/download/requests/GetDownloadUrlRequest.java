/*
 * Requests a kapsule's download details as JSON and turns the outcome into listener callbacks. The
 * three handle methods override hooks of AbstractJSONRequest, and each returns silently when no
 * listener was given. A JSON reply that the REST client flags as an error, a transport error and
 * an unparseable body all end in onKapsuleDownloadFailed with code -1, a null kapsule and the
 * dialog flag set. Only a parsed KapsuleDownloadResponse reaches onKapsuleDownloadSuccess.
 */
package com.renrerel.android.kapsule.download.requests;

import android.util.Log;

import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDownloadUrlRequest extends AbstractJSONRequest {
    private static final String TAG = GetDownloadUrlRequest.class.getName();
    private IKapsuleDownloadListener listener;

    public GetDownloadUrlRequest(IKapsuleDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleNoConnection() {
        if (null == listener) {
            return;
        }
        listener.onNetworkUnavailable();
    }

    @Override
    protected void handleError(VolleyError error) {
        if (null == listener) {
            return;
        }

        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: message:" + message);
        listener.onKapsuleDownloadFailed(-1, message, null, true);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject) {
        if (null == listener) {
            return;
        }
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // A reply can arrive as valid JSON yet still carry an error. The shared REST client
        // detects it and then supplies the message passed on.
        if (restClient.hasError(jsonObject)) {
            listener.onKapsuleDownloadFailed(-1, restClient.getErrMessage(), null, true);
            return;
        }

        try {
            KapsuleDownloadResponse resp = new KapsuleDownloadResponse(jsonObject);
            Log.i(TAG, "onSuccess: got KapsuleDownloadResponse:" + resp);
            listener.onKapsuleDownloadSuccess(resp);
        } catch (JSONException e) {
            Log.e(TAG, "GetDownloadUrlReq#onSuccess - " + e.getLocalizedMessage());
            listener.onKapsuleDownloadFailed(-1, "Failed to download kapsule", null, true);
        }
    }

    @Override
    public void submitRequest(KPointConfig config, String url, Map headers, String bridge) {
        // Goes through the base class's high-priority path, with the headers map and bridge passed
        // on unchanged.
        super.sendHighPriorityRequest(config,0,url,headers,bridge);
    }
}

/*
 * POSTs a report as a string request and tells an IKPointSendReportListener whether it went
 * through. The reply body is never read: any successful response triggers onSendReportSuccess.
 * Errors pass VolleyErrorHelper's message, or a fixed text when it is null, to
 * onSendReportFailure.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;

import java.util.Map;

public class SendReportRequest extends AbstractStringRequest {

    private static final String TAG = SendReportRequest.class.getCanonicalName();

    private IKPointSendReportListener listener;

    public SendReportRequest(IKPointSendReportListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError error) {
        // Logging comes first, so failures are recorded even when no listener is attached.
        Log.e(TAG, "onErrorResponse: failed to send report");
        if (listener == null) {
            return;
        }

        String message = VolleyErrorHelper.getMessage(error,  KPointRESTClient.getInstance().getContext());
        if (message == null)
            listener.onSendReportFailure("Failed to send report.");
        else
            listener.onSendReportFailure(message);
    }

    @Override
    protected void handleStringResponse(String response) {
        Log.i(TAG, "onSuccess: report sent");
        if (listener == null) {
            return;
        }

        // The success callback takes no arguments, so the server's reply is not available to
        // callers.
        listener.onSendReportSuccess();
    }

    @Override
    public void submitRequest(KPointConfig config, String url, Map params, String tag) {
        sendStringRequest(config, Request.Method.POST, url, params, tag);
    }
}

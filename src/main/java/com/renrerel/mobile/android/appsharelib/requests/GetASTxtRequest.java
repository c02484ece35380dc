/*
 * Requests the index text over Volley and hands the outcome to an IGetASTxtListener. A string
 * response goes to onAppshareTxtReceived, and an error goes to onAppshareTxtError after a readable
 * message is logged.
 */
package com.renrerel.mobile.android.appsharelib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractStringRequest;
import com.renrerel.mobile.android.appsharelib.listeners.IGetASTxtListener;

import java.util.Map;

public class GetASTxtRequest extends AbstractStringRequest {

    private static final String TAG = GetASTxtRequest.class.getName();
    IGetASTxtListener listener;

    public GetASTxtRequest(IGetASTxtListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Always issues a GET with a null body; the headers are passed on but the body argument is
     * ignored.
     */
    @Override
    public void submitRequest(KPointConfig config, String url, Map headers, String body) {
        // send the request
        sendStringRequest(config, Request.Method.GET, url, headers, null);
    }

    @Override
    protected void handleError(VolleyError error) {
        // Without a listener, nothing is logged or reported for an error.
        if (listener == null) return;
        // The readable message is built from the error using the REST client's context.
        String errMessage = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.w(TAG, "onErrorResponse: could not get appshare txt file: - " + errMessage);
        listener.onAppshareTxtError();
    }

    @Override
    protected void handleStringResponse(String response) {
        Log.d(TAG, "onSuccess: got appshare txt file");
        // The success log is written even when no listener is set.
        if(listener == null) return;
        listener.onAppshareTxtReceived(response);

    }
}

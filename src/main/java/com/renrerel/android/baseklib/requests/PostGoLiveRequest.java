/*
 * Sends the go-live call as a PUT through the string-request path and reports to a GoLiveListener.
 * Errors pass VolleyErrorHelper's message, or a fixed text if it is null, to onGoLiveFailure. Any
 * string reply is treated as success and passed as-is to onGoLiveSuccess.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GoLiveListener;

import java.util.Map;

/**
 * This request triggers the go-live call. Once the request returns a success,
 * it calls {@link GoLiveListener#onGoLiveSuccess(String)}.
 */
public class PostGoLiveRequest extends AbstractStringRequest {

	private static final String TAG = PostGoLiveRequest.class.getCanonicalName();

	private GoLiveListener listener;
	
	public PostGoLiveRequest(GoLiveListener listener) {
		this.listener = listener;
	}

	@Override
	protected void handleError(VolleyError error) {
		Log.e(TAG, "onErrorResponse: failed to GoLive");
        // With no listener only the log line above remains, and the message is never computed.
        if (listener == null)
            return;

		String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
		if (message == null)
			listener.onGoLiveFailure("Failed to go live");
		else
			listener.onGoLiveFailure(message);
	}

	@Override
	protected void handleStringResponse(String response) {
		// There is no parsing here: the raw body goes straight to the listener.
		Log.i(TAG, "onSuccess: goLive success");
		if(listener == null) {
            return;
        }
		listener.onGoLiveSuccess(response);
	}

	/**
	 * The string request sends a PUT request to the server.
	 */
	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		sendStringRequest(config, Request.Method.PUT, url, params, tag);
	}
}

/*
 * Sends a GDPR consent update as a PUT string request and reports to a GDPRListener. Any string
 * reply counts as success and is passed through unparsed. Errors deliver VolleyErrorHelper's
 * message, or a fixed text when that is null, to onGDPRFailure.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GDPRListener;

import java.util.Map;

public class PutGDPRConstent extends AbstractStringRequest {

	private static final String TAG = PutGDPRConstent.class.getCanonicalName();

	private GDPRListener listener;
	
	public PutGDPRConstent(GDPRListener listener) {
		this.listener = listener;
	}

	@Override
	protected void handleError(VolleyError error) {
		// Logged before the listener check, so failures appear in the log whether or not anyone
		// listens.
		Log.e(TAG, "onErrorResponse: failed to Add GDPR");
        if (listener == null)
            return;

		String message = VolleyErrorHelper.getMessage(error,  KPointRESTClient.getInstance().getContext());
		if (message == null)
			listener.onGDPRFailure("Failed to ADD GDPR");
		else
			listener.onGDPRFailure(message);
	}

	@Override
	protected void handleStringResponse(String response) {
		Log.i(TAG, "onSuccess: Add GDPR success");
		// With no listener the reply is dropped after logging.
		if(listener == null) {
            return;
        }
		listener.onGDPRSuccess(response);
	}

	/*
	The string request gets function as a PUT request.
	 */
	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		sendStringRequest(config, Request.Method.PUT, url, params, tag);
	}
}

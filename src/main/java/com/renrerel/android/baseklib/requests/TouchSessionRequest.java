/*
 * Touches the session with a high-priority GET and only logs the outcome; it has no listener and
 * keeps no state. A JSON reply is checked with KPointRESTClient.hasError, and a failure is logged
 * as a warning with getErrMessage. A Volley error is logged with VolleyErrorHelper's message, and
 * a missing connection is ignored.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * The request calls the Kapsule Api and touches the session on the API.
 *
 */
public class TouchSessionRequest extends AbstractJSONRequest {

	private static final String TAG = TouchSessionRequest.class.getCanonicalName();

	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		sendHighPriorityRequest(config, Request.Method.GET, url, params, tag);
	}
	
	@Override
	protected void handleError(VolleyError error) {
		String message = VolleyErrorHelper.getMessage(error,  KPointRESTClient.getInstance().getContext());
		Log.e(TAG, "TouchSessionRequest#failed to touch kpoint session: " + message);
	}

	@Override
	protected void handleNoConnection() {

	}

	@Override
	protected void handleJsonResponse(JSONObject response) {
		KPointRESTClient client = KPointRESTClient.getInstance();
		// The error text comes from the shared client and is read right after hasError on the same
		// instance.
		if (client.hasError(response)) {
			Log.w(TAG, "TouchSessionRequest#failed to touch session - " + client.getErrMessage());
			return;
		}
		
		Log.i(TAG, "TouchSessionRequest#touched kpoint session");
	}
}

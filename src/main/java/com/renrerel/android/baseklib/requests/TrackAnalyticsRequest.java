/*
 * Fires an analytics tracking GET whose outcome is only logged, with the type string from the
 * constructor labelling each log line so events can be told apart. Replies are not parsed and no
 * caller is notified.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;

import java.util.Map;

/**
 * Sends an analytics tracking request and logs its outcome.
 *
 */
public class TrackAnalyticsRequest extends AbstractStringRequest {

	private static final String TAG = TrackAnalyticsRequest.class.getCanonicalName();
	
	private String type;
	
	public TrackAnalyticsRequest(String type) {
		this.type = type;
	}

	@Override
	protected void handleError(VolleyError error) {
		String message = VolleyErrorHelper.getMessage(error,  KPointRESTClient.getInstance().getContext());
		// For type view and message Timeout this logs "onFailure: view, Timeout"; a null message
		// prints as null.
		Log.e(TAG, "onFailure: " + this.type + ", " + message);
	}

	@Override
	protected void handleStringResponse(String response) {
		Log.d(TAG, "onSuccess: " + this.type);
	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		sendStringRequest(config, Request.Method.GET, url, params, tag);
	}
}

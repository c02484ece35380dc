/*
 * Handles a user's interest-topic call whose HTTP method and success payload both depend on the
 * subscribe flag given at construction. With subscribe true it sends GET and hands the raw reply
 * to onTopicInterestSuccess. With false it sends PUT and reports success with null. Errors go to
 * onTopicInterestFailure with the helper's message or a fixed fallback.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.PutUserInterestTopicsListener;

import java.util.Map;

public class PutUserInterestTopicsRequest extends AbstractStringRequest {

	PutUserInterestTopicsListener listener;
	boolean subscribe;
	
	public PutUserInterestTopicsRequest(PutUserInterestTopicsListener listener, boolean subscribe) {
		this.subscribe = subscribe;
		this.listener = listener;
	}
	
	@Override
	protected void handleError(VolleyError volleyError) {
        if (listener == null)
            return;

		String message = VolleyErrorHelper.getMessage(volleyError,  KPointRESTClient.getInstance().getContext());
		if (message == null)
			listener.onTopicInterestFailure("Failed to ADD topics");
		else
			listener.onTopicInterestFailure(message);
	}

	@Override
	protected void handleStringResponse(String response) {
        if (listener == null)
            return;

		// Callers must expect null here when subscribe is false, because the reply body is
		// discarded in that case.
		if (subscribe)
			listener.onTopicInterestSuccess(response);
		else 
			listener.onTopicInterestSuccess(null);

	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		if (subscribe) {
			sendStringRequest(config, Request.Method.GET, url, params, tag);
        } else {
			sendStringRequest(config, Request.Method.PUT, url, params, tag);
        }
	}
}

/*
 * Subscribes to or unsubscribes from a channel, chosen by the subscribe flag fixed at
 * construction: true sends POST and false sends DELETE. Success echoes that flag back, so one
 * callback serves both directions. Errors forward VolleyErrorHelper's message or a fixed fallback.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.SubscribeToChannelListener;

import java.util.Map;

public class SubscribeToChannelRequest extends AbstractStringRequest {

	SubscribeToChannelListener listener;
	boolean subscribe;
	
	public SubscribeToChannelRequest(SubscribeToChannelListener listener, boolean subscribe) {
		this.subscribe = subscribe;
		this.listener = listener;
	}
	
	@Override
	protected void handleError(VolleyError volleyError) {
		if (listener == null) {
			return;
        }

		String message = VolleyErrorHelper.getMessage(volleyError,  KPointRESTClient.getInstance().getContext());
		// The fallback text mentions subscribing even when the call was an unsubscribe.
		if (message == null)
			listener.onSuscribeToChannelFailure("Failed to subscribe channel");
		else
			listener.onSuscribeToChannelFailure(message);
	}

	@Override
	protected void handleStringResponse(String response) {
        if (listener == null) {
            return;
        }

		// The reply body is ignored; only the flag tells the listener which action succeeded.
		listener.onSuscribeToChannelSuccess(subscribe);
	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		if (subscribe) {
			sendStringRequest(config, Request.Method.POST, url, params, tag);
        } else {
			sendStringRequest(config, Request.Method.DELETE, url, params, tag);
        }
	}
}

/*
 * Posts a kapsule update with high priority and passes the outcome to a KapsuleUpdateListeners. On
 * a Volley error it logs and then forwards the helper's message, or a fixed fallback when that
 * message is null. On a JSON reply it hands the whole object to OnKapsuleUpdateSuccess without
 * checking it for a server-side error. The no-connection hook does nothing.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.KapsuleUpdateListeners;

import java.util.Map;

import org.json.JSONObject;

/**
 * This request triggers the update of the user kapsule. Once the request returns a success,
 * it calls {@link KapsuleUpdateListeners#OnKapsuleUpdateSuccess(JSONObject)}.
 */
public class KapsuleUpdateRequest extends AbstractJSONRequest {

	private static final String TAG = KapsuleUpdateRequest.class.getCanonicalName();

	private KapsuleUpdateListeners listener;
	
	public KapsuleUpdateRequest(KapsuleUpdateListeners listener)  {
		this.listener = listener;
	}

	@Override
	protected void handleError(VolleyError error) {
		// Logged before the null check, so failures are recorded even when no listener is
		// attached.
		Log.e(TAG, "onErrorResponse: failed to update kapsule");
        if (listener == null)
            return;

		String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
		// A null message from VolleyErrorHelper falls back to a fixed text, so the listener never
		// receives null.
		if (message == null)
			listener.OnKapsuleUpdateFailure("Failed to update kapsule");
		else
			listener.OnKapsuleUpdateFailure(message);
	}

	@Override
	protected void handleNoConnection() {

	}

	@Override
	protected void handleJsonResponse(JSONObject response) {
		Log.i(TAG, "onSuccess: goLive success");
		if(listener == null) {
            return;
        }
		listener.OnKapsuleUpdateSuccess(response);
	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map<String,String> params, String tag) {
		sendHighPriorityRequest(config, Request.Method.POST, url, params, tag);
	}
}

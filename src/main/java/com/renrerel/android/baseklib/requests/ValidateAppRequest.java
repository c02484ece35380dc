/*
 * Sends a high-priority GET through the base request class and turns each outcome into one
 * callback on an IKPointConfigListener. A transport error, an error flagged in the JSON body, or a
 * body that fails to parse gives onValidateAppFail. No connection gives onNetworkUnavailable.
 * Otherwise the listener gets onValidateAppSuccess with the parsed ValidateAppResponse. Every
 * handler returns at once when the listener is null.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointConfigListener;
import com.renrerel.android.baseklib.pojos.ValidateAppResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateAppRequest extends AbstractJSONRequest {
	private static final String TAG = ValidateAppRequest.class.getName();
	
	private IKPointConfigListener listener;
	private KPointConfig config;
	
	public ValidateAppRequest(IKPointConfigListener listener) {
		this.listener = listener;
	}

	@Override
	protected void handleError(VolleyError error) {
		if(listener == null) {
			return;
		}
		// The message is resolved only for the log; the listener gets no detail about the error.
		String msg =  VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
		Log.e(TAG, "onErrorResponse: msg:"+msg);
		listener.onValidateAppFail();
	}
	

	@Override
	protected void handleNoConnection() {
		if(listener == null) {
			return;
		}
		
		listener.onNetworkUnavailable();
	}

	@Override
	protected void handleJsonResponse(JSONObject response) {
		if(listener == null) {
			return;
		}
		// A response that arrives but is flagged as an error by the REST client is reported as a
		// failure before any parsing.
		if (KPointRESTClient.getInstance().hasError(response)) {
			listener.onValidateAppFail();
			return;
		}
		
		ValidateAppResponse validateAppResponse;
		try {
			validateAppResponse = new ValidateAppResponse(response);
		} catch (Exception e) {
			Log.w(TAG, "validateAppReq#onsuccess - " + e.getLocalizedMessage());
			listener.onValidateAppFail();
			return;
		}
		Log.i(TAG,
				"ValidateAppRequest#onsuccess: got validate app response.");
		listener.onValidateAppSuccess(validateAppResponse);
	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map params2, String tag) {
		this.config = config;
		sendHighPriorityRequest(config, Request.Method.GET, url, params2, tag);
	}

}

/*
 * Validates an access token with a high-priority GET and reports to an IKPointSettingListener. A
 * JSON reply first goes through KPointRESTClient.hasError, whose message becomes a failure.
 * Otherwise the reply is turned into a ValidateAccessTokenResponse, and any exception while
 * building it becomes a fixed failure text. Only a fully built response reaches
 * onValidateAccessTokenSuccess. The no-connection hook forwards to onNetworkUnavailable.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointSettingListener;
import com.renrerel.android.baseklib.pojos.ValidateAccessTokenResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateAccessTokenRequest extends AbstractJSONRequest {
	
	private static final String TAG = ValidateAccessTokenRequest.class.getCanonicalName();

    private IKPointSettingListener listener;
    
    public ValidateAccessTokenRequest(IKPointSettingListener listener) {
    	this.listener = listener;
    }

	@Override
	protected void handleError(VolleyError volleyError) {
        // Returning first means nothing is logged for an error when no listener is set.
        if (listener == null)
            return;

		String message = VolleyErrorHelper.getMessage(volleyError,  KPointRESTClient.getInstance().getContext());
		Log.e(TAG, "validateAccessToken#onErrorResponse: msg:" + message);
		listener.onValidateAccessTokenFailure(message);
	}

	@Override
	protected void handleNoConnection() {
		Log.i(TAG, "ValidateAccessTokenRequest#onNetworkUnavailable");
		listener.onNetworkUnavailable();
	}

	@Override
	protected void handleJsonResponse(JSONObject response) {
        if (listener == null)
            return;

		KPointRESTClient client = KPointRESTClient.getInstance();
		// The server-side error check runs before parsing, so an error body is never fed to the
		// response constructor.
		if (client.hasError(response)) {
			listener.onValidateAccessTokenFailure(client.getErrMessage());
			return;
		}
		
		ValidateAccessTokenResponse tokenResponse;
		try {
			tokenResponse = new ValidateAccessTokenResponse(response);
		} catch (Exception e) {
			Log.w(TAG, "validateAccessTokenReq#onsuccess - " + e.getLocalizedMessage());
			listener.onValidateAccessTokenFailure("Failed to validate token");
			return;
		}
		
		Log.i(TAG, "onSuccess: got validateAccessToken response:" + tokenResponse);
		listener.onValidateAccessTokenSuccess(tokenResponse);
	}

	@Override
	public void submitRequest(KPointConfig config, String url,
                              Map params, String tag) {
		sendHighPriorityRequest(config, Request.Method.GET, url, params, tag);
	}
}

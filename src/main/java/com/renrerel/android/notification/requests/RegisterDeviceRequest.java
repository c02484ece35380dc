/*
 * Sends a device registration as a high-priority POST and turns the reply into calls on the
 * listener given at construction. Transport errors reach handleError, which converts the Volley
 * error into a readable message. A JSON reply reaches handleJsonResponse, which first asks the
 * shared REST client whether the server reported an error and then parses a ResultPojo. With a
 * non-null listener, each of these two paths ends in exactly one register success or failure
 * callback.
 */
package com.renrerel.android.notification.requests;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.ResultPojo;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequest extends AbstractJSONRequest
{
	private static final String TAG = RegisterDeviceRequest.class.getName();

	private IKpointRegisterDeviceListener regDeviceListener;

	public RegisterDeviceRequest(IKpointRegisterDeviceListener regDeviceListener) {
		this.regDeviceListener = regDeviceListener;
	}

	@Override
	protected void handleError(VolleyError error) {
		// A null listener is allowed, and the error is then dropped without logging.
		if (regDeviceListener == null)
			return;

		String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
		Log.e(TAG, "onErrorResponse: message:" + message);
		regDeviceListener.onRegisterDeviceFailure(message);
	}

	@Override
	protected void handleJsonResponse(JSONObject response) {
		if (regDeviceListener == null)
			return;

		KPointRESTClient kPointRESTClient = KPointRESTClient.getInstance();

		// Check for common Error in response and send it to caller
		if (kPointRESTClient.hasError(response)) {
			regDeviceListener.onRegisterDeviceFailure(kPointRESTClient.getErrMessage());
			return;
		}

		// Any exception here, including one thrown inside onRegisterDeviceSuccess, is caught and
		// reported as a fixed failure message instead of propagating.
		try {
			ResultPojo resultPojo = new ResultPojo(response);
			Log.i(TAG, "onSuccess: Registered Device successfully:");
			regDeviceListener.onRegisterDeviceSuccess(resultPojo);
		} catch (Exception e) {
			Log.e(TAG, "RegisterDeviceReq#onSuccess - " + e.getLocalizedMessage());
			regDeviceListener.onRegisterDeviceFailure("Failed to register device");
		}
	}

	@Override
	public void submitRequest(KPointConfig config, String url, Map params, String tag) {
		// POST carries the params map built by the manager; the tag is passed through and may be
		// null.
		sendHighPriorityRequest(config, Method.POST, url, params, tag);
	}

	@Override
	protected void handleNoConnection() {

	}
}

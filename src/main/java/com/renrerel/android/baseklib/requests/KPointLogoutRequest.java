/*
 * Sends a logout call as a high-priority GET and reports the outcome to an IKPointLoginListener
 * set in the constructor. Volley errors become onLogoutFailed with VolleyErrorHelper's message. A
 * JSON reply is turned into a ResultPojo, and its result flag picks onLogoutSuccess or
 * onLogoutFailed. The no-connection hook forwards to onNetworkUnavailable.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointLoginListener;
import com.renrerel.android.baseklib.pojos.ResultPojo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request sends a logout request to the kpoint logout API.
 *
 */
public class KPointLogoutRequest extends AbstractJSONRequest {

    private static final String TAG = KPointLogoutRequest.class.getCanonicalName();

    /**
     * May be null; the error and JSON handlers then return before logging or calling anything.
     */
    private IKPointLoginListener listener;

    public KPointLogoutRequest(IKPointLoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null) {
            return;
        }
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onFailure(): failed to Logout - " + message);
        listener.onLogoutFailed(message);
    }

    @Override
    protected void handleNoConnection() {
        listener.onNetworkUnavailable();
    }

    @Override
    protected void handleJsonResponse(JSONObject response) {
        if (listener == null) {
            return;
        }

        Log.i(TAG, "onSuccess(): User is logged out..");
        ResultPojo result;
        try {
            result = new ResultPojo(response);
        } catch (Exception jex) {
            Log.w(TAG, "KPointLogoutRequest#onsuccess - " + jex.getLocalizedMessage());
            listener.onLogoutFailed("Unable to logout");
            return;
        }

        // A reply that parses but carries a false result flag still counts as a failure, and the
        // listener gets a fixed message rather than the server's text.
        if (result.isResult()) {
            listener.onLogoutSuccess();
        } else {
            listener.onLogoutFailed("Logout failed");
        }
    }

    @Override
    public void submitRequest(KPointConfig config, String url, Map params, String tag) {
        sendHighPriorityRequest(config, Request.Method.GET, url, params, tag);
    }
}

package com.renrerel.android.baseklib.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.R;
import com.renrerel.android.baseklib.core.KPointRESTClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Turns a Volley error into a message for the user.
 */
public class VolleyErrorHelper {

    private static final String TAG = VolleyErrorHelper.class.getName();

    /**
     * @param error   the volley error
     * @param context context to read the messages from
     * @return the message of the server's error response ({"error":{"code":..,"message":..}}) when there is one,
     * else a message for the kind of failure
     */
    public static String getMessage(VolleyError error, Context context) {
        // Timeouts are tested first, so a timeout never shows a server message even if a response
        // is attached.
        if (error instanceof TimeoutError) {
            return context.getString(R.string.kpoint_error_timeout);
        }
        String serverMessage = getServerErrorMessage(error.networkResponse);
        if (serverMessage != null) {
            return serverMessage;
        }
        // A network error whose response body holds a readable message shows that message; the
        // no-network text is used only without one.
        if (error instanceof NetworkError) {
            return context.getString(R.string.kpoint_error_no_network);
        }
        return context.getString(R.string.kpoint_error_generic);
    }

    /**
     * Reads the error envelope of the server from the response body. A message the server maps to the
     * error code ({@link KPointRESTClient#getServerErrorCodeMap()}) comes before the message in the body.
     *
     * @return the error message, or null if the body holds none
     */
    private static String getServerErrorMessage(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        try {
            // A body that is not JSON ends in the catch below and yields null, so the caller falls
            // back to a generic message.
            JSONObject body = new JSONObject(new String(response.data, "UTF-8"));
            JSONObject errJson = body.optJSONObject("error");
            if (errJson == null) {
                return null;
            }
            String message = null;
            Map<String, Object> errorCodeMap = KPointRESTClient.getInstance().getServerErrorCodeMap();
            if (errorCodeMap != null && errJson.has("code")) {
                // Values of the map are cast to String, so the map must hold strings for the codes
                // the server sends. A code the map lacks leaves message null, and the body's own
                // message is used.
                message = (String) errorCodeMap.get(errJson.getString("code"));
            }
            if (message == null && errJson.has("message")) {
                message = errJson.getString("message");
            }
            return message;
        } catch (JSONException | UnsupportedEncodingException e) {
            // Only the status is logged, never the body.
            Log.w(TAG, "getServerErrorMessage: response body holds no error message (status " + response.statusCode + ")");
            return null;
        }
    }
}

/*
 * Fetches user information with a high-priority GET and delivers a parsed User to the settings
 * listener. When the REST client flags an error payload, the listener gets the client's own
 * message. Network errors and parse failures get the fixed USER_INFO_ERROR description instead.
 * Unlike the other requests here, a lost connection is reported, through onNetworkUnavailable.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointSettingListener;
import com.renrerel.android.baseklib.pojos.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for making a call to KPoint API to fetch user information.
 *
 */
public class GetUserInfoRequest extends AbstractJSONRequest {
    private static final String TAG = GetUserInfoRequest.class.getCanonicalName();

    private IKPointSettingListener listener;

    public GetUserInfoRequest(final IKPointSettingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(final VolleyError error) {
        if (listener == null) {
            return;
        }
        // The detailed message is only logged; the listener gets the generic description.
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: msg:" + message);
        listener.onUserInfoFailure(KPointErrorCode.USER_INFO_ERROR.getDescription());
    }

    @Override
    protected void handleNoConnection() {
        listener.onNetworkUnavailable();
    }

    @Override
    protected void handleJsonResponse(final JSONObject response) {
        if (listener == null) {
            return;
        }

        KPointRESTClient client = KPointRESTClient.getInstance();

        // Checked before parsing, so a server error body is never turned into a User.
        if (client.hasError(response)) {
            listener.onUserInfoFailure(client.getErrMessage());
            return;
        }

        User user = null;
        try {
            user = new User(response);
        }
        catch (Exception e) {
            Log.w(TAG, "GetUserInfoReq#onsuccess - " + e.getLocalizedMessage());
            listener.onUserInfoFailure(KPointErrorCode.USER_INFO_ERROR.getDescription());
            return;
        }

        Log.i(TAG, "onSuccess: got user info:" + user);
        listener.onUserInfoSuccess(user);
    }

    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map params, final String tag) {
        sendHighPriorityRequest(kPointConfig,Request.Method.GET, reqUrl, params, tag);
    }


}//end class

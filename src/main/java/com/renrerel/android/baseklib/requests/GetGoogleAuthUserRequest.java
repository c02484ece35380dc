/*
 * Sends a GET to the login URL and reports to the login listener either a session id or a failure
 * message. submitRequest stores the URL in reqUrl before sending, because handleStringResponse
 * later needs its host to find the session cookie, so submitRequest must run before any response
 * is handled. A response counts as a login only when the body is "true" in any case, or when it
 * parses to a JSON object with a "sessionid" key. Even then, the id passed on is read from the
 * cookie store, not from the body. JSON error payloads, missing cookies and transport errors all
 * end in onPostGoogleUserToKPointFailure.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointLoginListener;

import java.net.URI;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for making call to KPoint API in order to authenticate a Google user.
 *
 */
public class GetGoogleAuthUserRequest extends AbstractStringRequest {
    public static final String GetGoogleAuthUserRequestTAG = "GetGoogleAuthUserRequestTAG";

    private static final String TAG = GetGoogleAuthUserRequest.class.getCanonicalName();

    private IKPointLoginListener listener;

    private KPointConfig config;

    /**
     * Set by submitRequest; handleStringResponse reads its host for the cookie lookup, so it is
     * null until a request has been submitted.
     */
    private String reqUrl;

    private boolean isPostS3Url = false;


    public GetGoogleAuthUserRequest(final IKPointLoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(final VolleyError error) {
        if (listener == null) {
            return;
        }
        // The Volley error is turned into a readable message using the REST client's context, and
        // that message is what the listener receives.
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "GetGoogleAuthUserRequest#onErrorResponse(): message:" + message);
        listener.onPostGoogleUserToKPointFailure(message);
    }

    @Override
    protected void handleStringResponse(String response) {
        if (listener == null) {
            return;
        }

        Log.i(TAG, "GetGoogleAuthUserRequest#onSuccess(): got response");

        KPointRESTClient client = KPointRESTClient.getInstance();
        // Stays null when the body is not a JSON object, for example a plain "true", so the later
        // check falls back to comparing the raw text.
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            // A JSON body the client flags as an error stops here with the client's own error
            // message, and no cookie lookup is done.
            if (client.hasError(json)) {
                if (listener != null) {
                    listener.onPostGoogleUserToKPointFailure(client.getErrMessage());
                    return;
                }
            }
        }
        catch (JSONException e) {
            // A body that is not JSON is not fatal: parsing fails for a bare "true", and the flow
            // goes on to the text check below.
            Log.w(TAG, "GetGoogleAuthUserRequest#Failed to parse json, " + response);
        }

        //If response == true or carries a session id, get the session cookie
        //else no need to set anything up
        if (response != null && (response.equalsIgnoreCase(Boolean.TRUE.toString())
                || (json != null && json.has("sessionid")))) {
            // Only the host part of the request URL is used, as the key into the cookie store;
            // URI.create throws IllegalArgumentException if reqUrl is malformed.
            URI url = URI.create(reqUrl);
            String urlDomain = url.getHost();
            Log.i(TAG, "GetGoogleAuthUserRequest#KSID# urlDomain = " + urlDomain);
            String sessionId = KPointRESTClient.getInstance().getSessionCookieFromCookieStore(urlDomain);
            // A missing or empty cookie means the server answered but no session was found for
            // that host, and this is reported as a failure.
            if (sessionId == null || sessionId.length() == 0) {
                Log.i(TAG, "GetGoogleAuthUserRequest#KSID#sessio cookie is null, not updating settingmanager");
                listener.onPostGoogleUserToKPointFailure("Could not read session cookie");
            }
            else {
                listener.onPostGoogleUserToKPointSuccess(sessionId);
            }
        }
        else {
            listener.onPostGoogleUserToKPointFailure("Could not login user in kPoint");
        }
    }//end handleStringResponse

    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String url, final Map params, final String tag) {
        this.config = kPointConfig;
        this.reqUrl = url;
        this.sendStringRequest(kPointConfig,Request.Method.GET, url, params, tag);
    }
}//end class

/*
 * Base for requests whose response is a JSON object, with an offline check and extra
 * session-cookie handling on success. sendRequestWithPriority first asks NetworkConnectionHelper
 * whether a connection exists and calls handleNoConnection instead of sending if not; otherwise it
 * builds auth headers, a GET or JSON-body request with the given priority and timeout, and queues
 * it under the tag. On success it may remove the KSID cookie for the user's domain before handing
 * the object to handleJsonResponse; failures go to handleError. The last tag sent is kept in
 * requestTag.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONRequest {

    private static final String TAG = AbstractJSONRequest.class.getName();

    /**
     * Overwritten on every send, so it holds the tag of the most recent request made through this
     * instance.
     */
    private String requestTag;

    /**
     * Runs on the success path before the subclass sees the response; it returns early when there
     * is no config, user or user domain.
     */
    private void handleSessionCookiesOnSuccess(KPointConfig kPointConfig, String url) {

        if (kPointConfig == null || kPointConfig.getUser() == null || kPointConfig.getUser().getDomain() == null) {
            return;
        }

        // only for requests to the user's own domain
        if ( !kPointConfig.getUser().getDomain().equalsIgnoreCase(URI.create(url).getHost()) ) {
            return;
        }

        // Asks the REST client to drop the KSID cookie for that domain; the boolean result is only
        // logged.
        boolean removed = KPointRESTClient.getInstance().removeKSIDCookieOnUSerInfoSuccess(kPointConfig.getUser().getDomain());
        Log.i("LAKHAN", "Removed = " + removed);

    }


    /**
     * kPointConfig, url and tag are final because the success listener captures them for the
     * cookie step.
     */
    protected void sendRequestWithPriority(final KPointConfig kPointConfig, int method, final String url, Map<String, String> params, final String tag, final Request.Priority priority) {

        requestTag = tag;

        // The connectivity check runs before any listener or request is built, so when offline
        // nothing is queued and only handleNoConnection is called.
        if (!NetworkConnectionHelper.getConnectivityStatusString(kPointConfig.getApplicationContext())) {
            handleNoConnection();
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // validateAccessTokenTAG responses (ignoring case) go straight to
                    // handleJsonResponse; all others, including a null tag, run the cookie step
                    // first.
                    if (tag == null || !tag.equalsIgnoreCase("validateAccessTokenTAG")) {
                        // token validation requests skip the session cookie handling
                        handleSessionCookiesOnSuccess(kPointConfig, url);
                    }
                    // A JSONException thrown by the subclass is caught and printed here, so
                    // handleError is not called for it.
                    handleJsonResponse(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);

            }
        };


        HashMap<String, String> headers = new HashMap<>();
        // Auth headers require a user with a session and a tag other than validateAccessTokenTAG,
        // compared ignoring case.
        if (kPointConfig.getUser() != null && kPointConfig.getUser().getCabsSession() != null && (tag == null || !tag.equalsIgnoreCase("validateAccessTokenTAG"))) {

            // For getUserInfoTAG (exact case) the ksid entry becomes "OAuth <ksid>" and params is
            // nulled before the URL or body is built.
            if (tag != null && tag.equals("getUserInfoTAG") && params != null) {
                //User details request uses ksid token
                String ksidToken = params.get("ksid");
                headers.put("Authorization", "OAuth " + ksidToken);

                params = null;
            } else {
                headers.put("Authorization", kPointConfig.getTokenForHeader(kPointConfig));
                headers.put("KCID", kPointConfig.getKPointAppId());
            }
        }


        //Create KPointJsonRequest object for request
        Request<JSONObject> jsObjRequest = null;

        // GET appends params to the URL; otherwise params becomes a JSON object body sent to the
        // bare URL. Either way the anonymous subclass returns the captured priority through
        // getPriority().
        if (method == Request.Method.GET) {
            String fullUrl = BaseKLibUtil.addQueryParamsToUrl(url, params);
            jsObjRequest = new KPointJsonRequest(fullUrl, params, headers, listener, errorListener) {
                // Add priority to the request
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };
        } else {
            // The body branch uses the KPointJsonRequest constructor that takes no method
            // argument.
            JSONObject jsonObject = new JSONObject(params);
            jsObjRequest = new KPointJsonRequest(url, jsonObject, headers, listener, errorListener) {
                // Add priority to the request
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };
        }

        //set timeout , default retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                KPointRESTClient.VOLLEY_SOCKET_TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to queue
        KPointRESTClient.getInstance().addToRequestQueue(jsObjRequest, tag);

    }

    /**
     * Convenience for subclasses: the chosen method at HIGH priority.
     */
    protected void sendHighPriorityRequest(KPointConfig kPointConfig, int method, String url, Map<String, String> params, String tag) {

        sendRequestWithPriority(kPointConfig, method, url, params, tag, Request.Priority.HIGH);
    }


    public abstract void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag);

    /**
     * Public GET entry point with a caller-chosen priority, alongside the abstract submitRequest
     * each subclass defines.
     */
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag, Request.Priority priority) {
        sendRequestWithPriority(kPointConfig, Request.Method.GET, url, params, tag, priority);
    }

    protected abstract void handleError(VolleyError volleyError);

    protected abstract void handleNoConnection();

    protected abstract void handleJsonResponse(JSONObject response) throws JSONException;


}

/*
 * Base for requests whose response is read as a plain string, sent through the shared Volley
 * queue. Each entry point ends in sendStringRequestWithPriority, which builds auth headers from
 * the config, creates a KPointStringRequest with the captured priority and the client's socket
 * timeout, and queues it under the tag. Subclasses receive the body through handleStringResponse
 * or the failure through handleError.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStringRequest {

    private static final String TAG = AbstractStringRequest.class.getName();


    /**
     * Sends with the given method at NORMAL priority.
     */
    protected void sendStringRequest(KPointConfig kPointConfig, int method, String url, Map<String, String> params, String tag) {
        sendStringRequestWithPriority(kPointConfig, method, url, params, tag, Request.Priority.NORMAL);
    }

    /**
     * Shared worker for every entry point; priority is final so the anonymous request subclasses
     * can return it from getPriority().
     */
    protected void sendStringRequestWithPriority(KPointConfig kPointConfig, int method, String url, Map<String, String> params, String tag, final Request.Priority priority) {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleStringResponse(response);
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);

            }
        };


        HashMap<String, String> headers = new HashMap<>();
        // Headers are set only for a user with a session and a tag other than
        // validateAccessTokenTAG, compared ignoring case.
        if (kPointConfig != null &&  kPointConfig.getUser() != null && kPointConfig.getUser().getCabsSession() != null && (tag == null || !tag.equalsIgnoreCase("validateAccessTokenTAG"))) {

            // For getUserInfoTAG (exact case) the ksid entry becomes "OAuth <ksid>" and params is
            // nulled, so the next steps receive null.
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


        //Create KPointStringRequest object for request
        Request<String> stringRequest = null;

        // GET builds the full URL from params and still passes params to the request; other
        // methods keep the bare URL and pass params to the request unchanged, with no JSON
        // conversion.
        if (method == Request.Method.GET) {
            String fullUrl = BaseKLibUtil.addQueryParamsToUrl(url, params);
            stringRequest = new KPointStringRequest(Request.Method.GET, fullUrl, params, headers, listener, errorListener) {
                // Add priority to the request
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };
        } else {
            stringRequest = new KPointStringRequest(method, url, params, headers, listener, errorListener) {
                // Add priority to the request
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };

        }

        //set timeout , default retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                KPointRESTClient.VOLLEY_SOCKET_TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to queue
        KPointRESTClient.getInstance().addToRequestQueue(stringRequest, tag);

    }

    /**
     * Raw Map overload: GET at NORMAL priority.
     */
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        sendStringRequestWithPriority(kPointConfig, Request.Method.GET, url, params, tag, Request.Priority.NORMAL);
    }

    /**
     * GET with a caller-chosen priority.
     */
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag, Request.Priority priority) {
        sendStringRequestWithPriority(kPointConfig, Request.Method.GET, url, params, tag, priority);
    }

    protected abstract void handleError(VolleyError volleyError);

    protected abstract void handleStringResponse(String response);
}

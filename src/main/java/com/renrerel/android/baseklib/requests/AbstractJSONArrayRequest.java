/*
 * Base for requests whose response body is a JSON array, sent through the shared Volley queue.
 * Every public or protected entry point funnels into the private submitRequest, which builds auth
 * headers, chooses a GET or body-carrying request, applies the priority and the client's socket
 * timeout, and queues the request under the tag. Results come back through handleArrayResponse or
 * handleError, which subclasses implement. The public overloads always use GET, while
 * sendArrayRequest lets a subclass pick the HTTP method at NORMAL priority.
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

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractJSONArrayRequest {

    private static final String TAG = AbstractJSONArrayRequest.class.getName();


    /**
     * Private worker shared by every overload; the priority is final so the anonymous request
     * subclasses below can capture it.
     */
    private void submitRequest(KPointConfig kPointConfig, int method, String url, Map<String, String> params, String tag, final Request.Priority priority) {

        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                handleArrayResponse(jsonArray);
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
        // validateAccessTokenTAG (ignoring case); a null tag counts as "other", so untagged
        // requests are authenticated.
        if (kPointConfig != null &&  kPointConfig.getUser() != null && kPointConfig.getUser().getCabsSession() != null && (tag == null || !tag.equalsIgnoreCase("validateAccessTokenTAG"))) {

            // For getUserInfoTAG (exact case) the ksid value becomes an "OAuth <ksid>" header and
            // params is nulled, so the later URL or body step gets null rather than the map
            // holding the ksid.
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

        //Create KPointJsonArrayRequest object for request
        Request<JSONArray> jsObjRequest = null;

        // GET puts params into the query string and the URL; any other method sends them as a JSON
        // object body built from the map, with the bare URL.
        if (method == Request.Method.GET) {
            String fullUrl = BaseKLibUtil.addQueryParamsToUrl(url, params);
            // Volley reads priority through getPriority(), so each branch uses an anonymous
            // subclass that returns the captured value for the queue's ordering.
            jsObjRequest = new KPointJsonArrayRequest(fullUrl, params, headers, listener, errorListener) {
                // Add priority to the request
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };
        } else {
            JSONObject jsonObject = new JSONObject(params);
            jsObjRequest = new KPointJsonArrayRequest(method, url, jsonObject, headers, listener, errorListener) {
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
     * Lets a subclass choose the HTTP method; priority is fixed at NORMAL.
     */
    protected void sendArrayRequest(KPointConfig kPointConfig, int method, String url, Map<String, String> params, String tag) {
        submitRequest(kPointConfig, method, url, params, tag, Request.Priority.NORMAL);
    }

    /**
     * Raw Map overload: always GET at NORMAL priority.
     */
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        submitRequest(kPointConfig, Request.Method.GET, url, params, tag, Request.Priority.NORMAL);
    }

    /**
     * Same GET path as above but with a caller-chosen priority, for example HIGH to be dispatched
     * ahead of NORMAL requests.
     */
    public void submitRequest(KPointConfig kPointConfig, String url, HashMap<String, String> params, String tag, Request.Priority priority) {

        submitRequest(kPointConfig, Request.Method.GET, url, params, tag, priority);
    }

    protected abstract void handleError(VolleyError volleyError);

    protected abstract void handleArrayResponse(JSONArray response);
}

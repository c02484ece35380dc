/*
 * A Volley JSON array request that adds caller-given headers. One constructor builds a request
 * from a URL alone. The other uses the chosen method and sends a JSON object as the body, wrapped
 * in a one-element array.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPointJsonArrayRequest extends JsonArrayRequest {

    private Map<String, String> headers;
    private Map<String, String> params;

    public KPointJsonArrayRequest(String url, Map<String, String> parms, Map<String, String> headers, Response
            .Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The Volley constructor without a method argument sends a GET.
        super(url, listener, errorListener);
        this.params= parms;
        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        // A null header map becomes an empty map, so Volley never receives null headers.
        if (headers == null) {
            return Collections.emptyMap();
        } else {
            return headers;

        }
    }

    public KPointJsonArrayRequest( int method, String url, JSONObject parms, Map headers, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The body is a one-element array, so an object {"a":1} is sent as [{"a":1}].
        super(method, url, new JSONArray().put(parms),listener, errorListener);
        this.headers= headers;

    }
}

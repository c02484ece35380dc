/*
 * A Volley JSON object request with caller-given headers. It is built either as a GET with form
 * parameters or as a POST carrying a JSON object body. When no headers are given, the header map
 * defaults to an empty map.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class KPointJsonRequest extends JsonObjectRequest {

    private Map<String, String> headers;
    private Map<String, String> params;

    public KPointJsonRequest(String url, Map<String, String> parms, Map<String, String> headers, Response
            .Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // GET with no JSON body; parms is kept so that getParams can return it.
        super(Request.Method.GET, url, null, listener, errorListener);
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

    @Override
    public Map<String, String> getParams() {
        // Returns the map as given, null included.
        return this.params;
    }

    public KPointJsonRequest( String url, JSONObject parms, Map headers, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // parms becomes the JSON body of the POST; the params field is not set here, so getParams
        // returns null for requests built this way.
        super(Request.Method.POST, url, parms,listener, errorListener);
        this.headers= headers;

    }
}

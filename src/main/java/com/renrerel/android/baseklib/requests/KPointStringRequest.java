/*
 * A Volley StringRequest whose overridden getters return the form params and headers given to the
 * constructor instead of Volley's defaults.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * A StringRequest that carries the given form params and headers.
 *
 */
public class KPointStringRequest extends StringRequest {
	private Map<String,String> params;
    private Map<String,String> headers;

	public KPointStringRequest(int method, String url, Map<String,String> params, Map<String,String> headers,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.params = params;
        this.headers = headers;
	}
	
	@Override
	public Map<String, String> getParams() {
		return params;
	}
	
	@Override
	public Map getHeaders() {
	    // A null header map becomes an empty map, so callers always get a non-null result; params
	    // have no such fallback and are returned as given.
	    if(headers==null)
	    	return Collections.emptyMap();
	    
	    return headers;
	  }
}

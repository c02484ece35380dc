/*
 * A Volley image request that adds caller-given headers and form parameters. The bitmap is decoded
 * within maxWidth and maxHeight using FIT_XY scaling.
 */
package com.renrerel.android.baseklib.requests;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Collections;
import java.util.Map;

public class KPointImageRequest extends ImageRequest {

    private Map<String, String> headers;
    private Map<String, String> params;

    public KPointImageRequest(String url, Map<String, String> parms, Map<String, String> headers,
                              Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Response.ErrorListener
                                      errorListener) {
        super(url, listener, maxWidth, maxHeight, ImageView.ScaleType.FIT_XY, null, errorListener);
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
}

/*
 * Joins a user to a live event with a GET string request and passes the raw response text to the
 * listener given at construction.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.AddUserToLiveEventListener;

import java.util.Map;

public class AddUserToLiveEvent extends AbstractStringRequest {

    private AddUserToLiveEventListener listener;

    public AddUserToLiveEvent(AddUserToLiveEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError volleyError) {

    }

    @Override
    protected void handleStringResponse(String response) {
        listener.onAddUserToLiveEventSuccess(response);
    }

    /**
     * Same as the inherited overload: a GET at NORMAL priority through sendStringRequest.
     */
    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        sendStringRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }

}

/*
 * Fetches the list of domains as a JSON array and reports it as a list of strings to the listener
 * given at construction. Failures from Volley or from reading an element both go to
 * onDomainListFailure; a null listener makes every callback return at once.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointSettingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetDomainRequest extends AbstractJSONArrayRequest {

    private static final String TAG = GetDomainRequest.class.getName();
    private IKPointSettingListener listener;

    public GetDomainRequest(IKPointSettingListener listener) {
        this.listener = listener;
    }

    /**
     * The detail message is passed on as is, even if VolleyErrorHelper returns null.
     */
    @Override
    protected void handleError(VolleyError volleyError) {

        if(listener == null){
            return;
        }

        String detailMsg = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "GetDomainRequest:onErrorResponse: msg:" + detailMsg);
        listener.onDomainListFailure(detailMsg);
    }

    @Override
    protected void handleArrayResponse(JSONArray jsonArray) {

        if(listener == null){
            return;
        }

        List<String> domains = new ArrayList<>();
        // A null array is reported as success with an empty list rather than as a failure.
        if(jsonArray == null){
            listener.onDomainListSuccess(domains);//return empty list
            return;

        }

        // Elements are read in order with getString; if any one throws, the list built so far is
        // dropped and a fixed failure message is sent instead.
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                domains.add(jsonArray.getString(i));
            }

        } catch (JSONException e) {
            Log.w(TAG, "Failed to get domain list - ", e);
            listener.onDomainListFailure("Failed to get domain list..");
            return;
        }

        Log.i(TAG, "onSuccess: got domain list of size:" + domains.size());
        listener.onDomainListSuccess(domains);
    }


    /**
     * GET at NORMAL priority through sendArrayRequest.
     */
    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        //send get request to get domain list
        sendArrayRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }


}

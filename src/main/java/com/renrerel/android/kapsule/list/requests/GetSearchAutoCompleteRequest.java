/*
 * Fetches search autocomplete suggestions with a GET that expects a JSON array, turns each element
 * into a string and passes the list to an IKapsuleSearchListener. handleArrayResponse and
 * handleError are the overridden success and failure hooks. When a listener is set, each hook ends
 * in one onSearchKapsuleSuggestions call, so to the listener a failure looks like an empty result
 * rather than an error.
 */
package com.renrerel.android.kapsule.list.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONArrayRequest;
import com.renrerel.android.kapsule.list.listeners.IKapsuleSearchListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSearchAutoCompleteRequest extends AbstractJSONArrayRequest {
    private static final String TAG = GetSearchAutoCompleteRequest.class.getName();
    private IKapsuleSearchListener listener;

    public GetSearchAutoCompleteRequest(IKapsuleSearchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleArrayResponse(JSONArray response) {
        // With a null listener the response is ignored and nothing is parsed.
        if (listener == null) return;
        ArrayList<String> suggestionsArray = new ArrayList<>();

        try {
            for (int p = 0; p < response.length(); p++) {
                String suggest = response.getString(p);
                suggestionsArray.add(suggest);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse search suggestions json.", e);
            listener.onSearchKapsuleSuggestions(new ArrayList<String>());
            return;
        }
        Log.i(TAG, "onSuccess: got search suggestions: " + suggestionsArray);
        listener.onSearchKapsuleSuggestions(suggestionsArray);
    }


    @Override
    protected void handleError(VolleyError error) {
        if (listener == null) return;
        // The readable message needs the REST client singleton's context. It is only logged,
        // because the listener has no error callback.
        String errorMessage = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onFailure() : search suggestions request failed - " + errorMessage);
        listener.onSearchKapsuleSuggestions(new ArrayList<String>());
    }

    @Override
    public void submitRequest(KPointConfig config, String uri, Map params, String at) {
        // params is handed to sendArrayRequest unchanged together with the GET method.
        this.sendArrayRequest(config, Request.Method.GET, uri, params, at);
    }
}

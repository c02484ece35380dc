/*
 * Fetches search suggestion strings with a GET that returns a JSON array and delivers them as a
 * list to a search listener. Unlike the search-in request, it has no error callback. Parse
 * failures and network failures both send an empty list to onSearchKapsuleSuggestions, so the
 * listener cannot tell a failure from having no suggestions. A null listener turns every outcome
 * into a no-op.
 */
package com.renrerel.android.kapsule.view.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONArrayRequest;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchSuggestionsRequest extends AbstractJSONArrayRequest {
    private static final String TAG = SearchSuggestionsRequest.class.getName();

    private ISearchInKapsuleListener listener;

    public SearchSuggestionsRequest(ISearchInKapsuleListener listener) {
        this.listener = listener;
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        sendArrayRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }

    @Override
    protected void handleArrayResponse(JSONArray response) {
        if (listener == null) {
            return;
        }

        ArrayList<String> resList = new ArrayList<>();
        try {
            // Elements are read as strings in array order, so ["intro","summary"] gives a two-item
            // list in that order. Any element that fails drops the whole list.
            for (int i = 0; i < response.length(); i++) {
                resList.add(response.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse search suggestions json.",e);
            listener.onSearchKapsuleSuggestions(new ArrayList<String>());
            return;
        }
        Log.i(TAG, "onSuccess: got search suggestions: "+resList);
        listener.onSearchKapsuleSuggestions(resList);
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener==null){
            return;
        }

        Context context = KPointRESTClient.getInstance().getContext();
        String errMessage = VolleyErrorHelper.getMessage(error,context);
        Log.e(TAG, "onFailure() : search suggestions request failed - " + errMessage);
        // A fresh empty list is sent rather than null, so listeners can iterate it without a null
        // check.
        listener.onSearchKapsuleSuggestions(new ArrayList<String>());
    }
}

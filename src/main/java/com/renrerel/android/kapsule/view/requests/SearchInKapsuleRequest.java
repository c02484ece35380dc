/*
 * Runs a search inside a kapsule with a GET that returns a JSON array, and converts each element
 * into a SearchInKapsuleObject for one listener. Results and failures go to separate callbacks:
 * onSearchInKapsuleResult receives the full list, and onSearchInKapsuleError receives a message. A
 * null listener makes both the response and error paths do nothing.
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
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchInKapsuleRequest extends AbstractJSONArrayRequest {
    private static final String TAG = SearchInKapsuleRequest.class.getName();

    private ISearchInKapsuleListener listener;

    public SearchInKapsuleRequest(ISearchInKapsuleListener listener) {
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

        Log.i(TAG, "onSuccess: got search in kapsule result");

        ArrayList<SearchInKapsuleObject> resList = new ArrayList<>();
        // Parsing is all or nothing. If the second of three elements fails, the list built so far
        // is dropped and only the fixed error message is sent. An empty array yields an empty
        // result list, not an error.
        try {
            for (int i = 0; i < response.length(); i++) {
                resList.add(new SearchInKapsuleObject(response.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse search-in kapsule json.",e);
            listener.onSearchInKapsuleError("failed to get search in kapasule results");
            return;
        }
        listener.onSearchInKapsuleResult(resList);
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null) {
            return;
        }

        Context context = KPointRESTClient.getInstance().getContext();
        // Network failures report the helper's message instead of the fixed text used for parse
        // failures.
        String errMessage = VolleyErrorHelper.getMessage(error,context);
        Log.e(TAG, "onErrorResponse: message:" + errMessage);
        listener.onSearchInKapsuleError(errMessage);
    }
}

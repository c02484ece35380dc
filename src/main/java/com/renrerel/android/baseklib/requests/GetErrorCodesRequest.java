/*
 * Loads the server's error code table as a JSON object, flattens it with JsonUtil.jsonToMap and
 * stores the map in the REST client through setServerErrorCodeMap. Errors are only logged, and
 * there is no listener.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetErrorCodesRequest extends AbstractJSONRequest {

    private static final String TAG = GetErrorCodesRequest.class.getName();

    /**
     * Only logs; nothing else is told about the failure.
     */
    @Override
    protected void handleError(VolleyError volleyError) {

        String detailMsg = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse(): msg: " + detailMsg);
    }

    @Override
    protected void handleJsonResponse(JSONObject response) {
        // A null response leaves the stored map unchanged.
        if(response == null){
            return;
        }

        Log.i(TAG, "onSuccess(): Recieved error code..");
        Map<String, String> errMap = null;
        // If jsonToMap throws, the error is logged and errMap stays null.
        try {
            errMap = JsonUtil.jsonToMap(response);
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse json response for error codes.", e);
        }
        // The map is stored even when errMap is null after a failed parse, so a failure replaces
        // the stored map with null.
        KPointRESTClient.getInstance().setServerErrorCodeMap((Map) errMap);
    }

    /**
     * GET at HIGH priority so the codes load ahead of NORMAL requests.
     */
    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        //send get request to get err codes
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }

    @Override
    protected void handleNoConnection() {

    }
}

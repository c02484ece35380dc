/*
 * Loads the drawer menu as a JSON object and hands a parsed DMList, or an error text, to the
 * listener given at construction. submitRequest adds the app version to the params and sends a
 * HIGH-priority GET with no tag. On success the REST client's hasError check runs before parsing,
 * so a server-reported error stops the parse and its message goes to onDrawerMenuError.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.IKPointDrawerMenuListener;
import com.renrerel.android.baseklib.pojos.DMList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDrawerMenuRequest extends AbstractJSONRequest {

    private static final String TAG = GetDrawerMenuRequest.class.getName();

    private IKPointDrawerMenuListener listener;

    public GetDrawerMenuRequest(IKPointDrawerMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError volleyError) {

        if(listener == null){
            return;
        }

        // When VolleyErrorHelper has no message, the fixed description of
        // ERROR_FETCHING_DRAWER_MENU is sent instead.
        String detailMsg = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: detailMsg:" + detailMsg);
        if(detailMsg == null){
            listener.onDrawerMenuError(KPointErrorCode.ERROR_FETCHING_DRAWER_MENU.getDescription());
        } else {
            listener.onDrawerMenuError(detailMsg);
        }

    }

    @Override
    protected void handleJsonResponse(JSONObject response) {
        if(listener == null){
            return;
        }
        KPointRESTClient kPointRESTClient = KPointRESTClient.getInstance();
        // hasError examines the response first; when it returns true, the message from
        // getErrMessage is forwarded and nothing is parsed.
        if(kPointRESTClient.hasError(response)){
            listener.onDrawerMenuError(kPointRESTClient.getErrMessage());
            return;
        }//or else gotta parse json object

        Log.i(TAG, "onSuccess: got drawer menu");
        // A DMList constructor failure is reported as "Couldn't get drawer menu" rather than
        // thrown.
        DMList dmList = null;
        try {
            dmList = new DMList(response);
        } catch (Exception e) {
            Log.e(TAG, "onSuccess: couldn't parse drawer menu json.", e);
            listener.onDrawerMenuError("Couldn't get drawer menu");
            return;
        }

        listener.onDrawerMenuResult(dmList);
    }


    /**
     * A null params is replaced by a new map; a non-null map from the caller gets the app_version
     * entry added to it directly.
     */
    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map params, String tag) {
        //send get request to get drawer menu
        if (params == null) {
            params = new HashMap<>();
        }

        // kPointConfig is dereferenced here, before the base class's connectivity check.
        params.put("app_version", kPointConfig.getAppVersion());

        // The caller's tag is dropped in favour of null, so this request always takes the normal
        // auth-header path and the session-cookie step, and is queued without a tag.
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, null);
    }




    @Override
    protected void handleNoConnection() {

    }
}

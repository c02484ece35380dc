/*
 * Reads or updates a named saved list, where the mode passed in is a Volley method code used
 * directly as the HTTP method. A GET response goes to the listener as raw text together with the
 * list name. A POST response is parsed as a JSON object and passed on as that object. Errors go to
 * onSaveToListError, with a fixed error code when no message is available.
 */
package com.renrerel.android.baseklib.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMySavedListRequest extends AbstractStringRequest {
    private static final String TAG = GetMySavedListRequest.class.getCanonicalName();

    GetSavedListListener listener;

    // Also used as the HTTP method of the request
    int mode;

    /**
     * Passed back with GET results so the listener knows which list the text belongs to.
     */
    String listName;

    public GetMySavedListRequest(final GetSavedListListener getSavedListListener, final int mode, final String listName) {
        this.listener = getSavedListListener;
        this.mode = mode;
        this.listName = listName;
    }

    @Override
    protected void handleError(final VolleyError error) {
        if (listener == null) {
            return;
        }
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: " + message);
        // A null message falls back to the KAPSULE_INFO_ERROR code instead of a text message.
        if (message == null) {
            listener.onSaveToListError(KPointErrorCode.KAPSULE_INFO_ERROR);
        } else {
            listener.onSaveToListError(message);
        }
    }

    @Override
    protected void handleStringResponse(final String response) {
        // Only GET and POST are handled; any other method code, such as PUT or DELETE, gets no
        // callback.
        if (mode == Request.Method.GET) {
            listener.onUserSavedListSuccess(response, listName);
        } else if (mode == Request.Method.POST) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                listener.onUserSavedToListSuccess(jsonObject);
            } catch (JSONException e) {
                // A POST body that is not a JSON object is only printed, and no callback follows.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map params, final String tag) {
        this.sendStringRequest(kPointConfig, mode, reqUrl, params, tag);
    }
}

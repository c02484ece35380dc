/*
 * Fetches one channel's details with a high-priority GET and reports the outcome to a
 * ChannelListener. handleJsonResponse and handleError override hooks of AbstractJSONRequest, and
 * both return at once when no listener was given. A response flagged by the shared
 * KPointRESTClient's hasError check, or one that fails to become a Channel, goes to
 * onChannelDetailsError. Otherwise the parsed Channel goes to onChannelDetailsSuccess, so each
 * handled response produces exactly one callback.
 */
package com.renrerel.android.channel.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.channel.listeners.ChannelListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelInfoRequest fetches the details of a channel and passes the parsed Channel object to the listener.
 * Nothing is stored in the database; that is left to the caller.
 *
 */
public class ChannelInfoRequest extends AbstractJSONRequest {
    private static final String TAG = ChannelInfoRequest.class.getName();
    private ChannelListener listener;

    public ChannelInfoRequest(ChannelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject) {
        if (listener == null)
            return;

        // The error check runs before parsing, so an error body never reaches the Channel
        // constructor.
        KPointRESTClient client = KPointRESTClient.getInstance();
        if (client.hasError(jsonObject)) {
            listener.onChannelDetailsError(client.getErrMessage());
            return;
        }

        Log.i(TAG, "onSuccess(): got channel object");
        Channel channel = null;
        // Any exception thrown while building the Channel, not only JSONException, is turned into
        // the error callback with a fixed message.
        try {
            channel = new Channel(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "onSuccess: failed to parse channel object json.", e);
            listener.onChannelDetailsError( "Failed to parse channel details");
            return;
        }
        listener.onChannelDetailsSuccess(channel);
    }

    @Override
    protected void handleNoConnection() {

    }

    @Override
    protected void handleError(VolleyError volleyError) {
        if (listener == null)
            return;

        // VolleyErrorHelper turns Volley's error into readable text using the client's context;
        // the text is logged and then passed to the listener.
        String message = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse(): message:" + message);
        listener.onChannelDetailsError(message);
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag) {
        // Always sends a GET. ChannelManager passes onlyhtml5kap=true in params and a null tag.
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }
}

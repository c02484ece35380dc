/*
 * Fetches the contents of one channel, a page of Kapsules and Playlists, with a high-priority GET.
 * The channel and visibility name given at construction are kept in private fields that
 * submitRequest does not use. They are handed back unchanged with the parsed ChannelContentsList
 * on success, so the listener knows which channel and view the page belongs to. Server-flagged
 * errors, parse failures and Volley errors all go to onListKapsulesInChannelError, and nothing
 * happens when the listener is null.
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
import com.renrerel.android.channel.pojos.ChannelContentsList;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelKapsulesRequest fetches the list of contents in a given channel.
 *
 */
public class ChannelKapsulesRequest extends AbstractJSONRequest {
    private static final String TAG = ChannelKapsulesRequest.class.getName();
    private Channel channel;
    /**
     * Set from the constructor's aVisibilityName and passed through as the visibilityName argument
     * of the success callback.
     */
    private String visibilityType;
    private ChannelListener listener;

    /**
     * create a request for fetching channel content (playlists and/or Kapsules)
     * @param aChannel
     * @param aVisibilityName
     * @param listener
     */
    public ChannelKapsulesRequest(Channel aChannel, String aVisibilityName, ChannelListener listener) {
        this.channel = aChannel;
        this.visibilityType = aVisibilityName;
        this.listener = listener;
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject) {
        if(listener == null)
            return;
        KPointRESTClient client = KPointRESTClient.getInstance();
        // The error check runs before parsing, so an error body never reaches ChannelContentsList.
        if (client.hasError(jsonObject)) {
            listener.onListKapsulesInChannelError(client.getErrMessage());
            return;
        }

        Log.i(TAG, "onSuccess(): got channel kapsules list");
        ChannelContentsList contents;
        // Only JSONException is caught here. The message joins the fixed prefix "Failed to parse
        // channel Kapsules list : " with the exception's own text.
        try {
            contents = new ChannelContentsList(jsonObject);
        } catch (JSONException e) {
            Log.w(TAG, "channelKapsulesReq#onsuccess - " + e.getLocalizedMessage());
            listener.onListKapsulesInChannelError( "Failed to parse channel Kapsules list : "+ e.getMessage());
            return;
        }
        listener.onListContentsInChannelSuccess(contents, channel, visibilityType);

    }

    @Override
    protected void handleNoConnection() {

    }

    @Override
    protected void handleError(VolleyError volleyError) {
        if(listener == null)
            return;
        // Volley's error becomes readable text through VolleyErrorHelper and the client's context;
        // that text is logged and passed on as is.
        String message = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse():messge:" + message);
        listener.onListKapsulesInChannelError(message);
    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag) {
        // Always sends a GET. ChannelManager supplies onlyhtml5kap, first and max in params and a
        // null tag.
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }
}

/*
 * Lists a page of channels with a high-priority GET and reports through the ChannelListener
 * list-channel callbacks. The listener is fixed at construction and may be null, in which case
 * responses and errors are dropped. A body flagged by KPointRESTClient's hasError check yields its
 * getErrMessage text, and a body that fails to become a ChannelList yields a fixed message.
 * Otherwise the parsed page goes to onListChannelSuccess, so each handled response produces one
 * callback.
 */
package com.renrerel.android.channel.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.pojos.ChannelList;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetChannelsRequest class allows the callers to list channels.  This request is asynchronous and the callback mechanism <ChannelListener> is passed by the caller.  Internally, the request object makes a GET request to the server given in KPointConfig to fetch the channels.
 *
 */
public class GetChannelsRequest extends AbstractJSONRequest{
    private static final String TAG = GetChannelsRequest.class.getName();
    private ChannelListener listener;

    public GetChannelsRequest(ChannelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject) {
        if(listener == null)
            return;
        KPointRESTClient client = KPointRESTClient.getInstance();
        // The error check runs before parsing, so an error body never reaches the ChannelList
        // constructor.
        if (client.hasError(jsonObject)) {
            listener.onListChannelError(client.getErrMessage());
            return;
        }

        Log.i(TAG, "onSuccess(): got channel list");
        ChannelList channelList = null;
        try {
            // A body with neither "totalcount" nor "list" still parses and gives an empty list
            // with count 0.
            channelList = new ChannelList(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse channel list json.", e);
            listener.onListChannelError("Failed to parse channel list");
            return;
        }
        listener.onListChannelSuccess(channelList);
    }

    @Override
    protected void handleNoConnection() {

    }

    @Override
    protected void handleError(VolleyError volleyError) {
        if (listener == null)
            return;

        // Volley's error object is turned into text using the client's context and logged before
        // being passed on.
        String message = VolleyErrorHelper.getMessage(volleyError, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse(): message:" + message);
        listener.onListChannelError(message);

    }

    @Override
    public void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, String tag) {
        // Always sends a GET. Paging and filter values arrive in params from
        // ChannelManager.listChannels, and the tag there is null.
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, url, params, tag);
    }

}

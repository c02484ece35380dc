/*
 * Fetches one playlist's details as a high-priority GET and reports to the listener. A response
 * the shared client flags as an error goes to onPlaylistDetailsError with the client's message. A
 * parse failure goes there with a fixed message, and so does a transport error, described by
 * VolleyErrorHelper. Otherwise the parsed Playlist goes to onPlaylistDetailsSuccess.
 */
package com.renrerel.android.playlist.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistInfoRequest extends AbstractJSONRequest {
    private static final String TAG = PlaylistInfoRequest.class.getName();

    /**
     * May be null; each handler then drops the result silently.
     */
    private PlaylistResponseListener listener;

    public PlaylistInfoRequest( PlaylistResponseListener l)
    {listener=l;}

    @Override
    public void submitRequest(KPointConfig cfg, String url, Map<String, String> params, String tag) {
        this.sendHighPriorityRequest(cfg, Request.Method.GET, url, params, tag);
    }

    @Override
    protected void handleNoConnection() {
    }


    @Override
    protected void handleJsonResponse(JSONObject response) {
        if (listener == null)
            return;

        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // An error response stops here with the client's message, before any parsing.
        if (restClient.hasError(response)) {
            String errMsg = restClient.getErrMessage();
            listener.onPlaylistDetailsError(errMsg);
            return;
        }

        Log.i(TAG, "onSuccess(): got playlist details list");

        // prepare playlist details
        Playlist playlist ;

        try
        {
            // Catches any Exception, not only JSONException, so every failure while building the
            // Playlist ends in onPlaylistDetailsError.
            playlist = new Playlist( (response));
        } catch (Exception e) {
            Log.e(TAG, "onSuccess: failed to parse playlist details:", e);
            listener.onPlaylistDetailsError("Failed to parse channel details");
            return;
        }

        // fire listener
        listener.onPlaylistDetailsSuccess(playlist);
    }

    @Override
    protected void handleError(VolleyError err) {
        if (listener == null)
            return;
        // The error text comes from VolleyErrorHelper using the shared client's context.
        String message = VolleyErrorHelper.getMessage(err, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse():message:" + message);
        listener.onPlaylistDetailsError(message);
    }
}

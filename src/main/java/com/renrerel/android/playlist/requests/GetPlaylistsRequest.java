/*
 * Runs the playlists listing as a high-priority GET through the base request class and reports the
 * outcome to the listener. A response the shared client flags as an error, or one that fails to
 * parse, goes to onPlaylistsListError. A parsed PlaylistsList goes to onPlaylistsListSuccess. A
 * Volley error is turned into text by VolleyErrorHelper and also goes to onPlaylistsListError.
 */
package com.renrerel.android.playlist.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaylistsRequest extends AbstractJSONRequest {
    private static final String TAG = GetPlaylistsRequest.class.getName();


    /**
     * May be null; each handler then returns without calling anything.
     */
    PlaylistResponseListener listener;

    public GetPlaylistsRequest( PlaylistResponseListener l)
    {
        listener=l;
    }
    


    @Override
    public void submitRequest(KPointConfig cfg, String url, Map<String, String> params, String tag) {
        this.sendHighPriorityRequest(cfg, Request.Method.GET, url, params, tag);
    }

    @Override
    protected void handleNoConnection() {
    }


    @Override
    protected void handleJsonResponse(JSONObject response) {
        // in case listener is not set
        if (listener == null)
            return;

        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // A response flagged as an error is reported with the shared client's message and is not
        // parsed.
        if (restClient.hasError(response)) {

            String errMsg = restClient.getErrMessage();
            listener.onPlaylistsListError(errMsg);
            return;
        }

        Log.i(TAG, "onSuccess(): got channel list");

        // prepare playlist list
        PlaylistsList playlistsList;

        try {
            // Only JSONException is caught here, so only that failure is turned into an error
            // callback.
            playlistsList = new PlaylistsList((response));
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: failed to parse playlist list json.", e);
            listener.onPlaylistsListError("Failed to parse playlist list");
            return;
        }

        // fire listener
        listener.onPlaylistsListSuccess(playlistsList);
    }

    @Override
    protected void handleError(VolleyError err) {
        // in case listener is not set
        if (listener == null)
            return;
        // Builds readable text from the Volley error, using the shared client's context.
        String message = VolleyErrorHelper.getMessage(err, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse():messge:" + message);
        listener.onPlaylistsListError(message);
    }
}

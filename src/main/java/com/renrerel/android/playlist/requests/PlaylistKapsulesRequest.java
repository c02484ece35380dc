/*
 * Fetches one page of a playlist's kapsules as a high-priority GET and reports to the listener. A
 * response the shared client flags as an error, a parse failure or a Volley error all go to
 * onListKapsulesInPlaylistError. A parsed KPointContentList goes to
 * onListKapsulesInPlaylistSuccess, together with the playlist the request was built for, so the
 * caller can tell which playlist the page belongs to.
 */
package com.renrerel.android.playlist.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistKapsulesRequest extends AbstractJSONRequest {
    private static final String TAG = PlaylistKapsulesRequest.class.getName();

    PlaylistResponseListener listener;

    /**
     * Set at construction and passed back unchanged in the success callback.
     */
    Playlist playlist;
    public PlaylistKapsulesRequest(Playlist p, PlaylistResponseListener l)
    {
        listener=l;
        playlist=p;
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
        if (listener == null)
            return;


        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // An error response is reported with the client's message and parsing is skipped.
        if (restClient.hasError(response)) {
            String errMsg = restClient.getErrMessage();
            listener.onListKapsulesInPlaylistError(errMsg);
            return;
        }

        Log.i(TAG, "onSuccess(): got playlist kapsules list");

        // prepare kapsules list
        KPointContentList productionList = null;
        try {
            // Any exception while building the list becomes an error callback; the log holds only
            // the localized message, not the stack trace.
            productionList = new KPointContentList((response), "playlist");
        } catch (Exception e) {
            Log.e(TAG, "playlistkapsulesReq#onSuccess - " + e.getLocalizedMessage());
            listener.onListKapsulesInPlaylistError("Failed to parse playlist Kapsules list");
            return;
        }

        // fire listener
        listener.onListKapsulesInPlaylistSuccess(productionList, playlist);
    }

    @Override
    protected void handleError(VolleyError err) {
        if (listener == null)
            return;

        // Converts the Volley error to text with the shared client's context before reporting it.
        String message = VolleyErrorHelper.getMessage(err, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse(): message:" + message);
        listener.onListKapsulesInPlaylistError(message);
    }
}

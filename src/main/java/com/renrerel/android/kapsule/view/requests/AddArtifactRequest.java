/*
 * Posts a new comment, reply comment, question or bookmark to the server and reports the outcome
 * to an IKapsuleArtifactsListener. submitRequest sends the body as a POST with the given priority,
 * and the base request class then calls handleStringResponse with the reply text or handleError
 * with the Volley failure. The reply is parsed as JSON, checked for a server-side error through
 * the shared KPointRESTClient, and built into the artifact object matching the artifactType given
 * at construction. All failure paths go through handleArtifactError, so for the four addable types
 * a non-null listener gets one success or one failure callback per response.
 */
package com.renrerel.android.kapsule.view.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractStringRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add artifact request (comment / bookmark / question / reply comment)
 */
public class AddArtifactRequest extends AbstractStringRequest {
    private static final String TAG = AddArtifactRequest.class.getCanonicalName();

    /**
     * Receives the add result; when null, both handlers return at once and nothing is parsed or
     * logged.
     */
    private IKapsuleArtifactsListener listener;
    /**
     * Index handed back to the listener only for reply comments; every other type reports -1
     * instead.
     */
    private int position;

    /**
     * Selects which pojo the success JSON is built into, and is echoed back in every listener
     * callback.
     */
    private KapsuleArtifactType artifactType;

    public AddArtifactRequest(KapsuleArtifactType artifactType, IKapsuleArtifactsListener listener, int position) {
        this.listener = listener;
        this.position = position;
        this.artifactType = artifactType;
    }

    @Override
    public void submitRequest(KPointConfig config, String url, Map header, String body, Request.Priority priority) {
        // Always sent as POST; the body carries the artifact data and the map supplies the request
        // headers.
        sendStringRequestWithPriority(config, Request.Method.POST, url, header, body, priority);
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null)
            return;

        // VolleyErrorHelper turns the Volley error into readable text using the REST client's
        // context; when it yields null, a generic message built from the artifact type name is
        // sent instead.
        String errMsg = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: msg:" + errMsg);

        if (errMsg == null) {
            handleArtifactError("Failed to fetch " + artifactType);
        } else {
            handleArtifactError(errMsg);
        }
    }

    @Override
    protected void handleStringResponse(String response) {
        if (listener == null)
            return;

        // An empty body is treated like null, since there is nothing to parse or check for errors.
        if (response == null || response.length() == 0) {
            handleArtifactError("Failed to add " + artifactType);
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "Response is not json : " + response, e);
            handleArtifactError(e.getLocalizedMessage());
            return;
        }

        /** Check if the response indicates error */
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // The server can answer with a success status but an error payload; hasError detects that,
        // and getErrMessage, read from the same client right after the check, supplies the text.
        if (restClient.hasError(json)) {
            handleArtifactError(restClient.getErrMessage());
            return;
        }
        /** If no error handle response data */
        handleArtifactSuccess(json);
    }

    /**
     * Passes error to artifact add listeners
     *
     * @param errorMsg error message
     */

    private void handleArtifactError(String errorMsg) {
        // Only the four addable types reach the listener; any other artifactType falls to default
        // and the failure is dropped without a callback.
        switch (artifactType) {
            case ArtifactComment:
            case ArtifactBookmark:
            case ArtifactQuestion:
            case ArtifactReplyComment:
                listener.onAddArtifactFailure(errorMsg, artifactType);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the success response for artifact specific
     *
     * @param json {@code JSONObject}
     */
    private void handleArtifactSuccess(JSONObject json) {
        // Each branch builds its pojo inside its own try, so a malformed payload becomes a failure
        // callback with a type-specific message instead of an exception escaping the response
        // handler.
        switch (artifactType) {
            case ArtifactComment:
            case ArtifactReplyComment: {
                KapsuleComment comment;
                try {
                    comment = new KapsuleComment(json);
                } catch (Exception e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onAddArtifactFailure("Failed to post commemt", artifactType);
                    return;
                }
                // A top-level comment is reported with position -1, while a reply comment carries
                // the position supplied to the constructor; both share the same KapsuleComment
                // parsing above.
                if (KapsuleArtifactType.ArtifactComment == artifactType)
                    listener.onAddArtifactSuccess(comment, artifactType, -1);
                else
                    listener.onAddArtifactSuccess(comment, artifactType, position);
                break;
            }
            case ArtifactQuestion: {
                KapsuleQuestion question;
                try {
                    question = new KapsuleQuestion(json);
                } catch (Exception e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onAddArtifactFailure("Failed to add question", artifactType);
                    return;
                }
                listener.onAddArtifactSuccess(question, artifactType, -1);
                break;
            }
            case ArtifactBookmark: {
                KapsuleBookmark bookmark;
                try {
                    bookmark = new KapsuleBookmark(json);
                } catch (Exception e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onAddArtifactFailure("Failed to add bookmark", artifactType);
                    return;
                }
                listener.onAddArtifactSuccess(bookmark, artifactType, -1);
                break;
            }
            // Types other than the four handled ones produce no success callback.
            default:
                break;
        }
    }
}

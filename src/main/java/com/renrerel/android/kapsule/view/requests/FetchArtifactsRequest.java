/*
 * Fetches one kind of artifact data (comments, replies, bookmarks, transcript, heat map,
 * annotations, quizzes or transcript languages) and hands the result to an
 * IKapsuleArtifactsListener. The base request class delivers the raw response text to
 * handleStringResponse or a Volley failure to handleError. A response that parses as a JSON object
 * is first checked for a server error; after that, the raw text goes straight to the listener when
 * isForDownload is set, or handleArtifactSuccess parses it in the format that artifactType
 * expects. Some types arrive as a top-level JSON array and others as an object, which is why the
 * error check tolerates non-object bodies.
 */
package com.renrerel.android.kapsule.view.requests;

import android.util.Log;

import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.baseklib.requests.AbstractStringRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;
import com.renrerel.android.kapsule.view.pojos.heatmap.HeatMapPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class to fetch artifacts
 */
public class FetchArtifactsRequest extends AbstractStringRequest {

    /**
     * Target for every result; when null, both handlers return before doing any work.
     */
    private IKapsuleArtifactsListener listener;
    private static final String TAG = FetchArtifactsRequest.class.getCanonicalName();

    /**
     * Chooses the parse format in handleArtifactSuccess and is the type echoed back in every
     * callback.
     */
    private KapsuleArtifactType artifactType;
    /**
     * When true, successful responses skip parsing and the listener receives the response string
     * itself.
     */
    private final boolean isForDownload;

    /**
     * @param artifactType  {@code KapsuleArtifactType}
     * @param listener      {@code IKapsuleArtifactsListener} listener
     * @param isForDownload if true the raw response is passed to the listener
     */
    public FetchArtifactsRequest(KapsuleArtifactType artifactType, IKapsuleArtifactsListener listener, boolean isForDownload) {
        this.listener = listener;
        this.artifactType = artifactType;
        this.isForDownload = isForDownload;
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null)
            return;

        // A null message from VolleyErrorHelper falls back to a generic text naming the artifact
        // type.
        String errMsg = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: message:" + errMsg);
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

        /** Handle the error case if the response is null */
        if (response == null) {
            handleArtifactError("Failed to fetch " + artifactType);
            return;
        }

        /** Check if the response indicates error */
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        // Only a JSON object can carry the server's error fields; array bodies such as bookmarks,
        // heat map, annotations and quizzes make the JSONObject constructor throw, and that is
        // swallowed so they go on to parsing.
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (restClient.hasError(jsonResponse)) {
                handleArtifactError(restClient.getErrMessage());
                return;
            }
        } catch (JSONException je) {
            /** Response is not a json object ignore error check */
        }

        // Because the error check above runs first, a JSON error payload is reported as a failure
        // even in download mode and is never handed over as data.
        if (isForDownload) {
            /** If the response is for download then the response should be returned directly */
            listener.onFetchArtifactSuccess(response, artifactType);
        } else {
            /** If no error process the response */
            handleArtifactSuccess(response);
        }
    }

    /**
     * Passes error to artifact listeners
     *
     * @param errorMsg error message
     */

    private void handleArtifactError(String errorMsg) {
        // Each listed type forwards the failure; an artifactType outside this list drops the error
        // with no callback.
        switch (artifactType) {
            case ArtifactComment:
            case ArtifactQuestion:
            case ArtifactBookmark:
            case ArtifactTranscript:
            case ArtifactPoll:
            case ArtifactHeatMap:
            case ArtifactAnnotation:
            case ArtifactQuiz:
            case ArtifactReplyComment:
            case TranscriptLanguage:
                listener.onFetchArtifactFailure(errorMsg, artifactType);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the success response for artifact specific
     *
     * @param response JSON response
     */
    private void handleArtifactSuccess(String response) {

        // Every branch parses inside its own try, so a JSONException becomes
        // onFetchArtifactFailure with a type-specific message followed by return, and success is
        // reported only after the whole structure has been read.
        switch (artifactType) {
            case ArtifactComment: {
                KapsuleCommentsList commentList;
                try {
                    // Comments arrive as a JSON object wrapping the list, which
                    // KapsuleCommentsList unpacks.
                    commentList = new KapsuleCommentsList(new JSONObject(response));
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch comments", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(commentList, artifactType);
                break;
            }
            case ArtifactReplyComment: {
                KapsuleCommentsList replyCommentList;
                try {
                    // Replies use the same object format and pojo as top-level comments; only the
                    // type passed back differs.
                    replyCommentList = new KapsuleCommentsList(new JSONObject(response));
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch comments", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(replyCommentList, artifactType);
                break;
            }
            case ArtifactBookmark: {
                List<KapsuleArtifact> bookmarkList = new ArrayList<>();
                try {
                    // Bookmarks arrive as a top-level JSON array, one object per bookmark.
                    JSONArray jsonBookmarkArray = new JSONArray(response);
                    // The catch sits outside the loop, so one malformed element aborts the whole
                    // list and no partial list is delivered.
                    for (int i = 0; i < jsonBookmarkArray.length(); i++) {
                        KapsuleArtifact bookmark = new KapsuleBookmark(jsonBookmarkArray.getJSONObject(i));
                        // Newlines and tabs become single spaces, so "a\nb\tc" is stored as "a b
                        // c"; this relies on getText returning non-null, since a null would throw
                        // outside the JSONException catch.
                        bookmark.setText(bookmark.getText().replaceAll("\n", " ").replaceAll("\t", " "));
                        bookmarkList.add(bookmark);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch highlights", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(bookmarkList, artifactType);
                break;
            }
            case ArtifactTranscript: {
                KapsuleTranscriptList transcriptList = null;
                try {
                    // The transcript is a single JSON object parsed as a whole by
                    // KapsuleTranscriptList.
                    transcriptList = new KapsuleTranscriptList(new JSONObject(response));
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch transcript", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(transcriptList, artifactType);
                break;
            }
            case ArtifactHeatMap: {
                List<HeatMapPoint> heatPointsList = new ArrayList<HeatMapPoint>();
                try {
                    // Heat-map points arrive as an array of objects, each converted to a
                    // HeatMapPoint in response order.
                    JSONArray jsonPollArray = new JSONArray(response);
                    for (int i = 0; i < jsonPollArray.length(); i++) {
                        HeatMapPoint point = new HeatMapPoint(jsonPollArray.getJSONObject(i));
                        heatPointsList.add(point);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch hetamap", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(heatPointsList, artifactType);
                break;
            }
            case ArtifactAnnotation: {
                // Annotations use the same array-of-objects format, parsed into the shared
                // KapsuleAnnotation pojo.
                List<KapsuleAnnotation> annotationList = new ArrayList<KapsuleAnnotation>();
                try {
                    JSONArray jsonPollArray = new JSONArray(response);
                    for (int i = 0; i < jsonPollArray.length(); i++) {
                        KapsuleAnnotation point = new KapsuleAnnotation(jsonPollArray.getJSONObject(i));
                        annotationList.add(point);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    listener.onFetchArtifactFailure("Failed to fetch annotations", artifactType);
                    return;
                }
                listener.onFetchArtifactSuccess(annotationList, artifactType);
                break;
            }
            case ArtifactQuiz: {
                List<KapsuleQuiz> quizList = new ArrayList<KapsuleQuiz>();
                try {
                    // Quizzes also arrive as an array, and the list keeps the response order.
                    JSONArray jsonQuizArray = new JSONArray(response);
                    for (int i = 0; i < jsonQuizArray.length(); i++) {
                        KapsuleQuiz quiz = new KapsuleQuiz(jsonQuizArray.getJSONObject(i));
                        quizList.add(quiz);
                    }
                } catch (JSONException e) {
                    listener.onFetchArtifactFailure("Failed to fetch polls", artifactType);
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    return;
                }
                listener.onFetchArtifactSuccess(quizList, artifactType);
                break;
            }
            case TranscriptLanguage:{
                List<KapsuleTranscriptLanguageList> transcriptLanguage = new ArrayList<KapsuleTranscriptLanguageList>();
                try {
                    // Transcript languages come as an object whose "list" key holds the array; a
                    // missing "list" key throws JSONException and is reported as a failure.
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonQuizArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonQuizArray.length(); i++) {
                        KapsuleTranscriptLanguageList quiz = new KapsuleTranscriptLanguageList(jsonQuizArray.getJSONObject(i));
                        transcriptLanguage.add(quiz);
                    }
                } catch (JSONException e) {
                    listener.onFetchArtifactFailure("Failed to fetch polls", artifactType);
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    return;
                }
                listener.onFetchArtifactSuccess(transcriptLanguage, artifactType);
                break;

            }
            // Types without a branch here produce no success callback.
            default:
                break;

        }
    }
}

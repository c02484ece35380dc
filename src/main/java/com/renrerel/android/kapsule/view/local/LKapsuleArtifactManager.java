/*
 * Loads a kapsule's artifacts (annotations, bookmarks, comments, quiz, transcript) from JSON files
 * in its local playback storage and reports each by type through IKapsuleArtifactsListener. Each
 * getter follows one pattern: a storage read failure goes to onFetchArtifactFailure. A parse error
 * is only logged, after which onFetchArtifactSuccess still fires with whatever was built, possibly
 * empty or partial. Calls that would post to or fetch from elsewhere have no body here, so they
 * fire no callback.
 */
package com.renrerel.android.kapsule.view.local;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kapsule Artifact categorizer model Class.
 */
public class LKapsuleArtifactManager implements IKapsuleArtifactsManager {

    private Kapsule kapsule;
    private KPointConfig config;
    /**
     * Receives every result; the same listener is shared by all the getters.
     */
    private IKapsuleArtifactsListener kapArtifactsListener;
    private static final String TAG = null;

    public LKapsuleArtifactManager(Kapsule aKapsule, IKapsuleArtifactsListener aKapArtifactsListener, KPointConfig tConfig) {
        this.kapsule = aKapsule;
        this.kapArtifactsListener = aKapArtifactsListener;
        this.config = tConfig;
    }

    /**
     * Reads annotations.json as a JSON array of annotation objects.
     */
    @Override
    public void getAnnotations() {
        try {
            String kapAnnotnJson = KPointStorageManager.getInstance(config).readKapPlayBackFile(kapsule, "annotations.json");
            ArrayList<KapsuleAnnotation> kapAnnotnList = new ArrayList<KapsuleAnnotation>();
            try {
                JSONArray newJsArray;
                newJsArray = new JSONArray(kapAnnotnJson);
                for (int i = 0; i < newJsArray.length(); i++) {
                    JSONObject jsObject = newJsArray.getJSONObject(i);
                    KapsuleAnnotation kapAnnotn = new KapsuleAnnotation(jsObject);
                    kapAnnotnList.add(kapAnnotn);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getAnnotations: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "getAnnotations: " + e.getMessage());
            }

            kapArtifactsListener.onFetchArtifactSuccess(kapAnnotnList, KapsuleArtifactType.ArtifactAnnotation);

        } catch (KPointApiException e) {
            Log.e(TAG, "getAnnotations: Error while reading annotations..");
            kapArtifactsListener.onFetchArtifactFailure(e.getMessage(), KapsuleArtifactType.ArtifactAnnotation);
        }
    }

    /**
     * Reads bookmarks.json as a JSON array of bookmark objects.
     */
    @Override
    public void getKapsuleBookmarks() {
        try {
            String kapBookmarkJson = KPointStorageManager.getInstance(config).readKapPlayBackFile(kapsule, "bookmarks.json");
            ArrayList<KapsuleArtifact> kapBookmarkList = new ArrayList<>();
            try {
                JSONArray newJsArray;
                newJsArray = new JSONArray(kapBookmarkJson);
                for (int i = 0; i < newJsArray.length(); i++) {
                    JSONObject jsObject = newJsArray.getJSONObject(i);
                    KapsuleBookmark kapBookmark = new KapsuleBookmark(jsObject);
                    // Newlines and tabs become spaces so each bookmark text fits on one line. A
                    // bookmark with no text throws here, which drops it and every later entry.
                    kapBookmark.setText(kapBookmark.getText().replaceAll("\n", " ").replaceAll("\t", " "));
                    kapBookmarkList.add(kapBookmark);
                }

            } catch (JSONException e) {
                Log.e(TAG, "getKapsuleBookmarks: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "getKapsuleBookmarks: " + e.getMessage());
            }

            kapArtifactsListener.onFetchArtifactSuccess(kapBookmarkList, KapsuleArtifactType.ArtifactBookmark);
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleBookmarks: Error while reading bookmarks..");
            kapArtifactsListener.onFetchArtifactFailure(e.getMessage(), KapsuleArtifactType.ArtifactBookmark);

        }
    }

    /**
     * Reads the whole comments.json object; start and count are not used.
     */
    @Override
    public void getKapsuleComments(int start, int count) {
        try {
            String kapCommentJson = KPointStorageManager.getInstance(config).readKapPlayBackFile(kapsule, "comments.json");
            // Starts as an empty list so a parse failure still reports a non-null result.
            KapsuleCommentsList kapCommentList = new KapsuleCommentsList();
            try {

                JSONObject commentJsObject;
                commentJsObject = new JSONObject(kapCommentJson);
                // Replaced only if the JSON parses, leaving the empty list otherwise.
                kapCommentList = new KapsuleCommentsList(commentJsObject);
            } catch (JSONException e) {
                Log.e(TAG, "getKapsuleComments: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "getKapsuleComments: " + e.getMessage());
            }

            kapArtifactsListener.onFetchArtifactSuccess(kapCommentList, KapsuleArtifactType.ArtifactComment);

        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleComments: Error while reading comments..");
            kapArtifactsListener.onFetchArtifactFailure(e.getMessage(), KapsuleArtifactType.ArtifactComment);
        }
    }

    /**
     * Reads quiz.json as a JSON array of quiz objects.
     */
    @Override
    public void getKapsuleQuiz() {
        try {
            String kapQuizJson = KPointStorageManager.getInstance(config).readKapPlayBackFile(kapsule, "quiz.json");
            ArrayList<KapsuleQuiz> kapQuizList = new ArrayList<>();
            try {
                // A null or empty file is a valid case: success is reported at once with an empty
                // list, skipping the parse.
                if (kapQuizJson != null && kapQuizJson.length() != 0) {
                    JSONArray newJsArray;
                    newJsArray = new JSONArray(kapQuizJson);
                    for (int i = 0; i < newJsArray.length(); i++) {
                        JSONObject jsObject = newJsArray.getJSONObject(i);
                        KapsuleQuiz kapsuleQuiz = new KapsuleQuiz(jsObject);
                        kapQuizList.add(kapsuleQuiz);
                    }
                } else {
                    kapArtifactsListener.onFetchArtifactSuccess(kapQuizList, KapsuleArtifactType.ArtifactQuiz);
                    return;
                }
            } catch (JSONException e) {
                Log.e(TAG, "getKapsuleQuiz: ", e);
            } catch (Exception e) {
                Log.e(TAG, "getKapsuleQuiz: ", e);
            }
            kapArtifactsListener.onFetchArtifactSuccess(kapQuizList, KapsuleArtifactType.ArtifactQuiz);
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleMCQ: Error while reading MCQa..");
            kapArtifactsListener.onFetchArtifactFailure(e.getMessage(), KapsuleArtifactType.ArtifactQuiz);
        }
    }

    /**
     * Reads transcript.json as one JSON object, parsed into a KapsuleTranscriptList.
     */
    @Override
    public void getKapsuleTranscript() {
        try {
            String kapTranscriptJson = KPointStorageManager.getInstance(config).readKapPlayBackFile(kapsule, "transcript.json");
            // Defaults to an empty transcript so a parse error still gives a non-null result to
            // the listener.
            KapsuleTranscriptList kapTranscriptList = new KapsuleTranscriptList();
            try {
                JSONObject transcriptJsObject = new JSONObject(kapTranscriptJson);
                kapTranscriptList = new KapsuleTranscriptList(transcriptJsObject);
            } catch (JSONException e) {
                Log.e(TAG, "getKapsuleTranscript: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "getKapsuleTranscript: " + e.getMessage());
            }

            kapArtifactsListener.onFetchArtifactSuccess(kapTranscriptList, KapsuleArtifactType.ArtifactTranscript);

        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleTranscript: Error while reading transcript..");

            kapArtifactsListener.onFetchArtifactFailure(e.getMessage(), KapsuleArtifactType.ArtifactTranscript);
        }
    }

    @Override
    public void getKapsuleTranscriptLangaugeList() {

    }

    @Override
    public void getKapsuleHeatMapPoints() {

    }

    @Override
    public void postComment(String comment) {

    }

    @Override
    public void postReplyComment(String comment, String commentId, int replyCommentPosition) {

    }

    @Override
    public void askQuestion(String question, boolean isPublic, int relOffset) {

    }

    @Override
    public void addBookmark(String bookmarkText, boolean isPublic, int relOffset) {

    }

    /**
     * Releases the listener and kapsule. A getter called afterward would call the null listener.
     */
    @Override
    public void reset() {

        kapArtifactsListener = null;
        kapsule = null;

    }
}

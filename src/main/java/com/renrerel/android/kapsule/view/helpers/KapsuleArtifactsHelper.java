/*
 * Builds artifact URLs from a Kapsule's fields and from the config's REST URL manager, then
 * submits network requests that fetch or add questions, bookmarks, transcripts, annotations,
 * quizzes, heat map points and comments. Each fetch method assembles a URL and hands it to
 * submitFetchArtifactRequest, which adds the access code header when one is present and submits a
 * FetchArtifactsRequest. Each add method builds form parameters and submits an AddArtifactRequest.
 * No method returns a result; the listener given at construction is passed to every request
 * object. replyCommentPosition is the one field changed after construction, by postReplyComment
 * and the setter.
 */
package com.renrerel.android.kapsule.view.helpers;

import android.util.Log;

import com.android.volley.Request;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.kapsule.view.requests.AddArtifactRequest;
import com.renrerel.android.kapsule.view.requests.FetchArtifactsRequest;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

@SuppressWarnings("WeakerAccess")
public class KapsuleArtifactsHelper {

    private static final String TAG = KapsuleArtifactsHelper.class.getName();
    /**
     * Starts at -1, the value the non-reply add methods also pass to AddArtifactRequest.
     * postReplyComment overwrites it with the position of the reply being posted.
     */
    private int replyCommentPosition = -1;
    /**
     * Shared by every request this helper creates. The add methods also call onAddArtifactFailure
     * on it directly when they cannot build a URL.
     */
    private IKapsuleArtifactsListener kapsuleArtifactsListener;
    private KPointConfig config;

    /**
     * When non-null, it is sent as the "accessCode" header on every fetch. The add methods do not
     * pass it.
     */
    private String accessCode;
    private Kapsule kapsule;

    /**
     * Stores the references as given. Later methods dereference kapsule and config directly;
     * getKapsuleQuiz is the only method that tests kapsule for null first.
     */
    public KapsuleArtifactsHelper(Kapsule kapsule, String accessCode, IKapsuleArtifactsListener kapsuleArtifactsListener, KPointConfig config) {
        this.config = config;
        this.kapsule = kapsule;
        this.accessCode = accessCode;
        this.kapsuleArtifactsListener = kapsuleArtifactsListener;
    }

    /**
     * Fetches Questions for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleQuestions(boolean alwaysRefresh) {
        Log.v(TAG, "getKapsuleQuestions() : fetching questions.. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactQuestion;
        // The questions URL is used exactly as stored, without the api prefix that most other
        // fetches put in front.
        String urlString = kapsule.getQuestions_url();
        // A null URL raises KPointApiException with INVALID_URL_STRING to the caller, and no
        // request is submitted.
        if (null == urlString) {
            Log.e(TAG, "getKapsuleQuestions(): question url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest(type, urlString, alwaysRefresh);
    }

    /**
     * Fetches Bookmarks for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleBookmarks(boolean alwaysRefresh) {
        Log.v(TAG, "getKapsuleBookmarks() : fetching bookmarks.. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactBookmark;

        // The query restricts the bookmark fetch to artifact_type[]=VISMARK. It is appended to
        // prefix plus bookmarks URL; for example, "P" + "/b" becomes "P/b" with the query added.
        Map<String, String> params = new HashMap<>();
        params.put("artifact_type[]", "VISMARK");
        String urlString = BaseKLibUtil.addQueryParamsToUrl(kapsule.getApi_prefix() + kapsule.getBookmarks_url(), params);
        if ( null == urlString) {
            Log.e(TAG, "getKapsuleBookmarks(): bookmark url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest(type, urlString, alwaysRefresh);
    }

    /**
     * Fetches Transcript Language List for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleTranscriptLanguageList( boolean alwaysRefresh ) {
        Log.v(TAG, "getAnnotations() : fetching annotations.. ");

        KapsuleArtifactType type = KapsuleArtifactType.TranscriptLanguage;
        // The language list endpoint sits under the transcript path: prefix, then transcript URL,
        // then "/languages".
        String urlString = kapsule.getApi_prefix() + kapsule.getTranscript_url() + "/languages";
        if ( null == urlString) {
            Log.e(TAG, "getAnnotations(): annotation url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest( type, urlString, false );
    }

    /**
     * Fetches Transcripts for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleTranscript( boolean alwaysRefresh ) {
        Log.v(TAG, "getKapsuleTranscript() : fetching transcripts.. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactTranscript;
        String urlString = kapsule.getApi_prefix()+ kapsule.getTranscript_url();
        if ( null == urlString ) {
            Log.e(TAG, "getKapsuleTranscript(): transcript url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest( type, urlString, alwaysRefresh );
    }

    /**
     * Fetches the annotations for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getAnnotations(boolean alwaysRefresh) {
        Log.v(TAG, "getAnnotations() : fetching annotations.. ");
        KapsuleArtifactType type = KapsuleArtifactType.ArtifactAnnotation;
        // Annotations use the same prefix + artifact URL pattern as transcripts and the quiz.
        String urlString = kapsule.getApi_prefix()+ kapsule.getAnnotation_url();
        if (null == urlString) {
            Log.e(TAG, "getAnnotations(): annotation url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest(type, urlString, alwaysRefresh);
    }

    /**
     * Fetches Quiz for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleQuiz( boolean alwaysRefresh ) {
        // With no kapsule, the method only logs a warning and returns. Neither the listener nor
        // the caller learns that nothing was fetched.
        if ( null == kapsule )
        {
            Log.w( TAG,"getKapsuleQuiz# returning, kapsule is null" );
            return;
        }
        Log.v(TAG, "getKapsuleQuiz() : fetching quiz .. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactQuiz;
        String urlString = kapsule.getApi_prefix() + kapsule.getQuiz_url();
        if ( null == urlString ) {
            Log.e(TAG, "getKapsuleQuiz(): quiz url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest( type, urlString, alwaysRefresh );
    }

    /**
     *  Fetches the HeatMap Points for the current Kapsule Object
     * @param alwaysRefresh
     */
    public void getKapsuleHeatMapPoints( boolean alwaysRefresh ) {
        Log.v(TAG, "getKapsuleHeatMapPoints() : fetching HeatMap points.. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactHeatMap;
        // Unlike the other fetches, this method has no @SneakyThrows and never throws here. A null
        // URL only logs and returns.
        String urlString = kapsule.getApi_prefix()+ kapsule.getHeatMap_url();
        if ( null == urlString ) {
            Log.e(TAG, "getKapsuleHeatMapPoints(): url is null ");
            return;
        }
        submitFetchArtifactRequest( type, urlString, alwaysRefresh );
    }

    /**
     * Fetches Comments for the current Kapsule object.
     *
     * @param alwaysRefresh
     */
    @SneakyThrows
    public void getKapsuleComments( boolean alwaysRefresh, int first, int max ) {
        Log.v(TAG, "getKapsuleComments() : fetching comments.. ");

        KapsuleArtifactType type = KapsuleArtifactType.ArtifactComment;
        // The comment URL comes from the REST URL manager, keyed by the kapsule id, rather than
        // from a URL field on the Kapsule. postComment and postReplyComment post to this same
        // endpoint.
        String baseUrl = config.getKPointRESTUrlManager().getkPointKapsuleCommentUrl(kapsule.getKapsule_id());
        Map<String, String> params = new HashMap<>();
        // Asks for API version 2, newest first, with replies included. first and max become
        // decimal strings, so first 20 and max 10 are sent as "20" and "10".
        params.put("api_version", "2");
        params.put("order_by", "desc");
        params.put("first", String.valueOf(first));
        params.put("max", String.valueOf(max));
        params.put("show_replies_flag", "1");
        String urlString = BaseKLibUtil.addQueryParamsToUrl(baseUrl, params);

        if ( null == baseUrl) {
            Log.e(TAG, "getKapsuleComments(): comment url is null ");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        submitFetchArtifactRequest(type, urlString, alwaysRefresh);
    }


    /**
     * * Adds a new Question for the current Kapsule object.
     * * @param questionText
     */
    public void askQuestion(String questionText, Boolean flagAsPublic, int relOffset) {
        // Posts to the same unprefixed questions URL that getKapsuleQuestions reads from.
        String urlString = kapsule.getQuestions_url();
        // An empty or null URL fails softly: the listener gets onAddArtifactFailure for a
        // question, nothing is thrown, and no request is sent.
        if (null == urlString || urlString.length() == 0) {
            Log.v(TAG, "addQuestion(): url string is null");
            kapsuleArtifactsListener.onAddArtifactFailure("url string is null", KapsuleArtifactType.ArtifactQuestion);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("text", questionText);
        // Questions send uppercase PUBLIC or PRIVATE. flagAsPublic is a Boolean, so passing null
        // throws NullPointerException on unboxing.
        params.put("visibility", flagAsPublic ? "PUBLIC" : "PRIVATE");
        // rel_offset is sent as a decimal string. x and y are always "0.0", the text
        // Float.toString gives for 0.0f.
        params.put("rel_offset", Integer.toString(relOffset));
        params.put("x", Float.toString(0.0f));
        params.put("y", Float.toString(0.0f));

        // The position -1 marks this as a non-reply artifact.
        AddArtifactRequest request = new AddArtifactRequest(
                IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuestion,
                kapsuleArtifactsListener,
                -1);
        // Every request here uses the "kv-req" tag and Volley HIGH priority.
        request.submitRequest(config, urlString, params, "kv-req", Request.Priority.HIGH);
    }

    /**
     * * Adds a new Bookmark for the current Kapsule object.
     *
     * @param bookmarkText
     * @param flagAsPublic
     * @param relOffset
     */
    public void addBookmark(String bookmarkText, Boolean flagAsPublic, int relOffset) {
        // Same base as the bookmark fetch, without the VISMARK query.
        String urlString = kapsule.getApi_prefix() + kapsule.getBookmarks_url();
        if (null == urlString || urlString.length() == 0) {
            Log.v(TAG, "addBookmark(): url string is null");
            kapsuleArtifactsListener.onAddArtifactFailure("url string is null", KapsuleArtifactType.ArtifactBookmark);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("text", bookmarkText);
        // Bookmarks send lowercase "public" or "private", unlike questions.
        params.put("visibility", flagAsPublic ? "public" : "private");
        params.put("rel_offset", Integer.toString(relOffset));
        params.put("x", Float.toString(0.0f));
        params.put("y", Float.toString(0.0f));

        AddArtifactRequest request = new AddArtifactRequest(
                IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark,
                kapsuleArtifactsListener,
                -1);
        request.submitRequest(config, urlString, params, "kv-req", Request.Priority.HIGH);
    }

    /**
     * * Adds a new comment for the current Kapsule object.
     *
     * @param commentText
     */
    public void postComment(String commentText) {
        String urlString = kapsule.getComments_url();
        // The REST URL manager's value replaces the kapsule's comments URL before anything reads
        // it.
        urlString = config.getKPointRESTUrlManager().getkPointKapsuleCommentUrl(kapsule.getKapsule_id());
        if (null == urlString || urlString.length() == 0) {
            Log.v(TAG, "addQuestion(): url string is null");
            kapsuleArtifactsListener.onAddArtifactFailure("url string is null", KapsuleArtifactType.ArtifactComment);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("text", commentText);

        AddArtifactRequest request = new AddArtifactRequest(
                IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactComment,
                kapsuleArtifactsListener,
                -1);
        request.submitRequest(config, urlString, params, "kv-req", Request.Priority.HIGH);
    }


    /**
     * Posts a reply on the shared comment endpoint. The parent comment is identified by the "adid"
     * parameter, and replyCommentPosition travels with the request.
     */
    public void postReplyComment(String replyCommentText, String commentId, int replyCommentPosition) {

        String urlString = config.getKPointRESTUrlManager().getkPointKapsuleCommentUrl(kapsule.getKapsule_id());
        if (null == urlString || urlString.length() == 0) {
            Log.v(TAG, "addQuestion(): url string is null");
            kapsuleArtifactsListener.onAddArtifactFailure("url string is null", KapsuleArtifactType.ArtifactReplyComment);
            return;
        }
        // Stored only after the URL check passes. A failed attempt leaves the previous position in
        // place.
        this.replyCommentPosition = replyCommentPosition;
        Map<String, String> params = new HashMap<>();
        params.put("text", replyCommentText);
        params.put("adid", commentId);

        AddArtifactRequest request = new AddArtifactRequest(
                KapsuleArtifactType.ArtifactReplyComment,
                kapsuleArtifactsListener,
                replyCommentPosition);
        request.submitRequest(config, urlString, params, "kv-req", Request.Priority.HIGH);
    }

    /**
     * Submits a GET request to fetch artifact.
     * @param type
     * @param urlString
     * @param alwaysRefresh
     */
    private void submitFetchArtifactRequest(KapsuleArtifactType type, String urlString, boolean alwaysRefresh) {

        Map<String, String> headers = new HashMap<>();

        // Without an access code the header map stays empty, and the request is submitted with no
        // extra headers.
        if (null != this.accessCode) {
            headers.put("accessCode", this.accessCode);
        }

        // alwaysRefresh is handed through unchanged to the request object.
        FetchArtifactsRequest request = new FetchArtifactsRequest(
                type,
                kapsuleArtifactsListener,
                  alwaysRefresh);
        // Fetches pass a header map in the slot where add requests pass form parameters.
        request.submitRequest(config, urlString, headers, "kv-req", Request.Priority.HIGH);

    }

    /**
     * GETTER. Returns a replyCommentPosition
     */
    public int getReplyCommentPosition() {
        return replyCommentPosition;
    }

    /**
     * Setter function
     *
     * @param replyCommentPosition Sets the reply comment position.
     */
    public void setReplyCommentPosition(int replyCommentPosition) {
        this.replyCommentPosition = replyCommentPosition;
    }


}

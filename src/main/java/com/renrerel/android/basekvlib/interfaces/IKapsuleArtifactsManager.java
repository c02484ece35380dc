/*
 * Declares requests that fetch or add a kapsule's artifacts. Every method returns void, so callers
 * get results only through the listener, and KapsuleArtifactType names the kinds of artifact.
 */
package com.renrerel.android.basekvlib.interfaces;

/**
 * Fetches and adds the artifacts of a kapsule (comments, bookmarks, questions, quiz, transcript, ...).
 * Results are passed to the session's {@link com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener}.
 */
public interface IKapsuleArtifactsManager {

    /**
     * Also labels tracked artifacts in IKapsuleViewAnalyticsManager.trackArtifactType.
     */
    enum KapsuleArtifactType {
        ArtifactUnknown,
        ArtifactSlide,
        ArtifactAppshare,
        ArtifactMOD,
        ArtifactQuestion,
        ArtifactPoll,
        ArtifactComment,
        ArtifactReplyComment,
        ArtifactReplyCommentClick,
        ArtifactBookmark,
        ArtifactVisualMark,
        ArtifactTranscript,
        ArtifactTranscriptLanguage,
        TranscriptLanguage,
        ArtifactAnnotation,
        ArtifactHeatMap,
        ArtifactQuiz
    }

    void getAnnotations();
    void getKapsuleBookmarks();
    /**
     * Start and count let callers ask for one slice of the comments at a time.
     */
    void getKapsuleComments(int start, int count);
    void getKapsuleHeatMapPoints();
    void getKapsuleQuiz();
    void getKapsuleTranscript();
    void getKapsuleTranscriptLangaugeList();
    void askQuestion(String question, boolean isPublic, int relOffset);
    void addBookmark(String bookmarkText, boolean isPublic, int relOffset);
    void postComment(String comment);
    /**
     * The reply is tied to the comment whose id is given; the position is passed along with it.
     */
    void postReplyComment(String comment, String commentId, int replyCommentPosition);
    /**
     * Separate from IKapsuleViewSession.reset, which has its own method.
     */
    void reset();
}

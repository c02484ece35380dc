/*
 * Declares callbacks through which an artifact helper reports results back to its owner. These
 * cover loaded quizzes, comments, bookmarks, questions, annotations, transcript languages and
 * transcripts, and the results of adding a bookmark, asking a question, and posting a comment or a
 * reply. The final four methods pass visibility flags and an int orientation rather than loaded
 * data.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;

import java.util.ArrayList;
import java.util.List;

public interface IKapsuleViewArtifactHelperListener {

    void onKapsuleQuizSuccess(List<KapsuleQuiz> mKapsuleQuizList);

    void onKapsuleCommentsSuccess(KapsuleCommentsList mKapsuleCommentsList);

    void onAddBookmarkSuccess(KapsuleBookmark kapsuleBookmark);

    void onKapsuleBookmarksSuccess(List<KapsuleBookmark> mKapsuleBookmarks);

    /**
     * Asking a question delivers a List of KapsuleQuestion rather than a single item, unlike the
     * comment-posting callbacks.
     */
    void onAskQuestionSuccess(List<KapsuleQuestion> mKapsuleQuestions);

    void onKapsuleQuestionsSuccess(List<KapsuleQuestion> mKapsuleQuestions);

    void onKapsuleAnnotationsSuccess(List<KapsuleAnnotation> mKapsuleAnnotations);

    /**
     * Languages arrive as an ArrayList, the only callback here that requires that concrete list
     * type.
     */
    void onKapsuleTranscriptLanguageSuccess(ArrayList<KapsuleTranscriptLanguageList> mKapsuleTranscriptLanguageList);

    void onKapsuleTranscriptSuccess(KapsuleTranscriptList mKapsuleTranscriptList);

    void onPostCommentSuccess(KapsuleComment kapsuleComment);

    void onPostReplyCommentSuccess(KapsuleComment kapsuleComment);

    void isVismarksMadeVisible(boolean isVisible);

    void toggleNextPrevBookmarksButtons(boolean isVisible);

    void moveArtifactHelperToTopOrBottom(int orientation);
}

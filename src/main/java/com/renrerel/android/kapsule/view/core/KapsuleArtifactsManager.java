/*
 * Gives one place to fetch or post the artifacts tied to a single kapsule. Each public operation
 * builds a new KapsuleArtifactsHelper from the four stored values and delegates one call to it, so
 * no helper state carries over between operations. All of the fetch operations pass false as the
 * helper's leading boolean argument. After reset, helpers built by later calls get a null kapsule
 * and listener, while at and config are kept.
 */
package com.renrerel.android.kapsule.view.core;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.kapsule.view.helpers.KapsuleArtifactsHelper;

/**
 * An implementation of {@link IKapsuleArtifactsManager}. Provides a common API for fetching various artifacts associated with a kapsule.
 *
 * @see KapsuleArtifactsHelper
 */
public class KapsuleArtifactsManager implements IKapsuleArtifactsManager {

    /**
     * The kapsule, the at value and the listener are passed unchanged to every helper; reset
     * clears only the kapsule and the listener.
     */
    private Kapsule kapsule = null;
    private String at = null;
    private IKapsuleArtifactsListener kapsuleArtifactsListener = null;

    private KPointConfig config;

    public KapsuleArtifactsManager(Kapsule kapsule, String at, IKapsuleArtifactsListener kapsuleArtifactsListener, KPointConfig config) {
        this.kapsule = kapsule;
        this.at = at;
        this.config = config;
        this.kapsuleArtifactsListener = kapsuleArtifactsListener;
    }

    @Override
    public void reset() {
        // Config and at remain, so the manager can still create helpers afterwards; those helpers
        // carry nulls for the kapsule and the listener.
        kapsuleArtifactsListener = null;
        kapsule = null;
    }

    @Override
    public void getAnnotations() {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getAnnotations(false);

    }

    /**
     * Public, so other code can get a helper bound to this manager's current values; each call
     * returns a separate instance.
     */
    public KapsuleArtifactsHelper createKapsuleArtifactsHelper() {
        return new KapsuleArtifactsHelper(this.kapsule, this.at, this.kapsuleArtifactsListener, this.config);
    }

    @Override
    public void getKapsuleBookmarks() {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getKapsuleBookmarks(false);
    }

    @Override
    public void getKapsuleComments(int start, int count) {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        // start and count are passed through as given; no range check happens here.
        kapsuleArtifactsHelper.getKapsuleComments(false, start, count);

    }


    @Override
    public void getKapsuleHeatMapPoints() {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getKapsuleHeatMapPoints(false);

    }

    @Override
    public void getKapsuleQuiz() {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getKapsuleQuiz(false);

    }


    @Override
    public void getKapsuleTranscript() {


        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getKapsuleTranscript(false);
    }


    @Override
    public void getKapsuleTranscriptLangaugeList() {


        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.getKapsuleTranscriptLanguageList(false);
    }

    @Override
    public void askQuestion(String question, boolean isPublic, int relOffset) {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        // relOffset is forwarded unchanged, as in addBookmark; unlike the fetch operations, no
        // leading boolean is passed.
        kapsuleArtifactsHelper.askQuestion(question, isPublic, relOffset);

    }

    @Override
    public void addBookmark(String bookmarkText, boolean isPublic, int relOffset) {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.addBookmark(bookmarkText, isPublic, relOffset);

    }

    @Override
    public void postComment(String comment) {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.postComment(comment);
    }



    @Override
    public void postReplyComment(String comment, String commentId, int replyCommentPosition) {

        KapsuleArtifactsHelper kapsuleArtifactsHelper = createKapsuleArtifactsHelper();
        kapsuleArtifactsHelper.postReplyComment(comment, commentId, replyCommentPosition);

    }


}

/*
 * Callbacks fired as playback reaches timed items: timeline entries, transcript lines, comments,
 * bookmarks, questions, polls and media clips. Annotations come as appear/disappear pairs, and
 * media clips as began/ended pairs.
 */
package com.renrerel.android.kapsule.view.listeners;

import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;

import java.util.List;

/**
 * Interface for Timeline sync.
 */
public interface IKapsuleViewTimelineSyncListener {

    /**
     * The position argument is passed alongside the entry.
     */
    void onTimelineAppeared(KapsuleTimeLine kapsuleTimeLine, int position);

    void onTranscriptAppeared(KapsuleTranscript kapsuleTranscript, int position);

    void onKapsuleAnnotationsAppeared(KapsuleAnnotation kapsuleAnnotation);

    /**
     * The annotation is identified only by its id string and type. LKapsuleAnnotationsViewer
     * passes a null type unless the ending annotation closes a tracked zoom.
     */
    void onKapsuleAnnotationDisappeared(String annotId, String type);

    void onKapsuleCommentAppeared(KapsuleComment kapsuleComment, int position);

    void onKapsuleBookmarkAppeared(KapsuleBookmark kapsuleBookmark, int position);

    void onKapsuleQuestionAppeared(KapsuleQuestion kapsuleQuestion, int position);

    void onPollAppreared(List<KapsuleMCQ> kapsuleMCQs);

    /**
     * Paired with onModMediaClipEnded for the same clip.
     */
    void onModMediaClipBegan(MediaClipInfo clip, int position);
    void onModMediaClipEnded(MediaClipInfo clip, int position);

}

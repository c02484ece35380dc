/*
 * Declares the analytics calls made while a kapsule is viewed. The begin time set here is also
 * passed to analyticsPlaybackStart, and the track methods record progress, seeks, full screen
 * changes, artifact picks, quiz answers, search and sharing.
 */
package com.renrerel.android.basekvlib.interfaces;

import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;

/**
 * Tracks the view analytics of a kapsule and reads its quiz score.
 */
public interface IKapsuleViewAnalyticsManager {

    /**
     * Where the user picked an artifact from; only the three-argument trackArtifactType takes it.
     */
    enum ArtifactSelectionSource {
        Unknown,
        SelectSearch,
        SelectQueriesTab,
        SelectPollTab,
        SelectFisheye,
        SelectBookmarkTab,
        SelectTranscriptTab
    }

    long getKapsuleBeginTime();
    void setKapsuleBeginTime(long kapsuleBeginTime);

    void analyticsPlaybackStart(long kapsuleBeginTime, boolean isHLS);
    void recPlaybackProgress(long newPostion, long lastPostion, int resolution);
    /**
     * Returns nothing; the score reaches the caller only through the given listener.
     */
    void getKapsuleQuizScore(IKapsuleQuizScoreListener quizListener);

    /**
     * Takes the start, end and new seek time of the interval, together with a wait count and a
     * wait time.
     */
    void trackViewInterval(long kapsuleStartTime, long kapsuleEndTime, long kapsuleNewSeekTime, int waitCount, int waitTime);
    void trackKapsuleViewProgress(int offset, int percentViewed, Boolean downloading, int downloadingProgress, Boolean fullScreen, int resolution, boolean isHLS);
    void trackGoToFullScreen(Boolean fullScreen, int offset);
    /**
     * This form takes no selection source.
     */
    void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artType, int artid);
    void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artType, int artid, ArtifactSelectionSource source);
    void trackAnswerToMCQ(int artid, int answer, Boolean correctness, long quizId);
    void trackSearchInKapsule(String searchTerm);
    void trackShareViaEmailKapsule();
}

package com.renrerel.android.basekvlib.interfaces;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * A media played in sync with the kapsule's timeline (video, slides, appshare, webblock).
 */
public interface IMediaSession {
    Boolean prepareToPlay(MediaSource source);
    Boolean pause();
    Boolean resume();
    Boolean stop();
    Boolean seek(double time);
    double currentTime();
    double getDuration();
    boolean isMediaPresentAtTime(double time);
    void timeUpdate(double time);
    void setPlaybackParameters(PlaybackParameters params);
}

/*
 * Callbacks a kapsule player reports to the UI: preparation with an aspect ratio, completion,
 * buffering percentage, errors and info as what/extra codes, seek completion, and state-name
 * strings.
 */
package com.renrerel.android.kapsule.view.exoplayer;

import android.media.MediaPlayer;

public interface IKapsuleMediaPlayerListener
{
    boolean IsSeekingKapsule();
    void onKpointMediaPlayerPrepared(double aspectRatio);
    void onKpointMediaPlayerCompletion();
    void onKpointMediaPlayerBufferingUpdate(int percentBuffered);
    boolean onKpointMediaPlayerError(int what, int extra);
    boolean onKpointMediaPlayerInfo(int what, int extra);
    void onKpointMediaPlayerSeekComplete();
    void setVideoPathWithHeader(String url, MediaPlayer mediaPlayer);
    void updateMediaPlayerState(String playerState);
}

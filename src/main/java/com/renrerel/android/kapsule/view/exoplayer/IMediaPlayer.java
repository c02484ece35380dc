package com.renrerel.android.kapsule.view.exoplayer;

import android.app.Activity;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.kapsule.view.exoplayer.builders.IRendererBuilderCallback;

/**
 * Interface to be used to play kapsules.
 */
public interface IMediaPlayer extends IMediaSession, VideoRendererEventListener, AudioRendererEventListener, IRendererBuilderCallback {

    /**
     * @return activity
     */
    Activity getActivity();

}

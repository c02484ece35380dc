package com.renrerel.android.kapsule.view.exoplayer.builders;

import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.kapsule.view.exoplayer.IMediaPlayer;

/**
 * A builder for the {@link com.google.android.exoplayer2.Renderer}s of an {@link IMediaPlayer}.
 */
public interface IRendererBuilder {

  /**
   * Implementations hand their renderers and the final source to player.onRenderers. A null
   * mediaSource means a default one is built.
   */
  void buildRenderers(IMediaPlayer player, MediaSource mediaSource);

  void releaseRenderer();


}

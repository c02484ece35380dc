/*
 * Receives the result of renderer building: onRenderers gets the renderer array with its media
 * source, and onRenderersError gets the failure.
 */
package com.renrerel.android.kapsule.view.exoplayer.builders;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * A callback for when {@link IRendererBuilder#buildRenderers} completes.
 */
public interface IRendererBuilderCallback {

  void onRenderers(Renderer[] renderers, MediaSource mediaSource);

  void onRenderersError(Exception e);
}

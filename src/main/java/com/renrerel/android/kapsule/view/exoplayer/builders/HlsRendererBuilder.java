/*
 * Builds an HLS media source, when the caller gives none, and a fixed pair of video and audio
 * renderers, then passes both to the player. The data source factory gets the IOfflineHLSPlayer,
 * so key URLs recognised as offline are answered from that listener rather than fetched.
 * releaseRenderer does nothing, since the builder opens nothing it must close.
 */
package com.renrerel.android.kapsule.view.exoplayer.builders;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.renrerel.android.kapsule.view.exoplayer.IMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.extractor.KPointDataSourceFactory;

/**
 * A {@link IRendererBuilder} for HLS.
 */
public class HlsRendererBuilder implements IRendererBuilder {

  private static final String TAG = HlsRendererBuilder.class.getName();
  private static final int BUFFER_SEGMENTS = 64;
  private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;

  private final Context context;
  private final String url;
  private IOfflineHLSPlayer listener;

  public HlsRendererBuilder(Context context, String url, IOfflineHLSPlayer listener) {
    this.context = context;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public void buildRenderers(IMediaPlayer player, MediaSource mediaSource) {
    Looper mainLooper = player.getActivity().getMainLooper();
    Handler mainHandler = new Handler(mainLooper);


    final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

    // Passing the listener lets each KPointDataSource route offline key URLs to an
    // OfflineKeyUriDataSource that asks the listener for the key.
    KPointDataSourceFactory factory = new KPointDataSourceFactory(player.getActivity(), bandwidthMeter, listener);

    if (mediaSource == null) {
      mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(url));
    }

    // Slot 0 holds video and slot 1 audio, the same layout the extractor builder uses.
    Renderer[] renderers = new Renderer[2];
    MediaCodecVideoRenderer videoRenderer = new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT,
        5000L, false, mainHandler, player, 50);
    // The sink is built with an empty AudioProcessor array, so no extra processors are added
    // before output.
    MediaCodecAudioRenderer audioRenderer = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, false, mainHandler,
        player, new DefaultAudioSink(AudioCapabilities.getCapabilities(context), new AudioProcessor[0]));

    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    player.onRenderers(renderers, mediaSource);
  }

  @Override
  public void releaseRenderer() {
  }
}

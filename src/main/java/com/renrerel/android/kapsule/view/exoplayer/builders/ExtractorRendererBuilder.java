/*
 * Builds the renderer set for progressive (non-HLS) playback and hands it to the player.
 * buildRenderers creates a bandwidth meter and a KPointDataSourceFactory. It builds a
 * ProgressiveMediaSource from videoPath only when the caller passes none, then creates an audio
 * renderer and, unless the media type is Type_MP3, a video renderer. The player receives the array
 * through onRenderers and also acts as event listener for both renderers, with events posted on
 * the main looper. Call buildRenderers before releaseRenderer, because release clears the path and
 * type that building from a path reads.
 */
package com.renrerel.android.kapsule.view.exoplayer.builders;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.renrerel.android.kapsule.view.exoplayer.IMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.extractor.KPointDataSourceFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * {@code ExtractorRendererBuilder} builds {@link com.google.android.exoplayer2.Renderer}s used by the
 * {@link com.renrerel.android.kapsule.view.exoplayer.IMediaPlayer}.
 */
public class ExtractorRendererBuilder implements IRendererBuilder {
    private static final String TAG = ExtractorRendererBuilder.class.getName();
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    protected Context context;
    private String videoPath;
    private KapsuleMediaPlayer.KapsuleMediaType type;
    protected FileInputStream inputStream = null;

    public ExtractorRendererBuilder(Context context, String videoPath, KapsuleMediaPlayer.KapsuleMediaType type) {
        this.context = context;
        this.videoPath = videoPath;
        this.type = type;
    }

    @Override
    public void buildRenderers(IMediaPlayer player, MediaSource mediaSource) {
        // Renderer events go to the player through this handler, so they arrive on the activity's
        // main thread.
        Handler mainHandler = new Handler(player.getActivity().getMainLooper());
        // The meter is passed to the factory as its transfer listener, so data read through
        // KPointDataSource feeds bandwidth estimates.
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

        // The two-argument constructor sets no offline HLS key supplier, so this builder sets up
        // no source for offline HLS keys.
        KPointDataSourceFactory factory = new KPointDataSourceFactory(player.getActivity(), bandwidthMeter);

        // A media source supplied by the caller is used unchanged; videoPath is parsed only when
        // none is given.
        if (mediaSource == null) {
            mediaSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(videoPath));
        }

        // For example, Type_MP3 gives 1 and leaves slot 0 null, while any other type, including
        // null, gives 2.
        int numRenderer = type == KapsuleMediaPlayer.KapsuleMediaType.Type_MP3? 1:2;
        // Slot 0 holds the video renderer (left empty for MP3), slot 1 the audio renderer.
        Renderer[] renderers = new Renderer[2];

        if(numRenderer > 1) {

            // 5000L is the allowed joining time in milliseconds, and 50 is the dropped-frame count
            // at which the player is told.
            renderers[0] = new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT,
                    5000L, false, mainHandler, player, 50);
        }
        // The audio renderer is created for every media type and always occupies slot 1.
        renderers[1] = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, mainHandler,
                player, AudioCapabilities.getCapabilities(context));

        player.onRenderers(renderers, mediaSource);

    }

    @Override
    public void releaseRenderer() {
        videoPath = null;
        type = null;

        // A failed close is only logged, and the reference is cleared either way, so a second
        // release skips closing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close input stream");
            }
            inputStream = null;
        }
    }

}

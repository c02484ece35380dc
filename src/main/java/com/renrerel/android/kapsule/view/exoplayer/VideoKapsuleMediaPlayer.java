/*
 * Adapts ExoPlayer to the KapsuleMediaPlayer contract and relays player events to the listener
 * held by the base class. Setup runs in two stages: prepareToPlay hands the media source to an
 * ExtractorRendererBuilder, and onRenderers takes renderers and a source, then builds, prepares
 * and subscribes to exoPlayer. State changes become listener calls: buffering sends "wait" and a
 * percentage, the first paused READY sends a prepared call with the ratio saved by
 * onVideoSizeChanged, and later READY states send "kontinue" and seek completion. Time, pause,
 * resume, seek and stop use exoPlayer without a null check, so they need onRenderers to have run
 * and release not to have.
 */
package com.renrerel.android.kapsule.view.exoplayer;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoSize;
import com.renrerel.android.basekvlib.pojos.MultiResFormat;
import com.renrerel.android.kapsule.view.exoplayer.builders.ExtractorRendererBuilder;
import com.renrerel.android.kapsule.view.exoplayer.builders.IRendererBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoKapsuleMediaPlayer extends KapsuleMediaPlayer
        implements Player.EventListener {

    private static final String TAG = VideoKapsuleMediaPlayer.class.getCanonicalName();

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    public static final int MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50;
    protected static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    protected ExoPlayer exoPlayer;
    protected MediaCodecVideoRenderer videoRenderer = null;
    /**
     * Set once, on the first STATE_READY that arrives while playWhenReady is false; after that
     * every READY is handled as a resume or a finished seek. release does not clear it.
     */
    private boolean isKapPlayerPrepared = false;
    /**
     * Either the full array handed to onRenderers or a one-element array holding only the audio
     * renderer; setSurfaceToMediaPlayer walks this array to find video renderers.
     */
    protected Renderer[] renderers;
    /**
     * The last surface accepted by setSurfaceToMediaPlayer, kept so a later call can tell whether
     * it is replacing a different surface and must wait for delivery.
     */
    protected Surface surface;

    public VideoKapsuleMediaPlayer(IKapsuleMediaPlayerListener listener,
                                   String serverPath ,
                                   boolean isOffline, KapsuleMediaType type,
                                   Map<Integer, MultiResFormat> multiResKapsules,
                                   Activity activity) {

        super(listener , serverPath , isOffline, type , multiResKapsules , activity);
    }

    @Override
    public boolean isMediaPresentAtTime(double mediaSec) {
        return true;
    }

    @Override
    public void timeUpdate(double currentTime) {
    }

    @Override
    public double currentTime() {
        // ExoPlayer reports milliseconds, so callers get milliseconds as a double, not seconds.
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public double getDuration() {
        // ExoPlayer returns C.TIME_UNSET while the duration is unknown, which passes through here
        // as a large negative number.
        return exoPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        if(exoPlayer == null){
            return false;
        }
        // Reflects the play-when-ready flag, so this stays true while the player is buffering, not
        // only while frames advance.
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onAudioDecoderInitialized called");
        Log.v(TAG, "onAudioDecoderInitialized#Exoplayer - decoderName" + decoderName);
        //Do Nothing
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onAudioDisabled called");
        Log.v(TAG, "onAudioDisabled#Exoplayer");
        //Do Nothing
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onAudioEnabled called");
        Log.v(TAG, "onAudioEnabled#Exoplayer");
        //Do Nothing
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onAudioInputFormatChanged called");
        Log.v(TAG, "onAudioInputFormatChanged#Exoplayer - New format" + format.toString());
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onAudioSinkUnderrun called");
        //Do Nothing
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onDroppedFrames called");
        Log.i(TAG, "onDroppedFrames#Exoplayer count:" + count + " , elapsed:" + elapsedMs);
        //Do Nothing
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onLoadingChanged called");
        Log.v(TAG, "onLoadingChanged#Exoplayer, Loading - " + isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onPlaybackParametersChanged called");
        //Do Nothing
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError: Exoplayer failed to play kapsule : ", error);
        // The listener always gets zero for both codes; the exception detail only reaches the log.
        listener.onKpointMediaPlayerError(0, 0);
        Log.i("Orvath","VideoKapsuleMediaPlayer onPlayerError called");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v(TAG, "ExoPlayer#playWhenReady : " + playWhenReady + ", playbackState : " + playbackState);

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                Log.i("Orvath","VideoKapsuleMediaPlayer STATE_BUFFERING called");
                // Buffering tells the listener to wait and sends the current buffered percentage;
                // the same percentage is sent again after the switch.
                listener.updateMediaPlayerState("wait");
                listener.onKpointMediaPlayerBufferingUpdate(exoPlayer.getBufferedPercentage());
                break;
            case Player.STATE_ENDED:
                Log.i("Orvath","VideoKapsuleMediaPlayer STATE_ENDED called");
                listener.onKpointMediaPlayerCompletion();
                break;
            case Player.STATE_READY:
                Log.i("Orvath","VideoKapsuleMediaPlayer STATE_READY called");
                // The player is never told to play before this point and ExoPlayer starts with
                // playWhenReady false, so the first READY normally lands here. If the first READY
                // arrives with playWhenReady already true, the prepared call is skipped and the
                // else branch runs.
                if (!isKapPlayerPrepared && !playWhenReady) {
                    //First time ready;prepare the player
                    isKapPlayerPrepared = true;
                    // Both sides are cast to float before dividing, so 1280 by 720 gives about
                    // 1.778 instead of integer 1; if the height is still 0 the result is Infinity
                    // or NaN, not an exception.
                    double ratio = (float) (this.aspectWidth) / (float) (this.aspectHeight);
                    listener.onKpointMediaPlayerPrepared(ratio   );
                } else {
                    // A seek completion is reported only when the listener itself says a seek is
                    // in progress, so a plain resume from buffering sends just "kontinue".
                    listener.updateMediaPlayerState("kontinue");
                    if (listener.IsSeekingKapsule()) {
                        listener.onKpointMediaPlayerSeekComplete();
                    }
                }
                break;
            case Player.STATE_IDLE:
                Log.i("Orvath","VideoKapsuleMediaPlayer STATE_IDLE called");
                break;
        }
        // Runs after every branch, including IDLE and ENDED, so the listener gets a buffered
        // percentage on each state change.
        listener.onKpointMediaPlayerBufferingUpdate(exoPlayer.getBufferedPercentage());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onPositionDiscontinuity called");
        //Do Nothing
    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onRenderedFirstFrame called");
        Log.v(TAG, "onRenderedFirstFrame#Exoplayer");
    }

    @Override
    public void onRenderers(Renderer[] renderers, MediaSource mediaSource) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onRenderers called");
        // index 0 holds the video renderer, index 1 the audio renderer
        final Renderer videoRedr = renderers[0];

        // When slot 0 is empty, the array must still hold the audio renderer at index 1, and
        // videoRenderer stays null, which later makes setSurfaceToMediaPlayer do nothing.
        if(videoRedr !=null) {
            // Slot 0 must hold a MediaCodecVideoRenderer; any other renderer type fails this cast.
            videoRenderer = (MediaCodecVideoRenderer) videoRedr;
            this.renderers = renderers;

        } else{
            //Only audio, no video
            this.renderers = new Renderer[]{renderers[1]};
        }

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the selector switch between video tracks as bandwidth changes.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);

        // A new player is built on every call; the previous exoPlayer reference, if any, is simply
        // replaced.
        exoPlayer = new ExoPlayer.Builder(
            getActivity(),
                this.renderers)
                .setTrackSelector(trackSelector)
                .build();
        // Both flags ask ExoPlayer to reset the position and clear earlier state, so playback
        // starts fresh from the given source.
        exoPlayer.prepare(mediaSource, true, true);
        exoPlayer.addListener(this);
    }

    @Override
    public void onRenderersError(Exception renderersError) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onRenderersError called");
        Log.e(TAG, "onRenderersError : ", renderersError);
        // Renderer build failures reach the listener as the same zero-code error used by
        // onPlayerError.
        listener.onKpointMediaPlayerError(0, 0);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onRepeatModeChanged called");
        //Do Nothing
    }

    @Override
    public void onSeekProcessed() {
        Log.i("Orvath","VideoKapsuleMediaPlayer onSeekProcessed called");
        //Do Nothing
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onShuffleModeEnabledChanged called");
        //Do Nothing
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason){
        Log.i("Orvath","VideoKapsuleMediaPlayer onTimelineChanged called");
        //Do Nothing
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.v(TAG, "onTracksChanged#Exoplayer");
        Log.i("Orvath","VideoKapsuleMediaPlayer onTracksChanged called");
        //Do Nothing
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        Log.v(TAG, "onVideoDecoderInitialized#Exoplayer - " + decoderName);
        Log.i("Orvath","VideoKapsuleMediaPlayer onVideoDecoderInitialized called");
        //Do Nothing
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onVideoDisabled called");
        Log.v(TAG, "onVideoDisabled#Exoplayer");
        //Do Nothing
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v(TAG, "onVideoEnabled#Exoplayer");
        Log.i("Orvath","VideoKapsuleMediaPlayer onVideoEnabled called");
        //Do Nothing
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.i("Orvath","VideoKapsuleMediaPlayer onVideoInputFormatChanged called");
        Log.i(TAG, "onVideoInputFormatChanged#Exoplayer, New format" + format.toString());
        //Do Nothing
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int width = videoSize.width, height = videoSize.height;
        Log.i("Orvath","VideoKapsuleMediaPlayer onVideoSizeChanged called");
        Log.i(TAG, "ExoPlayer#onVideoSizeChanged : width=" + width + ", height=" + height);
        // These values are read only at the first paused READY; sizes that change afterwards are
        // stored but not reported to the listener here.
        this.aspectWidth = width;
        this.aspectHeight = height;
    }


    @Override
    public Boolean pause() {
        // Playback halts but the position and buffers stay, so resume continues from the same
        // point.
        exoPlayer.setPlayWhenReady(false);
        Log.i("Orvath","VideoKapsuleMediaPlayer pause called");
        return true;
    }

    @Override
    public Boolean prepareToPlay(MediaSource sourceOfAudioVideo) {
        // videoPath, mediaType and the activity come from the base class; exoPlayer does not exist
        // until onRenderers runs, so calls that use it must wait.
        this.rendererBuilder = new ExtractorRendererBuilder(getActivity(),
                videoPath, mediaType);
        rendererBuilder.buildRenderers(this, sourceOfAudioVideo);
        Log.i("Orvath","VideoKapsuleMediaPlayer prepareToPlay called");
        Log.i(TAG, "VideoKapsuleMediaPlayer#prepareToPlay, type - " + mediaType + " , isOffline - " + offline);
        return true;
    }

    @Override
    public void release() {
        // The field is read into a local and nulled after releasing, so a second release call
        // skips the builder.
        IRendererBuilder builder = rendererBuilder;
        if (builder != null) {
            builder.releaseRenderer();
            rendererBuilder = null;
        }
        if(exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = null;
        videoRenderer = null;
        renderers = null;
        surface = null;
        // The base class is released last, after this class has dropped its player, renderers and
        // surface.
        super.release();
    }

    @Override
    public Boolean resume() {
        exoPlayer.setPlayWhenReady(true);
        Log.i("Orvath","VideoKapsuleMediaPlayer resume called");
        return Boolean.FALSE;
    }

    @Override
    public Boolean seek(double seekTime) {
        // The time is truncated to whole milliseconds, so 1234.9 seeks to 1234; values past the
        // int range do not survive the cast.
        exoPlayer.seekTo((int) seekTime);
        return true;
    }

    @Override
    public void setPlaybackParameters (@androidx.annotation.Nullable PlaybackParameters playbackParameters){
        exoPlayer.setPlaybackParameters (playbackParameters);
    }

    @Override
    public void setSurfaceToMediaPlayer(Surface surface) {

        // Calls before onRenderers, after release, for audio-only media or with a null surface are
        // ignored, and the surface is not remembered in those cases.
        if (exoPlayer == null || videoRenderer == null || surface == null) {
            return;
        }

        Log.i(TAG, "setSurfaceToMediaPlayer : setting surface to exo player..");

        List<PlayerMessage> messages = new ArrayList<>();

        // track type 2 is video; message type 1 sets the output surface
        for (Renderer renderer : this.renderers) {
            if (renderer.getTrackType() == 2) {
                // send() only queues each message for the playback thread, so the renderer may not
                // have switched surfaces when the loop ends.
                messages.add(
                        exoPlayer.createMessage(renderer)
                                .setType(1)
                                .setPayload(surface)
                                .send()
                );
            }
        }


    // Waiting happens only when a different surface was set before, so the renderer has stopped
    // drawing to the old surface before this returns; the first surface and a repeat of the same
    // one do not block.
    if (this.surface != null && this.surface != surface) {
        try {
            for (PlayerMessage message : messages) {
                message.blockUntilDelivered();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; any messages not yet awaited are
            // left to arrive on their own.
            Thread.currentThread().interrupt();
        }
    }

    this.surface = surface;
}

    @Override
    public Boolean stop() {
        // The base class is stopped before the player, and exoPlayer must already exist or this
        // throws.
        super.stop();
        exoPlayer.stop();
        Log.i("Orvath","VideoKapsuleMediaPlayer stop called");
        return true;
    }
}

/*
 * Plays HLS kapsules. It passes the HLS media type to the shared video player base and listens for
 * audio capability changes for as long as the instance is alive. prepareToPlay builds an
 * HlsRendererBuilder that delivers renderers back through onRenderers, where any surface set
 * earlier is attached. If a player error comes from falling behind the live window, the player
 * prepares again. Any other error goes to the listener. Media source load events are only logged.
 * release lets the base class drop its references and then unregisters the audio receiver.
 */
package com.renrerel.android.kapsule.view.exoplayer;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.renrerel.android.basekvlib.pojos.MultiResFormat;
import com.renrerel.android.kapsule.view.exoplayer.builders.HlsRendererBuilder;
import com.renrerel.android.kapsule.view.exoplayer.builders.IOfflineHLSPlayer;

import java.io.IOException;
import java.util.Map;

public class HlsMediaPlayer extends VideoKapsuleMediaPlayer implements IOfflineHLSPlayer, MediaSourceEventListener, AudioCapabilitiesReceiver.Listener {

    private final static String TAG = HlsMediaPlayer.class.getCanonicalName();
    /**
     * Stored as given, which may be null, and returned unchanged by
     * getOfflineHlsKeyForCurrentPlay.
     */
    private String offlineHLSKey;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;
    public HlsMediaPlayer(IKapsuleMediaPlayerListener listener, String videoPath, boolean isOfflineVideo, String offlineHLSKey, Map<Integer, MultiResFormat> resolutionMap, Activity activity)
    {
        super(listener, videoPath, isOfflineVideo, KapsuleMediaType.Type_HLS, resolutionMap,activity);

        this.offlineHLSKey = offlineHLSKey;
        Log.i(TAG, "Creating HlsMediaPlayer instance");

        // This must follow super(...), because the base constructor is what sets this.activity.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this.activity, this);
        audioCapabilitiesReceiver.register();


    }

    @Override
    public Boolean prepareToPlay(MediaSource mediaSource) {

        // A new builder replaces the old one on every call, including the retry from
        // onPlayerError. The result is always true, whether or not the build succeeds.
        rendererBuilder = new HlsRendererBuilder(getActivity(),videoPath,this);
        rendererBuilder.buildRenderers(this,mediaSource);

        Log.i("Jordan ", "HlsMediaPlayer prepareToPlay  called");
        Log.i(TAG, "HlsMediaPlayer#prepareToPlay, type - "+mediaType +" , isOffline - "+offline);

        return true;
    }




    @Override
    public void onPlayerError(ExoPlaybackException e) {

        if (isBehindLiveWindow(e))
        {
            Log.w(TAG, "onPlayerError: Exoplayer BehindLiveWindowException, reinitializing player");
            // The retry builds fresh renderers through prepareToPlay, and on this path the media
            // source argument is null.
            prepareToPlay(null);
        }
        else
        {
            Log.e(TAG, "onPlayerError: Exoplayer failed to play kapsule : ",e);
            // The listener gets the generic codes what=0 and extra=0, so it cannot tell one
            // non-live-window failure from another.
            listener.onKpointMediaPlayerError(0, 0);
        }
    }

    /**
     * Follows the cause chain of a source error. For example, an IOException that wraps a
     * BehindLiveWindowException returns true. The type check comes first because ExoPlayer's
     * getSourceException is valid only for TYPE_SOURCE errors.
     */
    private boolean isBehindLiveWindow(ExoPlaybackException e)
    {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public String getOfflineHlsKeyForCurrentPlay() {
        return offlineHLSKey;
    }

    @Override
    public void release() {
        Log.i("Jordan ", "HlsMediaPlayer Release called");


        super.release();
        // Clearing the receiver reference means a second release call skips the unregister step.
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
            audioCapabilities = null;
            audioCapabilitiesReceiver = null;
        }


    }



    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        audioCapabilities.equals(this.audioCapabilities);
        Log.i("Jordan ", "HlsMediaPlayer onAudioCapabilitiesChanged called");
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.i("Jordan ", "HlsMediaPlayer onLoadStarted called");
        // trackFormat can be null, so the bitrate is logged only when a format is known.
        if(mediaLoadData.trackFormat!=null) {
            Log.v(TAG, "onLoadStarted: Exoplayer hls load started at time - " + mediaLoadData.mediaStartTimeMs + " with current bitrate - " + mediaLoadData.trackFormat.bitrate);
        } else {
            Log.v(TAG, "onLoadStarted: Exoplayer hls load started at time - " + mediaLoadData.mediaStartTimeMs + " , current bitrate is not available..");
        }
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.i("Jordan ", "HlsMediaPlayer onLoadCompleted called");
        if(mediaLoadData.trackFormat!=null) {
            Log.v(TAG, "onLoadCompleted: Exoplayer hls load completed for time - " + mediaLoadData.mediaStartTimeMs + " with current bitrate - " + mediaLoadData.trackFormat.bitrate);
        } else {
            Log.v(TAG, "onLoadCompleted: Exoplayer hls load completed for time - " + mediaLoadData.mediaStartTimeMs + " , current bitrate is not available..");
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.v(TAG, "onLoadCanceled: Exoplayer hls load cancelled  for trackType - " + mediaLoadData.trackType);
        Log.i("Jordan ", "HlsMediaPlayer onLoadCanceled called");
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Log.i(TAG, "onLoadError: Exoplayer hls load error for trackType - " + mediaLoadData.trackType + " : "+error.getLocalizedMessage());
        Log.i("Jordan ", "HlsMediaPlayer onLoadError called");

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.i("Jordan ", "HlsMediaPlayer onDownstreamFormatChanged called");
        // This is the only load callback here that checks mediaLoadData for null before using it.
        if(mediaLoadData==null)
        {
            Log.v(TAG, "onDownstreamFormatChanged: Exoplayer MediaLoadData is null");
        } else if(mediaLoadData.trackFormat!=null) {
            Log.v(TAG, "onDownstreamFormatChanged: Exoplayer hls format changed for track type - " + mediaLoadData.trackType + " with current bitrate - " + mediaLoadData.trackFormat.bitrate);
        } else {
            Log.v(TAG, "onDownstreamFormatChanged: Exoplayer hls format changed for track type - " + mediaLoadData.trackType + " , current bitrate is not available..");
        }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.v(TAG, "onUpstreamDiscarded: Exoplayer hls descarded - " + mediaLoadData.mediaStartTimeMs+" for source - "+mediaPeriodId);
        Log.i("Jordan ", "HlsMediaPlayer onUpstreamDiscarded called");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onRenderers(Renderer[] renderers, MediaSource mediaSource)
    {
        super.onRenderers(renderers,mediaSource);
        Log.i("Jordan ", "HlsMediaPlayer onRenderers called");
        // A surface supplied before the renderers existed is applied only now, once the base class
        // has taken the new renderers.
        if(surface!=null) {
            setSurfaceToMediaPlayer(surface);
        }

    }
}

/*
 * Plays Appshare content from a local archive through ASReaderLocal, driven by the host player's
 * seek and time calls. prepareToPlay initializes the reader and builds the ASController. seek
 * picks the keyframe, rewinds the reader, moves the controller's timeline iterator, finds the seek
 * point and posts an ASSeekTask on a Handler created on the UI thread. While a seek is pending,
 * timeUpdate does nothing. Completion arrives through onAppshareSeekCompleted or the base
 * drawFrameUpdate.
 */
package com.renrerel.mobile.android.appsharelib.session;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.mobile.android.appsharelib.core.ASController;
import com.renrerel.mobile.android.appsharelib.reader.ASReader;
import com.renrerel.mobile.android.appsharelib.reader.ASReaderLocal;
import com.renrerel.mobile.android.appsharelib.tasks.ASSeekTask;

import java.io.IOException;

import org.json.JSONException;

/**
 * Local play logic for Appshare. Handler is responsible to perform Appshare actions on UI thread.
 */
public class ASSessionLocal extends ASSession {
    private static final String TAG = ASSessionLocal.class.getCanonicalName();
    private Handler mSeekHandler;

    private ASSeekTask createASSeekerTask() {
        return new ASSeekTask(seekFrame, this.asController, seekTarget, this);
    }

    /**
     * Finds the first timeline entry above seekTarget and steps back one, giving the last entry at
     * or before it. With timeline 0, 40, 80 and target 60, the loop stops at index 2 and
     * seekPointFrame becomes 40. A target equal to the last entry runs the loop to the end and
     * picks that entry. seek calls this only after its range check, so the index never drops below
     * 0.
     */
    private void getLatestUpdateForSeek() {
        int i = 0;
        long[] timelineArray = reader.getAppshareTimeline();
        for(i=0; i < timelineArray.length; i++){
            if(!(timelineArray[i] > seekTarget))
                continue;
            break;
        }
        i = i - 1;
        seekPointFrame = timelineArray[i];
    }

    public boolean getmIsSeeking() {
        return isSeeking;
    }

    public double getmSeekPointFrame() {
        return seekPointFrame;
    }

    /**
     * A canvas failure is only logged, so the seek to the player's position still runs.
     */
    @Override
    public void notifyMediaChange(long currentVideoPosition) {
        try {
            initializeASCanvas();
        } catch (Exception e) {
            Log.e(TAG,"prepareToPlay: Failure to initlialize reader",e);
        }
        this.seek((double)currentVideoPosition);
    }

    @Override
    public void onAppshareSeekCompleted(boolean completed) {
        isSeeking = false;
        seekPointFrame = 0;
        seekTarget = 0;
        mediaListener.onSeekDone("APPSHARE");
    }

    /**
     * If reader initialization fails, the failure is logged and asController stays unset, so later
     * seeks and time updates return early. The result is null in every case.
     */
    @Override
    public Boolean prepareToPlay(MediaSource mediaSource) {
        Log.i(TAG,"prepareToPlay : Initializing reader");
        try {
            reader.initializeReader(kapsuleSession.getConfigForCurrentKapsulePlay());
            asController = new ASController(this, appshareManager);
            asController.initCanvasHandler();
            this.initializeASCanvas();
        } catch (Exception e) {
            Log.e(TAG,"prepareToPlay: Failure to initlialize reader",e);
        }
        return null;
    }

    @Override
    public void reset() {
        super.reset();
        mSeekHandler = null;
    }

    /**
     * On play seek to given time
     */
    @Override
    public Boolean seek(double timeInMs) {

        // With no controller, or a time outside the timeline, the listener hears the seek is done
        // at once and no seek state changes.
        if (asController == null || !isMediaPresentAtTime(timeInMs)) {
            mediaListener.onSeekDone("APPSHARE");
            return null;
        }

        isSeeking = true;
        seekTarget = timeInMs;
        // The reader is rewound to the keyframe at or before the target, and the controller's
        // iterator is moved to that keyframe's timeline position, before the ASSeekTask is built
        // from these fields.
        this.seekFrame = getKeyFrameAt(timeInMs);
        reader.resetForASSeek(this.seekFrame);

        int i = getTimelineIndex(this.seekFrame);
        asController.setmAsTimelineIterator(i);
        // Draw frame update for timeline
        getLatestUpdateForSeek();
        seekAS();

        return true;
    }

    /**
     * The task copies seekFrame and seekTarget when created, so seek sets them first. The handler
     * belongs to the UI thread, so the task runs there.
     */
    public void seekAS() {
        ASSeekTask asSeekTask = createASSeekerTask();
        mSeekHandler.post(asSeekTask);
    }

    @Override
    public void setSeekHelperIntf(IKapsuleMediaListener seekHelperIntf) {
        this.mediaListener = seekHelperIntf;
    }

    public void setmAsController(ASController mAsController) {
        this.asController = mAsController;
    }

    public void setmAsReader(ASReader asReader) {
        this.reader = asReader;
    }

    /**
     * As tracking for playing Appshare
     */
    @Override
    public void timeUpdate(double currentTimeMs) {
        // Do not proceed in time if media not present or is seeking
        if (asController == null || !isMediaPresentAtTime(currentTimeMs) || isSeeking) return;
        // Milliseconds are truncated to a whole frame counter. lastTimeFrame is stored before the
        // controller call, so it changes even if that call throws.
        long currentFrameCounter = (long)currentTimeMs;
        try {
            lastTimeFrame = currentFrameCounter;
            asController.timeUpdate(currentTimeMs);
        }catch (IOException e){
            Log.e(TAG,"timeUpdate : Failure to send time update to appshare controller",e);
        } catch (JSONException e) {
            Log.e(TAG,"timeUpdate : Failure to send time update to appshare controller",e);
        }
    }

    /**
     * The player controls here are no-ops, and the getters report 0.
     */
    @Override
    public void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters) {

    }
    @Override
    public Boolean resume() {
        return null;
    }

    @Override
    public Boolean pause() {
        return null;
    }

    @Override
    public Boolean stop() {
        return null;
    }

    @Override
    public double currentTime() {
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public long getLastDrawnFrameUpdate() {
        return 0;
    }

    /**
     * The seek handler is created inside a UI-thread runnable, and seekAS posts to it.
     */
    public ASSessionLocal(IAppshareManager appshareManager, IKapsuleViewSession kapsuleSession, String zipPath, long asOffset) {
        super(appshareManager, kapsuleSession);
        this.reader = new ASReaderLocal(kapsuleSession.getKapsuleASindex(), zipPath, asOffset);

        appshareManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekHandler = new  Handler();
            }
        });
    }
}

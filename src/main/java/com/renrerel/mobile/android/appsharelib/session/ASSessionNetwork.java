/*
 * Plays Appshare content fetched over the network through AsReaderNetwork, which gets this session
 * as its IASReaderListener. prepareToPlay starts reader initialization. The reader's onPrepared
 * callback then sizes the canvas, creates the ASController, starts its canvas handler on the UI
 * thread and tells the media listener the session is ready. seek rewinds the reader to a keyframe,
 * positions the controller and requests updates with fetch; the ASSeekTask is posted only from
 * onReady. timeUpdate asks the reader to prefetch before advancing the controller, and returns
 * early while a seek is pending.
 */
package com.renrerel.mobile.android.appsharelib.session;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.mobile.android.appsharelib.core.ASController;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.listeners.IASReaderListener;
import com.renrerel.mobile.android.appsharelib.reader.AsReaderNetwork;
import com.renrerel.mobile.android.appsharelib.tasks.ASSeekTask;

import java.io.IOException;

import org.json.JSONException;

/**
 * Network play logic for Appshare. It is informed of Reader events using Reader Listener
 */
public class ASSessionNetwork extends ASSession implements IASReaderListener {
    private static final String TAG = ASSessionNetwork.class.getCanonicalName();
    private Handler mSeekHandler;

    private ASSeekTask createASSeekerTask() {
        return new ASSeekTask(seekFrame, this.asController, seekTarget, this);
    }

    /**
     * This finds the last timeline entry at or before seekTarget, as in local play: for timeline
     * 0, 40, 80 and target 60 it picks 40. The range check in seek keeps the index at 0 or above.
     */
    private void getLatestUpdateForSeek() {
        int i = 0;
        long[] timelineArray = reader.getAppshareTimeline();
        for(i=0; i < timelineArray.length; i++){
            if(timelineArray[i] > seekTarget) {
                break;
            }
        }
        i = i - 1;
        seekPointFrame = timelineArray[i];
    }

    /**
     * The task copies seekFrame and seekTarget when it is built, so it carries the most recent
     * seek.
     */
    private void seekAS() {
        ASSeekTask asSeekTask = createASSeekerTask();
        mSeekHandler.post(asSeekTask);
    }

    /**
     * A canvas failure is only logged, so the seek to the new offset still happens.
     */
    @Override
    public void notifyMediaChange(long offsetime) {
        try {
            initializeASCanvas();
        } catch (Exception e) {
            Log.e(TAG,"prepareToPlay: Failure to initlialize reader",e);
        }

        this.seek((double)offsetime);

    }

    /**
     * ON APP Share seek complete, no longer seeking
     */
    @Override
    public void onAppshareSeekCompleted(boolean isSeek) {
        // Clearing these fields lets timeUpdate advance again.
        isSeeking = false;
        seekPointFrame = 0;
        seekTarget = 0;
        // Notify seek is done
        mediaListener.onSeekDone("APPSHARE");
    }

    @Override
    public void onPrepared() {
            // Called back by the reader. With no activity, the method returns before the listener
            // hears "ready", and a RuntimeException in this block is logged instead of propagated.
            try {
                initializeASCanvas();
                asController = new ASController(this, appshareManager);
                Activity _activity = ASManager.getInstance().getActivity();
                if (_activity == null) {
                    Log.e(TAG, "onPrepared: activity is null");
                    return;
                }
                // runOnUiThread runs at once only on the UI thread; otherwise initCanvasHandler is
                // queued and may run after the listener below is notified.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asController.initCanvasHandler();
                    }
                });
                // Notify the listener that we are up and running
                mediaListener.onPrepared(this, "ready");
            } catch (RuntimeException e) {
                Log.w(TAG, "OnPrepared :", e);
            }
    }

    /**
     * seekAS is called only here, so a seek's ASSeekTask is posted only once the reader reports it
     * is ready.
     */
    @Override
    public void onReady() {
        // Reader is ready for seek and play
        seekAS();
    }

    /**
     * Reports success without touching reader or controller state; resume does the same.
     */
    @Override
    public Boolean pause() {
        return true;
    }

    @Override
    public Boolean prepareToPlay(MediaSource mediaSource) {
        Log.i(TAG,"prepareToPlay : Initializing reader");
        try {
            // true is returned even after a failure; the controller is created later, in
            // onPrepared.
            reader.initializeReader(kapsuleSession.getConfigForCurrentKapsulePlay());
        } catch (Exception e) {
            Log.e(TAG,"prepareToPlay: Failure to initlialize reader",e);
        }
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        mSeekHandler = null;
    }

    @Override
    public Boolean resume() {
        return true;
    }

    /**
     * Seeks to the given time: resets the reader at the nearest keyframe,
     * moves the timeline iterator there and fetches the updates at that point.
     */
    @Override
    public Boolean seek(double timeInMs) {

        // Outside the timeline, the drawing is cleared to white, the listener is told the seek is
        // done, and seek state is not entered.
        if (!this.isMediaPresentAtTime(timeInMs)) {

            cleanup();
            // Notify seek is done
            mediaListener.onSeekDone("APPSHARE");
            return true;
        }

        isSeeking = true;
        seekTarget = timeInMs;
        this.seekFrame = getKeyFrameAt(timeInMs);
        this.reader.resetForASSeek(this.seekFrame);

        int i = getTimelineIndex(this.seekFrame);
        // In-range seeks use asController, which onPrepared creates. After the seek point is
        // found, fetch requests updates from the keyframe, and drawing waits for onReady to post
        // the seek task.
        asController.setmAsTimelineIterator(i);

        // Draw frame update for found timeline
        getLatestUpdateForSeek();

        // Set reader for seek point
        this.reader.resetForASSeek(this.seekFrame);

        // Network call to fetch update at seek point
        reader.fetch(this.seekFrame);

        return true;
    }

    @Override
    public void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters) {

    }

    @Override
    public void setSeekHelperIntf(IKapsuleMediaListener seekHelperIntf) {
        this.mediaListener = seekHelperIntf;
    }

    @Override
    public Boolean stop() {
        return null;
    }

    /**
     * As tracking for playing Appshare
     */
    @Override
    public void timeUpdate(double currentTimeMs) {
        // Do not proceed in time if media not present or is seeking
        if (!isMediaPresentAtTime(currentTimeMs) || isSeeking) return;

        // The reader is asked to prefetch around the current frame before lastTimeFrame and the
        // controller are updated. Milliseconds are truncated to a whole frame.
        try {
            long currentFrame = (long)currentTimeMs;
            reader.prefetch(currentFrame);
            lastTimeFrame = currentFrame;
            asController.timeUpdate(currentTimeMs);
        }catch (IOException e){
            Log.e(TAG,"timeUpdate : Failed to send time update",e);
        }catch (JSONException e){
            Log.e(TAG,"timeUpdate : Failed to send time update",e);
        }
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
     * The reader gets the session's Appshare index, the base URL and this session as its listener.
     * The seek handler is created inside a UI-thread runnable, and seekAS posts to it.
     */
    public ASSessionNetwork(IAppshareManager appshareManager, IKapsuleViewSession kapsuleSession, String baseUrl) {
        super(appshareManager, kapsuleSession);
        this.reader = new AsReaderNetwork(kapsuleSession.getKapsuleASindex(), baseUrl, this);

        appshareManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekHandler = new  Handler();
            }
        });
    }


}

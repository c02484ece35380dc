/*
 * Steps through an array of appshare frame timestamps as video time advances, and hands each due
 * frame's data to a parser task posted on a handler. The constructor loads the timeline from the
 * session's reader. initCanvasHandler must run before timeUpdate posts anything. timeUpdate,
 * getNextFrameTimeStamp and isAppshareEnd all work from the shared timeline index.
 */
package com.renrerel.mobile.android.appsharelib.core;

import android.os.Handler;
import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.as.IASReader;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareManager;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.mobile.android.appsharelib.tasks.ASParserTask;

public class ASController {

    private static final String TAG = ASController.class.getName();

    private IAppshareSession asSession;
    IAppshareManager appshareManager;
    private long[] mAsTimeline;
    /**
     * Index of the next timestamp in mAsTimeline to dispatch; only timeUpdate and the setter move
     * it.
     */
    private int mAsTimelineIterator;
    public Handler mAsCanvasJobHandler;

    public ASController(IAppshareSession session, IAppshareManager manager) {
        Log.i(TAG ,"ASController: creating appshare controller");
        asSession = session;
        appshareManager = manager;

        IASReader reader = session.getASReader();
        mAsTimelineIterator = 0;
        // With no reader the timeline stays null, and isAppshareEnd then reports false.
        if(reader != null) {
            mAsTimeline = reader.getAppshareTimeline();
        }
    }

    public ASParserTask getAsParserTask(long timestamp, byte[] blob) {
        return new ASParserTask(asSession, timestamp, blob);
    }

    public long getNextFrameTimeStamp() {
        return mAsTimeline[mAsTimelineIterator];
    }

    public int getmAsTimelineIterator() {
        return mAsTimelineIterator;
    }

    public void initCanvasHandler() {
        // Handler() binds to the Looper of the calling thread, so parser tasks run on whichever
        // thread calls this.
        mAsCanvasJobHandler = new Handler();
    }

    public boolean isAppshareEnd() {
        if(mAsTimeline == null) {
            return false;
        }
        // Stops one short of the array length: with five timestamps, the end is reported once the
        // index reaches 4.
        return mAsTimelineIterator >= (mAsTimeline.length-1) ? true:false;
    }

    public void setASTimeline(long[] timeline) {
        this.mAsTimeline = timeline;
    }

    public void setmAsTimelineIterator(int mAsTimelineIterator) {
        this.mAsTimelineIterator = mAsTimelineIterator;
    }

    /**
     * Dispatches at most one frame per call. With timeline {0, 500, 1000, 1500} at video time 600,
     * the first call posts frame 0, the next call posts frame 500, and a third returns true
     * without posting because 1000 exceeds 600. Returns false when there is no session, the end is
     * reached or a frame has no data.
     */
    public boolean timeUpdate(double videoTimeNow) throws java.io.IOException, org.json.JSONException {

        //the appshare session is null
        if(asSession == null) {
            return false;
        }

        /**
         * check for the appshare reader end point
         */
        if(this.isAppshareEnd()) {
            return false;
        }

        long ts = getNextFrameTimeStamp();
        /**
         * if our next frame's time stamp is smaller than current video time
         * we will push a job to the worker thread to decode and draw
         */
        if(ts <= videoTimeNow) {
            // The index advances before the blob lookup, so a frame with no data is skipped rather
            // than retried.
            mAsTimelineIterator++;
            byte[] blob = asSession.getASReader().getBlobForCurrentTime(ts);
            /**
             * if the reader returns no blob for this frame, nothing is posted to the handler
             */
            if(blob == null) {
                return false;
            }
            ASParserTask decoder = getAsParserTask(ts, blob);
            mAsCanvasJobHandler.post(decoder);
        }
        return true;
    }

}

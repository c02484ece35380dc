/*
 * Holds the seek and drawing logic shared by local and network Appshare play, with a subclass
 * supplying the IASReader. It uses the reader's key list, update list and timeline to turn a seek
 * time into a keyframe, a timeline index and a seek point. Subclasses set the seek fields when a
 * seek starts. drawFrameUpdate clears them and reports completion once a drawn update reaches the
 * seek point. Frames are drawn to the viewer attached with setAppshareSessionView, whose canvas is
 * sized from the reader's meta info.
 */
package com.renrerel.mobile.android.appsharelib.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.renrerel.android.basekvlib.api.as.ASFrameUpdate;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.as.IASReader;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareManager;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.mobile.android.appsharelib.core.ASController;
import com.renrerel.mobile.android.appsharelib.core.ASManager;

import java.util.List;

/**
 * Base class for any session, which contains common code for handling reading/playing Appshare content
 */
public abstract class ASSession implements IAppshareSession {

    private static final String TAG = ASSession.class.getCanonicalName();
    protected IASReader reader;
    protected ASController asController;
    private IAppshareViewer mAsViewer;
    /**
     * Set from the start of a seek until it is reported done; while set, the subclasses'
     * timeUpdate returns early.
     */
    protected boolean isSeeking = false;
    /**
     * seekTarget is the requested time in ms, seekPointFrame the last timeline entry at or before
     * it, and seekFrame the keyframe the reader restarts from.
     */
    protected double seekTarget;
    protected double seekPointFrame;
    protected long seekFrame;
    protected IKapsuleMediaListener mediaListener;
    protected long lastTimeFrame = -1;
    protected IAppshareManager appshareManager;
    protected IKapsuleViewSession kapsuleSession;
    protected int frameCounter = 0;

    public ASSession(IAppshareManager appshareManager, IKapsuleViewSession kapsuleSession) {
        this.appshareManager = appshareManager;
        this.kapsuleSession = kapsuleSession;
        Log.i(TAG,"ASSession: initialized");
    }

    /**
     * Returns the update FrameCounter just before the first update at or after the given time.
     * If there is none, it returns the first update FrameCounter.
     */
    private Long getNearestUpdateFrame(double timeTarget){
        boolean found = false;
        List<Long> updates = reader.getUpdates();
        int i = 0;
        // Stops at the first update not below the target: with updates 100, 200, 300 and target
        // 250 it stops at index 2 and returns 200, while target 50 stops at index 0 and returns
        // 100. If every update is below the target, or the target is 0, the first update is
        // returned, so the list must hold at least one entry.
        while(i < updates.size()){
            if(!(updates.get(i) < timeTarget)) {
                found = true;
                break;
            }
            i++;
        }
        if(found && timeTarget != 0 && i != 0)
            return updates.get(i-1);
        return updates.get(0);
    }



    /**
     * Returns the last keyframe at or before the given time, or the nearest update frame if there is none.
     */
    protected long getKeyFrameAt(double timeTarget){
        int i = 0;

        List<Long> keys = reader.getKeys();
        if(keys.size() == 0 || keys.get(0)> timeTarget){
            return getNearestUpdateFrame(timeTarget);
        }

        // i advances only while the key at i is at or below the target, so it counts the leading
        // run of such keys: with keys 0, 5000, 10000 and target 7000, i ends at 2 and 5000 is
        // returned. i never passes the loop counter, so get(i) stays in range, and the check above
        // makes i at least 1.
        for (int n = 0; n < keys.size(); n++){
            if(keys.get(i)<= timeTarget)
                i++;
        }

        return keys.get(i - 1);
    }

    /**
     * Exact-match search: no match gives tl.length, and a match at position 0 is raised to 1, so
     * with timeline 0, 40, 80 both frame 0 and frame 40 give 1, and 99 gives 3.
     */
    int getTimelineIndex(long frameCounter){
        int i = 0;
        long[] tl = reader.getAppshareTimeline();
        for(i=0; i < tl.length; i++){
            if(tl[i] == frameCounter)
                break;
        }

        if(i==0)
            i= 1;
        return i;
    }

    /**
     * Erase currently being painted frame
     */
    public void cleanup(){
        // Paints a white bitmap of the session's width and height over the ASManager singleton's
        // view rather than mAsViewer.
        ASFrameUpdate lastUpdate = reader.getMetaInfo();
        if (lastUpdate == null) return;
        Bitmap b = Bitmap.createBitmap(lastUpdate.getInfo().getSessioninfo().getWidth(),
                lastUpdate.getInfo().getSessioninfo().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        ASManager.getInstance().getAppshareManagerView().draw(b, 0, 0);
    }

    @Override
    public void drawFrameUpdate(Bitmap bmp, int left, int top, long trackTime){

        // This will only run if track time is at or after seeked frame
        if (isSeeking && trackTime >= seekPointFrame) {
            // isSeeking is cleared before the listener call, so this path reports a given seek
            // once.
            isSeeking = false;
            seekPointFrame = 0;
            seekTarget = 0;
            mediaListener.onSeekDone("APPSHARE");
        }

        // A track time of -1 still runs the seek check above but draws nothing.
        if (trackTime == -1)
            return;
        if (bmp != null) {
            if (mAsViewer != null)
                mAsViewer.draw(bmp, left, top);
        }
    }
    @Override
    public IASReader getASReader(){
        return this.reader;
    }

    @Override
    public IAppshareViewer getAppshareSessionView() {
        return mAsViewer;
    }

    public void initializeASCanvas(){
        if(reader==null)
            return;
        if(mAsViewer == null)
            return;

        ASFrameUpdate lastUpdate = reader.getMetaInfo();
        if (lastUpdate == null) return;
        mAsViewer.initCanvasToSize(lastUpdate.getInfo().getSessioninfo().getWidth(),
                lastUpdate.getInfo().getSessioninfo().getHeight());
    }

    @Override
    public boolean isMediaPresentAtTime(final double seekMs) {
        long timelineArray[] = reader.getAppshareTimeline();
        if (timelineArray.length == 0) return false;
        // The range is inclusive: with a timeline from 0 to 9000, a time of 9000 counts as present
        // and 9000.5 does not.
        long startTime = timelineArray[0];
        long endTime = timelineArray[timelineArray.length - 1];
        if (seekMs < startTime || seekMs > endTime) return false;
        return true;
    }

    @Override
    public void reset() {
        asController = null;
        reader = null;
        mAsViewer = null;
        mediaListener = null;

    }

    /**
     * Sets canvas where drawing will be done
     */
    @Override
    public void setAppshareSessionView(IAppshareViewer asViewer) {
        // If the reader already has meta info, the canvas is sized immediately.
        mAsViewer = asViewer;
        initializeASCanvas();
    }
}

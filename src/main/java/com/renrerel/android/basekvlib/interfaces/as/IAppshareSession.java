/*
 * Extends IMediaSession with appshare state for one session: its reader, a viewer that can be
 * swapped, frame drawing with a track time, seek callbacks, and the time of the last drawn frame
 * update.
 */
package com.renrerel.android.basekvlib.interfaces.as;

import android.graphics.Bitmap;

import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;

/**
 * Per Kapsule View Session
 *
 */
public interface IAppshareSession extends IMediaSession{
    IASReader getASReader();
    void reset();
    void notifyMediaChange(long currentVideoPosition);
    void onAppshareSeekCompleted(boolean canloadNewAppshare);
    IAppshareViewer getAppshareSessionView();
    void setAppshareSessionView(IAppshareViewer appshareSessionView);
    void drawFrameUpdate(Bitmap bitmap, int left,
                         int top, long trackTime);

    void setSeekHelperIntf(IKapsuleMediaListener mMediaListener);
    long getLastDrawnFrameUpdate();

}

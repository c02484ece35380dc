/*
 * Runnable that replays an appshare timeline up to a seek target and then tells the session the
 * seek has finished. It calls the controller's timeUpdate with a counter that starts at the given
 * current position and grows by 100 each step. The setters let the caller move the start or the
 * target before the task runs.
 */
package com.renrerel.mobile.android.appsharelib.tasks;

import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.mobile.android.appsharelib.core.ASController;

import java.io.IOException;

import org.json.JSONException;

public class ASSeekTask implements Runnable {
    private static final String TAG = ASSeekTask.class.getName();

    private ASController mASController;
    private double mSeekEndTime;
    private long mTempTimer;
    private IAppshareSession mAsSession;

    public ASSeekTask(long pCurrentSecs, ASController pController, double pSeekEndTime, IAppshareSession pSession) {
        mASController = pController;
        mTempTimer = pCurrentSecs;
        mSeekEndTime = pSeekEndTime;
        mAsSession = pSession;
    }

    public double getmSeekEndTime() {
        return mSeekEndTime;
    }

    public long getmTempTimer() {
        return mTempTimer;
    }

    @Override
    public void run() {
        // Step through the appshare timeline in 100 ms increments up to the seek target
        while (mTempTimer <= mSeekEndTime) {
            try {
				mASController.timeUpdate(mTempTimer);
				// The counter advances only after timeUpdate returns normally, and the loop ends
				// once the counter passes the target. For example, a start of 0 and a target of
				// 250 call timeUpdate with 0, 100 and 200.
				mTempTimer = mTempTimer + 100;
			} catch (IOException e) {
				Log.e(TAG, "run: ", e);
			} catch (JSONException e) {
				Log.e(TAG, "run: ", e);
			}
        }
        // Completion is reported as true whatever exceptions were logged during the loop.
        mAsSession.onAppshareSeekCompleted(true);
    }

    public void setSeekTime(long pSecs) {
        mSeekEndTime = pSecs;
    }

	public void setmSeekEndTime(double mSeekEndTime) {
		this.mSeekEndTime = mSeekEndTime;
	}

	public void setmTempTimer(long mTempTimer) {
		this.mTempTimer = mTempTimer;
	}
    
    
}

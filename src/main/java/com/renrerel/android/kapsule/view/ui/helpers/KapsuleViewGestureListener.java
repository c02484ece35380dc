/*
 * Passes GestureDetector callbacks for the kapsule view on to an IKapsuleViewGestureListener. It
 * claims each gesture in onDown so that later events are delivered. Taps and double taps are
 * consumed when no listener is set, and scrolls are only logged and never consumed.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;

public class KapsuleViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = KapsuleViewGestureListener.class.getName();

    IKapsuleViewGestureListener listener;

    public KapsuleViewGestureListener(IKapsuleViewGestureListener listener) {
        super();
        this.listener= listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector needs true here to keep tracking the gesture and later report taps,
        // flings and scrolls.
        return true ;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return listener == null ? true : listener.onKapsuleViewSingleTapConfirmed(e);
        }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return listener == null  ? true : listener.onKapsuleViewDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        // Whether a fling is consumed depends only on the listener's answer.
        return listener.onKapsuleViewFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.v(TAG, "onScroll#called#x: " + e2.getRawX() + " y: " + e2.getRawY());
        Log.v(TAG, "onScroll#called#e1 action: " + e1.getActionMasked());
        Log.v(TAG, "onScroll#called#e2 action: " + e2.getActionMasked());
        super.onScroll(e1, e2, distanceX, distanceY);
        // Returning false leaves scrolls unconsumed.
        return false;
    }
}

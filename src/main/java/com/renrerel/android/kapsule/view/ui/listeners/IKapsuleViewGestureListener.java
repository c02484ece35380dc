/*
 * Declares gesture callbacks for the Kapsule view that mirror Android GestureDetector callbacks.
 * In GestureDetector, the boolean result signals whether the event was consumed.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

import android.view.MotionEvent;

public interface IKapsuleViewGestureListener {

    boolean onKapsuleViewDoubleTap(MotionEvent motionEvent);

    boolean onKapsuleViewScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onKapsuleViewFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onKapsuleViewSingleTapConfirmed(MotionEvent motionEvent);
}

package com.renrerel.android.baseklib.listeners;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

/**
 * Touch listener that reports a tap on a compound drawable of a TextView.
 */
public abstract class DrawableClickListener implements OnTouchListener {

    /**
     * The hit test uses this view's drawables and size, not the view passed to onTouch.
     */
    protected final TextView view;

    public DrawableClickListener(TextView view) {
        this.view = view;
    }

    /**
     * Called when the drawable is tapped; returns true when the tap is consumed.
     */
    public abstract boolean onDrawableClick();

    /**
     * Reports taps on the right-hand compound drawable.
     */
    public static abstract class RightDrawableClickListener extends DrawableClickListener {

        public RightDrawableClickListener(TextView view) {
            super(view);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the release of a touch counts; down and move events return false, so the
            // TextView keeps its own touch handling.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Compound drawables come in the order left, top, right, bottom; index 2 is the right
            // one.
            Drawable drawable = view.getCompoundDrawables()[2];
            if (drawable == null) {
                return false;
            }
            // Example: width 300, right padding 16, drawable 24 wide gives 260, so a release at x
            // >= 260 is a tap on the drawable. The compound drawable padding is not counted.
            int drawableLeft = view.getWidth() - view.getPaddingRight() - drawable.getBounds().width();
            if (event.getX() >= drawableLeft) {
                return onDrawableClick();
            }
            return false;
        }
    }
}

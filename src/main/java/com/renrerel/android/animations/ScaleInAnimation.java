package com.renrerel.android.animations;

import android.view.View;

/**
 * Makes the view visible, scaling it up from nothing to its size.
 */
public class ScaleInAnimation {
    private final View view;
    private long duration = 500;

    public ScaleInAnimation(View view) {
        this.view = view;
    }

    public ScaleInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        // Both scales go to 0 before VISIBLE, so the view never flashes at full size.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration);
    }
}

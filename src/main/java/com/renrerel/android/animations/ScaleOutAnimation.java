package com.renrerel.android.animations;

import android.view.View;

/**
 * Scales the view down to nothing, then hides it (and gives it back its size).
 */
public class ScaleOutAnimation {
    private final View view;
    private long duration = 500;

    public ScaleOutAnimation(View view) {
        this.view = view;
    }

    public ScaleOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        // Starts from the view's current scale, so a call during another scale animation continues
        // from there.
        view.animate().scaleX(0f).scaleY(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hidden first, then scaled back to 1, so the next show starts at full size.
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
    }
}

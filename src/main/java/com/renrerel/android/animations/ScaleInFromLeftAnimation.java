package com.renrerel.android.animations;

import android.view.View;

/**
 * Makes the view visible, scaling it up from its left edge to its size.
 */
public class ScaleInFromLeftAnimation {
    private final View view;
    private long duration = 500;

    public ScaleInFromLeftAnimation(View view) {
        this.view = view;
    }

    public ScaleInFromLeftAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        // Pivot at the left edge, so the view grows rightward from it.
        view.setPivotX(0f);
        // Height is read now; a view not yet laid out has height 0, which puts the pivot at the
        // top.
        view.setPivotY(view.getHeight() / 2f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // back to the center, the pivot of the other animations
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
            }
        });
    }
}

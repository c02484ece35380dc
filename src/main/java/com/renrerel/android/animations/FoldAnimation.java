package com.renrerel.android.animations;

import android.view.View;

/**
 * Folds the view together from its sides to its middle, then hides it (and unfolds it again).
 */
public class FoldAnimation {
    private final View view;
    private long duration = 500;

    public FoldAnimation(View view) {
        this.view = view;
    }

    public FoldAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        // The pivot is left as it is, the center unless changed, so both sides move inward.
        view.animate().scaleX(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                // Width comes back only once hidden, so a later show appears at full size.
                view.setScaleX(1f);
            }
        });
    }
}

/*
 * Fades a view in: animate() makes it fully transparent and visible, then animates alpha to opaque
 * over the duration in milliseconds (500 by default); setDuration returns this so calls can chain.
 */
package com.renrerel.android.animations;

import android.view.View;

/**
 * Makes the view visible, fading it in from transparent.
 */
public class FadeInAnimation {
    private final View view;
    private long duration = 500;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        // Alpha is zeroed before the view becomes visible, so it never shows at full opacity
        // before the fade starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration);
    }
}

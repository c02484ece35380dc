package com.renrerel.android.animations;

import android.view.View;

/**
 * Moves and scales the view onto the place and size of a destination view.
 */
public class TransferAnimation {
    private final View view;
    private View destinationView;
    private long duration = 500;

    public TransferAnimation(View view) {
        this.view = view;
    }

    public TransferAnimation setDestinationView(View destinationView) {
        this.destinationView = destinationView;
        return this;
    }

    public TransferAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * setDestinationView must be called first, and both views must be laid out with a non-zero
     * size.
     */
    public void animate() {
        int[] viewLocation = new int[2];
        int[] destinationLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        destinationView.getLocationOnScreen(destinationLocation);

        // scaled from its top left corner, the view's corner goes onto the destination's
        view.setPivotX(0f);
        view.setPivotY(0f);
        // Example: view 200 wide at x 100, destination 50 wide at x 300, translation 0, gives
        // scaleX 0.25 and translationX 200. The current translation is added because screen
        // locations already include it.
        view.animate()
                .scaleX((float) destinationView.getWidth() / view.getWidth())
                .scaleY((float) destinationView.getHeight() / view.getHeight())
                .translationX(view.getTranslationX() + destinationLocation[0] - viewLocation[0])
                .translationY(view.getTranslationY() + destinationLocation[1] - viewLocation[1])
                .setDuration(duration);
    }
}

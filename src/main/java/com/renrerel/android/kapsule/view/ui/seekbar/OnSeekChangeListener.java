package com.renrerel.android.kapsule.view.ui.seekbar;

public interface OnSeekChangeListener {

    /**
     * Called when the user drags the thumb of the seek bar.
     */
    void onSeeking(SeekParams seekParams);

    /**
     * Called when the user has started a touch gesture on the seek bar.
     */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * Called when the user has finished a touch gesture on the seek bar.
     */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}

package com.renrerel.android.kapsule.view.ui.seekbar;

/**
 * Values of the seek bar passed to {@link OnSeekChangeListener#onSeeking(SeekParams)}.
 */
public class SeekParams {

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    //the seek bar that is being dragged
    public IndicatorSeekBar seekBar;
    //the progress of the seek bar
    public int progress;
}

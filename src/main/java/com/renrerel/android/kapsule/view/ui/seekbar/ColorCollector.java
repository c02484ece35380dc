/*
 * Supplies section track colours into a given int colour array.
 */
package com.renrerel.android.kapsule.view.ui.seekbar;

import androidx.annotation.ColorInt;

public interface ColorCollector {

    boolean collectSectionTrackColor(@ColorInt int[] colorArray);
}

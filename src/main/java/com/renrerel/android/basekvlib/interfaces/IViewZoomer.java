package com.renrerel.android.basekvlib.interfaces;

import android.widget.FrameLayout;

/**
 * A view that can zoom into a region of itself.
 */
public interface IViewZoomer {
    void startZoom(float[] region);
    void endZoom();
    void invalidateZoom();
    void setParentFrame(FrameLayout frameLayout);
}

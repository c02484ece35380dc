package com.renrerel.android.basekvlib.interfaces.as;

import android.graphics.Bitmap;

/**
 * AppShareview is the view which can listen to prefetch updates and sync updates
 *
 */
public interface IAppshareViewer {

    void draw(Bitmap bitmap, int left,
              int top);
    /**
     * Sizes the canvas that later draw calls paint into at left and top.
     */
    void initCanvasToSize(int width, int height);
}

package com.renrerel.mobile.android.appsharelib.parser;

import android.graphics.Bitmap;

/**
 * State of the rectangle being parsed from an RFB framebuffer update
 */
public class FrameBuffer {
    public int      imageCount;
    public Bitmap[] images;
    /**
     * These hold the current rectangle's header in the order RFB sends it: position, size, then
     * encoding type.
     */
    public int      x;
    public int      y;
    public int      width;
    public int      height;
    public int      rectCount;
    public int      encoding;
    public int      subRects;
}

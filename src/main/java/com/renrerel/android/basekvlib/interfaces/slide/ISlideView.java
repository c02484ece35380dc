/*
 * Describes a slide image view with a scribble layer; its bitmap can be set and read back, and
 * scribbling is switched on with an act and a paint, then drawn or cleared.
 */
package com.renrerel.android.basekvlib.interfaces.slide;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.renrerel.android.basekvlib.pojos.PageDrawEvents;

/**
 *
 * Slide view is the imageview which has scribbling view
 */
public interface ISlideView {
    void reset();
    void setImageBitmap(Bitmap bitmap);
    void clearScribble(boolean clearFlag);
    void setScribblingInfo(boolean enable, PageDrawEvents.Act act, Paint mPaint);
    void drawScribbling();
    Bitmap getImageBitmap();
}

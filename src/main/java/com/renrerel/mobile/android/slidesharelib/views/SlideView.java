/*
 * Shows a slide bitmap and paints scribble strokes into the pixels of a mutable copy of it. A
 * caller sets a slide with setImageBitmap, passes a stroke and paint through setScribblingInfo,
 * then calls drawScribbling, which turns the stroke's points into a curved path on a canvas that
 * wraps the shown copy. The caller's original is kept so that clearScribble can restore it or swap
 * in a blank white board. The isNewBitmap flag tells the drawing code to wrap a fresh canvas after
 * the shown bitmap changes.
 */
package com.renrerel.mobile.android.slidesharelib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.renrerel.android.basekvlib.interfaces.slide.ISlideView;
import com.renrerel.android.basekvlib.pojos.PageDrawEvents;

/**
 * View to display the slide & handle the scribbling
 */
public class SlideView extends ImageView implements ISlideView {
    private static final String TAG = SlideView.class.getName();
    /**
     * Private instance variables
     */
    private Path  mScribblePath = new Path();
    private Paint mScribblePaint = new Paint();
    /* flag to determine if scribbling needs to be drawn or not*/
    private boolean mIsScribbling = false;
    /* scribble act whose points are drawn */
    private PageDrawEvents.Act mAct;
    /* use this canvas to draw scribblings */
    private Canvas canvas;
    /* last bitmap set on this view */
    private Bitmap bitmap = null;
    /* variable to determine if a new bitmap has been set*/
    private boolean isNewBitmap = false;
    
    public SlideView(Context context) {
        super(context);
        init();
    }
    
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(TAG, "SlideView: initializing");
        init();
    }

    /**
     * Converts a point given in a 0..1000 coordinate system
     * to the coordinate system of the drawable's bounds.
     */
    private float[] calculateScaledXY(float x, float y) {
        float scaledX;
        float scaledY;
        float[] result = new float[2];
        // With no drawable the result stays {0, 0}, so every point collapses onto the top-left
        // corner.
        if (getDrawable() == null)
            return result;
        
        final Rect bounds = getDrawable().getBounds();
        int height = bounds.height();
        int width = bounds.width();
        // For x = 500 on a drawable 800 pixels wide, scaledX = 800 * 500 / 1000 = 400.
        scaledX = ((width * x) / 1000);
        scaledY = ((height * y) / 1000);
        result[0] = scaledX;
        result[1] = scaledY;
        return result;
    }
    
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (getDrawable() == null || ((BitmapDrawable)getDrawable()).getBitmap() == null) {
            Log.v(TAG, "onDraw: returning (drawable or bitmap is null)");
            return;
        }
        if(mIsScribbling) { // create a new canvas only if total scribble's needs to be drawn
            if(isNewBitmap) {
                Log.v(TAG, "onDraw: creating new canvas");
                isNewBitmap = false;
                canvas = new Canvas(((BitmapDrawable)getDrawable()).getBitmap());
            }
        }
    }

    @Override
    public void setScribblingInfo(boolean doScribble, PageDrawEvents.Act act, Paint scribblePaint) {
        // With doScribble false, drawScribbling does nothing; the given paint replaces any earlier
        // one, including the default from init.
        mIsScribbling = doScribble;
        this.mAct = act;
        this.mScribblePaint = scribblePaint;
    }

    @Override
    public void drawScribbling() {
        if(!mIsScribbling)
            return;
        // This check and the canvas creation below both cast to BitmapDrawable, so the drawable
        // must be one.
        if(getDrawable() == null || ((BitmapDrawable)getDrawable()).getBitmap() == null) {
            Log.v(TAG, "drawScribbling: returning (drawable or bitmap is null)");
            return;
        }
        // After setImageBitmap installs a new copy, a new canvas is needed, or strokes would land
        // in the replaced bitmap.
        if(canvas == null || isNewBitmap) {
            isNewBitmap = false;
            canvas = new Canvas(((BitmapDrawable)getDrawable()).getBitmap());
        }
        if(mScribblePath == null)
            mScribblePath = new Path();
        float startX = 0, startY = 0;
        float tempX = 0, tempY = 0;
        boolean first = true;
        // mAct must be non-null here. Each point after the first adds a quadratic curve with the
        // previous point as control and the current point as end, so scaled points (0,0), (100,0),
        // (100,100) give moveTo(0,0), quadTo(0,0,100,0), quadTo(100,0,100,100).
        for (PageDrawEvents.XYPoint point: mAct.getPoints()) {
            float[] result = calculateScaledXY(point.getX(), point.getY());
            startX = result[0];
            startY = result[1];
            if (first) {
                first = false;
                mScribblePath.moveTo(startX, startY);
            } else {
                mScribblePath.quadTo(tempX, tempY, startX, startY);
            }
            tempX = startX;
            tempY = startY;
        }
        canvas.drawPath(mScribblePath, mScribblePaint);
        // Clearing the path keeps the next act from drawing this act's segments again.
        mScribblePath.reset();
        invalidate();
        Log.v(TAG, "Drew scribbling..");        
    }

    @Override
    public void clearScribble(boolean forceClear) {
        if(forceClear) {
            // The fixed 640 by 480 board becomes both the shown image and the canvas target, so
            // later strokes go onto it, while the saved original is kept.
            Bitmap transparent = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            setImageDrawable(new BitmapDrawable(getResources(), transparent));
            canvas = new Canvas(transparent);
            canvas.drawColor(Color.WHITE);
            Log.v(TAG, "cleared whiteborad");
            return;
        } else {
            if(bitmap == null)
                return;
            // Setting the original again shows a fresh copy without strokes and marks the bitmap
            // as new.
            setImageBitmap(bitmap);
            final Rect bounds = getDrawable().getBounds();
            float height = bounds.height();
            float width = bounds.width();
            Log.v(TAG, "cleared slideview : "+width+" , "+height);
        }
    }

    @Override
    public void reset() {
        // After this, setScribblingInfo must supply a new act and paint before drawScribbling is
        // used.
        bitmap = null;
        canvas = null;
        mAct = null;
        mScribblePaint = null;
        mScribblePath = null;
    }

    private void init() {
        mScribblePaint.setAntiAlias(true);
        mScribblePaint.setColor(Color.WHITE);
        mScribblePaint.setStyle(Paint.Style.STROKE);
        mScribblePaint.setStrokeJoin(Paint.Join.ROUND); 
    }

    @Override
    public Bitmap getImageBitmap(){
        return bitmap;
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The view shows a mutable copy that strokes are painted into, while the field keeps the
        // caller's bitmap unmarked for restoring.
        super.setImageBitmap(bm == null ? null : bm.copy(bm.getConfig(), true));
        Log.v(TAG, "called setImageBitmap..");
        bitmap = bm;
        isNewBitmap = true;
    }
}

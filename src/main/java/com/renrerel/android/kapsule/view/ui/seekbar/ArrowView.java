/*
 * Draws a small filled triangle 12 dp wide and 7 dp tall, whose colour is set through setColor.
 * The path and the size are computed once in the constructor. onMeasure always reports that fixed
 * size, whatever measure specs the parent passes.
 */
package com.renrerel.android.kapsule.view.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    private final Path mPath;
    private final Paint mPaint;
    private final int mWidth;
    private final int mHeight;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWidth = SizeUtils.dp2px(context, 12);
        mHeight = SizeUtils.dp2px(context, 7);

        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(mWidth, 0);
        // The apex is at half the width and the full height, so the triangle points downward.
        mPath.lineTo(mWidth / 2f, mHeight);
        mPath.close();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    void setColor(int color) {
        mPaint.setColor(color);
        // invalidate schedules a redraw so the new colour appears.
        invalidate();
    }
}

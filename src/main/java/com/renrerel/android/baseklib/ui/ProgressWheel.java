/*
 * Draws a fixed 270-degree arc whose start angle advances with elapsed time, redrawing on every
 * animation frame while the view is shown. The angle follows the clock, not the frame rate.
 */
package com.renrerel.android.baseklib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress indicator: an arc that spins round the centre of the view while it is shown.
 */
public class ProgressWheel extends View
{
	private static final int BAR_COLOR = 0xFF5588FF;
	private static final float BAR_WIDTH_DP = 4f;
	private static final float BAR_LENGTH_DEGREES = 270f;
	private static final float DEGREES_PER_SECOND = 230f;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();
	private long mLastTimeAnimated = 0;
	private float mProgress = 0f;

	public ProgressWheel(Context context)
	{
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		mBarPaint.setColor(BAR_COLOR);
		mBarPaint.setStyle(Paint.Style.STROKE);
		// Stroke width in pixels is 4 dp times the density, so 12 px at density 3.
		mBarPaint.setStrokeWidth(BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The stroke is centred on the path, so insetting by half its width keeps it inside the
		// padding.
		float half = mBarPaint.getStrokeWidth() / 2;
		float left = getPaddingLeft() + half;
		float top = getPaddingTop() + half;
		float right = w - getPaddingRight() - half;
		float bottom = h - getPaddingBottom() - half;
		// keep the wheel round inside the available box
		float size = Math.min(right - left, bottom - top);
		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		mCircleBounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		if (mLastTimeAnimated != 0)
		{
			// At 230 degrees a second, a 16 ms frame adds 3.68 degrees; the modulo keeps the angle
			// below 360.
			mProgress = (mProgress + (now - mLastTimeAnimated) * DEGREES_PER_SECOND / 1000f) % 360f;
		}
		mLastTimeAnimated = now;
		// Subtracting 90 starts angle 0 at the top, since drawArc measures from three o'clock.
		canvas.drawArc(mCircleBounds, mProgress - 90, BAR_LENGTH_DEGREES, false, mBarPaint);
		if (isShown())
		{
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE)
		{
			// Zero makes the next onDraw skip the advance, so time spent hidden does not jump the
			// arc forward.
			mLastTimeAnimated = 0;
			invalidate();
		}
	}
}

/*
 * Draws slices as wedges sized by each value's share of the total, running clockwise from the top
 * in the order they were added. Drawing, hit-testing and animation all read the same slices list
 * and lay out the same angles from current values. Touch handling stores the pressed slice index,
 * onDraw darkens that slice, and lifting the finger over a slice reports its index. Hit-testing
 * uses the bounds set by the last onDraw, so it depends on a prior draw.
 */
package com.renrerel.android.baseklib.graph;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart of slices, each drawn in proportion to its value; a touched slice is drawn darker.
 * Slices move from their old values to their goal values with {@link #animateToGoalValues()}.
 */
public class PieGraph extends View {

	/**
	 * Receives the position in add order of the slice under the finger when it is lifted.
	 */
	public interface OnSliceClickedListener {
		public abstract void onClick(int index);
	}

	private final List<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	/**
	 * Pressed slice index, or -1 for none.
	 */
	private int indexSelected = -1;
	private OnSliceClickedListener listener;
	/**
	 * Milliseconds; this and the following settings take effect only when the next animation
	 * starts.
	 */
	private int duration = 300;
	private Interpolator interpolator;
	private Animator.AnimatorListener animationListener;
	private ValueAnimator valueAnimator;

	public PieGraph(Context context) {
		super(context);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * postInvalidate lets slices be added from a thread other than the UI thread.
	 */
	public void addSlice(PieSlice slice) {
		slices.add(slice);
		postInvalidate();
	}

	public void setOnSliceClickedListener(OnSliceClickedListener listener) {
		this.listener = listener;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setAnimationListener(Animator.AnimatorListener animationListener) {
		this.animationListener = animationListener;
	}

	public void animateToGoalValues() {
		// A running animation is cancelled and each current value is saved as the start point, so
		// a restart continues from where the slices are now.
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		for (PieSlice slice : slices) {
			slice.setOldValue(slice.getValue());
		}
		valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setDuration(duration);
		if (interpolator != null) {
			valueAnimator.setInterpolator(interpolator);
		}
		if (animationListener != null) {
			valueAnimator.addListener(animationListener);
		}
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				for (PieSlice slice : slices) {
					// The fraction runs from 0 to 1; for example, old 10, goal 30 and fraction
					// 0.25 give 15.
					slice.setValue(slice.getOldValue() + (slice.getGoalValue() - slice.getOldValue()) * fraction);
				}
				invalidate();
			}
		});
		valueAnimator.start();
	}

	private float getTotalValue() {
		float total = 0;
		for (PieSlice slice : slices) {
			total += slice.getValue();
		}
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = getTotalValue();
		// A zero or negative total would break the division below, so nothing is drawn.
		if (total <= 0) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// This is the largest circle that fits the padded area; for example, 200x100 content gives
		// radius 50.
		float radius = Math.min(width, height) / 2;
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// On a canvas, 270 degrees points straight up and angles grow clockwise.
		float startAngle = 270;
		for (int i = 0; i < slices.size(); i++) {
			PieSlice slice = slices.get(i);
			// For example, values 1 and 3 give sweeps of 90 and 270 degrees.
			float sweepAngle = slice.getValue() / total * 360;
			paint.setColor(i == indexSelected ? Utils.darkenColor(slice.getColor()) : slice.getColor());
			canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
			startAngle += sweepAngle;
		}
	}

	/**
	 * Index of the slice under the given point, or -1 when the point is outside the pie.
	 */
	private int getSliceIndexAt(float x, float y) {
		float total = getTotalValue();
		float dx = x - bounds.centerX();
		float dy = y - bounds.centerY();
		// The squared distance is compared with the squared radius, width²/4, so no square root is
		// needed.
		if (total <= 0 || dx * dx + dy * dy > bounds.width() * bounds.width() / 4) {
			return -1;
		}
		// angle measured clockwise from the top, where the first slice starts
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90;
		// atan2 + 90 falls in -90..270; for example, an up-left point gives -135 + 90 = -45, which
		// wraps to 315.
		if (angle < 0) {
			angle += 360;
		}
		float end = 0;
		for (int i = 0; i < slices.size(); i++) {
			// Cumulative wedge ends in draw order: with sweeps of 90 and 270, angle 120 passes 90
			// and stops at 360, giving index 1.
			end += slices.get(i).getValue() / total * 360;
			if (angle < end) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Dragging re-tests the point, so moving off a slice changes or clears the
				// highlight.
				indexSelected = getSliceIndexAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (indexSelected != -1 && listener != null) {
					listener.onClick(indexSelected);
				}
				indexSelected = -1;
				break;
			// Cancel and any other action clear the highlight without reporting a click.
			default:
				indexSelected = -1;
				break;
		}
		postInvalidate();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

}

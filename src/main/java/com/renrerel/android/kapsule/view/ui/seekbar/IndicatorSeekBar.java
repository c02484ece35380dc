package com.renrerel.android.kapsule.view.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.ui.R;

/**
 * Seek bar of the kapsule view: a track with a thumb; while the user drags the thumb an indicator
 * above it shows the time of the progress.
 */
public class IndicatorSeekBar extends View {
    private final Paint mTrackPaint;
    private final Paint mThumbPaint;
    private final int mTrackSize;
    private final int mThumbRadius;
    private final int mProgressTrackColor;
    private final int mBackgroundTrackColor = Color.parseColor("#D7D7D7");
    private float mMax = 100;
    private float mProgress;
    private boolean mIsTouching;
    private OnSeekChangeListener mSeekChangeListener;
    private PopupWindow mIndicator;
    private TextView mIndicatorText;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTrackSize = SizeUtils.dp2px(context, 2);
        mThumbRadius = SizeUtils.dp2px(context, 7);
        mProgressTrackColor = ContextCompat.getColor(context, R.color.kpoint_theme_accent);

        mTrackPaint = new Paint();
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStrokeWidth(mTrackSize);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        mThumbPaint = new Paint();
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setColor(mProgressTrackColor);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mSeekChangeListener = listener;
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max;
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        invalidate();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mThumbRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getTrackLeft();
        float right = getTrackRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = getThumbX();

        mTrackPaint.setColor(mProgressTrackColor);
        canvas.drawLine(left, centerY, thumbX, centerY, mTrackPaint);
        mTrackPaint.setColor(mBackgroundTrackColor);
        canvas.drawLine(thumbX, centerY, right, centerY, mTrackPaint);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStartTrackingTouch(this);
                }
                refreshByTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                refreshByTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    refreshByTouch(event.getX());
                }
                mIsTouching = false;
                hideIndicator();
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        hideIndicator();
        super.onDetachedFromWindow();
    }

    private void refreshByTouch(float touchX) {
        float trackWidth = getTrackRight() - getTrackLeft();
        float touchProgress = (trackWidth <= 0) ? 0 : (touchX - getTrackLeft()) / trackWidth * mMax;
        touchProgress = Math.max(0, Math.min(touchProgress, mMax));
        if (touchProgress != mProgress) {
            mProgress = touchProgress;
            invalidate();
            if (mSeekChangeListener != null) {
                SeekParams seekParams = new SeekParams(this);
                seekParams.progress = getProgress();
                mSeekChangeListener.onSeeking(seekParams);
            }
        }
        if (mIsTouching) {
            showIndicator();
        }
    }

    private void showIndicator() {
        if (mIndicator == null) {
            LinearLayout indicatorLayout = new LinearLayout(getContext());
            indicatorLayout.setOrientation(LinearLayout.VERTICAL);
            indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            int padding = SizeUtils.dp2px(getContext(), 4);
            mIndicatorText = new TextView(getContext());
            mIndicatorText.setTextColor(Color.WHITE);
            mIndicatorText.setTextSize(12);
            mIndicatorText.setBackgroundColor(mProgressTrackColor);
            mIndicatorText.setPadding(padding * 2, padding, padding * 2, padding);
            indicatorLayout.addView(mIndicatorText);

            ArrowView arrowView = new ArrowView(getContext());
            arrowView.setColor(mProgressTrackColor);
            indicatorLayout.addView(arrowView);

            mIndicator = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        mIndicatorText.setText(KapsuleViewUtil.getFormattedTime(getProgress()));

        View content = mIndicator.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // the indicator stands above the thumb, its arrow pointing at it
        int xOffset = (int) (getThumbX() - content.getMeasuredWidth() / 2f);
        int yOffset = -(getHeight() - getPaddingTop()) - content.getMeasuredHeight();
        if (mIndicator.isShowing()) {
            mIndicator.update(this, xOffset, yOffset, -1, -1);
        } else {
            mIndicator.showAsDropDown(this, xOffset, yOffset);
        }
    }

    private void hideIndicator() {
        if (mIndicator != null && mIndicator.isShowing()) {
            mIndicator.dismiss();
        }
    }

    private float getTrackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float getThumbX() {
        float trackWidth = getTrackRight() - getTrackLeft();
        return getTrackLeft() + ((mMax <= 0) ? 0 : trackWidth * mProgress / mMax);
    }
}

/*
 * Starts with a one-column GridLayoutManager and, on each measure, sets its span count to how many
 * columns of the set width fit, so the grid follows the view's width. The width comes from the
 * columnWidth attribute or from onOrientationChangeUpdateColumnWidth, which requests a new layout.
 * It also fills grid animation parameters for each child, so a GridLayoutAnimationController can
 * stagger tiles by row and column.
 */
package com.renrerel.android.baseklib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView laid out as a grid of as many columns of android:columnWidth as its width holds.
 * It also gives a grid layout animation the row and column of each child.
 */
public class GridRecyclerView extends RecyclerView
{
	private GridLayoutManager mLayoutManager;
	private int mColumnWidth = -1;

	public GridRecyclerView(Context context)
	{
		super(context);
		init(context, null);
	}

	public GridRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public GridRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.columnWidth });
			// Gives -1 when the attribute is absent, which turns span updates off and keeps one
			// column.
			mColumnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}
		mLayoutManager = new GridLayoutManager(context, 1);
		setLayoutManager(mLayoutManager);
	}

	/**
	 * Sets a new column width (e.g. the dimension for the new orientation) and lays the grid out again.
	 */
	public void onOrientationChangeUpdateColumnWidth(float columnWidth)
	{
		// Truncated to whole pixels; zero or below stops span updates and keeps the last span
		// count.
		mColumnWidth = (int) columnWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
		if (mColumnWidth > 0)
		{
			// A measured width of 1080 and a column width of 300 give 3 spans; a width narrower
			// than one column still gives 1.
			int spanCount = Math.max(1, getMeasuredWidth() / mColumnWidth);
			if (spanCount != mLayoutManager.getSpanCount())
			{
				mLayoutManager.setSpanCount(spanCount);
			}
		}
	}

	@Override
	protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count)
	{
		if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager)
		{
			GridLayoutAnimationController.AnimationParameters animationParams =
					(GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
			if (animationParams == null)
			{
				animationParams = new GridLayoutAnimationController.AnimationParameters();
				params.layoutAnimationParameters = animationParams;
			}
			int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
			animationParams.count = count;
			animationParams.index = index;
			animationParams.columnsCount = columns;
			// Rounds up: 7 children in 3 columns make 3 rows, and index 4 sits at row 1, column 1.
			animationParams.rowsCount = (count + columns - 1) / columns;
			animationParams.column = index % columns;
			animationParams.row = index / columns;
		}
		else
		{
			super.attachLayoutAnimationParameters(child, params, index, count);
		}
	}
}

package com.renrerel.android.baseklib.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half of the given spaces on each side of every item, so neighbouring items are a full space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{
	private final int verticalSpace;
	private final int horizontalSpace;

	public SpacesItemDecoration(float verticalSpace, float horizontalSpace)
	{
		// Any fraction of a pixel is dropped.
		this.verticalSpace = (int) verticalSpace;
		this.horizontalSpace = (int) horizontalSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// An odd space loses a pixel: 9 gives 4 on each side, so items end up 8 apart. Items at
		// the edges also get half a space on their outer side.
		outRect.left = horizontalSpace / 2;
		outRect.right = horizontalSpace / 2;
		outRect.top = verticalSpace / 2;
		outRect.bottom = verticalSpace / 2;
	}
}

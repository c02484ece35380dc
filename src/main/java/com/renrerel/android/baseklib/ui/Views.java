package com.renrerel.android.baseklib.ui;

import android.view.View;

public class Views
{
	/**
	 * Finds a child view by id, typed as the caller expects.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(final View view, final int id)
	{
		// The cast is unchecked, so a wrong type fails at the caller's assignment. The result is
		// null when no child has the id.
		return (T) view.findViewById(id);
	}

	private Views()
	{
	}
}

/*
 * A list adapter over a replaceable list: subclasses create a row view when none is recycled, and
 * bind the item into it on every call.
 */
package com.renrerel.android.baseklib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ItemsAdapter<T extends Object> extends BaseAdapter
{
	private final WeakReference<Context> contextRef;
	private final LayoutInflater layoutInflater;
	/**
	 * Null until setItemsList, which stores the caller's list itself; later edits to that list
	 * show only after another notifyDataSetChanged.
	 */
	private List<T> mItemsList;

	public ItemsAdapter(final Context context)
	{
		contextRef = new WeakReference<>(context);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		return mItemsList == null ? 0 : mItemsList.size();
	}

	@Override
	public T getItem(final int position)
	{
		// An out-of-range position, or no list at all, gives null rather than an exception.
		if (mItemsList != null && position >= 0 && position < mItemsList.size())
		{
			return mItemsList.get(position);
		}

		return null;
	}

	public List<T> getItemsList()
	{
		return mItemsList;
	}

	@Override
	public long getItemId(final int position)
	{
		// Ids are positions, so they shift when the list changes; getItem(long) relies on this.
		return position;
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent)
	{
		T item = mItemsList.get(position);
		if (rowView == null)
		{
			rowView = createItemView(item, position, parent, layoutInflater);
		}
		
		// Runs for recycled views too, so bindItemView must reset every field it sets.
		bindItemView(item, position, rowView);
		return rowView;
	}

	public void setItemsList(final List<T> mItemsList)
	{
		this.mItemsList = mItemsList;
		notifyDataSetChanged();
	}

	protected abstract View createItemView(final T item, final int position, final ViewGroup parent, final LayoutInflater layoutInflater);

	protected abstract void bindItemView(final T item, final int position, final View rowView);

	public T getItem(final long id)
	{
		return getItem((int) id);
	}
}

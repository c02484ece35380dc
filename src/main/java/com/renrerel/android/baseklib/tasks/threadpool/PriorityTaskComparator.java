/*
 * Orders queued tasks by BaseFutureTask.compareTo; any other Runnable in the queue makes the cast
 * throw ClassCastException.
 */
package com.renrerel.android.baseklib.tasks.threadpool;

import com.renrerel.android.baseklib.tasks.BaseFutureTask;

import java.util.Comparator;

public class PriorityTaskComparator implements Comparator<Runnable>
{
	@Override
	public int compare(Runnable lhs, Runnable rhs)
	{
		return ((BaseFutureTask) lhs).compareTo(((BaseFutureTask) rhs));
	}
}

package com.renrerel.android.baseklib.tasks;

/**
 * A task for the KPoint thread pool; queued tasks run highest priority first.
 */
public abstract class BaseFutureTask implements Runnable, Comparable<BaseFutureTask>
{
	private final int priority;

	public BaseFutureTask(int priority)
	{
		this.priority = priority;
	}

	/**
	 * The arguments are reversed, so priority 5 sorts before 1. Integer.compare avoids the
	 * overflow that subtracting priorities could cause.
	 */
	@Override
	public int compareTo(BaseFutureTask another)
	{
		// the queue takes the least element first, so a higher priority sorts first
		return Integer.compare(another.priority, priority);
	}
}

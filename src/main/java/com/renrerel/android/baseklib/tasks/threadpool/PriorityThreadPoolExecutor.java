/*
 * A ThreadPoolExecutor whose newTaskFor hooks wrap callables and runnables given to submit or
 * invokeAll in PriorityTask. The priority comes from Important.getPriority when the task
 * implements it, and is 0 otherwise. Tasks passed to execute skip these hooks and are queued as
 * they are. The executor imposes no order itself; any ordering comes from the queue handed to its
 * constructor. ComparableFutureTask is a FutureTask that compares by the wrapped runnable's own
 * compareTo.
 */
package com.renrerel.android.baseklib.tasks.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of a thread pool executor that uses {@link PriorityTask}s.
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor
{
	/**
	 * Implemented by tasks that want a priority other than 0 when wrapped by newTaskFor.
	 */
	public interface Important
	{
		public int getPriority();
	}
	
	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
									  long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable)
	{
		if (callable instanceof Important)
		{
			int priority = ((Important) callable).getPriority();
			return new PriorityTask<>(priority, callable);
		}
		else
		{
			int priority = 0;
			return new PriorityTask<>(priority, callable);
		}
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
									  long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
									  long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
									  RejectedExecutionHandler handler)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				handler);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
									  long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory, handler);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value)
	{
		if (runnable instanceof Important)
		{
			int priority = ((Important) runnable).getPriority();
			return new PriorityTask<>(priority, runnable, value);
		}
		else
		{
			int priority = 0;
			return new PriorityTask<>(priority, runnable, value);
		}
	}

	protected class ComparableFutureTask<T> extends FutureTask<T> implements
			Comparable<ComparableFutureTask<T>>
	{
		/**
		 * The original runnable, kept so compareTo can reach its natural order.
		 */
		private Object	object;

		public ComparableFutureTask(Runnable runnable, T result)
		{
			super(runnable, result);
			object = runnable;
		}

		/**
		 * Returns 0 for the same task and -1 when the other is null. It defers to the wrapped
		 * objects only when both are non-null, of the same class and Comparable. Every other pair
		 * compares as equal; for example, two different Runnable classes tie.
		 */
		@Override
		public int compareTo(ComparableFutureTask<T> another)
		{
			if (this == another)
				return 0;
			if (another == null)
				return -1;

			if (object != null
					&& another.object != null
					&& object.getClass().equals(another.object.getClass()))
			{
				if (object instanceof Comparable)
				{
					@SuppressWarnings("unchecked")
					Comparable<Object> comparable = (Comparable<Object>) object;

					return comparable.compareTo(another.object);
				}
			}
			return 0;
		}
	}
}

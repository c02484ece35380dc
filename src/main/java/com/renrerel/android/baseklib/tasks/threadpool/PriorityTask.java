/*
 * Wraps a FutureTask so that a Callable or Runnable can carry a priority. The priority goes to
 * BaseFutureTask, whose compareTo puts higher priorities first. Every Runnable and Future method
 * forwards to the wrapped future, so running, cancellation, results and exceptions behave as a
 * FutureTask's do.
 */
package com.renrerel.android.baseklib.tasks.threadpool;

import com.renrerel.android.baseklib.tasks.BaseFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future of the {@link PriorityThreadPoolExecutor}; it is a {@link BaseFutureTask} so that
 * the pool's priority queue orders it with the other tasks.
 */
public class PriorityTask<T> extends BaseFutureTask implements RunnableFuture<T>
{
	private final FutureTask<T> future;

	public PriorityTask(int priority, Callable<T> callable)
	{
		super(priority);
		future = new FutureTask<>(callable);
	}

	/**
	 * get returns result once the runnable has finished.
	 */
	public PriorityTask(int priority, Runnable runnable, T result)
	{
		super(priority);
		future = new FutureTask<>(runnable, result);
	}

	@Override
	public void run()
	{
		// The work runs at most once; a later run, or one after cancel, does nothing.
		future.run();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return future.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled()
	{
		return future.isCancelled();
	}

	@Override
	public boolean isDone()
	{
		return future.isDone();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException
	{
		return future.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
	{
		return future.get(timeout, unit);
	}
}

/*
 * Lazily builds one shared fixed-size pool with a thread per available processor, whose waiting
 * tasks sit in a priority queue ordered by PriorityTaskComparator. Tasks go in through execute, so
 * the task object itself is queued and compared. Ordering applies only to tasks that wait while
 * all threads are busy. cancelAllTasks replaces the pool and queue with fresh ones so the service
 * stays usable.
 */
package com.renrerel.android.baseklib.tasks.threadpool;

import android.util.Log;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class KPointThreadPoolService
{
	private static final String		TAG	= KPointThreadPoolService.class
												.getName();
	
	public static int				NUMBER_OF_CORES;
	static
	{
		NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	}
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * This is only the starting size; the queue grows without bound, so submissions are never
	 * rejected for lack of room.
	 */
	private static final int PRIORITY_QUEUE_INITIAL_CAPACITY = 11;

	private static KPointThreadPoolService _instance;

	private PriorityBlockingQueue<Runnable> mPriorityWorkQueue;

	private PriorityThreadPoolExecutor mWorkThreadPool;

	private KPointThreadPoolService()
	{

	}

	public synchronized static KPointThreadPoolService getInstance()
	{
		if (_instance == null)
		{
			_instance = new KPointThreadPoolService();
			_instance.init();
		}
		return _instance;
	}

	private void init()
	{
		Log.d(TAG, "init: initializing...");
		
		mPriorityWorkQueue = new PriorityBlockingQueue<Runnable>(PRIORITY_QUEUE_INITIAL_CAPACITY, new PriorityTaskComparator());
		mWorkThreadPool = new PriorityThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mPriorityWorkQueue);
		
		Log.i(TAG, "init: initialized");
	}
	
	public synchronized static void setKPointThreadPoolService(KPointThreadPoolService kPointThreadPoolService)
	{
		_instance = kPointThreadPoolService;
	}
	
	public void cancelAllTasks()
	{
		mWorkThreadPool.shutdownNow();
		mWorkThreadPool = null;
		mPriorityWorkQueue = null;
		init();
	}

	public void submitTask(Runnable task)
	{
		mWorkThreadPool.execute(task);
	}
}

/*
 * Routes a runnable to one of three lazily created static executors, or to the main-thread
 * handler, by an integer task type. execute switches on the ThreadTask constants, and each branch
 * throws NullPointerException for a null command before it touches a pool. The single pool runs
 * tasks one at a time in submission order, the cached pool adds threads as needed, and the normal
 * pool has two fixed threads. Main-thread work goes through ThreadTaskBase's shared handler.
 */
package com.tencent.ibg.library.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager
{
	private static ExecutorService mCachedThreadPool	= null;
	private static ExecutorService mSingleThreadPool	= null;
	private static ExecutorService mNormalThreadPool	= null;

	/**
	 * Shared by all three factories, so thread numbers are unique across pools rather than per
	 * pool: if the first thread is a cached one it gets #1, and a single-pool thread made next
	 * gets #2.
	 */
	private static final AtomicInteger mCount = new AtomicInteger(1);

	private static final ThreadFactory sCachedThreadFactory = new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "CachedThreadPool #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadFactory sSingleThreadFactory = new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "SingleThreadPool #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadFactory sNormalThreadFactory = new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "NormalThreadPool #" + mCount.getAndIncrement());
		}
	};

	/**
	 * The null check runs before getNormalPool, so a null command never causes the pool to be
	 * created.
	 */
	private static void normalPoolExecute(Runnable command)
	{
		if (command == null)
		{
			throw new NullPointerException();
		}
		ThreadManager.getNormalPool().execute(command);
	}

	private static void cashedPoolExecute(Runnable command)
	{
		if (command == null)
		{
			throw new NullPointerException();
		}
		ThreadManager.getCachedPool().execute(command);
	}

	private static void singlePoolExecute(Runnable command)
	{
		if (command == null)
		{
			throw new NullPointerException();
		}
		ThreadManager.getSinglePool().execute(command);
	}

	private static void mainThreadExecute(Runnable command)
	{
		if (command == null)
		{
			throw new NullPointerException();
		}
		ThreadManager.postToMainThread(command);
	}

	/**
	 * Posts through the shared handler, which runs the action on the main looper; unlike
	 * mainThreadExecute, this public entry does not reject a null action itself.
	 */
	public static void postToMainThread(Runnable action)
	{
		if (ThreadTaskBase.sHandler != null)
		{
			ThreadTaskBase.sHandler.post(action);
		}
	}

	/**
	 * Created on the first call and the same executor is returned afterwards; its one thread makes
	 * tasks run sequentially.
	 */
	public static ExecutorService getSinglePool()
	{
		if (null == mSingleThreadPool)
		{
			mSingleThreadPool = Executors.newSingleThreadExecutor(sSingleThreadFactory);
		}

		return mSingleThreadPool;
	}

	public static ExecutorService getCachedPool()
	{
		if (null == mCachedThreadPool)
		{
			mCachedThreadPool = Executors.newCachedThreadPool(sCachedThreadFactory);
		}

		return mCachedThreadPool;
	}

	/**
	 * At most two tasks run at once; further submissions wait in the pool's queue.
	 */
	public static ExecutorService getNormalPool()
	{
		if (null == mNormalThreadPool)
		{
			mNormalThreadPool = Executors.newFixedThreadPool(2, sNormalThreadFactory);
		}

		return mNormalThreadPool;
	}

	/**
	 * A type with no case, such as 4, hits default: the command is never run and no exception is
	 * thrown.
	 */
	public static void execute(int taskType, Runnable command)
	{
		switch (taskType)
		{
		case ThreadTask.NORMAL_TASK:
			ThreadManager.normalPoolExecute(command);
			break;
		case ThreadTask.CASHED_TASK:
			ThreadManager.cashedPoolExecute(command);
			break;
		case ThreadTask.SINGLE_TASK:
			ThreadManager.singlePoolExecute(command);
			break;
		case ThreadTask.MAIN_THREAD_TASK:
			ThreadManager.mainThreadExecute(command);
			break;
		default:
			break;
		}
	}
}

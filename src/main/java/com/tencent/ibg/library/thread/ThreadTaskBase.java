/*
 * A base for background tasks that report back on the main thread. The constructor wraps
 * doInBackground in a Callable and a FutureTask. When the worker runs, it marks itself invoked and
 * posts its result as message 1 to the static UpdateHandler. On the main looper, finish then picks
 * onPostExecute or onCancelledWithResult. FutureTask.done posts only when the worker never ran, so
 * each run delivers one result. Message 2 carries progress to onProgressUpdate.
 */
package com.tencent.ibg.library.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.zebra.util.logging.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ThreadTaskBase<Params, Progress, Result>
{
	/**
	 * One handler serves every task, on the main thread's looper.
	 */
	protected static final UpdateHandler	sHandler	= new UpdateHandler();

	/**
	 * Written as FINISHED by finish on the main thread; volatile makes that write visible to reads
	 * on other threads.
	 */
	private volatile Status					mStatus;
	private FutureTask<Result>				mFutureTask;

	/**
	 * Lets done() tell whether the worker already posted a result, to avoid a second delivery.
	 */
	private final AtomicBoolean				mTaskInvoked	= new AtomicBoolean();
	private WorkerRunnable<Params, Result>	mWorker;

	public ThreadTaskBase()
	{
		// Runs doInBackground on a worker thread and hands the result to the main thread.
		mWorker = new WorkerRunnable<Params, Result>()
		{
			@Override
			public Result call() throws Exception
			{
				// Set before doInBackground, so even if it throws, done() will not post an extra
				// null result.
				mTaskInvoked.set(true);
				return postResult(doInBackground(mParams));
			}
		};

		// Delivers a result when the worker never ran, e.g. after a cancellation.
		mFutureTask = new FutureTask<Result>(mWorker)
		{
			@Override
			protected void done()
			{
				try
				{
					// done runs after completion, so get does not block; a cancelled future throws
					// CancellationException here instead.
					Result result = get();
					postResultIfNotInvoked(result);
				}
				catch (InterruptedException ie)
				{
					Logger.w("ThreadTask", ie);
				}
				catch (ExecutionException e)
				{
					// Unwraps the doInBackground failure and rethrows it on whichever thread
					// completed the future.
					throw new RuntimeException(
							"An error occured while executing doInBackground()", e.getCause());
				}
				catch (CancellationException e)
				{
					// Covers cancellation before the worker started: null is posted so
					// onCancelledWithResult still runs. If the worker had started, it posts its
					// own result.
					postResultIfNotInvoked(null);
				}
				catch (Throwable t)
				{
					throw new RuntimeException("An error occured while executing doInBackground()", t);
				}
			}
		};
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result)
	{

	}

	protected void onProgressUpdate(Progress... values)
	{

	}

	protected void onCancelled()
	{

	}

	/**
	 * The default drops the result and calls onCancelled.
	 */
	protected void onCancelledWithResult(Result result)
	{
		onCancelled();
	}

	public final boolean isCancelled()
	{
		return mFutureTask.isCancelled();
	}

	/**
	 * Checks cancellation at delivery time, so a task cancelled after doInBackground returned
	 * still goes to onCancelledWithResult.
	 */
	private void finish(Result result)
	{
		if (isCancelled())
		{
			onCancelledWithResult(result);
		}
		else
		{
			onPostExecute(result);
		}

		mStatus = Status.FINISHED;
	}

	// Sends the result to the main thread handler, which calls finish.
	private Result postResult(Result result)
	{
		TaskPayload<Params, Progress, Result> payload = new TaskPayload<Params, Progress, Result>();
		payload.mTask = this;
		payload.mResult = result;
		// what=1 selects the finish branch in UpdateHandler. Returning the result makes it the
		// future's value.
		sHandler.obtainMessage(1, payload).sendToTarget();
		return result;
	}

	private void postResultIfNotInvoked(Result result)
	{
		if (!mTaskInvoked.get())
		{
			postResult(result);
		}
	}

	public enum Status
	{
		PENDING,
		RUNNING,
		FINISHED
	}

	/**
	 * mParams is what the worker passes to doInBackground.
	 */
	abstract static class WorkerRunnable<Params, Result> implements Callable<Result>
	{
		Params[] mParams;
	}

	/**
	 * Message payload for UpdateHandler: mResult is used for what=1 and mProgress for what=2.
	 */
	static class TaskPayload<Params, Progress, Result>
	{
		ThreadTaskBase<Params, Progress, Result>	mTask;
		Result										mResult;
		Progress[]									mProgress;
	}

	/**
	 * Payload for InternalHandler. Each constructor fills either the result or the progress and
	 * leaves the other null.
	 */
	static class AsyncTaskResult<Params, Progress, Result>
	{
		final ThreadTaskBase<Params, Progress, Result>	mTask;
		final Result									mResult;
		final Progress[]								mProgress;

		AsyncTaskResult(ThreadTaskBase<Params, Progress, Result> task, Progress... progress)
		{
			mTask = task;
			mProgress = progress;
			mResult = null;
		}

		AsyncTaskResult(ThreadTaskBase<Params, Progress, Result> task, Result result)
		{
			mTask = task;
			mResult = result;
			mProgress = null;
		}
	}

	static class UpdateHandler extends Handler
	{
		UpdateHandler()
		{
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message)
		{
			TaskPayload payload = (TaskPayload) message.obj;
			// Values other than 1 and 2 are ignored.
			switch (message.what)
			{
			case 1:
				payload.mTask.finish(payload.mResult);
				break;
			case 2:
				payload.mTask.onProgressUpdate(payload.mProgress);
				break;
			}
		}
	}

	/**
	 * The same dispatch as UpdateHandler, but with an AsyncTaskResult payload and no looper
	 * argument, so it binds to the creating thread's looper.
	 */
	static class InternalHandler extends Handler
	{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg)
		{
			AsyncTaskResult task = (AsyncTaskResult) msg.obj;
			switch (msg.what)
			{
			case 1:
				task.mTask.finish(task.mResult);
				break;
			case 2:
				task.mTask.onProgressUpdate(task.mProgress);
				break;
			}
		}
	}
}

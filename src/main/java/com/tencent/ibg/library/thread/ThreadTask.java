/*
 * Adds a task type, priority and ID to ThreadTaskBase. execute hands runnables to ThreadManager
 * using mTaskType as read at call time, so setTaskType changes which pool later calls use. The
 * no-argument constructor gives NORMAL_TASK with priority 5.
 */
package com.tencent.ibg.library.thread;

public abstract class ThreadTask<Params, Progress, Result>
		extends ThreadTaskBase<Params, Progress, Result>
{
	public static final int			NORMAL_TASK				= 1;
	public static final int			CASHED_TASK				= 2;
	public static final int			SINGLE_TASK				= 3;
	public static final int			MAIN_THREAD_TASK		= 5;

	public int						mTaskPriority;
	public int						mTaskType;
	/**
	 * Defaults to construction time in milliseconds, so two tasks built in the same millisecond
	 * share an ID unless setTaskID is called.
	 */
	public long						mTaskID					= System.currentTimeMillis();

	public ThreadTask()
	{
		this(NORMAL_TASK);
	}

	public ThreadTask(int taskType)
	{
		this(taskType, MAIN_THREAD_TASK);
	}

	public ThreadTask(int taskType, int priority)
	{
		this.mTaskType = taskType;
		this.mTaskPriority = priority;
	}

	/**
	 * Returns 1 when this priority is lower, so an ascending sort puts higher priorities first:
	 * priority 5 against 3 gives -1.
	 */
	public int compareTo(ThreadTask<?, ?, ?> task)
	{
		return mTaskPriority < task.mTaskPriority ? 1 : (mTaskPriority > task
				.mTaskPriority ? -1 : 0);
	}

	public long getTaskID()
	{
		return mTaskID;
	}

	public void setTaskID(long id)
	{
		this.mTaskID = id;
	}

	public int getTaskType()
	{
		return mTaskType;
	}

	public void setTaskType(int type)
	{
		this.mTaskType = type;
	}

	public int getTaskPriority()
	{
		return mTaskPriority;
	}

	public void setTaskPriority(int priority)
	{
		this.mTaskPriority = priority;
	}

	protected final void execute(Runnable command)
	{
		ThreadManager.execute(mTaskType, command);
	}
}

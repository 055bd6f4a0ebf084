/*
 * Describes a cancellable runnable task that reports its run mode and returns a result from
 * doTask.
 */
package com.selvavik.hotel.task;

public interface Task<Result> extends Runnable {
	public static final int MODE_ASYNC = 0;
	public static final int MODE_SERIAL = 1;

	public int taskMode();

	public void cancel();

	public boolean isCancelled();

	public Result doTask();
}

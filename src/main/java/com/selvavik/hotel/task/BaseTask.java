/*
 * Gives each task a status, a cancel flag and a latch, which the worker thread and the main thread
 * share. run waits for any pre-task's latch, does the work unless cancelled, then posts the finish
 * to the main thread. There the status becomes finished, and the latch opens after onPostExecute,
 * even if that throws.
 */
package com.selvavik.hotel.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A unit of work run by TaskManager: onPreExecute on the main thread when the task is handed
 * over, doInBackground on a worker thread, then onPostExecute on the main thread. cancel() only
 * marks the task: a task cancelled before it starts skips doInBackground, and a cancelled task
 * gets onCancelled on the main thread once its work has ended, right before onPostExecute, which
 * runs for it too (subclasses check isCancelled() there).
 */
public abstract class BaseTask<Result> implements Task<Result> {

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;

	private volatile int mStatus = STATUS_PENDING;
	private volatile boolean mCancelled = false;
	/**
	 * Opens once, after onPostExecute returns or throws; any task that set this one as its
	 * pre-task waits on it.
	 */
	private final CountDownLatch mFinished = new CountDownLatch(1);
	private BaseTask mPreTask;

	protected abstract void onPreExecute();

	protected abstract Result doInBackground();

	protected abstract void onPostExecute(Result result);

	protected void onCancelled() {
	}

	/**
	 * 0 pending, 1 running, 2 finished.
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * This task's background work starts only after the pre-task has finished.
	 */
	public void setPreTask(BaseTask preTask) {
		this.mPreTask = preTask;
	}

	@Override
	public int taskMode() {
		return MODE_ASYNC;
	}

	@Override
	public void cancel() {
		mCancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Runs the background part on the calling thread and returns its result.
	 */
	@Override
	public Result doTask() {
		return doInBackground();
	}

	@Override
	public final void run() {
		if (mPreTask != null) {
			// Blocks this worker thread until the pre-task's onPostExecute has run on the main
			// thread. The pre-task must therefore run on another thread or already be done.
			mPreTask.waitFinished();
		}
		mStatus = STATUS_RUNNING;
		Result result = null;
		// Checked once here: a cancel that arrives during doInBackground does not stop the work,
		// it only leads to onCancelled afterwards.
		if (!mCancelled) {
			result = doInBackground();
		}
		final Result r = result;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Set on the main thread before the callbacks run, so getStatus reads 2 inside
				// onPostExecute.
				mStatus = STATUS_FINISHED;
				try {
					if (mCancelled) {
						onCancelled();
					}
					onPostExecute(r);
				} finally {
					mFinished.countDown();
				}
			}
		});
	}

	/**
	 * Returns quietly if interrupted, so the caller may go on before this task has finished.
	 */
	void waitFinished() {
		try {
			mFinished.await();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Runs inline when already on the main thread, so in executeTask onPreExecute ends before the
	 * task is queued; from any other thread it posts to the main looper.
	 */
	static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}

/*
 * Holds one process-wide pair of executors and routes each BaseTask to one of them, after calling
 * its onPreExecute on the main thread. The task's own run then waits for any pre-task, does the
 * work and posts back to the main thread. This class never sees results.
 */
package com.selvavik.hotel.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks: onPreExecute on the main thread, the work on a thread pool (one thread at a time for
 * MODE_SERIAL tasks), completion back on the main thread. The pool grows as needed, since some
 * tasks wait for others (SerialTask, HttpTask) or poll for a long time (PullTaskManager).
 */
public class TaskManager {

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static TaskManager mTaskManager;

	private final ExecutorService mAsyncExecutor;
	private final ExecutorService mSerialExecutor;

	public static synchronized TaskManager getInstance() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	private TaskManager() {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "InnmallTask #" + count.getAndIncrement());
				// Daemon threads do not keep the process alive when only they remain.
				t.setDaemon(true);
				return t;
			}
		};
		// Reuses idle threads and creates new ones without limit, so a task that blocks never
		// starves the others.
		mAsyncExecutor = Executors.newCachedThreadPool(factory);
		// MODE_SERIAL tasks run one after another, in the order they were queued, on one shared
		// thread.
		mSerialExecutor = Executors.newSingleThreadExecutor(factory);
	}

	public static void execute(BaseTask task) {
		getInstance().executeTask(task);
	}

	/**
	 * May be called from any thread; the task starts from the main thread.
	 */
	public void executeTask(final BaseTask task) {
		BaseTask.runOnMain(new Runnable() {
			@Override
			public void run() {
				// Runs before the task is queued, so onPreExecute always ends before
				// doInBackground starts.
				task.onPreExecute();
				if (task.taskMode() == Task.MODE_SERIAL) {
					mSerialExecutor.execute(task);
				} else {
					mAsyncExecutor.execute(task);
				}
			}
		});
	}
}

/*
 * Runs a list of child tasks one after another. Each child gets the previous one as its pre-task
 * and has its dialog turned off. onTaskPrepare starts the first child, and each child's finish
 * callback starts the next through TaskManager. onTaskLoading blocks on a shared lock until the
 * queue is empty or the task is cancelled, then returns null, so the serial task never yields a
 * result of its own.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import java.util.LinkedList;

/**
 * 一串任务依次执行，后一个任务以前一个任务为前置任务。
 *
 * @param <Result>
 */
public class SerialTask<Result> extends InnmallTask<Result> implements InnmallTask.OnTaskFinishedListener {

	public static SerialTask build(Context context, String dialogText, InnmallTask... task) {
		return new SerialTask(context, dialogText, task);
	}

	private LinkedList<InnmallTask> tasks = new LinkedList<InnmallTask>();

	public SerialTask(Context context, String dialogText, InnmallTask... task) {
		super(context, dialogText);
		if (task == null || task.length <= 0) {
			throw new RuntimeException("InnmallTask必须要有子任务");
		}
		InnmallTask preTask = null;
		for (InnmallTask innmallTask : task) {
			if (preTask != null) {
				innmallTask.setPreTask(preTask);
			}
			innmallTask.setShowDialog(false);
			this.tasks.add(innmallTask);
			preTask = innmallTask;
		}
	}

	InnmallTask currentTask;
	Object lock;
	boolean finished;

	private boolean executeChildTask() {
		currentTask = this.tasks.poll();
		if (currentTask != null) {
			currentTask.addOnTaskFinishedListener(this);
			TaskManager.getInstance().executeTask(currentTask);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onTaskPrepare() {
		if (executeChildTask()) {
			// onTaskLoading waits only if lock exists, and lock exists only after a child was
			// started.
			lock = new Object();
		}
	}

	@Override
	protected Result onTaskLoading() throws Exception {
		// wait until all child tasks have finished or the task is cancelled
		if (lock != null) {
			synchronized (lock) {
				while (!finished) {
					lock.wait();
				}
			}
		}
		return null;
	}

	@Override
	protected void onTaskCompleted(Result result) {
	}

	@Override
	public void cancel() {
		super.cancel();
		try {
			currentTask.cancel();
			synchronized (lock) {
				finished = true;
				lock.notify();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onTaskFinish(Object sender, InnmallTask task, Exception exception) {
		// Once cancelled, a finishing child starts no further children.
		if (isCancelled()) {
			return;
		}
		if (!executeChildTask()) {
			synchronized (lock) {
				finished = true;
				lock.notify();
			}
		}
	}

}

/*
 * Keeps the last binding task started for each type in a static SparseArray and starts a new one
 * through TaskManager only when that slot is free.
 */
package com.selvavik.hotel.webhacker;

import android.util.SparseArray;

import com.selvavik.hotel.task.TaskManager;

/**
 * 登录酒店集团后同步会员卡: at most one binding task runs per hotel group; a new one for a group
 * whose binding is still running is dropped.
 */
public class BindManager {

	private static final SparseArray<HttpTask> running = new SparseArray<HttpTask>();

	/**
	 * @param showDialog whether the task shows its progress dialog while it binds
	 */
	public static synchronized void executeBindTask(int type, HttpTask task, boolean showDialog) {
		// The method is synchronized on the class, so two threads cannot both find the slot free.
		HttpTask current = running.get(type);
		// A stored task blocks new ones until it is cancelled or its status is 2. Entries are
		// never removed, only replaced by the next task started.
		if (current != null && current.getStatus() != 2 && !current.isCancelled()) {
			return;
		}
		running.put(type, task);
		task.setShowDialog(showDialog);
		if (showDialog) {
			task.setMsg("正在同步会员信息...");
		}
		TaskManager.getInstance().executeTask(task);
	}
}

/*
 * Keeps one background loop that polls the pull list every 30 seconds while the app is in use,
 * caches the latest successful reply and broadcasts it on EventBus as a PullResultEvent. onResume
 * and onPause switch the shared runing flag through delayed posts, so a quick pause followed by a
 * resume cancels the pending stop and the loop continues. The badge getters add up counts per
 * subject from the cached reply, and the remove methods drop entries and broadcast again. The
 * loop's write and the badge and remove methods all lock on the manager.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.PullListResult;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Descriptioin 后台拉取消息进行统一管理
 */
public class PullTaskManager {
	
	PullTask task;
	/**
	 * The polling loop's condition; it is checked only between sleeps, so a stop takes effect up
	 * to 30 s after it is set.
	 */
	AtomicBoolean runing = new AtomicBoolean(false);
	private static PullTaskManager mPullTaskManager;
	PullListResult mPullListResult;
	/**
	 * Pause between polls, in milliseconds.
	 */
	private static final int TASK_DURATION = 30000;
	private Runnable setStopRunable = new Runnable() {

		@Override
		public void run() {
			runing.set(false);
		}
	};
	
	/**
	 * Sets the flag first, then starts a new PullTask unless the current one reports status 1; a
	 * loop that is still sleeping then keeps going instead of being duplicated.
	 */
	private Runnable setRunRunable = new Runnable() {

		@Override
		public void run() {
			runing.set(true);
			// 状态 1 表示任务正在运行
			if( !(task != null &&  task.getStatus() == 1 ) ){
				task = new PullTask();
				TaskManager.getInstance().executeTask(task);
			}

		}
	};
	
	public static PullTaskManager getInstance() {
		if(mPullTaskManager == null) {
			mPullTaskManager = new PullTaskManager();
		}
		return mPullTaskManager;
	}

	private PullTaskManager() {
	}
	
	/**
	 * Removing the pending stop keeps an earlier onPause from ending the loop. For example, a
	 * pause at 0 ms schedules the stop for 500 ms; a resume at 200 ms cancels it and schedules the
	 * start for 300 ms, so the flag never becomes false.
	 */
	public void onResume() {
		InnmallAppContext.getInstance().removeCallback(setStopRunable);
		InnmallAppContext.getInstance().removeCallback(setRunRunable);
		InnmallAppContext.getInstance().postDelay(setRunRunable, 100L);
	}
	
	/**
	 * The 500 ms delay gives a following onResume time to cancel the stop.
	 */
	public void onPause() {
		InnmallAppContext.getInstance().removeCallback(setRunRunable);
		InnmallAppContext.getInstance().postDelay(setStopRunable, 500L);
	}
	
	/**
	 * Does no UI work before or after running; data leaves only through the cache and events, and
	 * doInBackground always returns null.
	 */
	class PullTask extends BaseTask<PullListResult> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected PullListResult doInBackground() {
			while( runing.get() ){
				try{
					PullListResult result = InmallProtocol.pullList();
					// A failed call or a reply whose stat is not 1 keeps the previous cache;
					// exceptions are logged and the loop carries on to its sleep.
					if(result != null && result.getStat() == 1) {
						synchronized (PullTaskManager.this) {
							mPullListResult = result;
						}
						// Here the event is posted from the polling thread, outside the lock.
						postPullResultChange();
					}
				}catch(Exception e){
					Debug.error("PullTaskManager", e.toString());
				}
				
				try {
					Thread.sleep( TASK_DURATION );
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(PullListResult result) {
		}
	}
	
	public PullListResult getPullListResult() {
		return mPullListResult;
	}
	
	/**
	 * @return >0 则要显示红点
	 * 
	 */
	public String getUserCenterNotice() {
		synchronized (this) {
			if(mPullListResult == null || Util.getListSize(mPullListResult.getItems()) <= 0) {
				return "";
			}
			
			int count = 0;
			
			for (PullModel item : mPullListResult.getItems()) {
				if(TextUtils.equals(item.getSubject(), "balance")) {
					count += item.getCount();
				}else if(TextUtils.equals(item.getSubject(), "coupon")) {
					count += item.getCount();
				}else if(TextUtils.equals(item.getSubject(), "balance")) {
					count += item.getCount();
				}else if(TextUtils.equals(item.getSubject(), "customservice")) {
					count += item.getCount();
				}
			}
			if(count > 0)
				return String.valueOf(count);
			else
				return "";
		}
	}

	/**
	 * @return >0 则要显示红点
	 * 
	 */
	public String getMemberNotice() {
		synchronized (this) {
			if(mPullListResult == null || Util.getListSize(mPullListResult.getItems()) <= 0) {
				return "";
			}

			int count = 0;

			for (PullModel item : mPullListResult.getItems()) {
				if(TextUtils.equals(item.getSubject(), "balance")) {
					count += item.getCount();
				}else if(TextUtils.equals(item.getSubject(), "coupon")) {
					count += item.getCount();
				}else if(TextUtils.equals(item.getSubject(), "balance")) {
					count += item.getCount();
				}
			}
			if(count > 0)
				return String.valueOf(count);
			else
				return "";
		}
	}
	
	/**
	 * @return >0 则要显示红点
	 * 
	 */
	public String getWalletNotice() {
		synchronized (this) {
			if(mPullListResult == null || Util.getListSize(mPullListResult.getItems()) <= 0) {
				return "";
			}
			
			int count = 0;
			
			for (PullModel item : mPullListResult.getItems()) {
				if(TextUtils.equals(item.getSubject(), "sharecard")) {
					count += item.getCount();
				}
			}
			if(count > 0)
				return String.valueOf(count);
			else
				return "";
		}
	}
	
	/**
	 * Removes every balance and coupon item and broadcasts only if at least one was removed.
	 */
	public void removeMembercardNotice() {
		synchronized (this) {
			if(mPullListResult == null 
					|| Util.getListSize(mPullListResult.getItems()) <= 0) {
				return;
			}
			boolean changed = false;
			for(Iterator<PullModel> iterator = mPullListResult.getItems().iterator(); iterator.hasNext();) {
				PullModel item = iterator.next();
				if(TextUtils.equals(item.getSubject(), "balance")) {
					iterator.remove();
					changed = true;
				}else if(TextUtils.equals(item.getSubject(), "coupon")) {
					iterator.remove();
					changed = true;
				}else if(TextUtils.equals(item.getSubject(), "balance")) {
					iterator.remove();
					changed = true;
				}
			}
			if(changed)
				postPullResultChange();
		}
	}

	/**
	 * Removes only the first item whose subject matches, broadcasts and returns it; it returns
	 * null when there is no cache, no items or no match.
	 */
	public PullModel removeNotice(String subject) {
		synchronized (this) {
			if(mPullListResult == null || Util.getListSize(mPullListResult.getItems()) <= 0) {
				return null;
			}
			
			int count = mPullListResult.getItems().size();
			
			for(int i = 0; i < count; i++) {
				
				if(TextUtils.equals(subject, mPullListResult.getItems().get(i).getSubject())) {
					PullModel item = mPullListResult.getItems().remove(i);
					postPullResultChange();
					return item;
				}
				
			}
			return null;
		}
	}
	
	/**
	 * Returns the first item whose subject matches without removing it, or null.
	 */
	public PullModel getNotice(String subject) {
		synchronized (this) {
			if(mPullListResult == null || Util.getListSize(mPullListResult.getItems()) <= 0) {
				return null;
			}
			
			int count = mPullListResult.getItems().size();
			
			for(int i = 0; i < count; i++) {
				if(TextUtils.equals(subject, mPullListResult.getItems().get(i).getSubject())) {
					PullModel item = mPullListResult.getItems().get(i);
					return item;
				}
				
			}
			return null;
		}
	}
	
	/**
	 * The event carries the current cached reply object; the remove methods call this while
	 * holding the lock.
	 */
	private void postPullResultChange() {
		PullResultEvent mEvent = new PullResultEvent();
		mEvent.mPullListResult = mPullListResult;
		EventBus.getDefault().post(mEvent);
	}
	
	public static class PullResultEvent {
		public PullListResult mPullListResult;
	}
}

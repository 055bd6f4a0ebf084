/*
 * Runs a two-step login for one hotel group type: first an automatic "login" HttpTask, then, if
 * that fails and the call is not silent, an interactive "loginwithui" task. The blocking variant
 * reports through a caller-supplied HttpTaskLoginBuck and, when needLock is set, parks the calling
 * thread on lock until a finished listener sets released and notifies. The other variants report
 * asynchronously through OnLoginFinish. A successful interactive login records HAVE_LOGINED_ONCE
 * in WebSession, as does a successful automatic login in the callback variants. cancelAndClear
 * sets canceled, which stops the blocking variant from escalating to the interactive step.
 */
package com.selvavik.hotel.webhacker;

import android.app.Activity;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录辅助类
 */
public class LoginHelper {
	private Activity context;
	private int type = -1;
	private HashMap<String, Object> params;
	/**
	 * Monitor shared between the thread calling the blocking login and the task listeners;
	 * released is the condition guarded by it.
	 */
	Object lock;
	boolean needLock;
	HttpTask task, autoLoginTask;
	/**
	 * Set by cancelAndClear and never reset, so later blocking logins on this instance also skip
	 * the interactive fallback.
	 */
	boolean canceled;
	boolean released;

	/**
	 * Out-parameter filled by the blocking login; resultCode 1 with a logintype means success, and
	 * it is left untouched when the silent, cancelled or interrupted paths return.
	 */
	public static class HttpTaskLoginBuck {
		public String logintype;
		public int resultCode;
	}

	public LoginHelper(Activity context, int type) {
		this(context, type, null, false, null);
	}

	public LoginHelper(Activity context, int type,
			HashMap<String, Object> params, boolean needLock, HttpTask task) {
		this.type = type;
		this.context = context;
		this.params = params;
		this.needLock = needLock;
		this.lock = new Object();
		this.task = task;
	}

	/**
	 * Delegates to the WebSession for this helper's type, so the answer reflects stored session
	 * state rather than a network check.
	 */
	public boolean isLogin(String logintype) {
		return WebSession.getInstance(context, this.type).isLogin(logintype);
	}

	/**
	 * Blocking login: the task setup is posted to the application context, and when needLock is
	 * true the caller waits until one of the listener branches below releases the lock.
	 */
	public void login(final HttpTask parentTask, final boolean silence,
			final HttpTaskLoginBuck buck) {
		// Reset before posting so a release left over from an earlier call cannot let the wait
		// below fall through at once.
		released = false;
		InnmallAppContext.getInstance().post(new Runnable() {

			@Override
			public void run() {

				autoLoginTask = HttpTask.createInstance(context, "正在登录..","login", type);
				// Copy of params so the automatic task gets its own map; with null params it runs
				// with an empty query.
				HashMap<String, Object> map = new HashMap<String, Object>(3);
				if (params != null) {
					map.putAll(params);
				}

				autoLoginTask.setShowDialog(false);
				autoLoginTask.setSilence(silence);
				autoLoginTask.setNeverShowDialog(true);
				autoLoginTask.setNeedDissmissDialog(false);
				autoLoginTask.addTaskQuery(map);
				autoLoginTask.setMode(1);
				autoLoginTask
						.setOnFinishedListener(new HttpTask.OnFinishedListener() {
							@Override
							public void onFininshed(
									final Map<String, Object> r,
									final InnmallTask task,
									int resultCode, String extraErrorMessage) {
								// Success requires resultCode 1 plus a "logintype" entry; a 1
								// without that key is treated as failure.
								if (resultCode == 1 && r != null && r.containsKey("logintype")) {
									buck.resultCode = 1;
									buck.logintype = r.get("logintype").toString();
									if (needLock && lock!=null) {
										synchronized (lock) {
											released = true;
											lock.notifyAll();
										}
									}
								} else {
			
									// Each early return must still release the lock, otherwise a
									// caller waiting with needLock would block indefinitely.
									if (silence || canceled) {
										if (needLock && lock!=null) {
											synchronized (lock) {
												released = true;
												lock.notifyAll();
											}
										}
			
										return;
									}
			
									if (task != null && task.isCancelled()) {
										if (needLock && lock!=null) {
											synchronized (lock) {
												released = true;
												lock.notifyAll();
											}
										}
			
										return;
									}
			
									// Falls back to the interactive login, reusing parentTask's
									// dialog, so parentTask must be non-null on this path.
									MyToast.makeText(context, "请先登录~",
											MyToast.LENGTH_LONG).show();
									HttpTask loginTask = HttpTask.createInstance(context, "loginwithui", type);
									loginTask.putAllParameter(params);
									loginTask.setDialog(parentTask.getDialog());
									loginTask.setNeedDissmissDialog(false);
									loginTask.setNeverShowDialog(true);
									loginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
												@Override
												public void onFininshed(Map<String, Object> r, InnmallTask task,int resultCode, String msg) {
													// Copies the interactive result code whatever it is,
													// so the caller can distinguish failure codes;
													// logintype is set only on success.
													buck.resultCode = resultCode;
													if (resultCode == 1 && r != null && r.containsKey("logintype")) {
														buck.logintype = r.get("logintype").toString();
			
														WebSession session = WebSession.getInstance(InnmallAppContext.context, type);
														session.setLocalValue(Constants.HAVE_LOGINED_ONCE,"true");
													}
													// Released on both success and failure so the
													// waiting caller always wakes once the interactive
													// task finishes.
													if (needLock && lock!=null) {
														synchronized (lock) {
															released = true;
															lock.notifyAll();
														}
													}
												}
											});
									TaskManager.getInstance().executeTask(loginTask);
								}
			
							}
						});
				TaskManager.getInstance().executeTask(autoLoginTask);
			}
		});

		if (needLock && lock!=null) {
			try {
				// Loops on released to survive spurious wakeups; an interrupt ends the wait early
				// with the buck possibly still unfilled.
				synchronized (lock) {
					while (!released) lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-blocking variants: cancelable defaults to true and is not used further down, silence to
	 * false and showDialog to true.
	 */
	public void login(HashMap<String, Object> params, OnLoginFinish finish,
			CustomProgressDialog dialog) {
		login(params, finish, dialog, true);
	}

	public void login(HashMap<String, Object> params, OnLoginFinish finish,
			CustomProgressDialog dialog, boolean cancelable) {
		login(params, finish, dialog, cancelable, false, true);
	}

	public void login(HashMap<String, Object> params,
			final OnLoginFinish onLoginFinish, CustomProgressDialog dialog,
			boolean cancelable, final boolean silence, boolean showDialog) {
		// Local task, not the autoLoginTask field, so cancelAndClear does not reach logins started
		// through this variant.
		final HttpTask autoLoginTask = HttpTask.createInstance(context, "正在登录..", "login", type);
		autoLoginTask.setNeedDissmissDialog(false);
		autoLoginTask.setShowDialog(showDialog);
		autoLoginTask.setDialog(dialog);
		HashMap<String, Object> map = new HashMap<String, Object>(3);
		if (params != null) {
			map.putAll(params);
		}

		autoLoginTask.setSilence(silence);
		autoLoginTask.setMode(1);
		autoLoginTask.addTaskQuery(map);
		autoLoginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
			@Override
			public void onFininshed(Map<String, Object> r, InnmallTask task,
					int resultCode, String extraErrorMessage) {
				// On success the callback gets the automatic task; on the interactive path it gets
				// loginTask, so callers should not assume which task they receive.
				if (resultCode == 1 && r != null
						&& r.containsKey("logintype")) {
					WebSession session = WebSession.getInstance(
							InnmallAppContext.context, type);
					session.setLocalValue(Constants.HAVE_LOGINED_ONCE, "true");

					if (onLoginFinish != null) {
						onLoginFinish.onLoginFinish(autoLoginTask, r, true,
								extraErrorMessage);
					}
				} else {
					// 免密登录失败
					if (silence) {
						// A silent failure reports back immediately with success false instead of
						// prompting the user.
						if (onLoginFinish != null) {
							onLoginFinish.onLoginFinish(autoLoginTask, r, false,
									extraErrorMessage);
						}

						return;
					}

					final HttpTask loginTask = HttpTask.createInstance(context,
							"loginwithui", type);
					if (params != null) {
						loginTask.addTaskQuery(params);
					}

					// Reuses the dialog of the finished automatic task so both steps share one
					// progress dialog.
					loginTask.setDialog(task.getDialog());
					loginTask.setShowDialog(showDialog);
					loginTask.setNeedDissmissDialog(false);
					loginTask.setSilence(silence);
					loginTask
							.setOnFinishedListener(new HttpTask.OnFinishedListener() {
								@Override
								public void onFininshed(Map<String, Object> r,
										InnmallTask task, int resultCode,
										String extraErrorMessage) {
									if (resultCode == 1
											&& r != null
											&& r.containsKey("logintype")) {
										WebSession session = WebSession
												.getInstance(
														InnmallAppContext.context,
														type);
										session.setLocalValue(
												Constants.HAVE_LOGINED_ONCE,
												"true");

										if (onLoginFinish != null) {
											onLoginFinish.onLoginFinish(
													loginTask, r, true,
													extraErrorMessage);
										}
									} else {
										if (onLoginFinish != null) {
											onLoginFinish.onLoginFinish(
													loginTask, r, false,
													extraErrorMessage);
										}
									}
								}
							});
					TaskManager.getInstance().executeTask(loginTask);
				}
			}
		});
		TaskManager.getInstance().executeTask(autoLoginTask);
	}

	/**
	 * Any exception, including the case where no blocking login has created autoLoginTask yet, is
	 * swallowed.
	 */
	public void cancelAndClear() {
		canceled = true;
		try {
			autoLoginTask.cancelAndClear();
		} catch (Exception ex) {

		}
	}

	/**
	 * Starts a card-binding task for this type's hotel group; only when register is true is a
	 * listener attached that reacts to the result.
	 */
	private void bindCard(boolean register) {
		String brandType = TypeUtils.typeToHotelGroup(type);
		BindHotelCardTask task = new BindHotelCardTask(InnmallAppContext.context,
				brandType);
		task.setShowDialog(false);
		if (register) {
			task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<HotelCard>() {
				@Override
				public void onTaskLoading(HotelCard d, InnmallTask task,
										  Exception ex) {
					// A stat of 1 triggers clearing of cached hotel data and the brand's room
					// details before list screens are told to refresh via HotelUILoginEvent.
					if (d != null && d.getStat() == 1) {
						InnmallDB.getInstance(InnmallAppContext.context).deleteHotelData();
						HotelDetailDBUtil.clearHotelDetailRoomsByBrand(d.getBrandType());

						// 告诉列表界面更新状态。
						HotelUILoginEvent hulEvent = new HotelUILoginEvent();
						hulEvent.brandtype = TypeUtils.typeToHotelGroup(type);

						EventBus.getDefault().post(hulEvent);
					}
				}
			});
		}

		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * EventBus payload naming the hotel group whose login state changed, so list screens can
	 * refresh.
	 */
	public static class HotelUILoginEvent {
		public String brandtype;
	}

	/**
	 * Callback for the non-blocking logins; success is true only for resultCode 1 with a
	 * "logintype" entry, and r may be null on failure.
	 */
	public static interface OnLoginFinish {
		void onLoginFinish(InnmallTask task, Map<String, Object> r,
				boolean success, String extraErrorMessage);
	}
}

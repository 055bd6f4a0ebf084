/*
 * Base activity that locks portrait orientation, tracks foreground state and ties shared
 * bookkeeping into the lifecycle. onCreate runs lazyCreate unless a subclass defers it, and
 * lazyCreate registers an exit receiver and starts analytics. onResume and onPause keep a
 * process-wide foreground flag and a stored background timestamp, and a long absence triggers a
 * timeout handler. Receivers registered through this class are remembered and unregistered in
 * onDestroy, together with cached progress dialogs. onStart and finish keep the application's
 * activity stack in step, relaunching MainActivity when a push-opened screen closes the last
 * entry.
 */
package com.selvavik.hotel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gyf.immersionbar.ImmersionBar;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.InitData;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.tinker.util.InnmallAppUtil;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.webhacker.ErrorPost;
import com.selvavik.hotel.widget.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public abstract class InnActivity extends FragmentActivity {
	/**
	 * Holds one of the two status constants. It is assigned, not combined, and starts at 0, so
	 * isActivityShowing is false until the first onResume.
	 */
	protected int activityStatus = 0;
	private static int ACTIVITY_STATUS_SHOW = 0b0000_0001;
	private static int ACTIVITY_STATUS_PAUSE = 0b0000_0010;

	public static final String ACTIVITY_FROM_EXTRA = "HUOLIACTIVITY_FROM_EXTRA";
    public static final String FROM_WEIXIN = "weixin";
	public static final String FROM_PUSH = "push";
	private String activityFrom;
	public static final String DESTROY_KEY = "DESTROY_KEY";
	private static final String TAG = "HuoliActivity";
	private SparseArray<CustomProgressDialog> mManagedDialogs;
	public static final int PROGRESS_DIALOG = 100;
	private LinkedList<Rect> touchRects;

	/**
	 * Dialogs are cached per id, so message and task are used only the first time an id is
	 * requested. Later calls return the existing dialog unchanged.
	 */
	public CustomProgressDialog createCustomDialog(int id, String message,
			InnmallTask task) {
		if (mManagedDialogs == null) {
			mManagedDialogs = new SparseArray<CustomProgressDialog>(1);
		}

		CustomProgressDialog dialog = mManagedDialogs.get(id);
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, message, task);
			mManagedDialogs.put(id, dialog);
		}
		return dialog;
	}

	/**
	 * 销毁所有dialog
	 */
	protected void destroyDialogs() {
		if (mManagedDialogs != null) {
			int size = mManagedDialogs.size();
			CustomProgressDialog dialog;
			for (int i = 0; i < size; i++) {
				dialog = mManagedDialogs.valueAt(i);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// Dropping the cache means the next createCustomDialog call builds fresh dialogs.
			mManagedDialogs = null;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Debug.error(TAG, "recycle Activity --------");

	}

	/**
	 * Finishes this activity when finishAllActivity broadcasts the exit action. It is registered
	 * in lazyCreate.
	 */
	BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			Debug.error(TAG, "receive exit brodcast");
			InnActivity.this.finish();
		}
	};

	/**
	 * Subclasses returning true must call lazyCreate themselves. Otherwise data init, the exit
	 * receiver, the portrait lock and reading the source extra are all skipped.
	 */
	public boolean isLazyCreate() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!isLazyCreate()){
            lazyCreate();
        }
	}
	public void lazyCreate() {
            InitData.init(InnActivity.this);

		// This goes through the registerReceiver override below, so this receiver is also recorded
		// in broadcastReceivers.
		registerReceiver(mExitReceiver, new IntentFilter(
				"com.selvavik.hotel.view.HotelApp.exit"));
        MA.onStartSession(InnActivity.this,getPageName());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activityFrom = getIntent().getStringExtra(ACTIVITY_FROM_EXTRA);
        MA.logScreenShow(this, getPageName());
	}

	/**
	 * The default path injects views after inflation; pass false to the two-argument overload to
	 * skip injection.
	 */
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, true);
	}

	public void setContentView(int layoutResID, boolean isInject) {
		super.setContentView(layoutResID);
		if (isInject) {
			InjectHelper.inject(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void setCatchTouchView(View target) {
		if (target != null) {
			Rect rect = new Rect();
			// Records the window's visible frame at the time of the call, not the target's own
			// bounds.
			target.getWindowVisibleDisplayFrame(rect);
			if (touchRects == null) {
				touchRects = new LinkedList<Rect>();
			}
			touchRects.add(rect);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        activityStatus = ACTIVITY_STATUS_SHOW;

        //从后台回来且超过后台时长时，执行超时处理
        if (!InnmallAppContext.IS_FOREGROUND&&InnmallAppUtil.getBackgroundTime(InnmallAppContext.context)!=0&&System.currentTimeMillis()-InnmallAppUtil.getBackgroundTime(InnmallAppContext.context)>=7*60*1000L) {
            InnmallAppContext.getInstance().doTimeoutWhenBackground();
        }
        InnmallAppContext.IS_FOREGROUND = true;

        MA.onResume(InnActivity.this);
	}

	protected void logScreenEnd() {
		MA.logScreenEnd(getPageName());
	}

	protected abstract String getPageName();

	@Override
	protected void onStart() {
		super.onStart();
		// The flag keeps later onStart calls of this instance, such as on return from the
		// background, from adding its class again.
		if (!addedToStack) {
			InnmallAppContext.getInstance().activitystack.add(this.getClass());
			addedToStack = true;
		}
	}

	private boolean addedToStack = false;

	@Override
	protected void onPause() {
		super.onPause();
        activityStatus = ACTIVITY_STATUS_PAUSE;
        InnmallAppContext.IS_FOREGROUND = false;
        // onResume compares against this timestamp for the seven-minute check.
        InnmallAppUtil.setBackgroundTime(InnmallAppContext.context,System.currentTimeMillis());
        MA.onPause(InnActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mExitReceiver is also in broadcastReceivers, so it is unregistered twice. The overridden
		// unregisterReceiver swallows the exception from the second call.
		unregisterReceiver(mExitReceiver);
		destroyDialogs();
		if (broadcastReceivers != null && broadcastReceivers.size() > 0) {
			for (BroadcastReceiver bc : broadcastReceivers) {
				unregisterReceiver(bc);
			}
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// The class is removed before the relaunch check below, so that check sees the stack after
		// this screen has left it.
		InnmallAppContext.getInstance().activitystack.remove(this.getClass());
        if (!(this instanceof MainActivity)) {
            // Only screens opened with the push source extra relaunch MainActivity, and only when
            // no tracked activity remains.
            if ((FROM_PUSH).equals(activityFrom)) {
                if (InnmallAppContext.getInstance().activitystack.size() <= 0) {
                    MainActivity.launch(InnActivity.this);
                }
            }
        }
	}

	protected void mFinish() {
		this.finish();
	}

	public void finishActivity() {
		mFinish();
	}

	public boolean isActivityShowing() {
		return this.activityStatus == ACTIVITY_STATUS_SHOW;
	}

    protected boolean needGestureClose() {
        return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back goes through mFinish, so subclasses that override it also control the back key.
			mFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focusView = getCurrentFocus();
		if (focusView == null) {
			return;
		}
		IBinder token = focusView.getWindowToken();
		if (token == null) {
			return;
		}
		imm.hideSoftInputFromWindow(token, 0);
	}

	private LinkedList<BroadcastReceiver> broadcastReceivers;

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	public static void unregisterReceiver(Context ctx, BroadcastReceiver receiver) {
		try {
			ctx.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// A null receiver is neither recorded nor registered, and null is returned.
		if (receiver == null) {
			return null;
		}
		if (broadcastReceivers == null) {
			broadcastReceivers = new LinkedList<BroadcastReceiver>();
		}
		broadcastReceivers.add(receiver);
		return super.registerReceiver(receiver, filter);
	}

	/**
	 * 一种通过fragment 直接在activity中生成view 的方法
	 * 
	 * @param id
	 * @param fragment
	 */
	public boolean setFragment(int id, InnFragment fragment) {
		if (fragment == null) {
			return false;
		}
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.replace(id, fragment);
			trans.commit();
			// Executing pending transactions right away means the fragment is attached when this
			// returns. Any failure is logged in debug builds and reported as false.
			fm.executePendingTransactions();
		} catch (Exception e) {
			if (Constants.DEBUG) {
				Debug.error("InnActivity", "setFragment error:" + ErrorPost.getExceptionStack(e));
			}
			return false;
		}
		return true;
	}

	protected void hideFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.hide(fragment);
			trans.commit();
			fm.executePendingTransactions();
		} catch (Exception e) {
			if (Constants.DEBUG) {
				Debug.error("InnActivity", "hideFragment error:" + ErrorPost.getExceptionStack(e));
			}
		}

	}

	protected void showFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.show(fragment);
			trans.commit();
			fm.executePendingTransactions();
		} catch (Exception e) {
			if (Constants.DEBUG) {
				Debug.error("InnActivity", "hideFragment error:" + ErrorPost.getExceptionStack(e));
			}
		}

	}

	/**
	 * Every InnActivity whose mExitReceiver is registered receives this broadcast and finishes.
	 */
	protected void finishAllActivity() {
		Intent intent = new Intent("com.selvavik.hotel.view.HotelApp.exit");
		sendBroadcast(intent);
	}

	private LinkedList<Runnable> workAfterShowed;

	public void postWorkAfterShowed(Runnable r) {
		if (r != null) {
			if (workAfterShowed == null) {
				workAfterShowed = new LinkedList<Runnable>();
			}
			workAfterShowed.add(r);
		}
	}


	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Work queued with postWorkAfterShowed runs once, in order, on the next onPostResume and
		// is then cleared. Work posted while the activity is already resumed waits for the next
		// resume.
		if (workAfterShowed != null) {
			for (Runnable run : workAfterShowed) {
				run.run();
			}
			workAfterShowed.clear();
		}
	}

	/**
	 * 获取Intent传过来的数据来源
	 * 
	 * @return intent为空时返回"正常打开"，否则返回intent中的来源
	 */
	public String getFrom() {
		// When the intent exists but lacks the extra, null is returned, not the default label.
		if (getIntent() != null) {
			return getIntent().getStringExtra(ACTIVITY_FROM_EXTRA);
		} else {
			return "正常打开";
		}
	}
    public void makeStatusBarWhite(){
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .fullScreen(false)
                .init();
    }
	protected Context getSelfContext() {
		return this;
	}

	public InnActivity getActivity() {
		return this;
	}
}

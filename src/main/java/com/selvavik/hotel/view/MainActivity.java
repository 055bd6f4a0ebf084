/*
 * Hosts the app's four main tabs (hotel search, promotion web page, order list and user center),
 * each in its own container view with one fragment. Every tab click or tab-switching event goes
 * through a show* method that sets the tab indicators, makes one container visible, creates that
 * tab's fragment on first use or shows the existing one, and hides the rest. EventBus handlers
 * react to login, pull-notice, order-badge and animation events to switch tabs, update red dots or
 * show the toolbar. onResume and onPause forward to PullTaskManager so notice polling follows the
 * activity's foreground state.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.launcher.icon.bean.SwitchIconTask;
import com.launcher.icon.manager.LauncherIconManager;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.MainActivityOrderBadgeEvent;
import com.selvavik.hotel.event.ShowSearchConditionEvent;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.order.OrderListFragment;
import com.selvavik.hotel.protocol.ProtocolPath;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnNoPerformClickTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.anglewidget.AngleOption;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 主界面
 */
public class MainActivity extends InnActivity implements View.OnClickListener {

	/**
	 * Value that loginAction must hold for a successful login to switch to the user center tab.
	 */
	private static final String LOGINACTION_USERCENTER = "usercenter";

	@ViewInject(id = R.id.radiogroup)
	View radiogroup;
	@ViewInject(id = R.id.search_rb)
	InnNoPerformClickTextView search_rb;

	@ViewInject(id = R.id.promotion_rb)
	InnNoPerformClickTextView promotion_rb;

	@ViewInject(id = R.id.usercenter_rb)
	InnNoPerformClickTextView usercenter_rb;

	@ViewInject(id = R.id.orderlist_rb)
	View orderlist_rb;
	@ViewInject(id = R.id.orderlist_icon)
	RemoteImageView orderlist_icon;
	@ViewInject(id = R.id.orderlist_tv)
	InnNoPerformClickTextView orderlist_tv;

	@ViewInject(id = R.id.orderlist_num)
	TextView orderlist_num;

	@ViewInject(id = R.id.toolbar)
	View toolbar;

	/**
	 * Fragment for each tab, null until that tab is first opened; the show* methods use these
	 * references to show or hide each one.
	 */
	SearchConditionActivity mSearchConditionActivity;
	WebViewFragment webviewFM;
	UserCenterActivity usercenterFM;
	OrderListFragment orderListFragment;

	@ViewInject(id = R.id.fragmentgp1)
	View fragmentgp1;
	@ViewInject(id = R.id.fragmentgp2)
	View fragmentgp2;
	@ViewInject(id = R.id.fragmentgp3)
	View fragmentgp3;
	@ViewInject(id = R.id.fragmentgp4)
	View fragmentgp4;

	/**
	 * Compared and then cleared by the login-finished handler.
	 */
	String loginAction;

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint rather than exiting.
	 */
	private long last_click_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).navigationBarColor("#ffffff").fullScreen(false).init();
		new CheckVersionTaskImp(this.getActivity(), false, false);
		showPromotionDialog();
		// Registered after initUI so handlers that touch the tab views run only once the layout is
		// in place.
		EventBus.getDefault().register(this);

		if (!Constants.DEBUG) {
			initLauncherIcon();
		}
	}

	private void initLauncherIcon() {
		// Each parsed date is midnight at the start of that day in the default time zone, so the
		// three windows run from Jan 1 to Dec 31 of the current year. A ParseException is caught
		// below and no icon task is added.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			LauncherIconManager.addNewTask(
					new SwitchIconTask("com.selvavik.hotel.view.launcher0101x0127", sdf.parse(year + "-01-01").getTime(),
							sdf.parse(year + "-01-27").getTime()),
					new SwitchIconTask("com.selvavik.hotel.view.launcher0128x0215", sdf.parse(year + "-01-28").getTime(),
							sdf.parse(year + "-02-15").getTime()),
					new SwitchIconTask("com.selvavik.hotel.view.launcher0216x1231", sdf.parse(year + "-02-16").getTime(),
							sdf.parse(year + "-12-31").getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPromotionDialog() {
		Preferences.getBoolean(this, "promotionShowed", false);
	}

	public void onEventMainThread(SceneActivity.SceneAnimationFinishEvent event) {
		showToolBar();

	}

	private void showToolBar() {
		if (toolbar.getVisibility() != View.VISIBLE) {
			// Starts offset down by the toolbar's own height and slides up to its place over 400
			// ms. It runs only when the toolbar is hidden, so repeated calls do not restart it.
			Animation animation = new TranslateAnimation(0, 0, toolbar.getHeight(), 0);
			animation.setDuration(400L);
			toolbar.startAnimation(animation);
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	public void onEventMainThread(PromotionDialog.PromotionGetClick event) {
		showPromotionFragment();
		MA.onEvent("activitybutton", MA.createMap("activitysource", "浮层"));
	}

	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
		// Switches to the user center only on a successful login requested for it; loginAction is
		// cleared whatever the outcome, so a later login event does not reuse it.
		if (event.success && TextUtils.equals(loginAction, LOGINACTION_USERCENTER)) {
			postWorkAfterShowed(new Runnable() {
				@Override
				public void run() {
					showUserCenter();
				}
			});
		}
		loginAction = "";
	}

	public void onEventMainThread(final ShowSearchConditionEvent event) {
		showSearchFragment();
	}

	private void initUI() {
		setContentView(R.layout.main_activity);

		Drawable searchDrawable = ThemeUtility.getDrawable(this, "main_navigate_search_icon", R.drawable.main_navigate_search_icon);
		search_rb.setCompoundDrawables(null, searchDrawable, null, null);

		Drawable promotionDrawable = ThemeUtility.getDrawable(this, "main_navigate_promotion_icon", R.drawable.main_navigate_promotion_icon);
		promotion_rb.setCompoundDrawables(null, promotionDrawable, null, null);

		Drawable usercenterDrawable = ThemeUtility.getDrawable(this, "main_navigate_usercenter_icon", R.drawable.main_navigate_usercenter_icon);
		usercenter_rb.setCompoundDrawables(null, usercenterDrawable, null, null);

		Drawable orderlistDrawable = ThemeUtility.getDrawable(this, "main_navigate_usercenter_icon", R.drawable.main_navigate_orderlist_icon);
		orderlist_icon.setImageDrawable(orderlistDrawable);

		radiogroup.setBackgroundColor(ThemeUtility.getColor(this, "inn_tabbar_background_color", R.color.inn_tabbar_background_color));

		search_rb.setOnClickListener(this);
		promotion_rb.setOnClickListener(this);
		usercenter_rb.setOnClickListener(this);
		orderlist_rb.setOnClickListener(this);

		// Search is the default tab shown on launch.
		showSearchFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search_rb://show search fragment
			showSearchFragment();
			// Each tab sets its own system bar style. Search uses a transparent status bar with
			// light text, the promotion tab a white status bar with dark text whose content fits
			// below it, and the other two a transparent bar with dark text.
			ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).transparentStatusBar().navigationBarColor("#ffffff")
					.fullScreen(false).init();
			break;
		case R.id.promotion_rb://show promotion fragment
			showPromotionFragment();
			MA.onEvent("activitybutton", MA.createMap("activitysource", "tab"));
			ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor("#ffffff").navigationBarColor("#ffffff")
					.fullScreen(false).init();
			break;
		case R.id.usercenter_rb://show usercenter fragment
			showUserCenter();
			ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).fitsSystemWindows(false).navigationBarColor("#ffffff")
					.fullScreen(false).init();
			break;
		case R.id.orderlist_rb:
			showOrderListFragment();
			ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).fitsSystemWindows(false).navigationBarColor("#ffffff")
					.fullScreen(false).init();
			break;
		default:
			break;
		}
	}

	private void showSearchFragment() {
		search_rb.setChecked(true);
		usercenter_rb.setChecked(false);
		promotion_rb.setChecked(false);
		orderlist_icon.setEnabled(true);
		orderlist_tv.setChecked(false);

		fragmentgp1.setVisibility(View.VISIBLE);
		fragmentgp2.setVisibility(View.GONE);
		fragmentgp3.setVisibility(View.GONE);
		fragmentgp4.setVisibility(View.GONE);
		// The fragment is created and attached only when the container is empty; later visits
		// reuse the kept reference.
		if (getSupportFragmentManager().findFragmentById(R.id.fragmentgp1) == null) {
			mSearchConditionActivity = SearchConditionActivity.create(getActivity());
			setFragment(R.id.fragmentgp1, mSearchConditionActivity);
		} else {
			showFragment(mSearchConditionActivity);
		}
		// Leaving the promotion tab reloads its start page, so the next visit opens there and not
		// on a page followed inside it. The same reload appears when switching to the order list
		// or user center.
		if (webviewFM != null) {
			webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
		}
		hideFragment(webviewFM);
		hideFragment(usercenterFM);
		hideFragment(orderListFragment);
		// Clears the user center's pending action when leaving that tab; showUserCenter itself
		// does not clear it.
		if (usercenterFM != null) {
			usercenterFM.actiontype = "";
		}
		MA.onEvent("selecthotel");
	}

	private void showPromotionFragment() {
		search_rb.setChecked(false);
		promotion_rb.setChecked(true);
		usercenter_rb.setChecked(false);
		orderlist_icon.setEnabled(true);
		orderlist_tv.setChecked(false);

		fragmentgp1.setVisibility(View.GONE);
		fragmentgp2.setVisibility(View.VISIBLE);
		fragmentgp3.setVisibility(View.GONE);
		fragmentgp4.setVisibility(View.GONE);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentgp2);
		if (f == null) {
			webviewFM = WebViewFragment.create(ProtocolPath.PROMOTION_WEB, "", 1);
			setFragment(R.id.fragmentgp2, webviewFM);
		} else {
			// Unlike the other tabs, the reference is re-read from the fragment manager, so
			// webviewFM points at the attached fragment even if the field was unset.
			webviewFM = (WebViewFragment) f;
			showFragment(webviewFM);
		}
		hideFragment(mSearchConditionActivity);
		hideFragment(usercenterFM);
		hideFragment(orderListFragment);
		if (usercenterFM != null) {
			usercenterFM.actiontype = "";
		}
		showToolBar();
		PullTaskManager.getInstance().removeNotice("activity");//点击活动页，去掉了小红点，就算消失
	}

	private void showOrderListFragment() {
		search_rb.setChecked(false);
		usercenter_rb.setChecked(false);
		promotion_rb.setChecked(false);
		// The order tab is an icon plus a text view; the icon is disabled, and the text checked,
		// to mark it as the selected tab.
		orderlist_icon.setEnabled(false);
		orderlist_tv.setChecked(true);

		fragmentgp1.setVisibility(View.GONE);
		fragmentgp2.setVisibility(View.GONE);
		fragmentgp3.setVisibility(View.VISIBLE);
		fragmentgp4.setVisibility(View.GONE);
		if (getSupportFragmentManager().findFragmentById(R.id.fragmentgp3) == null) {
			orderListFragment = OrderListFragment.create(this.getActivity());
			setFragment(R.id.fragmentgp3, orderListFragment);
		} else {
			showFragment(orderListFragment);
		}
		if (webviewFM != null) {
			webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
		}
		hideFragment(webviewFM);
		hideFragment(usercenterFM);
		hideFragment(mSearchConditionActivity);
		if (usercenterFM != null) {
			usercenterFM.actiontype = "";
		}
		MA.onEvent("selectOrderlist");
	}

	private void showUserCenter() {
		search_rb.setChecked(false);
		promotion_rb.setChecked(false);
		usercenter_rb.setChecked(true);
		orderlist_icon.setEnabled(true);
		orderlist_tv.setChecked(false);

		fragmentgp1.setVisibility(View.GONE);
		fragmentgp2.setVisibility(View.GONE);
		fragmentgp3.setVisibility(View.GONE);
		fragmentgp4.setVisibility(View.VISIBLE);
		if (getSupportFragmentManager().findFragmentById(R.id.fragmentgp4) == null) {
			usercenterFM = new UserCenterActivity();
			setFragment(R.id.fragmentgp4, usercenterFM);
		} else {
			showFragment(usercenterFM);
		}
		if (webviewFM != null) {
			webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
		}
		hideFragment(mSearchConditionActivity);
		hideFragment(webviewFM);
		hideFragment(orderListFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The visible web page gets the back key first (for example to go back in its own
				// history); only if it does not consume it does the exit logic run.
				if (webviewFM != null && webviewFM.isVisible() && webviewFM.onKeyDown(keyCode, event)) { // WEB界面处理返回键
					return true;
				}
				// Two presses within 2000 ms exit. Presses at t=0 and t=1500 finish the activity,
				// while presses at t=0 and t=2500 show the hint again and restart the window.
				if (System.currentTimeMillis() - last_click_time < 2000) {
					finish();
				} else {
					last_click_time = System.currentTimeMillis();
					MyToast.makeText(MainActivity.this, "再按一次退出程序", MyToast.LENGTH_SHORT).show();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onEventMainThread(PullTaskManager.PullResultEvent event) {
		updateNotice();
	}

	private void updateNotice() {
		// A non-empty user-center notice puts a small marker on that tab; the promotion tab gets
		// one only while the "activity" notice has a count above zero.
		if (!TextUtils.isEmpty(PullTaskManager.getInstance().getUserCenterNotice())) {
			usercenter_rb.setAngleInfo(AngleOption.buildOption(usercenter_rb, "", 3, 0, ViewUtility.dip2pixel(this.getActivity(), 3)));
		} else {
			usercenter_rb.setAngleInfo(null);
		}

		PullModel p = PullTaskManager.getInstance().getNotice("activity");
		if (p != null && p.getCount() > 0) {
			promotion_rb.setAngleInfo(AngleOption.buildOption(promotion_rb, "", 3, 0, ViewUtility.dip2pixel(this.getActivity(), 3)));
		} else {
			promotion_rb.setAngleInfo(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNotice();
		// Paired with onPause so PullTaskManager works only while this screen is in the
		// foreground.
		PullTaskManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PullTaskManager.getInstance().onPause();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	public void onEventMainThread(MainActivityOrderBadgeEvent event) {
		// A null event or a negative count hides the badge.
		if (event == null || event.orderBadgeNum < 0) {
			orderlist_num.setVisibility(View.GONE);
			return;
		}

		try {
			// Counts are clamped for display: 0 hides the badge, 5 shows "5", and 150 shows "99".
			if (event.orderBadgeNum == 0) {
				orderlist_num.setVisibility(View.GONE);
			} else if (event.orderBadgeNum <= 99) {
				orderlist_num.setText(event.orderBadgeNum + "");
				orderlist_num.setVisibility(View.VISIBLE);
			} else {
				orderlist_num.setText("99");
				orderlist_num.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			orderlist_num.setVisibility(View.GONE);
		}

	}

}

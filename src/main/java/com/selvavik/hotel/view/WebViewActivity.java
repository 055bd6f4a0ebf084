/*
 * Hosts a WebViewFragment that shows either a URL or a block of HTML text, chosen from the extras
 * set by the static launch methods. onCreate reads the extras, picks a normal or translucent
 * layout by mode, and attaches the fragment, which gets key presses first through onKeyDown. Every
 * URL launch overload except the one taking a title and mode first runs validateLogin, which can
 * send the user to the login screen instead. mFinish uses the from extra to choose between
 * returning to MainActivity, reporting a result, or a plain finish with an animation. An
 * AlixFinishedEvent, or a jumpAway call with closeAfterJumpAway set, finishes directly.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.AlixFinishedEvent;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.AnimateCommand;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.WebViewNotifyListener;
import com.selvavik.hotel.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class WebViewActivity extends InnActivity implements WebViewNotifyListener {

	private String pagename;
	AnimateCommand mAnimateCommand;
	int from;
	ArrayList<WebController> mWebControllers;
	/**
	 * launchForResult passes this request code to startActivityForResult, so the caller's
	 * onActivityResult can recognize the HTML page's result.
	 */
	public static final int WAP_PAY_REQUEST_HTML = 2001;
	public static final int WAP_PAY_RESULT_HTML = 2002;
	WebViewFragment webviewFM;
	int type = -1;
	/**
	 * These are the values of the from extra that mFinish compares against. The default of 0, used
	 * when the extra is absent, matches none of them.
	 */
	public static final int FROM_MAIN = 1, FROM_PUSH = 2, FROM_ORDER = 3;
	int mode;
	private String htmlText;
	private String orderId;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mode is read and the theme set before super.onCreate, because Android applies a theme
		// only if it is set before the window is created. Mode 2 selects the translucent style and
		// the mini layout.
		mode = getIntent().getIntExtra("mode", 0);
		if (mode == 2) {
			setTheme(R.style.transparentactivity);
		}
		super.onCreate(savedInstanceState);
		if (mode == 2) {
			setContentView(R.layout.webview_minifragment_activity);
		} else {
			setContentView(R.layout.webview_fragment_activity);
		}
		url = getIntent().getStringExtra("url");
		htmlText = getIntent().getStringExtra("htmlText");
		orderId = getIntent().getStringExtra("orderId");
		closeAfterJumpAway = getIntent().getBooleanExtra("closeAfterJumpAway",false);
		EventBus.getDefault().register(this);
		// A non-empty url takes priority over htmlText. pagename, from, the animation and the
		// query are read only on this branch. An HTML page therefore keeps pagename null, from 0
		// and no animation, and mFinish uses the default exit animation.
		if (!TextUtils.isEmpty(url)) {
			pagename = getIntent().getStringExtra("pagename");
			from = getIntent().getIntExtra("from", 0);
			mAnimateCommand = (AnimateCommand) getIntent().getSerializableExtra("animate");
			if (TextUtils.isEmpty(url)) {
				this.mFinish();
				return;
			}
			_query = (HashMap<String, Object>) getIntent().getSerializableExtra("query");
			mWebControllers = (ArrayList<WebController>) getIntent().getSerializableExtra("WebControllers");
			type = getIntent().getIntExtra("type", -1);
			// The fragment is created only when the container is empty, so after the activity is
			// recreated the fragment restored by the FragmentManager is reused instead of being
			// added twice. In that case webviewFM stays null, and onKeyDown goes straight to the
			// default handling.
			if (getSupportFragmentManager().findFragmentById(R.id.webviewfm) == null) {
				webviewFM = WebViewFragment.create(url, pagename, from, mode, _query, mWebControllers, type);
				setFragment(R.id.webviewfm, webviewFM);
			}
		} else if (!TextUtils.isEmpty(htmlText)) {
			webviewFM = WebViewFragment.create(htmlText, pagename, from, mode, orderId);
			setFragment(R.id.webviewfm, webviewFM);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets each key first. If it returns true, the event is consumed and the
		// activity's default key handling is skipped.
		if (webviewFM != null) {
			if (webviewFM.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String getPageName() {
		return "webview";
	}

	@Override
	protected void mFinish() {
		// When opened from main or push, the screen returns to MainActivity with CLEAR_TOP
		// instead of finishing normally. When opened from an order, it reports RESULT_OK to the
		// caller. The exit animation follows mAnimateCommand if one was passed.
		if (from == FROM_MAIN || from == FROM_PUSH) {
			// Returns without calling super.mFinish. When MainActivity is already in the task,
			// CLEAR_TOP brings it to the front and removes the activities above it, including this
			// one.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		} else if (from == FROM_ORDER) {
			setResult(RESULT_OK);
		}
		super.mFinish();
		if (mAnimateCommand != null) {
			mAnimateCommand.finish(this);
		} else {
			ActivityAnimate.finishActivity(this);
		}
	}

	public final static void launch(Context context, String url) {
		// The short overloads forward to the five-argument launch with an empty page name and no
		// animation. closeAfterJumpAway is false unless it is given.
		launch(context, url, "", null, false);
	}
	public final static void launch(Context context, String url, boolean closeAfterJumpAway) {
		launch(context, url, "", null, closeAfterJumpAway);
	}

	public final static void launch(Context context, String url, String pagename) {
		Debug.log("------url:", url);
		launch(context, url, pagename, null, false);
	}

	/**
	 * This overload sets only url and from, so the screen opens with the default layout and no
	 * page name.
	 */
	public final static void launch(Context context, String url, int from) {
		if(!validateLogin(context, url)){
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("from", from);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	public final static void launch(Activity activity, String url, int from, int requestCode) {
		if(!validateLogin(activity, url)){
			return;
		}
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("from", from);
		activity.startActivityForResult(intent, requestCode);
		ActivityAnimate.showActivity(activity);
	}
	
	/**
	 * Holds the three values handed to the fragment for each controller. It is Serializable so the
	 * list can travel as an intent extra.
	 */
	public static class WebController implements Serializable {
		private int before;
		private String js;
		private String when;

		public int getBefore() {
			return before;
		}

		public void setBefore(int before) {
			this.before = before;
		}

		public String getJs() {
			return js;
		}

		public void setJs(String js) {
			this.js = js;
		}

		public String getWhen() {
			return when;
		}

		public void setWhen(String when) {
			this.when = when;
		}
	}

	public final static void launch(Context context, String url, ArrayList<WebController> webControllers,
			HashMap<String, Object> query, int type, int mode) {
		if(!validateLogin(context, url)){
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		if (webControllers != null) {
			intent.putExtra("WebControllers", webControllers);
		}
		intent.putExtra("type", type);
		intent.putExtra("mode", mode);
		// The query map is put even when it is null, and onCreate then reads it back as null.
		intent.putExtra("query", query);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	HashMap<String, Object> _query;
	boolean closeAfterJumpAway = false;

	public final static void launch(Context context, String url, String pagename, AnimateCommand animateCommand, boolean closeAfterJumpAway) {
		if(!validateLogin(context, url)){
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("pagename", pagename);
		intent.putExtra("animate", animateCommand);
		intent.putExtra("closeAfterJumpAway", closeAfterJumpAway);
		// Starting an activity from a non-Activity context, such as an application context or a
		// service, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The custom animation is applied only when the context is an Activity; otherwise the
		// default show animation is used.
		if (animateCommand != null && context instanceof Activity) {
			animateCommand.show((Activity) context);
		} else {
			ActivityAnimate.showActivity(context);
		}
	}
	
	private static boolean validateLogin(Context context, String url) {
		// Login is required only when the url's kjsign query parameter equals "1". For example,
		// opening a url ending in ?kjsign=1 while Constants.haveAccount() is false starts the
		// phone login screen, shows a toast and returns false, so the caller starts nothing. Any
		// other value, or no parameter at all, passes.
		String kjsign = Util.getUrlQueryParameter("kjsign", url);

		if (!TextUtils.equals("1", kjsign)) {
			return true;
		} else {
			if (Constants.haveAccount()) {
				return true;
			} else {
				PhoneLoginCommitActivity.launch(context);
				MyToast.makeText(context, "请先登录", 600).show();
				return false;
			}
		}
	}

	/**
	 * startActivityForResult
	 * 
	 * @param activity
	 * @param htmlTxt
	 * @param pagename
	 */
	public final static void launchForResult(Activity activity, String htmlTxt, String pagename, AnimateCommand animateCommand, String orderId) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("htmlText", htmlTxt);
		intent.putExtra("pagename", pagename);
		intent.putExtra("animate", animateCommand);
		intent.putExtra("orderId", orderId);
		activity.startActivityForResult(intent, WAP_PAY_REQUEST_HTML);
		if (animateCommand != null && activity instanceof Activity) {
			animateCommand.show(activity);
		} else {
			ActivityAnimate.showActivity(activity);
		}
	}

	/**
	 * 
	 * @param activity
	 * @param url
	 * @param title
	 * @param animateCommand
	 * @param mode
	 *            0:正常模式 2：部分透明
	 */
	public final static void launch(Activity activity, String url, String title, AnimateCommand animateCommand, int mode) {
		// Unlike the other URL launchers, this one skips validateLogin, so a kjsign=1 url opens
		// even without an account.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("animate", animateCommand);
		intent.putExtra("mode", mode);
		activity.startActivity(intent);
		if (animateCommand != null) {
			animateCommand.show(activity);
		} else {
			ActivityAnimate.showActivity(activity);
		}
	}

	@Override
	public void jumpAway() {
		// Called through WebViewNotifyListener. It closes the screen with finish only when the
		// launcher set closeAfterJumpAway.
		if (closeAfterJumpAway) {
			this.finish();
		}
	}

	/**
	 * finish() bypasses mFinish, so there is no MainActivity redirect, no RESULT_OK and no custom
	 * exit animation.
	 */
	public void onEventMainThread(AlixFinishedEvent event) {
		if (event == null) {
			return;
		}
		this.finish();
	}

	@Override
	protected boolean needGestureClose() {
		return false;
	}
}

/*
 * Shows hotel filter and sort choices in a bottom-anchored window that covers 55% of the screen
 * height, and hands the chosen filters and sort back to the caller as an activity result. A caller
 * opens it with one of the two launchForResult methods, which pass the search option, sort option,
 * show mode and either a funnel type or a ready FunnelForm as intent extras. onCreate reads those
 * extras and builds a ViewPager with a filter page, plus a sort page in list mode. A
 * FunnelLoadEvent starts ActivityTask, which runs onLoading and then passes the result to
 * onLoadCompleted, which reshapes the form and gives it to the filter fragment. The selected
 * filters and the sort option live in fields that other code reads and replaces through the public
 * getters and setters.
 */
package com.selvavik.hotel.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selvavik.hotel.event.FunnelClearEvent;
import com.selvavik.hotel.event.FunnelLoadEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class FunnelActivity extends InnActivity implements View.OnClickListener {

	/**
	 * Funnel types chosen by the caller: FUNNEL_TYPE_ORDER opens the sort page (index 1) in
	 * initFragment, and onLoadCompleted maps the other types to FunnelForm section keys.
	 */
	public static final int FUNNEL_TYPE_ORDER = 1;
	public static final int FUNNEL_TYPE_PRICE = 2;
	public static final int FUNNEL_TYPE_BAND = 3;
	public static final int FUNNEL_TYPE_SERVICE = 4;

	@ViewInject(id = R.id.inn_text_done)
	TextView inn_text_done;
	@ViewInject(id = R.id.inn_text_cancel)
	TextView inn_text_cancel;
	@ViewInject(id = R.id.sliding_tabs)
	SlidingTabLayout sliding_tabs;
	@ViewInject(id = R.id.viewpager)
	ViewPager viewpager;
	@ViewInject(id = R.id.content_view)
	View contentview;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;

	/**
	 * Filled by the adapter's getItem as pages are built, and onLoadCompleted casts entry 0 to
	 * FunnelFragment. FragmentPagerAdapter calls getItem only for pages its FragmentManager does
	 * not already hold, so this list can stay empty; onLoadCompleted then shows the load-failure
	 * view.
	 */
	LinkedList<Fragment> mFragments;
	HotelSearchActivity.SearchOption mSearchOption;
	Hotels hotels;

	FunnelForm form;

	FunnelFragment mFunnelFragment;

	/**
	 * Selected filter items keyed by condition type; it starts as the very map held by
	 * mSearchOption.funnels. Reset sets it to null, and Done returns it under "funnels".
	 */
	HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels;

	private int selType;

	/**
	 * 当前的排序摸式
	 */
	String currentSortOption;

	/**
	 * Also sets the page count (2 in list mode, 1 in map mode), the tab indicator colour and the
	 * analytics labels.
	 */
	int showMode = 0;// 0=列表态，1=地图态,默认为列表态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from an app-wide object cache keyed by this class and handed unchanged to
		// FunnelFragment.create.
		hotels = (Hotels) InnmallAppContext.getInstance().getObjCache(FunnelActivity.class);
		mSearchOption = (HotelSearchActivity.SearchOption) getIntent().getSerializableExtra("mSearchOption");
		currentSortOption = (String) getIntent().getSerializableExtra("currentSortOption");
		// The form-carrying launchForResult does not put "funnelType", so those launches fall back
		// to the brand type here.
		funnelType = getIntent().getIntExtra("funnelType", FUNNEL_TYPE_BAND);// 默认定位到品牌标签上
		showMode = getIntent().getIntExtra("showMode", 0);// 显示模式
		// Only the second launchForResult sets this extra; otherwise form is null until a load
		// completes.
		form = (FunnelForm) getIntent().getSerializableExtra("funnelForm");

		// Finishing before setContentView means no views or fragments are built, and the return
		// also skips EventBus registration.
		if (mSearchOption == null) {
			mFinish();
			return;
		}
		setContentView(R.layout.funel_activity);

		selectedFunnels = mSearchOption.funnels;

		initFragment();
		setWindowAttrs();
		EventBus.getDefault().register(this);
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		mFragments = new LinkedList<Fragment>();
		adapter = new fragmentPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Tabs use a custom layout and share the width evenly. The indicator is dark cyan in list
		// mode and transparent in map mode, where getCount returns 1 and only the filter tab
		// exists.
		sliding_tabs.setCustomTabView(R.layout.slidingtab_tabview, R.id.title);
		// Make sure the tabs fill the whole space.
		sliding_tabs.setDistributeEvenly(true);

		// 不同的显示模式，设置不同的slingtab颜色
		sliding_tabs.setSelectedIndicatorColors(showMode == 0 ? getResources().getColor(R.color.darkcyancolor) : getResources().getColor(R.color.transparent));

		// Set the ViewPager to display the tabs.
		sliding_tabs.setViewPager(viewpager);
		inn_text_done.setOnClickListener(this);
		inn_text_cancel.setOnClickListener(this);

		// The reset button is shown only on the filter page (0) and hidden on the sort page (1).
		sliding_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					inn_text_cancel.setVisibility(View.VISIBLE);
					break;
				case 1:
					inn_text_cancel.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Posted so that the page is chosen once the content view has been attached. In map mode
		// only one page exists, so ViewPager clamps a request for item 1 to 0.
		contentview.post(new Runnable() {
			@Override
			public void run() {
				if (funnelType == FUNNEL_TYPE_ORDER) {
					viewpager.setCurrentItem(1);
				} else {
					viewpager.setCurrentItem(0);
				}
			}
		});
	}

	/**
	 * 设置窗口属性信息
	 */
	private void setWindowAttrs() {
		// Example: on a 1920-pixel-tall display the window is 1056 pixels high, as wide as the
		// display, pinned to the bottom, with the area behind dimmed by 0.6.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		Display display = window.getWindowManager().getDefaultDisplay();
		// windowLayoutParams
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.height = (int) (display.getHeight() * 0.55);
		wl.width = display.getWidth();
		wl.alpha = 1.0f;
		wl.dimAmount = 0.6f; // 设置黑暗度

		window.setAttributes(wl);
	}

	protected void showLoadSuccess() {
		showLoadSuccess(false);
	}

	/**
	 * Fades in only when asked to and only if the content is not already visible, so a repeated
	 * call does not replay the animation.
	 */
	protected void showLoadSuccess(boolean animation) {
		if (animation && contentview.getVisibility() != View.VISIBLE) {
			contentview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show));
		}
		contentview.setVisibility(View.VISIBLE);
		mNetBaseContainer.dismissErrorView(animation);
	}

	protected void showLoading() {
		contentview.setVisibility(View.GONE);
		mNetBaseContainer.startLoading();
	}

	protected void showLoadFail(String msg) {
		showLoadFail(msg, null);
	}

	protected void showEmptyViews(String msg) {
		contentview.setVisibility(View.GONE);
		mNetBaseContainer.showEmptyView(msg);
	}

	/**
	 * A null listener falls back to _retryClick, which is made once and reused; it reruns
	 * startLoadingTask through retryCLick.
	 */
	protected void showLoadFail(String msg, View.OnClickListener onNetFailRetryClick) {
		contentview.setVisibility(View.GONE);
		if (onNetFailRetryClick != null) {
			mNetBaseContainer.showErrorMsg(msg, onNetFailRetryClick);
		} else {
			if (_retryClick == null) {
				_retryClick = new View.OnClickListener() {
					public void onClick(View v) {
						retryCLick();
					}
				};
			}
			mNetBaseContainer.showErrorMsg(msg, _retryClick);
		}
	}

	View.OnClickListener _retryClick;

	protected void retryCLick() {
		startLoadingTask();
	}

	/**
	 * Queues the background task, then swaps the content for the loading view. The result comes
	 * back through ActivityTask to onLoadCompleted.
	 */
	protected void startLoadingTask() {
		TaskManager.getInstance().executeTask(new ActivityTask(this));
		showLoading();
	}

	/**
	 * A null return, when the search has no location, is treated as a failure by onLoadCompleted.
	 * If at least one of the city code and the ad code is present, any blank one is set to "" on
	 * the shared location object, and the two are joined with a comma through Util.linkString.
	 * When both are blank, adcode stays null.
	 */
	protected Object onLoading() throws Exception {
		if (mSearchOption.loc == null) {
			return null;
		}
		InnLocation loc = mSearchOption.loc;
		String adcode = null;
		if (!TextUtils.isEmpty(loc.getAdCode()) || !TextUtils.isEmpty(loc.getCityCode())) {
			if (TextUtils.isEmpty(loc.getCityCode())) {
				loc.setCityCode("");
			}
			if (TextUtils.isEmpty(loc.getAdCode())) {
				loc.setAdCode("");
			}
			adcode = Util.linkString(loc.getCityCode(), ",", loc.getAdCode());
		}
		return InmallProtocol.funnelUI(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()), loc.getCity(), adcode);
	}

	private int funnelType;

	/**
	 * Fails when the result is missing, is not a FunnelForm, or has a stat other than 1; the
	 * message comes from ExceptionHandler, with unknow_exception as the fallback. An empty
	 * condition map shows the empty view instead.
	 */
	protected void onLoadCompleted(Object result, Exception error) {
		if (result == null || !(result instanceof FunnelForm)) {
			showLoadFail(ExceptionHandler.MyToastException(this, error, R.string.unknow_exception));
			return;
		}
		FunnelForm tempForm = (FunnelForm) result;
		if (tempForm.getStat() != 1) {
			showLoadFail(ExceptionHandler.MyToastException(this, error, R.string.unknow_exception));
			return;
		}
		form = tempForm;

		LinkedHashMap<Integer, FunnelForm.Condition> contitions = form.getContitions();
		if (contitions == null || contitions.size() <= 0) {
			showEmptyViews(getResources().getString(R.string.label_nothing));
			return;
		}

		// Items of the condition under key 3 are grouped by hotel type into an insertion-ordered
		// map, and items with an empty hotel type are left out. Example: A("x"), B("y"), C("x")
		// gives {"x":[A,C], "y":[B]}, which is stored with setHotelBrand.
		FunnelForm.Condition condition = contitions.get(3);

		if (condition != null) {
			if (Util.getListSize(condition.getCondition()) > 0) {
				// 既然有数据，那么对数据按照hotel_type进行分组
				LinkedHashMap<String, ArrayList<FunnelForm.FunnelItem>> hotelBrands = new LinkedHashMap<String, ArrayList<FunnelForm.FunnelItem>>();
				Set<String> keys;
				for (FunnelForm.FunnelItem fItem : condition.getCondition()) {
					keys = hotelBrands.keySet();
					if (!TextUtils.isEmpty(fItem.getHotelType())) {
						if (!keys.contains(fItem.getHotelType())) {
							// 不包含这个键,
							ArrayList<FunnelForm.FunnelItem> list = new ArrayList<FunnelForm.FunnelItem>();
							list.add(fItem);
							hotelBrands.put(fItem.getHotelType(), list);
						} else {
							// 存在这个键,就往list集合中添加
							hotelBrands.get(fItem.getHotelType()).add(fItem);
						}
					}
				}
				// 分组结束，然后就可以重新设置是数据
				form.getContitions().get(3).setHotelBrand(hotelBrands);
			}
		}

		// 需要在各个集合中添加一个'不限'条件

		if (form.getContitions() != null && form.getContitions().size() > 0) {
			// Puts an unrestricted item, with an empty key, at index 0 of each condition list. For
			// the BRAND key with a non-empty brand map, each non-empty group gets its own leading
			// item instead and the flat list is left untouched. A BRAND condition with an empty
			// brand map falls through to the flat-list case.
			Set<Integer> keySet = form.getContitions().keySet();
			for (Integer key : keySet) {
				FunnelForm.Condition conition = form.getContitions().get(key);
				if (key.intValue() == FunnelForm.BRAND && conition.getHotelBrand() != null && conition.getHotelBrand().size() > 0) {
					// 对品牌进行筛选添加“不限”项
					Set<String> keyset = conition.getHotelBrand().keySet();
					for (String brandKey : keyset) {
						// 获取hotel_brand集合里面选项集合
						ArrayList<FunnelForm.FunnelItem> itemList = conition.getHotelBrand().get(brandKey);
						if (Util.getListSize(itemList) > 0) {
							FunnelForm.FunnelItem item = new FunnelForm.FunnelItem();
							item.setKey("");
							item.setValue("不限");
							item.setType(conition.getType());
							// 把新加的不限放在第一位
							itemList.add(0, item);
						}
					}

				} else {
					// 创建一个不限的选项
					FunnelForm.FunnelItem item = new FunnelForm.FunnelItem();
					item.setKey("");
					item.setValue("不限");
					item.setType(conition.getType());
					// 把新加的不限放在第一位
					conition.getCondition().add(0, item);
				}
			}

		}

		// Maps funnelType to the section key passed to setForm: brand, price and service map to
		// their FunnelForm keys, while ORDER and unknown types pass 0.
		if (Util.getListSize(mFragments) > 0) {
			FunnelFragment fc = (FunnelFragment) mFragments.get(0);
			if (fc != null) {
				// 设置显示哪个
				switch (funnelType) {
				case FunnelActivity.FUNNEL_TYPE_BAND:
					fc.setForm(form, FunnelForm.BRAND);
					break;
				case FunnelActivity.FUNNEL_TYPE_ORDER:
					fc.setForm(form, 0);
					break;
				case FunnelActivity.FUNNEL_TYPE_PRICE:
					fc.setForm(form, FunnelForm.PRICE);
					break;
				case FunnelActivity.FUNNEL_TYPE_SERVICE:
					fc.setForm(form, FunnelForm.SERVICE);
					break;
				default:
					fc.setForm(form, 0);
					break;
				}
			}
			showLoadSuccess();
		} else {
			// Reached when no fragment was recorded; the form's own message is shown, or a default
			// retry message if it is empty.
			String error1 = form.getMsg();
			error1 = TextUtils.isEmpty(error1) ? "加载失败，请重试~" : error1;
			showLoadFail(error1);
		}
	}

	/**
	 * Does nothing below Lollipop. Otherwise it reveals the view from its centre over 300 ms with
	 * an accelerating curve; for a 600x400 view the end radius is 600.
	 */
	private void animateRevealShow(final View viewRoot) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;

		int vWidth = viewRoot.getWidth();
		int vHeight = viewRoot.getHeight();
		float radius = Math.max(vWidth, vHeight);
		int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
		int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;
		Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, radius);
		viewRoot.setVisibility(View.VISIBLE);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.start();
	}

	/**
	 * Builds a 14sp black text view sized to wrap its content.
	 */
	private TextView createHead() {
		TextView r = new TextView(FunnelActivity.this);
		r.setTextSize(14);
		r.setTextColor(Color.BLACK);
		r.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return r;
	}

	/**
	 * Reset clears the selection and posts FunnelClearEvent to EventBus subscribers; a later Done
	 * then returns a null "funnels" extra. Done returns the funnels and the current sort with
	 * RESULT_OK and closes the window.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inn_text_cancel:// 重置
			selectedFunnels = null;
			MA.onEventLabel("funnelRest", showMode == 0 ? "列表-筛选-重置" : "地图-筛选-重置");
			EventBus.getDefault().post(new FunnelClearEvent());
			break;
		case R.id.inn_text_done:// 完成
			MA.onEventLabel("funnel.EnterFrom", showMode == 0 ? "筛选完成-列表" : "筛选完成-地图");
			Intent intent = new Intent();
			intent.putExtra("funnels", selectedFunnels);
			intent.putExtra("sort", getCurrentSortOption());
			setResult(Activity.RESULT_OK, intent);
			mFinish();
			break;

		default:
			break;
		}

	}

	/**
	 * The closing slide animation is applied after the parent's finish logic.
	 */
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.applyAnimate(this, R.anim.activity_bottom2top, R.anim.activity_top2bottom);
	}

	/**
	 * Plays the same slide animation on the calling activity right after starting this one.
	 */
	public static void launchForResult(Activity context, HotelSearchActivity.SearchOption searchOptions, String currentSortOption, int showMode, int requestCode, int funnelType) {
		Intent intent = new Intent(context, FunnelActivity.class);
		intent.putExtra("showMode", showMode);
		intent.putExtra("mSearchOption", searchOptions);
		intent.putExtra("currentSortOption", currentSortOption);
		intent.putExtra("funnelType", funnelType);
		context.startActivityForResult(intent, requestCode);
		ActivityAnimate.applyAnimate(context, R.anim.activity_bottom2top, R.anim.activity_top2bottom);
	}

	/**
	 * 携带已有的form启动
	 * 
	 * @param context
	 * @param searchOptions
	 * @param currentSortOption
	 * @param showMode
	 * @param requestCode
	 * @param form
	 */
	public static void launchForResult(Activity context, HotelSearchActivity.SearchOption searchOptions, String currentSortOption, int showMode, int requestCode, FunnelForm form) {
		Intent intent = new Intent(context, FunnelActivity.class);
		intent.putExtra("showMode", showMode);
		intent.putExtra("mSearchOption", searchOptions);
		intent.putExtra("currentSortOption", currentSortOption);
		intent.putExtra("funnelForm", form);
		context.startActivityForResult(intent, requestCode);
		ActivityAnimate.applyAnimate(context, R.anim.activity_bottom2top, R.anim.activity_top2bottom);
	}

	/**
	 * Links TaskManager to onLoading and onLoadCompleted, passing on the exception the task
	 * recorded so the failure message can use it.
	 */
	class ActivityTask extends InnmallTask<Object> {

		public ActivityTask(Context context) {
			super(context, false);
			setCareActivityDestroy(true);
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			return onLoading();
		}

		@Override
		protected void onTaskCompleted(Object result) {
			onLoadCompleted(result, this.mException);
		}
	}

	/**
	 * EventBus calls methods with this name on the main thread; each FunnelLoadEvent starts a
	 * fresh load and shows the loading view.
	 */
	public void onEventMainThread(FunnelLoadEvent event) {
		if (event != null) {
			startLoadingTask();
		}
	}

	fragmentPagerAdapter adapter;

	/**
	 * Page 0 is the filter fragment built from hotels, the search option and the current form;
	 * page 1 is the sort fragment. Each fragment it creates is also appended to mFragments.
	 */
	public class fragmentPagerAdapter extends FragmentPagerAdapter {

		public fragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFrag = null;

			switch (position) {
			case 0:
				mFrag = FunnelFragment.create(FunnelActivity.this, hotels, mSearchOption, form);
				mFragments.add(mFrag);
				break;
			case 1:
				mFrag = FunnelSortFragment.create(FunnelActivity.this, mSearchOption);
				mFragments.add(mFrag);
				break;
			}
			return mFrag;
		}

		@Override
		public int getCount() {
			return showMode == 0 ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "筛选";
			case 1:
				return "排序";
			default:
				return super.getPageTitle(position);
			}
		}
	}

	public String getCurrentSortOption() {
		return currentSortOption;
	}

	public void setCurrentSortOption(String currentSortOption) {
		this.currentSortOption = currentSortOption;
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller show up in the result sent
	 * by Done.
	 */
	public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> getSelectedFunnels() {
		return selectedFunnels;
	}

	public void setSelectedFunnels(HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
		this.selectedFunnels = selectedFunnels;
	}

	/**
	 * Returns the key with the largest count above 0 and removes it from the map, so repeated
	 * calls give keys in falling order of count. Example: {"a":2, "b":5} returns "b" and leaves
	 * {"a":2}. Ties go to the key met first in HashMap order. A null or empty map returns "", and
	 * a map where every count is 0 or less returns null.
	 */
	static String findMaxCoundBrand(HashMap<String, Integer> cacheWords) {
		String result = null;
		int max = 0;
		if (cacheWords != null && cacheWords.size() > 0) {
			Set<String> keySet = cacheWords.keySet();
			for (String key : keySet) {
				if (cacheWords.get(key) > max) {
					max = cacheWords.get(key);
					result = key;
				}
			}
		} else {
			return "";
		}
		cacheWords.remove(result);
		return result;
	}

	/**
	 * Page name reported to the statistics module.
	 */
	@Override
	protected String getPageName() {
		return "FunnelActivity"; // 统计页面 Activity
	}

}

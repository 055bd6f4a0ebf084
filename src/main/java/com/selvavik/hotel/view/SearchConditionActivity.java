/*
 * Drives a hotel search home screen: it keeps the search conditions (location, dates, brand,
 * source flag, scene) in the static option object, lets pickers and EventBus events change them,
 * and hands them to HotelSearchActivity from the search and map buttons. onCreate sets the layout
 * and the defaults, starts the home-page and preferential-area requests, and registers for events;
 * onResume syncs the labels from option and runs the location permission and locate flow;
 * onActivityResult applies what the city, date and place pickers return. Home-page data fills the
 * brand, activity, recommendation, greeting, background and order-summary sections, and each
 * section hides itself when its data is empty. lastLoc holds the city-level location from before a
 * keyword search, so clearing the keyword can restore it.
 */
package com.selvavik.hotel.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.selvavik.hotel.ActivitiesDialog.ActivitiesEvent;
import com.selvavik.hotel.ActivitiesDialog.FirstDialog;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.AdwordsPlaceUpdateEvent;
import com.selvavik.hotel.event.MainActivityOrderBadgeEvent;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.event.SearchConditionCityUpdateEvent;
import com.selvavik.hotel.event.SearchConditionUpdateEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.log.logger.Logger;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.PreferentialAreaModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.task.HomePageTask;
import com.selvavik.hotel.task.HotelSearchTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PoiToAddressTask;
import com.selvavik.hotel.task.PreferentialAreaTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.AppConfig;
import com.selvavik.hotel.utility.InnerUrlNavigator;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.SPHelper;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.AdIndicatorPagers;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.DaysSelectWindow;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.StickTopScrollView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives location fixes from the shared provider, clicks from the main search controls (wired in
 * initUI), and day-count picks through onDays.
 */
public class SearchConditionActivity extends InnFragment implements LocationProviderProxy.OnLocationFindListener, View.OnClickListener, DaysSelectWindow.OnDaysSelect {

    // UI
    @ViewInject(id = R.id.iv_location)
    TextView iv_location;
    @ViewInject(id = R.id.city_view)
    View city_view;
    @ViewInject(id = R.id.city_tv)
    TextView city_tv;
    @ViewInject(id = R.id.map_btn)
    View map_btn;
    @ViewInject(id = R.id.date_view)
    View date_view;
    @ViewInject(id = R.id.begintimedesc_tv)
    TextView begintimedesc_tv;
    @ViewInject(id = R.id.endtimedesc_tv)
    TextView endtimedesc_tv;
    @ViewInject(id = R.id.begintime_tv)
    TextView begintime_tv;
    @ViewInject(id = R.id.endtime_tv)
    TextView endtime_tv;
    /**
     * Shown only in full-day mode, together with the end date and night count; setModeUI hides it
     * for hourly rooms.
     */
    @ViewInject(id = R.id.v_timeDivider)
    View v_timeDivider;
    @ViewInject(id = R.id.tv_nightCount)
    TextView tv_nightCount;

    /**
     * Opens the keyword/place picker. onClick refuses to open it until option.loc is set.
     */
    @ViewInject(id = R.id.place_view)
    View place_view;
    @ViewInject(id = R.id.place_tv)
    TextView place_tv;
    @ViewInject(id = R.id.clear)
    View clear;

    /**
     * Launches the list search. In hourly mode the launch also passes "HOUR".
     */
    @ViewInject(id = R.id.search_btn)
    InnTextView search_btn;
    /**
     * Hint row for a check-in on the previous day; updateHintsDate decides when it is visible.
     */
    @ViewInject(id = R.id.layout_result)
    View layout_result;
    @ViewInject(id = R.id.earlymorningTv)
    TextView earlymorningTv;
    @ViewInject(id = R.id.ll_adView)
    LinearLayout ll_adView;
    @ViewInject(id = R.id.place_icon)
    ImageView place_icon;

    /**
     * The four tab indicators and dividers below are toggled only by setModeUI, so exactly one tab
     * looks selected at a time.
     */
    @ViewInject(id = R.id.v_navFullRoomIndicator)
    View v_navFullRoomIndicator;
    @ViewInject(id = R.id.v_navHourRoomIndicator)
    View v_navHourRoomIndicator;
    @ViewInject(id = R.id.v_navFullRoomDivider)
    View v_navFullRoomDivider;
    @ViewInject(id = R.id.v_navHourRoomDivider)
    View v_navHourRoomDivider;
    @ViewInject(id = R.id.lay_navFullRoom)
    View lay_navFullRoom;
    @ViewInject(id = R.id.lay_navHourRoom)
    View lay_navHourRoom;
    @ViewInject(id = R.id.tv_navFullRoom)
    TextView tv_navFullRoom;
    @ViewInject(id = R.id.tv_navHourRoom)
    TextView tv_navHourRoom;

    /**
     * Pinned title bar; initTitle shows it once the scroll view has moved past 100dp, and
     * setTopGreeting makes it open login when there is no account.
     */
    @ViewInject(id = R.id.ll_fixTitle)
    View ll_fixTitle;
    // 顶部背景
    @ViewInject(id = R.id.iv_top)
    RemoteImageView iv_topBackground;
    // 问候语
    @ViewInject(id = R.id.iv_greetings)
    RemoteImageView iv_greetings;
    /**
     * Copy of the greeting icon for the pinned title; setTopGreeting sets it from the same URL as
     * iv_greetings.
     */
    @ViewInject(id = R.id.iv_greetingsTop)
    RemoteImageView iv_greetingsTop;
    @ViewInject(id = R.id.tv_greetingsTitle)
    TextView tv_greetingsTitle;
    @ViewInject(id = R.id.tv_greetingsTitleTop)
    TextView tv_greetingsTitleTop;
    @ViewInject(id = R.id.tv_greetingsDesc)
    TextView tv_greetingsDesc;
    @ViewInject(id = R.id.lay_greetings)
    View lay_greetings;

    // 订单信息
    @ViewInject(id = R.id.ll_orderSummary)
    LinearLayout ll_orderSummary;
    /**
     * The order-summary text views below are filled only by initOrderDetail from the home-page
     * response.
     */
    @ViewInject(id = R.id.tv_orderSummaryName)
    TextView tv_orderSummaryName;
    @ViewInject(id = R.id.tv_orderSummaryAddress)
    TextView tv_orderSummaryAddress;
    @ViewInject(id = R.id.tv_orderSummaryCheckinTitle)
    TextView tv_orderSummaryCheckinTitle;
    @ViewInject(id = R.id.tv_orderSummaryCheckin)
    TextView tv_orderSummaryCheckin;
    @ViewInject(id = R.id.tv_orderSummaryCheckoutTitle)
    TextView tv_orderSummaryCheckoutTitle;
    @ViewInject(id = R.id.tv_orderSummaryCheckout)
    TextView tv_orderSummaryCheckout;
    @ViewInject(id = R.id.tv_orderSummaryWeatherTitle)
    TextView tv_orderSummaryWeatherTitle;
    @ViewInject(id = R.id.tv_orderSummaryWeather)
    TextView tv_orderSummaryWeather;
    @ViewInject(id = R.id.tv_orderSummaryTemperatureTitle)
    TextView tv_orderSummaryTemperatureTitle;
    @ViewInject(id = R.id.tv_orderSummaryTemperature)
    TextView tv_orderSummaryTemperature;
    @ViewInject(id = R.id.tv_orderSummaryTitle)
    TextView tv_orderSummaryTitle;

    // 品牌
    @ViewInject(id = R.id.ll_brandContainer)
    View ll_brandContainer;
    /**
     * Child views are rebuilt by initBrands on each home-page response.
     */
    @ViewInject(id = R.id.ll_brand)
    LinearLayout ll_brand;

    // 活动
    @ViewInject(id = R.id.ll_activityContainer)
    View ll_activityContainer;
    @ViewInject(id = R.id.ll_activity)
    LinearLayout ll_activity;
    /**
     * Shown only when the activity list is at least maxRecommendNum long; a tap posts an EventBus
     * event rather than navigating.
     */
    @ViewInject(id = R.id.tv_activityMore)
    TextView tv_activityMore;

    /**
     * Container for the recommendation strip; initHitRecommends hides it when the list is null or
     * empty.
     */
    @ViewInject(id = R.id.ll_hitRecommendContainer)
    View ll_hitRecommendContainer;
    // 大家都爱
    @ViewInject(id = R.id.ll_hitRecommend)
    LinearLayout ll_hitRecommend;

    // 热门推荐
    @ViewInject(id = R.id.ll_hotelsRoot)
    LinearLayout ll_hotelsRoot;
    /**
     * Filled by startHotelRecommendTask; its parent ll_hotelsRoot is hidden when that request
     * returns no hotels.
     */
    @ViewInject(id = R.id.ll_hotels)
    LinearLayout ll_hotels;
    /**
     * Its vertical scroll offset drives the pinned-title state machine in initTitle.
     */
    @ViewInject(id = R.id.ll_container)
    StickTopScrollView ll_container;

    // 优惠专区
    @ViewInject(id = R.id.ll_preferentialView)
    LinearLayout ll_preferentialView;

    /**
     * Created in initPermission during onCreate; onResume and startRequestLocation call isGranted
     * on it, so they rely on onCreate having run first.
     */
    private RxPermissions rxPermissions;
    /**
     * The click-to-permission subscription on the locate button; onDestroy disposes it so clicks
     * stop being delivered.
     */
    private Disposable rxDisposable;

    /**
     * Static, so every instance and any code holding the class shares it; each onCreate replaces
     * it with a fresh SearchOption, discarding earlier conditions.
     */
    public static HotelSearchActivity.SearchOption option;
    /**
     * City-level location (type 1 or 2) saved when the place picker opens or an
     * AdwordsPlaceUpdateEvent arrives; the clear button and an empty picker result put it back
     * into option.loc.
     */
    private InnLocation lastLoc;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    public static final int ACTIVITY_RESULT_CITY = 1;
    public static final int ACTIVITY_RESULT_DATE = 2;
    public static final int ACTIVITY_RESULT_PLACE = 3;
    List<ImageView> indicators;
    private ImageView[] dots;
    private int dotsCount;
    DisplayMetrics metrics;
    /**
     * Pinned-title state: 0 means the header is still visible, 2 means the pinned title is shown.
     * It lets the scroll callback skip work until the state actually flips.
     */
    private int mScrollStatus = 0;

    /**
     * Builds an instance with an empty Bundle, so getArguments in onCreate is never null for
     * instances made here; with no "scene" key, scene stays null.
     */
    public static SearchConditionActivity create(Context context) {
        SearchConditionActivity instance = new SearchConditionActivity();
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: option must exist before initUI (whose updateHintsDate
        // writes option.in and option.out), and the layout must be set before any view is touched.
        super.onCreate(savedInstanceState);
        metrics = new DisplayMetrics();
        // Fills metrics with the current display size of the host activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        option = new HotelSearchActivity.SearchOption();
        // Sets the content view, click listeners and default one-night dates; every later step
        // here touches views, so this call must stay first after option is created.
        initUI();
        Bundle bundle = getArguments();
        if (bundle != null) {
            scene = bundle.getString("scene");
        }
        // Uses whatever location the provider holds now, which may be null before any fix;
        // onResume later triggers locating.
        startMainNoticeTask(InnmallAppContext.locationProvider.getLocation());
        // Shows the popup dialog only if a location with a city is already known; onLocationFind
        // calls it again after each fix.
        startRequestFirstDialog();
        startPreferentialAreaTask();
        // Registers the onEventMainThread handlers below, which EventBus calls on the main thread.
        EventBus.getDefault().register(this);
        identityVerify();
        // Must come before onResume, which reads rxPermissions.
        initPermission();
        // Shows the background URL cached from the last home-page response, so the header is not
        // blank while the request runs.
        setTopBackground(true, "");
        initNavBar();
        initTitle();
    }

    private void initTitle() {
        // Starts with a transparent status bar and light text over the header image; the scroll
        // listener switches to dark text when the pinned title appears.
        final ImmersionBar immersionBar = ImmersionBar.with(getActivity());
        immersionBar.statusBarDarkFont(false).fitsSystemWindows(false).transparentStatusBar().navigationBarColor("#ffffff").fullScreen(false).init();
        // Threshold in pixels for the pinned title; for example at a density of 3 this is 300px.
        final int endTop = UIUtils.dip2px(getContext(), 100);
        ll_container.setOnVerticalScrollChanged(new StickTopScrollView.OnVerticalScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                synchronized (SearchConditionActivity.class) {
                    // Each branch returns early when already in its state, so ImmersionBar.init
                    // runs only on a crossing: scrolling from 0 to 299px does nothing, passing
                    // 300px flips to state 2 once, and going back under it flips to 0 once.
                    if (t < endTop) {
                        // 头部尚未滑出
                        if (mScrollStatus == 0) return;
                        ll_fixTitle.setVisibility(View.GONE);
                        immersionBar.statusBarDarkFont(false).init();
                        mScrollStatus = 0;
                    } else {
                        // Past the threshold: show the pinned title and switch the status bar to
                        // dark text, once per crossing.
                        if(mScrollStatus == 2) return;
                        ll_fixTitle.setVisibility(View.VISIBLE);
                        immersionBar.statusBarDarkFont(true).init();
                        mScrollStatus = 2;
                    }
                }
            }
        });
    }

    private void initNavBar() {
        // The two tabs only switch mode and restyle; no request is sent, and the mode is read
        // later by onClick.
        lay_navFullRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeUI(MODE_FULL);
            }
        });
        lay_navHourRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeUI(MODE_HOUR);
            }
        });
    }

    /**
     * Booking modes read by setModeUI and onClick; MODE_FULL is the default on each new instance.
     */
    private static final int MODE_FULL = 1;// 全日房
    private static final int MODE_HOUR = 2;// 钟点房
    int mode = MODE_FULL;

    /**
     * Applies one boolean to every tab and field: in hourly mode the map button, end date, divider
     * and night count are hidden, so only the check-in date shows, and onClick ignores date_view.
     */
    private void setModeUI(int newMode) {
        boolean isMain = newMode == MODE_FULL;
        // Stored before restyling so onClick sees the new mode even if a later line throws.
        mode = newMode;
        lay_navFullRoom.setBackgroundDrawable(getResources().getDrawable(isMain ? R.drawable.bg_main_top_nav_left_select : R.drawable.bg_main_top_nav_left_unselect));
        tv_navFullRoom.setTextColor(getResources().getColor(isMain ? R.color.v5_txt_black : R.color.v5_txt_light_gray));
        v_navFullRoomDivider.setVisibility(isMain ? View.VISIBLE : View.GONE);
        v_navFullRoomIndicator.setVisibility(isMain ? View.VISIBLE : View.GONE);
        lay_navHourRoom.setBackgroundDrawable(getResources().getDrawable(isMain ? R.drawable.bg_main_top_nav_right_unselect : R.drawable.bg_main_top_nav_right_select));
        tv_navHourRoom.setTextColor(getResources().getColor(isMain ? R.color.v5_txt_light_gray : R.color.v5_txt_black));
        v_navHourRoomDivider.setVisibility(isMain ? View.GONE : View.VISIBLE);
        v_navHourRoomIndicator.setVisibility(isMain ? View.GONE : View.VISIBLE);
        map_btn.setVisibility(isMain ? View.VISIBLE : View.GONE);
        v_timeDivider.setVisibility(isMain ? View.VISIBLE : View.GONE);
        endtime_tv.setVisibility(isMain ? View.VISIBLE : View.GONE);
        endtimedesc_tv.setVisibility(isMain ? View.VISIBLE : View.GONE);
        tv_nightCount.setVisibility(isMain ? View.VISIBLE : View.GONE);
    }

    private void initPermission() {
        rxPermissions = new RxPermissions(this);
        // RxView.clicks installs its own click listener on iv_location, replacing the one initUI
        // set; each click requests location permission through ensureEach, which emits one
        // Permission result per click.
        rxDisposable = RxView.clicks(findViewById(R.id.iv_location)).compose(rxPermissions.ensureEach(Manifest.permission.ACCESS_FINE_LOCATION)).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // When granted, option.loc is cleared first so onLocationFind treats the
                        // fix as new, sets it to type 1 with from "1", and overwrites any city the
                        // user chose.
                        if (permission.granted) {
                            if (InnmallAppContext.locationProvider != null) {
                                option.loc = null;
                                MA.onEvent("searchConditionLocate");
                                findLocation();
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            CustomAlertDialog mDialog = new CustomAlertDialog(getActivity());
                            mDialog.setTitle("权限未开启");
                            mDialog.setMessage("定位权限已禁用，若需使用该功能，请前往设置开启定位权限");
                            mDialog.setNegativeButton("去设置", new CustomAlertDialog.MDialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Needed because the intent may be started outside the current
                                    // task stack of the settings app.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", "com.jyinns.hotel.view", null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                            mDialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            mDialog.show();
                        }
                    }
                });
    }

    private void startRequestFirstDialog() {
        InnLocation loc = InnmallAppContext.locationProvider.getLocation();
        Logger.d(String.format("位置信息， %s, %s, %s", loc == null ? "null" : loc.getAddress(), loc == null ? "null" : loc.getLatitude(), loc == null ? "null" : loc.getLongitude()));
        // Without a location carrying a city nothing happens, so a failed fix never shows the
        // dialog.
        if (loc != null && !TextUtils.isEmpty(loc.getCity())) {
            String dateNow = TimeUtil.getTodayStr("yyyy-MM-dd");
            // DIALOG_SHOW_TIME_DATE holds the last day the dialog was shown, DIALOG_SHOW_TIMES how
            // often that day, and POPUP_COUNT the daily limit, which defaults to 1.
            String dateText = Preferences.getString(InnmallAppContext.context, "DIALOG_SHOW_TIME_DATE", "");
            int times = Preferences.getInt(InnmallAppContext.context, "DIALOG_SHOW_TIMES", 0);
            int count = Preferences.getInt(InnmallAppContext.context, "POPUP_COUNT", 1);
            // Skips only when the stored day is today and the count has reached the limit. With
            // limit 1: first check today stores today and count 1 and shows; the next check sees 1
            // >= 1 and skips; on a new day the dates differ, the count resets to 1 and the dialog
            // shows again.
            if (!(!TextUtils.isEmpty(dateText) && TextUtils.equals(dateNow, dateText) && times >= count)) {
                Preferences.saveString(InnmallAppContext.context, "DIALOG_SHOW_TIME_DATE", dateNow);
                if (!TextUtils.equals(dateNow, dateText)) {
                    Preferences.saveInt(InnmallAppContext.context, "DIALOG_SHOW_TIMES", 1);
                } else {
                    Preferences.saveInt(InnmallAppContext.context, "DIALOG_SHOW_TIMES", times + 1);
                }
                FirstDialog.show(getActivity(), 1);
            }
        }
    }

    private void startPreferentialAreaTask() {
        // Runs on create, after each location fix, on SearchConditionUpdateEvent and after login;
        // each run rebuilds the strip from scratch.
        PreferentialAreaTask task = new PreferentialAreaTask(getActivity());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<PreferentialAreaModel>() {
            public void onTaskFinish(PreferentialAreaModel result,
                                     InnmallTask task, Exception e) {
                // Any failure, a stat other than 1, or an empty list ends in
                // initPreferentialView(null), which hides the strip.
                if (result != null && result.getStat() == 1) {
                    if (Util.getListSize(result.preferentials) > 0) {
                        initPreferentialView(result.preferentials);
                    } else {
                        initPreferentialView(null);
                    }
                } else {
                    initPreferentialView(null);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    private void initPreferentialView(ArrayList<PreferentialAreaModel.Preferentials> preferentials) {
        // Clears the old children first so repeated calls never stack duplicate images.
        if (Util.getListSize(preferentials) > 0) {
            ll_preferentialView.removeAllViews();
            ll_preferentialView.setVisibility(View.VISIBLE);
            // One shared params object: width 0 with weight 1 and 8dp side margins, so N images
            // split the row width evenly, for example three items each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = UIUtils.dip2px(getContext(), 8);
            params.rightMargin = UIUtils.dip2px(getContext(), 8);
            params.weight = 1;
            for (final PreferentialAreaModel.Preferentials data : preferentials) {
                // Entries that are null or have no default logo are skipped, even if one of their
                // schedules has its own logo.
                if (data != null && !TextUtils.isEmpty(data.logoURL)) {
                    String pic = "";
                    String url = "";
                    PreferentialAreaModel.Schedule scheduleDefault = null;
                    // The first schedule whose time range contains the current HH:mm wins. If none
                    // matches, the default logo is shown and url stays "", so a tap only logs and
                    // does not navigate.
                    if (data.schedule != null && !data.schedule.isEmpty()) {
                        String curTime = TimeUtil.getCurrentHHmm();
                        for (PreferentialAreaModel.Schedule schedule : data.schedule) {
                            if (TimeUtil.isTimeInRange(curTime, schedule.time)) {
                                scheduleDefault = schedule;
                                break;
                            }
                        }
                    }
                    if(scheduleDefault!=null){
                        pic = scheduleDefault.logoURL;
                        url = scheduleDefault.url;
                    }else{
                        pic = data.logoURL;
                    }
                    RemoteImageView remoteImageView = new RemoteImageView(getActivity());
                    remoteImageView.fixWidth(true);
                    remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    remoteImageView.setImageUrl(pic);
                    // The target URL travels on the view tag; the click handler reads it back
                    // instead of capturing it.
                    remoteImageView.setTag(url);
                    remoteImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Object urlObject = v.getTag();
                            String url = urlObject.toString();
                            if (TextUtils.isEmpty(url)) {
                                Logger.e("url为空");
                                return;
                            }
                            // Passes the shared option and the entry's param, so the target page
                            // sees the current search conditions.
                            InnerUrlNavigator.launch(getActivity(), url, option, data.param);
                        }
                    });
                    ll_preferentialView.addView(remoteImageView, params);
                }
            }
        } else {
            ll_preferentialView.removeAllViews();
            ll_preferentialView.setVisibility(View.GONE);
        }
    }

    private void initOrderDetail(final MainNotice.OrderDetail orderDetail) {
        // An order without an address hides the whole summary, even if other fields are set.
        if (orderDetail == null || TextUtils.isEmpty(orderDetail.address)) {
            ll_orderSummary.setVisibility(View.GONE);
            return;
        }
        ll_orderSummary.setVisibility(View.VISIBLE);
        ll_orderSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order detail for this order id with request code 0.
                OrderDetailActivity.launchForResult(getActivity(), orderDetail.id, 0);
            }
        });
        tv_orderSummaryTitle.setText(orderDetail.msg);
        tv_orderSummaryAddress.setText(orderDetail.address);
        tv_orderSummaryName.setText(orderDetail.hotelname);
        tv_orderSummaryCheckin.setText(orderDetail.checkin);
        tv_orderSummaryCheckout.setText(orderDetail.checkout);
        // The four weather and temperature views are shown or hidden together, depending only on
        // whether weatherInfo is present.
        if (orderDetail.weatherInfo == null) {
            tv_orderSummaryWeatherTitle.setVisibility(View.GONE);
            tv_orderSummaryTemperatureTitle.setVisibility(View.GONE);
            tv_orderSummaryWeather.setVisibility(View.GONE);
            tv_orderSummaryTemperature.setVisibility(View.GONE);
        } else {
            tv_orderSummaryWeatherTitle.setVisibility(View.VISIBLE);
            tv_orderSummaryTemperatureTitle.setVisibility(View.VISIBLE);
            tv_orderSummaryWeather.setVisibility(View.VISIBLE);
            tv_orderSummaryTemperature.setVisibility(View.VISIBLE);
            tv_orderSummaryWeather.setText(orderDetail.weatherInfo.dayweather);
            tv_orderSummaryTemperature.setText(orderDetail.weatherInfo.daytemp);
        }
    }

    private void initBrands(ArrayList<MainNotice.ActItems> actList) {
        // Only the first ActItems group is used for brands; any later groups in actList are
        // ignored here.
        if (actList == null || actList.isEmpty() || actList.get(0) == null || actList.get(0).items == null) {
            ll_brandContainer.setVisibility(View.GONE);
            return;
        }
        ll_brandContainer.setVisibility(View.VISIBLE);
        // Rebuilt on each call, so a new home-page response replaces the old brand items.
        ll_brand.removeAllViews();
        for (MainNotice.HpPic pic : actList.get(0).items) {
            // 品牌
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.template_main_brand_item, null);
            RemoteImageView img_img = (RemoteImageView) rootView.findViewById(R.id.img);
            TextView tv_title = (TextView) rootView.findViewById(R.id.title);
            TextView tv_desc = (TextView) rootView.findViewById(R.id.desc);
            img_img.setImageUrl(pic.picUrl);
            tv_title.setText(pic.title);
            tv_desc.setText(pic.subtitle);
            rootView.setTag(pic.url);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object urlObject = v.getTag();
                    String url = urlObject.toString();
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("url为空");
                        return;
                    }
                    // The tap URL comes from the view tag set above, and the current option is
                    // passed along.
                    InnerUrlNavigator.launch(getActivity(), url, option);
                }
            });
            ll_brand.addView(rootView);
        }
    }

    private void initAds(ArrayList<MainNotice.ActItems> actList) {
        // Each non-null ActItems becomes one row: up to 4 items make a single equal-width row,
        // more than 4 make a paged row of 4-item pages. A separator value of "1" adds 5dp gaps and
        // a different background.
        if (actList == null || actList.isEmpty()) {
            ll_adView.setVisibility(View.GONE);
            return;
        }
        ll_adView.setVisibility(View.VISIBLE);
        ll_adView.removeAllViews();
        LinearLayout.LayoutParams params = null;
        View view = null;
        for (MainNotice.ActItems actItems : actList) {
            if (actItems == null || actItems.items == null) continue;
            // For example a 3-item group gives one row whose three images each take a third of the
            // width, and a 6-item group gives pages of 4 and 2.
            view = actItems.items.size() <= 4 ? generateAdSingleRowView(actItems.items, "1".equals(actItems.separator), false) : generateAdRowView(actItems.items, "1".equals(actItems.separator));
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_adView.addView(view, params);
            view = new View(getActivity());
            // A 1px-wide, 10dp-high spacer after each row gives vertical spacing between rows.
            params = new LinearLayout.LayoutParams(1, ViewUtility.dip2pixel(getActivity(), 10));
            ll_adView.addView(view, params);
        }
    }

    private void initActivities(ArrayList<MainNotice.Activity> activities, int maxRecommendNum) {
        if (activities == null || activities.isEmpty()) {
            ll_activityContainer.setVisibility(View.GONE);
            return;
        }
        ll_activityContainer.setVisibility(View.VISIBLE);
        ll_activity.removeAllViews();
        // The "more" link shows when the list reaches the limit: with maxRecommendNum 3, five
        // activities show the link and 3 items, and two activities hide it and show both.
        if (activities.size() >= maxRecommendNum) {
            tv_activityMore.setVisibility(View.VISIBLE);
            tv_activityMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PromotionDialog.PromotionGetClick());
                }
            });
        } else {
            tv_activityMore.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16dp left and 0 right margins give the horizontal strip its spacing between items.
        params.leftMargin = UIUtils.dip2px(getContext(), 16);
        params.rightMargin = UIUtils.dip2px(getContext(), 0);
        int len = activities.size();
        // Caps the shown items at maxRecommendNum; a limit of 0 or less shows no items, while the
        // link stays visible because the size check above passes.
        len = Math.min(len, maxRecommendNum);
        MainNotice.Activity activity;
        View rootView;
        ImageView imageView;
        for (int i = 0; i < len; i++) {
            activity = activities.get(i);
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.template_main_activity_item, null);
            imageView = (ImageView) rootView.findViewById(R.id.img);
            rootView.setTag(activity.url);
            if (!TextUtils.isEmpty(activity.picUrl)) {
                // Glide.with(this) ties the load to this component's lifecycle; the placeholder
                // shows while loading, and the image is fitted and then given 8-unit rounded
                // corners.
                Glide.with(this).load(activity.picUrl).apply(new RequestOptions().placeholder(R.drawable.hoteldetail_defaultimg).transforms(new FitCenter(), new GlideRoundTransform(8.0F, 8.0F, 8.0F, 8.0F))).into(imageView);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object urlObject = v.getTag();
                    String url = urlObject.toString();
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("url为空");
                        return;
                    }
                    // Unlike brands and recommendations, activity links are launched without the
                    // search option.
                    InnerUrlNavigator.launch(getActivity(), url);
                }
            });
            ll_activity.addView(rootView, params);
        }
    }

    private void initHitRecommends(ArrayList<MainNotice.HitRecommend> hitRecommends) {
        if (hitRecommends == null || hitRecommends.isEmpty()) {
            ll_hitRecommendContainer.setVisibility(View.GONE);
            return;
        }
        ll_hitRecommendContainer.setVisibility(View.VISIBLE);
        // Rebuilt on every call so old recommendation items do not pile up.
        ll_hitRecommend.removeAllViews();
        View rootView;
        for (final MainNotice.HitRecommend recommend : hitRecommends) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.template_main_recommend_item, null);
            RemoteImageView img_img = (RemoteImageView) rootView.findViewById(R.id.img);
            TextView tv_title = (TextView) rootView.findViewById(R.id.title);
            TextView tv_desc = (TextView) rootView.findViewById(R.id.desc);
            rootView.setTag(recommend.url);
            img_img.setFrameRadius(-2);
            if (!TextUtils.isEmpty(recommend.picUrl)) {
                img_img.setImageUrl(recommend.picUrl);
            }
            // Empty title or subtitle uses INVISIBLE rather than GONE, so the view keeps its space
            // and items stay the same height.
            if (!TextUtils.isEmpty(recommend.title)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(recommend.title);
            } else {
                tv_title.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(recommend.subtitle)) {
                tv_desc.setText(recommend.subtitle);
                tv_desc.setVisibility(View.VISIBLE);
            } else {
                tv_desc.setVisibility(View.INVISIBLE);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object urlObject = v.getTag();
                    String url = urlObject.toString();
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("url为空");
                        return;
                    }
                    InnerUrlNavigator.launch(getActivity(), url, option);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_hitRecommend.addView(rootView, params);
        }
    }

    // 单行广告：isMutiRow 时图片间加分割，isMutiRow2 时不足 4 个在右侧填充
    private View generateAdSingleRowView(List<MainNotice.HpPic> adList, boolean isMutiRow, boolean isMutiRow2) {
        // Every image shares one params object with width 0 and weight 1, so all images get equal
        // widths however many there are.
        LinearLayout.LayoutParams params;
        View view = null;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int index = 0;
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        for (final MainNotice.HpPic pic : adList) {
            RemoteImageView remoteImageView = new RemoteImageView(getActivity());
            remoteImageView.fixWidth(true);
            remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            remoteImageView.setImageUrl(pic.picUrl);
            remoteImageView.setTag(pic.url);
            remoteImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Object urlObject = v.getTag();
                    String url = urlObject.toString();
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("url为空");
                        return;
                    }
                    InnerUrlNavigator.launch(getActivity(), url, option);
                }
            });
            layout.addView(remoteImageView, params);
            // 等份分割
            if (isMutiRow && index != adList.size() - 1) {
                view = new View(getActivity());
                layout.addView(view, new LinearLayout.LayoutParams(ViewUtility.dip2pixel(getActivity(), 5), 1));
            }
            index++;
        }
        layout.setBackgroundColor(getResources().getColor(isMutiRow ? R.color.activity_background : R.color.white));
        // 右侧填充
        if (isMutiRow2) {
            // Padding count for a part-filled row: 3 items give 4-3=1, 2 items give 2. A full row
            // gives 4 and is skipped, so pages line up with full ones.
            int count = 4 - adList.size() % 4;
            if (count > 0 && count < 4) {
                // With separators, one 5dp gap per missing slot plus one empty view of weight
                // count keeps each image at a quarter width: a 3-item page has 2 inner gaps plus 1
                // padding gap, the same 3 gaps as a full page.
                if (isMutiRow) {
                    for (int i = 0; i < count; i++) {
                        view = new View(getActivity());
                        params = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(getActivity(), 5), 1);
                        layout.addView(view, params);
                    }
                }
                view = new View(getActivity());
                params = new LinearLayout.LayoutParams(0, 1);
                params.weight = count;
                layout.addView(view, params);
            }
        }
        return layout;
    }

    /**
     * Pages are filled with every page padded to 4 slots, unlike the unpadded single row initAds
     * uses for 4 or fewer items.
     */
    private View generateAdRowView(List<MainNotice.HpPic> adList, boolean isMutiRow) {
        AdIndicatorPagers adIndicatorPagers = new AdIndicatorPagers(getActivity());
        List<View> viewList = new ArrayList<>();
        View view;
        List<MainNotice.HpPic> picList;
        int index = 0;
        List<List<MainNotice.HpPic>> lists = new ArrayList<>();
        for (MainNotice.HpPic pic : adList) {
            // A new page starts at index 0, 4, 8 and so on; for example 10 items make pages of 4,
            // 4 and 2, and the last page is padded by 2 slots.
            if (index % 4 == 0) {
                picList = new ArrayList<>();
                lists.add(picList);
            } else {
                picList = lists.get(lists.size() - 1);
            }
            picList.add(pic);
            index++;
        }
        for (List<MainNotice.HpPic> listItem : lists) {
            view = generateAdSingleRowView(listItem, isMutiRow, true);
            viewList.add(view);
        }
        // The pager takes the prepared page views; the pager view itself is returned as the row.
        adIndicatorPagers.buildViews(viewList);
        return adIndicatorPagers;
    }

    private void initUI() {
        setContentView(R.layout.search_condition_activity);
        // Uses a themed search icon when the theme provides one, with the built-in drawable as
        // fallback.
        place_icon.setImageDrawable(ThemeUtility.getDrawable(getActivity(), "icon_search", R.drawable.icon_search));
        iv_location.setOnClickListener(this);
        city_view.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        date_view.setOnClickListener(this);
        place_view.setOnClickListener(this);
        map_btn.setOnClickListener(this);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores lastLoc and drops any brand; from becomes "1" for a located
                // place (type 1) or "2" for a chosen city (type 2) and is left unchanged for other
                // types. With no lastLoc only the label is cleared, and option.loc keeps whatever
                // place it held.
                if (lastLoc != null) {
                    option.loc = lastLoc;
                    option.brand = "";
                    if (lastLoc.getType() == 1) {
                        city_tv.setText(lastLoc.getCity());
                        option.from = "1";
                    } else if (lastLoc.getType() == 2) {
                        city_tv.setText(lastLoc.getCity());
                        option.from = "2";
                    }
                }
                place_tv.setText("");
                clear.setVisibility(View.GONE);
            }
        });
        // Default stay is one night from the app's check-in day to the next day; updateHintsDate
        // also stores both into option.
        String in = TimeUtil.getCheckinStr("yyyy-MM-dd");
        String out = TimeUtil.nextDay(in);
        updateHintsDate(in, out);
    }

    private void findLocation() {
        // Registers before starting the task so the result cannot arrive with no listener;
        // onDestroy removes the listener.
        InnmallAppContext.locationProvider.addOnLocationFindListener(this);
        InnmallAppContext.locationProvider.startLocationTask();
        city_tv.setText("正在获取位置...");
    }

    /**
     * Last usable fix from onLocationFind; it is reset to null when the city or short address
     * comes back as the text "null".
     */
    InnLocation curLocation;

    @Override
    public void onLocationFind(InnLocation location) {
        // A failed fix changes the label only when no location is held, so a city chosen by hand
        // stays on screen.
        if (location == null || TextUtils.isEmpty(location.getCity())) {
            if (option.loc == null) {
                city_tv.setText("定位失败，请选择城市");
            }
        } else {
            curLocation = location;
            // Type 1 and from "1" are set only when nothing was held; a fix still replaces an
            // existing option.loc, while from keeps its earlier value.
            if (option.loc == null) {
                location.setType(1);
                option.from = "1";
            }
            option.loc = location;
            // Compares against the literal text "null" that the provider may return for a missing
            // city or short address.
            if (location.getCity().equals("null") || location.getShortAddress().equals("null")) {
                curLocation = null;
                city_tv.setText("定位失败，请选择城市");
            } else {
                city_tv.setText(location.getCity() + "市" + location.getShortAddress());
            }
            // A new fix cancels any keyword or place, so the label and clear button are reset.
            place_tv.setText("");
            clear.setVisibility(View.GONE);
            startPreferentialAreaTask();
        }
        // Runs on success and failure alike; startRequestFirstDialog itself needs a city, so a
        // failed fix shows nothing.
        startRequestFirstDialog();
    }

    private void startMainNoticeTask(InnLocation location) {
        HomePageTask task = new HomePageTask(getActivity(), location);
        // Runs quietly with no progress dialog; a null result returns early and leaves every
        // section as it was.
        task.setShowDialog(false);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<MainNotice>() {
            public void onTaskFinish(MainNotice result, InnmallTask task, Exception e) {
                if (result == null) {
                    return;
                }
                if (result.appconfig != null) {
                    // Stores the booking-window limits from the server into AppConfig for later
                    // reads by other screens.
                    AppConfig.put("MAX_BOOKINGDAYS", TypeUtils.StringToInt(result.appconfig.booking_can_days));
                    AppConfig.put("CALENDAR_MAXDAY_SHOW", TypeUtils.StringToInt(result.appconfig.booking_max_days));
                }
                initBrands(result.actList);
                initActivities(result.activitys, result.maxRecommendNum);
                initHitRecommends(result.hitRecommend);
                // The non-inner call also caches this URL, so an empty value clears the cached
                // background for the next launch.
                setTopBackground(false, result.backgroundUrl);
                setTopGreeting(result.iconUrl, result.title, result.tips);
                initOrderDetail(result.orderDetail);
                // Posts the order badge only for counts of zero or more; a negative count leaves
                // the badge as it was.
                if (result.orderListBadge >= 0) {
                    EventBus.getDefault().post(new MainActivityOrderBadgeEvent(result.orderListBadge));
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    private void startHotelRecommendTask() {
        // Searches with the current option, so it must run after option.loc and the dates are set;
        // it is called after a cached fix, a city pick and a date pick.
        HotelSearchTask task = new HotelSearchTask(getActivity(), option, "0", "10", HotelSearchTask.FROM_LIST, "", "0");
        task.setParameter("BRAND_RECOMMEND");
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<Hotels>() {
            public void onTaskFinish(Hotels result, InnmallTask task, Exception e) {
                // No result or an empty hotel list hides the whole recommended section instead of
                // showing stale hotels.
                if (result == null || result.getHotels() == null || result.getHotels().isEmpty()) {
                    ll_hotelsRoot.setVisibility(View.GONE);
                    return;
                }
                ll_hotelsRoot.setVisibility(View.VISIBLE);
                ll_hotels.removeAllViews();
                View view;
                for (int i = 0; i < result.getHotels().size(); i++) {
                    final Hotel hotel = result.getHotels().get(i);
                    view = HotelListView.generateItem(getActivity(), hotel, null, i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hotel != null) {
                                // Passes option.in, option.out and option.preferentialAreaParams
                                // as they are at tap time, not at request time.
                                HotelDetailActivity.launch(getActivity(), hotel, option.in, option.out, "", option.preferentialAreaParams, 0);
                            }
                        }
                    });
                    ll_hotels.addView(view);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Read from the fragment arguments in onCreate; null when no "scene" key was given.
     */
    public String scene;

    private void setTopGreeting(String iconUrl, String title, String desc) {
        // All three values are required; if any is empty the greeting block is hidden.
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            lay_greetings.setVisibility(View.GONE);
            return;
        }
        lay_greetings.setVisibility(View.VISIBLE);
        iv_greetings.setImageUrl(iconUrl);
        iv_greetingsTop.setImageUrl(iconUrl);
        tv_greetingsTitle.setText(title);
        tv_greetingsTitleTop.setText(title);
        tv_greetingsDesc.setText(desc);
        // Without an account, both the greeting block and the pinned title open phone login; with
        // an account, no listener is set here.
        if (!Constants.haveAccount()) {
            ll_fixTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneLoginCommitActivity.launch(getActivity());
                }
            });
            lay_greetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneLoginCommitActivity.launch(getActivity());
                }
            });
        }
    }

    private void setTopBackground(boolean isInnerCall, String url) {
        // The inner call reads the cached URL, and the response call writes it, so the next launch
        // shows the last background at once.
        if (isInnerCall) {
            url = Preferences.getString(InnmallAppContext.context, "MAIN_TOP_BACKGROUND", "");
        } else {
            Preferences.saveString(InnmallAppContext.context, "MAIN_TOP_BACKGROUND", url);
        }
        if (TextUtils.isEmpty(url)) {
            iv_topBackground.setVisibility(View.GONE);
        } else {
            iv_topBackground.setVisibility(View.VISIBLE);
            iv_topBackground.setImageUrl(url);
        }
    }

    /**
     * Reset to false just before a PoiToAddressTask starts in onActivityResult.
     */
    private boolean poiToAddressDone;

    public void onEventMainThread(PoiToAddressTask.PoiToAddressEvent event) {
        if (poiToAddressDone) return;
        if (event != null) {
            InnLocation loc = event.location;
            // Applies the city only if the coordinates exactly match the current option.loc,
            // meaning the place picked earlier is still selected, and the result has a city; if
            // the user has since moved elsewhere the result is dropped.
            if (loc != null && option.loc != null && option.loc.getLatitude() == loc.getLatitude() && option.loc.getLongitude() == loc.getLongitude() && loc != null && !TextUtils.isEmpty(loc.getCity())) {
                option.loc = loc;
                city_tv.setText(loc.getCity());
            }
        }
        // Ignores this event type after the first delivery for each request, whether or not the
        // result was applied.
        poiToAddressDone = true;
    }

    @Override
    public void onVisibile() {
        super.onVisibile();
    }

    @Override
    public void onUnVisibile() {
        super.onUnVisibile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the provider from calling back into this destroyed instance; the click
        // subscription is disposed next.
        InnmallAppContext.locationProvider.removeLocationFindListener(this);
        if (rxDisposable != null && !rxDisposable.isDisposed()) {
            rxDisposable.dispose();
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (option != null) {
            // Cleared on every resume; the recommended-hotel tap passes this field to the detail
            // screen, so only values set after returning reach it.
            option.preferentialAreaParams = null;
        }
        // option is a shared static that other screens can change, so the date labels are rebuilt
        // from it on each resume.
        if (option != null && !TextUtils.isEmpty(option.in) && !TextUtils.isEmpty(option.out)) {
            updateHintsDate(option.in, option.out);
        }
        // 地点或品牌显示更新
        if (option != null && option.loc != null && option.loc.getType() == 3 && !TextUtils.isEmpty(option.loc.getAddress())) {
            place_tv.setText(option.loc.getAddress());
            clear.setVisibility(View.VISIBLE);
        } else if (option != null && !TextUtils.isEmpty(option.brand)) {
            place_tv.setText(option.brand);
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
            place_tv.setText("");
        }

        // The first resume of this instance runs the permission flow; later resumes go straight to
        // startRequestLocation.
        if (!isLocationRequested) {
            isLocationRequested = true;
            // 当天已弹过直接请求定位
            if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), SPHelper.getString(InnmallAppContext.context, "FILE_USER_ACTION", "main_location_showed"))) {
                startRequestLocation();
            } else {
                // 检查授权情况，弹窗提示
                boolean isAuthorited = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                // Already granted: request returns at once, then locating starts.
                if (isAuthorited) {
                    rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            startRequestLocation();
                        }
                    });
                } else {
                    // Stores today before showing the dialog, so it appears at most once per day
                    // whichever button is chosen.
                    SPHelper.setString(InnmallAppContext.context, "FILE_USER_ACTION", "main_location_showed", TimeUtil.getTodayStr("yyyy-MM-dd"));
                    // 弹窗
                    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                    dialog.setMessage(String.format("我们需要使用您的定位权限，以便快速定位您的位置，查询附近的酒店。", Constants.appName));
                    dialog.setPositiveButton("同意", new CustomAlertDialog.MDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agree leads to the system request, and startRequestLocation runs
                            // whatever the answer is; if denied, it shows the failure text because
                            // isGranted is false.
                            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    startRequestLocation();
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    // Disagree does nothing more; later resumes still call startRequestLocation,
                    // which shows the failure text while permission is missing.
                    dialog.setNegativeButton("不同意", new CustomAlertDialog.MDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } else {
            startRequestLocation();
        }
    }

    private boolean isLocationRequested = false;

    private void startRequestLocation() {
        // Does nothing once a location is held, so a chosen city or place is never overwritten
        // here.
        if (option != null && option.loc == null) {
            InnLocation location = InnmallAppContext.locationProvider.getLocation();
            // A cached provider location is used at once; hotel recommendations are requested here
            // only in this branch.
            if (location != null) {
                option.loc = location;
                option.from = "1";
                city_tv.setText(location.getCity() + "市" + location.getShortAddress());
                startHotelRecommendTask();
            } else {
                // 检测定位权限的情况
                boolean isAuth = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                // With permission but no cached fix, a new fix is requested; otherwise the label
                // asks the user to pick a city.
                if (isAuth) {
                    findLocation();
                } else {
                    city_tv.setText("定位失败，请选择城市");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results are ignored, and option stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CITY:
                    if (data != null) {
                        City city = (City) data.getSerializableExtra("city");
                        InnLocation location = (InnLocation) data.getSerializableExtra("currentCity");
                        // A picked city with coordinates becomes a type-2 location at the city
                        // centre, and the home-page data is reloaded for it. Without a usable
                        // city, the picker's current location is used as type 1.
                        if (city != null && !TextUtils.isEmpty(city.latitude) && !TextUtils.isEmpty(city.longitude)) {
                            InnLocation cityLocation = new InnLocation();
                            cityLocation.setLatitude(Double.parseDouble(city.latitude));
                            cityLocation.setLongitude(Double.parseDouble(city.longitude));
                            cityLocation.setCity(city.cityName);
                            cityLocation.setAddress(city.cityName + "(市中心)");
                            cityLocation.setType(2);
                            // 格式：cityCode,adCode，如 XA0902,710011
                            if (!TextUtils.isEmpty(city.cityCode) && city.cityCode.contains(",")) {
                                String[] strings = city.cityCode.split(",");
                                // Split only when there are exactly two parts; a value such as
                                // "a,b,c" leaves both codes unset.
                                if (strings.length == 2) {
                                    cityLocation.setCityCode(strings[0]);
                                    cityLocation.setAdCode(strings[1]);
                                }
                            }
                            city_tv.setText(cityLocation.getCity());
                            // Set together with from "2", and the keyword is reset because it
                            // belonged to the old city.
                            option.loc = cityLocation;
                            option.from = "2";
                            place_tv.setText("");
                            clear.setVisibility(View.GONE);
                            // 列表数据更新
                            startMainNoticeTask(cityLocation);
                        } else if (location != null) {
                            location.setType(1);
                            option.loc = location;
                            option.from = "1";
                            city_tv.setText(location.getCity() + "市" + location.getShortAddress());
                            place_tv.setText("");
                            clear.setVisibility(View.GONE);
                        }
                        // Runs after either branch, and also when neither applied, using whatever
                        // option now holds.
                        startHotelRecommendTask();
                    }
                    break;
                case ACTIVITY_RESULT_DATE:
                    if (data != null) {
                        ContentValues values = (ContentValues) data.getParcelableExtra("contentValues");
                        // The picker returns both dates in a ContentValues under "beginDate" and
                        // "endDate".
                        updateHintsDate(values.getAsString("beginDate"), values.getAsString("endDate"));
                    }
                    // Runs even when the picker returned no data, so the list refreshes for the
                    // current dates.
                    startHotelRecommendTask();
                    break;
                case ACTIVITY_RESULT_PLACE:
                    // Returns here, so unlike the other cases no recommendation refresh happens.
                    if (data == null) return;
                    InnLocation location = (InnLocation) data.getSerializableExtra("inLocation");
                    // 地理位置
                    if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                        location.setType(3);
                        if (!TextUtils.isEmpty(location.getAddress())) {
                            place_tv.setText(location.getAddress());
                            clear.setVisibility(View.VISIBLE);
                        }
                        // 这里一定要更新option.loc中的城市
                        if (!TextUtils.isEmpty(location.getCity())) {
                            city_tv.setText(location.getCity());
                        } else {
                            // Allows exactly one PoiToAddressEvent to apply for this request;
                            // onEventMainThread sets the flag back after the first event.
                            poiToAddressDone = false;
                            TaskManager.getInstance().executeTask(new PoiToAddressTask(getActivity(), location));
                        }
                        // 同城补齐拓展位
                        if (option.loc != null) {
                            if (TextUtils.isEmpty(location.getAdCode())) {
                                location.setAdCode(option.loc.getAdCode());
                            }
                            if (TextUtils.isEmpty(location.getCityCode())) {
                                location.setCityCode(option.loc.getCityCode());
                            }
                        }
                        option.loc = location;
                        // An empty from marks a place search, unlike "1" for located and "2" for
                        // picked city.
                        option.from = "";
                        option.brand = "";
                    } else {
                        // 品牌、酒店
                        String brand = data.getStringExtra("brand");
                        if (!TextUtils.isEmpty(brand)) {
                            place_tv.setText(brand);
                            option.brand = brand;
                            option.from = "";
                            // A brand search goes back to the city-level lastLoc, which may be
                            // null if no location was saved when the picker opened.
                            option.loc = lastLoc;
                        } else {
                            // 搜索内容置空
                            if (lastLoc != null) {
                                option.loc = lastLoc;
                                if (lastLoc.getType() == 1) {
                                    city_tv.setText(lastLoc.getCity());
                                    option.from = "1";
                                } else if (lastLoc.getType() == 2) {
                                    city_tv.setText(lastLoc.getCity());
                                    option.from = "2";
                                }
                            }
                            place_tv.setText("");
                            clear.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts the screen with scene as an intent extra, then runs the shared enter animation on the
     * context.
     */
    public static void launch(Context context, String scene) {
        Intent intent = new Intent(context, SearchConditionActivity.class);
        intent.putExtra("scene", scene);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Returns two strings for a yyyy-MM-dd date: the month-day text and TimeUtil.parseDate's text.
     * An empty or unparseable date gives two empty strings, never null.
     */
    private String[] getSimpleDate(String dateString) {
        String[] ss = new String[]{"", ""};
        if (!TextUtils.isEmpty(dateString)) {
            try {
                String tmpString = TimeUtil.parseDate(TimeUtil.parseString2Date(dateString, "yyyy-MM-dd"), "MM月dd日");
                String tmpDataString = TimeUtil.parseDate(dateString);
                ss[0] = tmpString;
                ss[1] = tmpDataString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ss;
    }

    private void updateHintsDate(String checkinDate, String checkoutDate) {
        // An empty check-in leaves option and every label untouched.
        if (TextUtils.isEmpty(checkinDate)) return;
        try {
            // option is updated before any parsing, so a failure below still leaves the new dates
            // in option.
            option.in = checkinDate;
            option.out = checkoutDate;
            String[] inDate = getSimpleDate(checkinDate);
            String[] outDate = getSimpleDate(checkoutDate);
            begintime_tv.setText(inDate[0]);
            begintimedesc_tv.setText(inDate[1]);
            endtime_tv.setText(outDate[0]);
            endtimedesc_tv.setText(outDate[1]);
            DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            Date inD = simpleDate.parse(checkinDate);
            // Whole nights between the dates, truncated: check-out two days after check-in gives 2
            // and the label reads 共2晚. An empty or unparseable check-out throws, the catch hides
            // the hint row, and the night label keeps its old text.
            int nightC = (int) ((simpleDate.parse(checkoutDate).getTime() - inD.getTime()) / TimeUtil.DAY_MILLS);
            SpannableString sp_nightCount = new SpannableString("共" + nightC + "晚");
            tv_nightCount.setText(sp_nightCount);
            Calendar curTime = Calendar.getInstance();
            curTime.setTimeInMillis(System.currentTimeMillis());
            int hour = curTime.get(Calendar.HOUR_OF_DAY);
            // From midnight to 05:59 the hint row is always hidden.
            if (hour <= 5) {
                layout_result.setVisibility(View.GONE);
                return;
            }
            layout_result.setVisibility(View.VISIBLE);
            // From 06:00 on, the hint shows only when check-in equals yesterday; any other date
            // hides it.
            if (TextUtils.equals(checkinDate, TimeUtil.getYestodayStr("yyyy-MM-dd"))) {
                Calendar yestodayTime = Calendar.getInstance();
                yestodayTime.setTimeInMillis(System.currentTimeMillis() - TimeUtil.DAY_MILLS);
                earlymorningTv.setText(this.getString(R.string.hotelsearch_calendar_selected_hint));
            } else {
                layout_result.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            layout_result.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the word for yesterday, today, tomorrow or the day after, comparing yyyy-MM-dd
     * strings; any other date gives "".
     */
    private String parseDateTextHints(String date) throws ParseException {
        if (TextUtils.equals(TimeUtil.getYestodayStr("yyyy-MM-dd"), date)) {
            return "昨天";
        }
        if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), date)) return "今天";
        if (TextUtils.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"), date)) return "明天";
        if (TextUtils.equals(TimeUtil.getDayAfterTommorow("yyyy-MM-dd"), date)) return "后天";
        return "";
    }

    /**
     * Last day count received through onDays; starts at one.
     */
    int days = 1;

    private void updateOutDate(int mms, Calendar checkin) {
        if (checkin == null) {
            return;
        }
        Date d = checkin.getTime();
        SimpleDateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd");
        String in = inFmt.format(d);
        option.out = in;
    }

    @Override
    public void onClick(View view) {
        // Each case that needs a location checks option.loc first and shows a toast without
        // navigating when it is null.
        switch (view.getId()) {
            case R.id.city_view:
                Intent it = new Intent(getActivity(), CityListActivity.class);
                // The result arrives in onActivityResult under ACTIVITY_RESULT_CITY.
                startActivityForResult(it, ACTIVITY_RESULT_CITY);
                MA.onEventLabel("selectCity.From", "选择城市-首页");
                ActivityAnimate.showActivity(getActivity());
                break;
            case R.id.date_view:
                // In hourly mode the date area does nothing.
                if(mode==MODE_FULL){
                    CalendarActivity.launch(this, ACTIVITY_RESULT_DATE, option.in, option.out);
                    MA.onEventLabel("selectDate.From", "选择日期-首页");
                }
                break;
            case R.id.map_btn:
                if (option.loc == null) {
                    MyToast.makeText(getActivity(), "请选择城市~", MyToast.LENGTH_SHORT).show();
                    return;
                }
                MA.onEvent("searchConditionMap");
                // Both the map and list launches reset scene to "default" on the shared option
                // before handing it over.
                option.scene = "default";
                // Mode argument 1 opens the map view; the search button passes 0 for the list.
                HotelSearchActivity.launch(getActivity(), option, 1);
                break;
            case R.id.place_view:
                if (option.loc == null) {
                    MyToast.makeText(getActivity(), "请先选择城市~", MyToast.LENGTH_SHORT).show();
                    return;
                }
                AdwordsActivity.launch(this, option.loc, option, ACTIVITY_RESULT_PLACE);
                MA.onEventLabel("adwords.From", "关键字-首页");
                // Remembers the city-level location only when the current one is not a type-3
                // place, so clearing later returns to the city and not to an older place.
                if (option.loc.getType() != 3) {
                    lastLoc = option.loc;
                }
                break;
            case R.id.search_btn:
                if (option.loc == null) {
                    MyToast.makeText(getActivity(), "请选择城市~", MyToast.LENGTH_SHORT).show();
                    return;
                }
                option.scene = "default";
                MA.onEvent("searchConditionList");
                if(mode==MODE_HOUR){
                    // Hourly mode adds the "HOUR" flag; full-day mode uses the plain list launch.
                    HotelSearchActivity.launch(getActivity(), option,0,"HOUR");
                }else{
                    HotelSearchActivity.launch(getActivity(), option,0);
                }

                break;
        }
    }

    @Override
    public void onDays(int days, Calendar checkin) {
        this.days = days;
        updateOutDate(days, checkin);
    }

    @Override
    protected String getPageName() {
        return "others";
    }

    public void onEventMainThread(ActivitiesEvent event) {
    }

    public void onEventMainThread(UpdateDateEvent event) {
        // Both dates must be non-empty; updateHintsDate then writes them into option and refreshes
        // the labels.
        if (event != null && !TextUtils.isEmpty(event.beginDate) && !TextUtils.isEmpty(event.endDate)) {
            updateHintsDate(event.beginDate, event.endDate);
        }
    }

    // 用户信息更新
    public void onEventMainThread(UserInfoTask.UserInfoUpdateEvent event) {
        // A user update may change the account flag, so the verification prompt is checked again.
        identityVerify();
    }

    private boolean identityVerified = false;

    /**
     * Skipped if the user declined today (IDENTITY_VERIFY_DATE equals today) or the dialog has
     * already been shown by this instance; shown only when the stored user has isUpdateUser equal
     * to 1.
     */
    public void identityVerify() {
        String date = Preferences.getString(getActivity(), "IDENTITY_VERIFY_DATE", "");
        String toDay = TimeUtil.getTodayStr("yyyy-MM-dd");
        if (toDay.equals(date)) return;
        if (identityVerified) return;
        User user = Preferences.getUser();
        if (user != null && 1 == user.getIsUpdateUser()) {
            final IdentityVerifyDialog dialog = new IdentityVerifyDialog(getActivity());
            dialog.setOnDialogClick(new IdentityVerifyDialog.OnDialogClick() {
                @Override
                public void click(boolean isSure) {
                    // Cancelling asks for confirmation: confirming stores today so the prompt
                    // stays away until tomorrow, while choosing to complete reopens the same
                    // verification dialog.
                    if (!isSure) {
                        final CustomAlertDialog customDialog = new CustomAlertDialog(getActivity());
                        customDialog.setCancelable(true);
                        customDialog.setMessage("本次确定要放弃享受会员专属权益吗？");
                        customDialog.setPositiveButton("确定", new CustomAlertDialog.MDialogClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 放弃引导了
                                Preferences.saveString(getActivity(), "IDENTITY_VERIFY_DATE", TimeUtil.getTodayStr("yyyy-MM-dd"));
                                customDialog.dismiss();
                            }
                        });
                        customDialog.setNegativeButton("我要补全", new CustomAlertDialog.MDialogClickListener() {
                            public void onClick(DialogInterface di, int whichButton) {
                                customDialog.dismiss();
                                dialog.show();
                            }
                        });
                        customDialog.show();
                    }
                }
            });
            dialog.show();
            // Set only after showing, so a later UserInfoUpdateEvent in this instance will not
            // show it a second time.
            identityVerified = true;
        }
    }

    // 订单列表更新
    public void onEventMainThread(OrderListUpdateEvent event) {
        // A changed order list reloads the home-page data, which carries the order summary and
        // badge count.
        if (event != null) {
            startMainNoticeTask(InnmallAppContext.locationProvider.getLocation());
        }
    }

    // 首页列表更新
    public void onEventMainThread(SearchConditionUpdateEvent event) {
        // Reloads both the home-page sections and the preferential strip for the provider's
        // current location.
        if (event != null) {
            startMainNoticeTask(InnmallAppContext.locationProvider.getLocation());
            startPreferentialAreaTask();
        }
    }

    // 搜索城市发生变化
    public void onEventMainThread(SearchConditionCityUpdateEvent event) {
        if (event != null && event.location != null) {
            // Replaces option.loc only; from, the keyword label and lastLoc are left as they were.
            option.loc = event.location;
            if (!TextUtils.isEmpty(event.location.getCity())) {
                city_tv.setText(event.location.getCity());
            }
        }
    }

    // 关键字更新：更新记录最新搜索信息
    public void onEventMainThread(AdwordsPlaceUpdateEvent event) {
        if (event != null && event.location != null) {
            // Updates the restore target used by clear and by an empty place-picker result.
            lastLoc = event.location;
        }
    }

    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        // After login, the account-dependent home-page data, popup dialog and preferential strip
        // are all requested again.
        startMainNoticeTask(InnmallAppContext.locationProvider.getLocation());
        startRequestFirstDialog();
        startPreferentialAreaTask();
    }
}

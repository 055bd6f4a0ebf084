/*
 * Runs the hotel search screen, which hosts a list fragment and a map fragment that share one
 * SearchOption holding location, check-in and check-out dates, filters and brand. The option is
 * built from the launching intent or from saved state. Title-bar and filter-bar clicks open city,
 * keyword, calendar and filter screens for a result. onActivityResult then edits the shared option
 * and reruns the search in whichever fragment is visible. EventBus delivers geocoded locations,
 * finished searches and date changes on the main thread. The static showMode picks the visible
 * fragment; setFragmentIndicator switches it, starts the search and records screen-change
 * analytics.
 */
package com.selvavik.hotel.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.AdwordsPlaceUpdateEvent;
import com.selvavik.hotel.event.SearchConditionCityUpdateEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.task.GeoTask;
import com.selvavik.hotel.task.HotelSearchTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomPhotoDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener for every title-bar and filter-bar view, and as the action listener its
 * fragments call back into, for example to open the filter screen or show a place.
 */
public class HotelSearchActivity extends InnBaseActivity implements View.OnClickListener, InnFragment.FragmentActionListener {
    /**
     * Request code for the calendar screen. It must differ from the other request codes (1 to 4)
     * because onActivityResult switches on the code to decide how to read the returned data.
     */
    public final int INENT_ACTION_MAP_TIME = 11;
    public static final int HANDLER_LARGEHOTELS_RETURN = 1;
    /**
     * Request codes for startActivityForResult: 1 filter, 2 hotel detail, 3 keyword or place
     * search, 4 city list. onActivityResult handles all of them except 2.
     */
    public static final int ACTIVITY_RESULT_FUNNEL = 1;
    public static final int ACTIVITY_RESULT_HOTELDETAIL = 2;
    private static final int Activity_RESULT_PLACE = 3;
    public static final int ACTIVITY_RESULT_CITY = 4;

    /**
     * These values double as indexes into mFragments: 0 is the list and 1 is the map.
     * showFragmentIndicator reaches the other fragment with 1 - which, so no other value may be
     * used.
     */
    public static final int SHOWMODE_LIST = 0;
    public static final int SHOWMODE_MAP = 1;

    /**
     * Static, so it outlives a single instance. The launch overloads that take a mode set it
     * before the activity starts, and initFragment applies it when the screen is built.
     */
    private static int showMode = SHOWMODE_LIST;

    // fragments
    /* package */ HotelListFragment hotelListFragment;
    /* package */ HotelMapFragment hotelMapFragment;
    public FunnelForm mFunnelForms;//列表的过滤条件
    /* package */ String mParameter;//外部传入参数

    /* package */ Fragment[] mFragments;

    /**
     * Filter-bar tabs. Each opens FunnelActivity on its own default tab: order 1, price 2, brand
     * 3, service 4. updateFilter colors them to show which filters are active.
     */
    @ViewInject(id = R.id.tv_filterOrder)
    TextView filterOrderView;
    @ViewInject(id = R.id.tv_filterOrderGap)
    View filterOrderViewGap;
    @ViewInject(id = R.id.tv_filterPrice)
    TextView filterPriceView;
    @ViewInject(id = R.id.tv_filterBand)
    TextView filterBankView;
    @ViewInject(id = R.id.tv_filterService)
    TextView filterServiceView;

    /**
     * Filter button that opens FunnelActivity on tab 3, the same tab as the brand filter.
     */
    @ViewInject(id = R.id.funnel)
    public View funnel;

    /**
     * Latest search result. showHotels renders it, actionLaunchFunnel caches it for
     * FunnelActivity, and changeScreenEventByShowMode logs nothing while it is null.
     */
    Hotels hotels;

    /* package */ SearchOption mListSearchOption;//列表的入参
    /* package */ SearchOption mSearchOption;
    /**
     * Sort label returned by FunnelActivity. When it is empty, showHotels keeps the server order;
     * otherwise the list is sorted by HotelUtil.sort with this label.
     */
    private String currentSortOption;

    /**
     * Static flag that lets the city-logo dialog open at most once per process, no matter how many
     * searches finish.
     */
    public static boolean mShowLogo;

    /**
     * Captured from the first result shown in list mode and never replaced afterwards.
     */
    ArrayList<Hotel> showHotelList;

    /**
     * Keyword text in the title bar. setSearchDisplay shows the brand when one is set, otherwise
     * the searched place; a click opens the keyword search.
     */
    TextView sh;
    TextView city_tv;
    TextView date_tv;

    /**
     * searchPlace is the place name from a keyword search; it is passed to both fragments and to
     * the detail screen. searchBrand is the brand filter, and it takes precedence over the place
     * in the title text.
     */
    String lastCity;
    public String searchPlace;
    public String searchBrand;

    /**
     * Copied into mSearchOption.scene by onHandlerIntent and passed to AdwordsActivity. On a fresh
     * create it is still empty at that point, because the saved-state restore in onCreate runs
     * afterwards.
     */
    public String scene;
    View center_view;
    TextView map_btns;
    ImageView left_img;
    View date_view;

    TextView inDate_tv;
    TextView outDate_tv;

    /**
     * Starts the strings as empty rather than null, so TextUtils checks and setText calls on them
     * never receive null before a search sets them.
     */
    public HotelSearchActivity() {
        lastCity = "";
        searchPlace = "";
        searchBrand = "";
        change = false;
    }

    /**
     * The search request shared by both fragments and the screens launched from here. It travels
     * in intents and in the saved-state bundle as a Serializable under the key mSearchOption.
     */
    public static class SearchOption implements InnModel {
        public InnLocation loc;//地理位置
        public String in;//入住日期
        public String out;//离店日期
        /**
         * Default page size, sent as a string.
         */
        public String resultcount = "10";
        public String from;//用戶選擇
        public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels;//過濾條件
        public String brand;//品牌
        /**
         * True by default. onHandlerIntent sets it to false for options that arrive in an intent.
         */
        public boolean showDialog = true;
        public boolean showFavorite = false;//显示优惠标签
        public String scene;//搜索场景

        /**
         * List mode sets from to FROM_CITY and map mode to FROM_NEARBY. A city result sets it by
         * the kind of location chosen, and searchByPlace clears it to empty.
         */
        public static final String FROM_NEARBY = "1";//从附近进入
        public static final String FROM_CITY = "2";//从城市进入
        public String preferentialAreaParams;

        /**
         * Delegates to Object.clone, so the copy shares reference fields such as loc and funnels
         * with the original instead of getting its own.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Clears the location, origin, filters, scene and preferential-area parameters. Dates,
         * brand, resultcount and showFavorite are kept. searchByPlace saves funnels beforehand and
         * puts them back, so filters survive a place change.
         */
        public void reset() {
            loc = null;
            from = "";
            funnels = null;
            showDialog = true;
            scene = "";
            preferentialAreaParams = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The intent is read first, so mSearchOption is set before anything touches
        // it. A saved option then replaces it, the UI is bound before the brand text is written to
        // sh, and fragments are wired last because setFragmentIndicator uses the title views.
        super.onCreate(savedInstanceState);

        onHandlerIntent(getIntent());

        // Read before initFragment, which forwards a non-empty value to both fragments.
        mParameter = getIntent().getStringExtra("parameter");

        // After the activity is recreated, the option saved in onSaveInstanceState replaces the
        // one from the intent, and its scene is restored into the field.
        if (savedInstanceState != null) {

            mSearchOption = (SearchOption) savedInstanceState.getSerializable("mSearchOption");

            if (mSearchOption != null && !TextUtils.isEmpty(mSearchOption.scene)) {
                scene = mSearchOption.scene;
            }
        }
        initUI(savedInstanceState);
        // A brand in the option replaces any existing filters with a single brand filter and is
        // shown as the keyword text.
        if (mSearchOption != null && !TextUtils.isEmpty(mSearchOption.brand)) {
            mSearchOption.funnels = buildFunnelWithSimpleBrand(mSearchOption.brand);
            sh.setText(mSearchOption.brand);
            searchBrand = mSearchOption.brand;
        }
        initFragment();

        // Location type 3 marks a place chosen in the keyword search, which onActivityResult sets
        // before calling searchByPlace. Such a place is shown as the keyword and becomes the
        // list's hotel center.
        if (mSearchOption != null && mSearchOption.loc != null && mSearchOption.loc.getType() == 3 && !TextUtils.isEmpty(mSearchOption.loc.getAddress())) {
            sh.setText(mSearchOption.loc.getAddress());
            searchPlace = mSearchOption.loc.getAddress();

            // The list fragment receives the center as ContentValues with the key city; showHotels
            // builds the same structure.
            ContentValues mContentValues = new ContentValues();
            mContentValues.put("city", searchPlace);
            ((HotelListFragment) mFragments[0]).setHotelCenter(mContentValues);
            ((HotelMapFragment) mFragments[1]).searchPlace = searchPlace;
        }

        // Needed for the onEventMainThread handlers to receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // White status and navigation bars with dark icons, with content laid out to fit the
        // system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .fullScreen(false).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Used when an existing instance is brought back with a new intent. onHandlerIntent
        // replaces the option only if the intent carries one; initFragment keeps the existing
        // fragments and reapplies the current static showMode, which reruns the search.
        super.onNewIntent(intent);

        onHandlerIntent(intent);
        initFragment();
    }

    /**
     * Sets mSearchOption from the intent when present. Otherwise it keeps the current option, or
     * creates a default one if there is none.
     */
    private void onHandlerIntent(Intent intent) {
        Serializable mOption = intent.getSerializableExtra("mSearchOption");

        if (mOption != null) {
            mSearchOption = (SearchOption) mOption;
            // Options from an intent never show the dialog, and their scene is overwritten with
            // this activity's scene field.
            mSearchOption.showDialog = false;
            mSearchOption.scene = scene;
            // Uses the provider's current location when the caller gave no location.
            if (mSearchOption.loc == null){
                mSearchOption.loc = InnmallAppContext.locationProvider.getLocation();
            }
        }

        // Default search: check-in is the check-in date from TimeUtil in yyyy-MM-dd, check-out is
        // the following day, and the location is the provider's current location.
        if (mSearchOption == null) {
            mSearchOption = new SearchOption();
            mSearchOption.in = TimeUtil.getCheckinStr("yyyy-MM-dd");
            mSearchOption.out = TimeUtil.nextDay(mSearchOption.in);
            mSearchOption.loc = InnmallAppContext.locationProvider.getLocation();
        }
    }

    private void initUI(Bundle savedInstanceState) {
        // Sets the layout, then replaces the base title bar's content with the search title bar,
        // binds its views, routes every click to onClick and fills the city label.
        setContentView(R.layout.hotel_search_activity);

        setLeftClick(null);
        titlebar.removeAllViews();

        View v = LayoutInflater.from(this)
                .inflate(R.layout.titlebar_title_hotelsearch, null);
        titlebar.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        center_view = titlebar.findViewById(R.id.center_view);
        city_tv = (TextView) titlebar.findViewById(R.id.city_tv);
        map_btns = (TextView) titlebar.findViewById(R.id.map_btns);
        left_img = (ImageView) titlebar.findViewById(R.id.left_img);
        date_view = titlebar.findViewById(R.id.date_view);
        sh = (TextView) titlebar.findViewById(R.id.sh);
        inDate_tv = (TextView) titlebar.findViewById(R.id.inDate_tv);
        outDate_tv = (TextView) titlebar.findViewById(R.id.outDate_tv);

        sh.setOnClickListener(this);
        left_img.setOnClickListener(this);
        map_btns.setOnClickListener(this);
        center_view.setOnClickListener(this);
        funnel.setOnClickListener(this);
        date_view.setOnClickListener(this);

        filterPriceView.setOnClickListener(this);
        filterOrderView.setOnClickListener(this);
        filterBankView.setOnClickListener(this);
        filterServiceView.setOnClickListener(this);

        setData();
    }

    /**
     * Writes the city label from the current option. It shows the placeholder when the location or
     * either date is missing.
     */
    private void setData() {
        if (mSearchOption == null || mSearchOption.loc == null || TextUtils.isEmpty(mSearchOption.in) || TextUtils.isEmpty(mSearchOption.out)) {
            city_tv.setText("城市");
        } else {
            try {

                center_view.setVisibility(View.VISIBLE);

                // Appends the city suffix 市 only when the name lacks it, so a name "X" becomes
                // "X市" and "X市" stays unchanged.
                if (!TextUtils.isEmpty(mSearchOption.loc.getCity())) {
                    city_tv.setText(mSearchOption.loc.getCity().contains("市") ? mSearchOption.loc.getCity() : Util.linkString(mSearchOption.loc.getCity(), "市"));
                } else {
                    city_tv.setText("城市");
                }
            } catch (Exception e) {
                center_view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The fragments are declared in the layout, so they are looked up by id, not created. They are
     * looked up only on the first call, while mFragments is null.
     */
    private void initFragment() {

        if (mFragments == null) {
            mFragments = new Fragment[2];
            hotelListFragment = (HotelListFragment) getSupportFragmentManager().findFragmentById(R.id.listview_fm);
            mFragments[0] = hotelListFragment;
            hotelMapFragment = (HotelMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview_fm);
            mFragments[1] = hotelMapFragment;

            if (!TextUtils.isEmpty(mParameter)) {
                hotelListFragment.setParameter(mParameter);
                hotelMapFragment.setParameter(mParameter);
            }
        }

        // Runs on every call, including from onNewIntent, so the visible fragment and its search
        // always follow showMode.
        setFragmentIndicator(showMode);
    }

    /**
     * Switches the visible fragment and starts the matching search. The toggle button shows the
     * name of the other mode and fades in over 200 ms. Any exception is caught and printed, so a
     * failed switch leaves the screen as it was.
     */
    public void setFragmentIndicator(int which) {
        try {

            showMode = which;

            switch (which) {
                case SHOWMODE_LIST: {
                    // Marks the request as coming from a city and shows the date view.
                    mSearchOption.from = SearchOption.FROM_CITY;
                    map_btns.setText("地图");

                                    AnimatorSet set = new AnimatorSet();
                                    set.playTogether(ObjectAnimator.ofFloat(map_btns, "alpha", 0.0f, 1.0f));
                                    set.setDuration(200);
                                    set.start();

                    setDateView(false);
                    if (hotelListFragment != null) {
                        // The list searches again only when it holds a result with zero hotels.
                        // Otherwise it reset-searches once when change was set by a result, then
                        // clears the flag. With no result yet (mHotels null) and change false, it
                        // does nothing.
                        if (hotelListFragment.mHotels != null && Util.getListSize(hotelListFragment.mHotels.getHotels()) <= 0) {
                            hotelListFragment.searchHotel(mSearchOption);
                        } else {
                            if (change) {
                                hotelListFragment.resetSearchHotel(mSearchOption);
                                change = false;
                            } else {
                                hotelListFragment.doNothing();
                                Debug.log("HotelListFragment: doNothing~");
                            }
                        }
                    }

                    break;
                }
                case SHOWMODE_MAP: {
                    // Map mode always searches, after passing the current place to the map
                    // fragment.
                    mSearchOption.from = SearchOption.FROM_NEARBY;
                    map_btns.setText("列表");

                                        AnimatorSet set = new AnimatorSet();
                                        set.playTogether(ObjectAnimator.ofFloat(map_btns, "alpha", 0.0f, 1.0f));
                                        set.setDuration(200);
                                        set.start();

                    ((HotelMapFragment) mFragments[1]).searchPlace = searchPlace;
                    ((HotelMapFragment) mFragments[1]).searchHotel(mSearchOption);
                    setDateView(true);
                    break;
                }

            }

            // Shows the fragment only after the search has started, then records the screen
            // switch.
            showFragmentIndicator(which);

            // 完成fragment切换后变更屏幕事件记录
            changeScreenEventByShowMode();
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }

    /**
     * which must be 0 or 1. The other fragment is hidden through 1 - which.
     * commitAllowingStateLoss lets this run even after the state has been saved without throwing.
     */
    public void showFragmentIndicator(int which) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(mFragments[which]);
        ft.hide(mFragments[1 - which]);
        ft.commitAllowingStateLoss();
    }

    public void hideAllFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments[0]);
        ft.hide(mFragments[1]);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the search option is saved. onCreate reads it back under the same key.
        super.onSaveInstanceState(outState);
        Log.e("HotelSearchActivity", "recycle Activity -------- ");

        if (mSearchOption != null)
            outState.putSerializable("mSearchOption", mSearchOption);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Deletes the stored hotel data from InnmallDB and stops event delivery before the
        // instance goes away.
        super.onDestroy();
        InnmallDB.getInstance(this).deleteHotelData();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void actionLocSearchHotels(Object locobj) {
        //TODO 如果很多界面都用该监听事件，建议处理一下。
    }

    /**
     * Handles a location event only when it has a city and an address and equals the current
     * search location. It copies the names in, and because the address is non-empty, updateAddress
     * goes straight to setData.
     */
    public void onEventMainThread(InnLocation loc) {
        if (loc != null && !TextUtils.isEmpty(loc.getCity()) && !TextUtils.isEmpty(loc.getAddress())) {

            if (loc.equals(mSearchOption.loc)) {
                mSearchOption.loc.setCity(loc.getCity());
                mSearchOption.loc.setShortAddress(loc.getShortAddress());
                mSearchOption.loc.setAddress(loc.getAddress());
                updateAddress(loc);
            }
        }
    }

    /**
     * The flag is set before the result is checked, so the first finished search uses up the
     * single chance even if it carries no city logos.
     */
    public void onEventMainThread(HotelSearchTask.HotelSearchFinishEvent mHotelSearchFinishEvent) {
        if (!mShowLogo) {
            mShowLogo = true;
            if (mHotelSearchFinishEvent == null || mHotelSearchFinishEvent.hotels == null || mHotelSearchFinishEvent.hotels.getCityLogos() == null || mHotelSearchFinishEvent.hotels.getCityLogos().isEmpty()) {
            } else {
                CustomPhotoDialog dialog = new CustomPhotoDialog(getSelfContext());
                dialog.setPhotos(mHotelSearchFinishEvent.hotels.getCityLogos());
                dialog.show();
            }
        }
    }

    /**
     * When the location has neither a short nor a full address, a GeoTask for it is queued on
     * TaskManager. Otherwise the city label is refreshed at once. A null location is ignored.
     */
    private void updateAddress(InnLocation loc) {
        if (loc != null) {
            if (TextUtils.isEmpty(loc.getShortAddress()) && TextUtils.isEmpty(loc.getAddress())) {
                TaskManager.getInstance().executeTask(new GeoTask(loc));
            } else {
                setData();
            }
        }
    }

    public void showHotels() {
        showHotels(false);
    }

    /**
     * Pushes the current result into both fragments. The map gets the raw list; the list gets a
     * sorted copy when a sort label is set in list mode. With no result, both receive null.
     */
    public void showHotels(boolean usePreHotels) {

        if (hotels != null) {
            ArrayList<Hotel> list = hotels.getHotels();
            // Refreshes the address and city label first and tells listeners about the search
            // location.
            updateAddress(mSearchOption.loc);

            EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));

            ArrayList<Hotel> showList = list;
            if (showMode == SHOWMODE_LIST) {
                if (showHotelList == null){
                    showHotelList = hotels.getHotels();
                }

                // Sorting applies only in list mode, and the map fragment always gets the unsorted
                // list.
                if (!TextUtils.isEmpty(currentSortOption)){
                    showList = HotelUtil.sort(currentSortOption, list);
                }
            }

            showFragmentIndicator(showMode);

            setData();

            ((HotelMapFragment) mFragments[1]).setHotels(list, mSearchOption);

            // A keyword place makes the list center on that place, using the same ContentValues
            // key as onCreate.
            if (!TextUtils.isEmpty(searchPlace)) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("city", searchPlace);
                ((HotelListFragment) mFragments[0]).setHotelCenter(mContentValues);
            }

            ((HotelListFragment) mFragments[0]).setHotels(showList, getCurrentSortOption(), mSearchOption);
        } else {
            updateAddress(mSearchOption.loc);
            updateHotelNum(null);
            ((HotelMapFragment) mFragments[1]).setHotels(null, mSearchOption);
            ((HotelListFragment) mFragments[0]).setHotels(null, getCurrentSortOption(), mSearchOption);
        }
    }

    //按地点(输入/长按)搜索时
    public void searchByPlace(InnLocation inLocation) {

        // Ignores a missing location and any latitude or longitude at or below zero; for example,
        // a latitude of 0 returns at once.
        if (inLocation == null || inLocation.getLatitude() <= 0 || inLocation.getLongitude() <= 0) {
            return;
        }

        if (mSearchOption != null) {
            // Posts the previous location unless it was itself a keyword place (type 3).
            if (mSearchOption.loc != null && mSearchOption.loc.getType() != 3) {
                EventBus.getDefault().post(new AdwordsPlaceUpdateEvent(mSearchOption.loc));
            }
            //HashMap中存放的是之前的筛选条件
            HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> mFunnels = mSearchOption.funnels;
            // reset clears the filters, so they are saved first and put back. The new location
            // then replaces the old one.
            mSearchOption.reset();
            //重置时会将SearchOption中的过滤器置空，将之前SearchOption设置一下
            mSearchOption.funnels = mFunnels;
            mSearchOption.loc = inLocation;

            EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));

            mSearchOption.from = "";
            ((HotelListFragment) mFragments[0]).searchPlace = ((HotelMapFragment) mFragments[1]).searchPlace = searchPlace;

            ((HotelMapFragment) mFragments[1]).firstTime = true;
            ((HotelMapFragment) mFragments[1]).moveNewLoaction(inLocation, true);

            if (showMode == SHOWMODE_LIST) {
                ((HotelListFragment) mFragments[0]).resetSearchHotel(mSearchOption);
            } else if (showMode == SHOWMODE_MAP) {
                ((HotelMapFragment) mFragments[1]).searchHotel(mSearchOption);
            }
        }
    }

    @Override
    public void actionLaunchFunnel(int defaultTab) {
        // The current result is cached under the FunnelActivity class for that screen to read. The
        // filter screen opens on defaultTab and reports back with request code 1.
        InnmallAppContext.getInstance().setObjCache(hotels, FunnelActivity.class);
        FunnelActivity.launchForResult(this, mSearchOption, getCurrentSortOption(), showMode, ACTIVITY_RESULT_FUNNEL, defaultTab);
    }

    @Override
    public void actionPlace(String place) {
        // Shows the place text without storing it in searchPlace, because isClear is false.
        showSearchAddress(place, false);
    }

    @Override
    public void actionLaunchBrand() {
    }

    /**
     * Derives showMode from which fragment is not hidden, checking the list first. If both are
     * hidden, showMode is unchanged.
     */
    private void setShowMode() {
        if (!mFragments[SHOWMODE_LIST].isHidden()) {
            showMode = SHOWMODE_LIST;
        } else if (!mFragments[SHOWMODE_MAP].isHidden()) {
            showMode = SHOWMODE_MAP;
        }
    }

    /**
     * Set by each handled result. The list branch of setFragmentIndicator reads and clears it to
     * force a fresh list search.
     */
    public boolean change;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results change the search; super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_FUNNEL:
                    if (data != null) {
                        change = true;

                        // New filters from FunnelActivity replace any brand filter and set the
                        // sort label. The map receives a MapSearchOption with mode 1 and the new
                        // filters.
                        searchBrand = "";
                        mSearchOption.funnels = (HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>) data.getSerializableExtra("funnels");
                        setCurrentSortOption(data.getStringExtra("sort"));

                        HotelMapFragment.MapSearchOption option = new HotelMapFragment.MapSearchOption();
                        option.loc = mSearchOption.loc;
                        option.mode = 1;
                        option.funnels = mSearchOption.funnels;
                        ((HotelMapFragment) mFragments[1]).setHaveZoomed(false);
                        ((HotelMapFragment) mFragments[1]).firstTime = true;

                        // The list re-searches with the full option. The map uses its own current
                        // location and preferential-area parameters when it has them, so the
                        // filter applies where the map is looking.
                        if (showMode == SHOWMODE_LIST) {
                            ((HotelListFragment) mFragments[0]).resetSearchHotel(mSearchOption);
                        } else if (showMode == SHOWMODE_MAP) {
                            if (hotelMapFragment.mSearchOption != null && hotelMapFragment.mSearchOption.loc != null) {
                                option.loc = hotelMapFragment.mSearchOption.loc;
                            }
                            if (hotelMapFragment.mSearchOption != null) {
                                option.preferentialAreaParams = hotelMapFragment.mSearchOption.preferentialAreaParams;
                            }
                            ((HotelMapFragment) mFragments[1]).searchHotel(option);
                        }

                        // Recolors the filter tabs to match the new filters and sort.
                        updateFilter();
                    }
                    break;
                case INENT_ACTION_MAP_TIME: {
                    if (data != null) {
                        change = true;

                        // The calendar returns beginDate and endDate inside a ContentValues extra.
                        ContentValues mContentValues = (ContentValues) data.getParcelableExtra("contentValues");

                        String beginDate = mContentValues.getAsString("beginDate");
                        String mEndDate = mContentValues.getAsString("endDate");

                        // The local variable shadows the field, but getmSearchOption returns the
                        // same object, so the new dates land in the shared option.
                        SearchOption mSearchOption = getmSearchOption();
                        mSearchOption.in = beginDate;
                        mSearchOption.out = mEndDate;

                        HotelMapFragment.MapSearchOption option = new HotelMapFragment.MapSearchOption();
                        option.loc = this.mSearchOption.loc;
                        // Date changes send the map mode 2 and keep the current preferential-area
                        // parameters.
                        option.mode = 2;
                        option.preferentialAreaParams = this.mSearchOption.preferentialAreaParams;

                        if (showMode == SHOWMODE_LIST) {
                            ((HotelListFragment) mFragments[0]).resetSearchHotel(this.mSearchOption);
                        } else if (showMode == SHOWMODE_MAP) {
                            ((HotelMapFragment) mFragments[1]).searchHotel(option);
                        }

                        EventBus.getDefault().post(new SearchConditionCityUpdateEvent(this.mSearchOption.loc));

                        // Shows the new dates. The UpdateDateEvent carries isMapFragment true, so
                        // this activity's own date handler ignores it.
                        setDateView(true);
                        //更新酒店详情页和筛选条件
                        EventBus.getDefault().post(new UpdateDateEvent(beginDate, mEndDate, true));
                    }

                    break;
                }
                case Activity_RESULT_PLACE:
                    if (data != null) {
                        change = true;

                        // A result with a usable location is a place search; otherwise the result
                        // may carry a brand.
                        InnLocation inLocation = (InnLocation) data.getSerializableExtra("inLocation");
                        if (inLocation != null && inLocation.getLatitude() > 0 && inLocation.getLongitude() > 0) {
                            if (!TextUtils.isEmpty(inLocation.getAddress())) {
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put("update", false);
                                mContentValues.put("city", inLocation.getAddress());
                                mContentValues.put("num", "");
                                // A non-empty address becomes the searched place. With an empty
                                // address, the place is cleared and the keyword text emptied.
                                searchPlace = inLocation.getAddress();
                            } else {
                                searchPlace = "";
                                showSearchAddress(searchPlace, true);
                            }
                            // Type 3 marks a keyword place, which onCreate and searchByPlace
                            // check.
                            inLocation.setType(3);

                            // Picking a place drops the brand and all filters, and searchByPlace
                            // keeps these cleared filters across its reset.
                            searchBrand = "";
                            mSearchOption.funnels = null;
                            searchByPlace(inLocation);
                        } else {
                            String brand = data.getStringExtra("brand");
                            if (!TextUtils.isEmpty(brand)) {

                                // A brand result replaces the filters with a single brand filter
                                // and searches the same way as the filter branch.
                                mSearchOption.funnels = buildFunnelWithSimpleBrand(brand);

                                HotelMapFragment.MapSearchOption option = new HotelMapFragment.MapSearchOption();
                                option.loc = mSearchOption.loc;
                                option.mode = 1;
                                option.funnels = mSearchOption.funnels;
                                ((HotelMapFragment) mFragments[1]).setHaveZoomed(false);
                                ((HotelMapFragment) mFragments[1]).firstTime = true;

                                if (showMode == SHOWMODE_LIST) {
                                    ((HotelListFragment) mFragments[0]).resetSearchHotel(mSearchOption);
                                } else if (showMode == SHOWMODE_MAP) {
                                    if (hotelMapFragment.mSearchOption != null && hotelMapFragment.mSearchOption.loc != null) {
                                        option.loc = hotelMapFragment.mSearchOption.loc;
                                    }
                                    if (hotelMapFragment.mSearchOption != null) {
                                        option.preferentialAreaParams = hotelMapFragment.mSearchOption.preferentialAreaParams;
                                    }
                                    ((HotelMapFragment) mFragments[1]).searchHotel(option);
                                }

                                // searchBrand is set before showSearchAddress, so setSearchDisplay
                                // shows the brand and leaves searchPlace unchanged.
                                searchBrand = brand;
                                showSearchAddress(searchPlace, true);
                            }
                        }
                    }
                    break;
				case ACTIVITY_RESULT_CITY:{
					if (data != null) {
						// A city change clears filters, the sort label and the searched place in
						// the activity and in both fragments.
						change = true;

						City city = (City)data.getSerializableExtra("city");
						InnLocation currentLocation = (InnLocation) data.getSerializableExtra("currentCity");
						mSearchOption.funnels = null;

						setCurrentSortOption(null);
						searchPlace = "";
						((HotelListFragment) mFragments[0]).searchPlace = searchPlace;
						((HotelMapFragment) mFragments[1]).searchPlace = searchPlace;
						// A city with coordinates becomes a type 2 location at the city center,
						// labeled with the city name and the suffix (市中心). The map recenters
						// before the visible fragment searches.
						if (city != null && !TextUtils.isEmpty(city.latitude) && !TextUtils.isEmpty(city.longitude)) {
							InnLocation loaction = new InnLocation();
							loaction.setLatitude(Double.parseDouble(city.latitude));
							loaction.setLongitude(Double.parseDouble(city.longitude));
							loaction.setCity(city.cityName);
							loaction.setAddress(city.cityName + "(市中心)");
							loaction.setType(2);

							mSearchOption.loc = loaction;
							mSearchOption.from = SearchOption.FROM_CITY;
							((HotelMapFragment) mFragments[1]).moveNewLoaction(loaction, true);
							((HotelMapFragment) mFragments[1]).firstTime = true;
							EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));

							if (showMode == SHOWMODE_LIST) {
								((HotelListFragment) mFragments[0]).resetSearchHotel(mSearchOption);
							} else if (showMode == SHOWMODE_MAP) {
								((HotelMapFragment) mFragments[1]).searchHotel(mSearchOption);
							}
						} else if (currentLocation != null) {
							// Without city coordinates, the returned current location is used as
							// type 1 with origin FROM_NEARBY. Here the search starts before the
							// map recenters.
							currentLocation.setType(1);
							mSearchOption.loc = currentLocation;
							mSearchOption.from = SearchOption.FROM_NEARBY;

							if (showMode == SHOWMODE_LIST) {
								((HotelListFragment) mFragments[0]).resetSearchHotel(mSearchOption);
							} else if (showMode == SHOWMODE_MAP) {
								((HotelMapFragment) mFragments[1]).searchHotel(mSearchOption);
							}

							EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));

							((HotelMapFragment) mFragments[1]).moveNewLoaction(currentLocation, true);
							((HotelMapFragment) mFragments[1]).firstTime = true;
						}
					}
					break;
				}
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img: {
                mFinish();
                break;
            }
            // Opens the city list for request 4 and logs whether it was opened from the list or
            // the map.
            case R.id.center_view: {
                Intent mIntent = new Intent(getActivity(), CityListActivity.class);
                startActivityForResult(mIntent, ACTIVITY_RESULT_CITY);

                MA.onEventLabel("selectCity.From", (showMode == SHOWMODE_LIST) ? "选择城市-列表" : "选择城市-地图");
                ActivityAnimate.showActivity(getActivity());
                break;
            }
            case R.id.sh: {
                //主动拉起广告搜索

                InnLocation mInnLocation = mSearchOption.loc;

                // The keyword search opens only when the current location has positive
                // coordinates. Its result comes back as request 3.
                if (mInnLocation != null && mInnLocation.getLatitude() > 0 && mInnLocation.getLongitude() > 0) {
                    MA.onEventLabel("adwords.From", (showMode == SHOWMODE_LIST) ? "关键字-列表" : "关键字-地图");
                    AdwordsActivity.launch(this, mInnLocation, scene, mSearchOption, Activity_RESULT_PLACE);
                }
                break;
            }
            case R.id.date_view: {
                MA.onEventLabel("selectDate.From", "选择日期-地图");

                SearchOption mSearchOption = getmSearchOption();
                // setDateView fills in default dates if missing, so the calendar always receives
                // both dates.
                setDateView(true);
                CalendarDialogActivity.launch(this, INENT_ACTION_MAP_TIME, mSearchOption);
                MA.onEvent("map_selectCalendar");
                break;
            }
            case R.id.funnel: {
                actionLaunchFunnel(3);
                MA.onEvent(showMode == SHOWMODE_LIST ? "hotellist.Funnel" : "map.Funnel");
                MA.onEventLabel("funnel.From", (showMode == SHOWMODE_LIST) ? "筛选-列表" : "筛选-地图");
                break;
            }
            case R.id.map_btns: {
                // Toggles the mode. The order tab is visible only in list mode, since sorting
                // applies only to the list. setFragmentIndicator then sets the final button label
                // and runs the search.
                if (showMode == SHOWMODE_MAP) {
                    map_btns.setText("列表");
                    showMode = SHOWMODE_LIST;

                    MA.onEvent("map.switch2list");
                    filterOrderView.setVisibility(View.VISIBLE);
                    filterOrderViewGap.setVisibility(View.VISIBLE);

                    setFragmentIndicator(showMode);
                } else if (showMode == SHOWMODE_LIST) {
                    map_btns.setText("地图");
                    showMode = SHOWMODE_MAP;
                    MA.onEvent("hotellist.Switch2Map");

                    filterOrderView.setVisibility(View.GONE);
                    filterOrderViewGap.setVisibility(View.GONE);

                    setFragmentIndicator(showMode);
                }
                break;
            }
            // Each filter tab opens FunnelActivity on its own tab and logs the same analytics
            // events as the filter button.
            case R.id.tv_filterOrder:
                actionLaunchFunnel(1);
                MA.onEvent(showMode == SHOWMODE_LIST ? "hotellist.Funnel" : "map.Funnel");
                MA.onEventLabel("funnel.From", (showMode == SHOWMODE_LIST) ? "筛选-列表" : "筛选-地图");
                break;
            case R.id.tv_filterPrice:
                actionLaunchFunnel(2);
                MA.onEvent(showMode == SHOWMODE_LIST ? "hotellist.Funnel" : "map.Funnel");
                MA.onEventLabel("funnel.From", (showMode == SHOWMODE_LIST) ? "筛选-列表" : "筛选-地图");
                break;
            case R.id.tv_filterBand:
                actionLaunchFunnel(3);
                MA.onEvent(showMode == SHOWMODE_LIST ? "hotellist.Funnel" : "map.Funnel");
                MA.onEventLabel("funnel.From", (showMode == SHOWMODE_LIST) ? "筛选-列表" : "筛选-地图");
                break;
            case R.id.tv_filterService:
                actionLaunchFunnel(4);
                MA.onEvent(showMode == SHOWMODE_LIST ? "hotellist.Funnel" : "map.Funnel");
                MA.onEventLabel("funnel.From", (showMode == SHOWMODE_LIST) ? "筛选-列表" : "筛选-地图");
                break;
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Makes the date view visible, sliding the keyword text back to its start over 200 ms if the
     * view was gone. Missing dates default to today's check-in and the next day, and both are
     * shown as MM-dd.
     */
    public void setDateView(boolean isVisible) {

        if (date_view.getVisibility() == View.GONE) {
            date_view.setVisibility(View.VISIBLE);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(sh, "translationX", 0f));
            set.setDuration(200);
            set.start();
        }

        date_view.setVisibility(View.VISIBLE);

        SearchOption mSearchOption = getmSearchOption();

        if (TextUtils.isEmpty(mSearchOption.in) || TextUtils.isEmpty(mSearchOption.out)) {
            mSearchOption.in = TimeUtil.getCheckinStr("yyyy-MM-dd");
            mSearchOption.out = TimeUtil.nextDay(mSearchOption.in);
        }

        String startTime = TimeUtil.getSimpleDate(mSearchOption.in, "MM-dd");
        String endTime = TimeUtil.getSimpleDate(mSearchOption.out, "MM-dd");

        inDate_tv.setText(startTime);
        outDate_tv.setText(endTime);
    }

    public SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }

    public String getCurrentSortOption() {
        return currentSortOption;
    }

    public void setCurrentSortOption(String currentSortOption) {
        this.currentSortOption = currentSortOption;
    }

    /**
     * Position of the tapped hotel, or -1 when the caller gave none.
     */
    private int clickPosition;

    public void goHotelDetail(Hotel hotel) {
        goHotelDetail(hotel, -1);
    }

    /**
     * Opens hotel detail with the current dates, searched place and preferential-area parameters,
     * under request code 2.
     */
    public void goHotelDetail(Hotel hotel, int position) {
        clickPosition = position;
        HotelDetailActivity.launch(this, hotel , mSearchOption.in, mSearchOption.out, searchPlace, mSearchOption.preferentialAreaParams, ACTIVITY_RESULT_HOTELDETAIL);
    }

    @Override
    protected void mFinish() {
        // Clears the filters on the shared option before the finish animation runs.
        super.mFinish();

        if (mSearchOption != null) {
            mSearchOption.funnels = null;
        }
        ActivityAnimate.finishActivity(this);

    }

    /**
     * The option goes into the intent under the key mSearchOption, which onHandlerIntent reads.
     */
    public static void launch(Context context, final SearchOption searchOption) {
        final Intent i = new Intent(context, HotelSearchActivity.class);
        i.putExtra("mSearchOption", searchOption);
        context.startActivity(i);

        ActivityAnimate.showActivity(context);
    }

    /**
     * Also passes parameter, which onCreate reads and initFragment forwards to both fragments.
     */
    public static void launch(Context context, final SearchOption searchOption, String parameter) {
        final Intent i = new Intent(context, HotelSearchActivity.class);
        i.putExtra("mSearchOption", searchOption);
        i.putExtra("parameter", parameter);
        context.startActivity(i);

        ActivityAnimate.showActivity(context);
    }

    /**
     * Sets the static showMode before starting, so the new screen opens in that mode.
     */
    public static void launch(Context context, final SearchOption searchOption, int mode) {
        showMode = mode;
        launch(context, searchOption);
    }

    public static void launch(Context context, final SearchOption searchOption, int mode, String parameter) {
        showMode = mode;
        launch(context, searchOption, parameter);
    }


    /**
     * Writes the location into the caller's option before putting it into the intent.
     */
    public static void launch(Context context, final SearchOption searchOption, InnLocation location) {
        final Intent i = new Intent(context, HotelSearchActivity.class);
        searchOption.loc = location;

        i.putExtra("mSearchOption", searchOption);
        i.putExtra("innLocation", location);
        context.startActivity(i);

        ActivityAnimate.showActivity(context);
    }

    // --- 切换屏幕记录事件 ---
    private String screenEvent;

    /**
     * Logs a screen start for list or map when the mode changes and ends the previous one. For
     * example: none to list logs list; list to map ends list and logs map; map to map logs
     * nothing. Nothing is logged while there is no result.
     */
    private void changeScreenEventByShowMode() {
        if (hotels == null) {
            return;
        }

        String s_event = "";

        switch (showMode) {
            case SHOWMODE_LIST: {
                s_event = "list";
                break;
            }
            default: {
                s_event = "map";
                break;
            }
        }

        if (TextUtils.isEmpty(s_event)) {
            return;
        }

        if (TextUtils.isEmpty(screenEvent)) {
            MA.logScreenShow(this, s_event);
        } else if (!TextUtils.equals(s_event, screenEvent)) {
            MA.logScreenEnd(screenEvent, null);
            MA.logScreenShow(this, s_event);
        }

        screenEvent = s_event;
    }

    /**
     * Applies dates from other screens. It skips events with a missing date and events marked as
     * coming from the map.
     */
    public void onEventMainThread(UpdateDateEvent mUpdateDateEvent) {

        //不等于地图fragment的时候才去更新时间
        if (mUpdateDateEvent == null || TextUtils.isEmpty(mUpdateDateEvent.beginDate) || TextUtils.isEmpty(mUpdateDateEvent.endDate) ||mUpdateDateEvent.isMapFragment) {
        } else {
            SearchOption mSearchOption = getmSearchOption();
            mSearchOption.in = mUpdateDateEvent.beginDate;
            mSearchOption.out = mUpdateDateEvent.endDate;

            setDateView(showMode == 1);
        }

    }

    public void showSearchAddress(String searchPlace, boolean isClear) {
        setSearchDisplay(searchPlace, isClear);
    }

    /**
     * A set brand always wins and the address is ignored. Otherwise a null address shows as empty,
     * and with isClear it also becomes searchPlace.
     */
    private void setSearchDisplay(String addr, boolean isClear) {
        if (!TextUtils.isEmpty(searchBrand)) {
            sh.setText(searchBrand);
            return;
        }
        addr = TextUtils.isEmpty(addr) ? "" : addr;
        sh.setText(addr);
        if (isClear) {
            searchPlace = addr;
        }
    }

    /**
     * Called by showHotels with null when there is no result.
     */
    public void updateHotelNum(String text) {
    }

    /**
     * Keeps the label visible and falls back to the placeholder for an empty name.
     */
    public void updateCityName(String text) {
        if (!TextUtils.isEmpty(text)) {
            city_tv.setVisibility(View.VISIBLE);
            city_tv.setText(text);
        } else {
            city_tv.setVisibility(View.VISIBLE);
            city_tv.setText("城市");
        }
    }

    /**
     * A title from the server replaces the city label and disables city selection; without a
     * title, selection is enabled again.
     */
    public void updateTitle(Hotels.UIControl ui) {
        if (ui == null)
            return;

        if (!TextUtils.isEmpty(ui.getTitle())) {
            city_tv.setText(ui.getTitle());
            city_tv.setVisibility(View.VISIBLE);
            center_view.setEnabled(false);
        }else{
            center_view.setEnabled(true);
        }

        if (!TextUtils.isEmpty(ui.getHint())) {
        }

    }

    /**
     * Highlights the order tab with its label when a sort other than the default one is set. The
     * other tabs are reset, and then each funnel key is highlighted: 0 price, 2 service, 3 brand;
     * other keys change nothing.
     */
    private void updateFilter() {
        // 遍历一下筛选条件
        if (!TextUtils.isEmpty(currentSortOption) && !currentSortOption.equals("智能排序")) {
            filterOrderView.setTextColor(getResources().getColor(R.color.v5_theme));
            filterOrderView.setText(currentSortOption);
        } else
            filterOrderView.setTextColor(getResources().getColor(R.color.v5_txt_black));
        filterPriceView.setTextColor(getResources().getColor(R.color.v5_txt_black));
        filterBankView.setTextColor(getResources().getColor(R.color.v5_txt_black));
        filterServiceView.setTextColor(getResources().getColor(R.color.v5_txt_black));
        if (mSearchOption.funnels != null) {
            for (int id : mSearchOption.funnels.keySet()) {
                switch (id) {
                    case 0:
                        filterPriceView.setTextColor(getResources().getColor(R.color.v5_theme));
                        break;
                    case 2:
                        filterServiceView.setTextColor(getResources().getColor(R.color.v5_theme));
                        break;
                    case 3:
                        filterBankView.setTextColor(getResources().getColor(R.color.v5_theme));
                        break;
                }
            }
        }
    }

    /**
     * 仅仅过滤品牌
     */
    private HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> buildFunnelWithSimpleBrand(String brand) {
        // Uses the brand as both key and value under funnel key 3, the key updateFilter maps to
        // the brand tab. For example, brand B gives {3: [B/B]}.
        ArrayList<FunnelForm.FunnelItem> items = new ArrayList<>();
        FunnelForm.FunnelItem item = new FunnelForm.FunnelItem();
        item.setKey(brand);
        item.setValue(brand);
        items.add(item);

        HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels = new HashMap<>();
        funnels.put(3, items);

        return funnels;
    }

}

/*
 * Lets the user choose a hotel, landmark, brand or default tag as a search target and hands it
 * back to the caller through setResult, or opens a hotel page directly. onCreate settles the city
 * from the intent, from saved preferences or from a location lookup, then initData loads the
 * default tag groups; the text watcher is attached only after that load succeeds. Each text change
 * runs AdSearchTask, falls back to a map search when that returns nothing or fails, and appends
 * map results when only hotels came back. Recommendations load when the keyboard hides or search
 * is pressed, and are merged into the list. Task callbacks share the three cached result fields
 * and searchAdBean, and send lists to the handler, which builds the adapter on the first non-empty
 * list and refreshes it afterwards.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.event.AdwodsHistoryClearEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.AdwordsData;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.AdwordsKeyboardChangeEvent;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.task.AdRecommendTask;
import com.selvavik.hotel.task.AdSearchTask;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.GetAdwordsTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.Poi2CityTask;
import com.selvavik.hotel.task.SearchByMapTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.AdwordsAutocompleteAdapter;
import com.selvavik.hotel.view.adapters.AdwordsFragmentPagerAdapter;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.AdwordsTitleBar;
import com.selvavik.hotel.widget.KeyBoardResultReceiver;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the location listener, the fragment action listener and the keyboard listener. Only
 * the keyboard-hide callback and onLocationFind do work here.
 */
public class AdwordsActivity extends InnActivity implements LocationProviderProxy.OnLocationFindListener, InnFragment.FragmentActionListener, KeyBoardResultReceiver.keyBoardListener {

    @ViewInject(id = R.id.sliding_tab)
    SlidingTabLayout sliding_tabs;

    @ViewInject(id = R.id.viewpager)
    ViewPager viewPager;

    @ViewInject(id = R.id.adsearch_lv)
    ListView adsearch_lv;

    @ViewInject(id = R.id.ad_content_main)
    View ad_content_main;

    /**
     * Panel shown while the search box is empty. The text watcher and initListView toggle it
     * opposite to adsearch_lv.
     */
    @ViewInject(id = R.id.ad_commonshow)
    View ad_commonshow;

    /**
     * Kept GONE from onCreate until INITADWORDSSUCCESS arrives, and hidden again when loading the
     * default data fails.
     */
    @ViewInject(id = R.id.contents)
    View contents;

    /**
     * Shown only by showEmptyViews, and only when keyword is non-empty. It replaces the result
     * list when no source returned rows.
     */
    @ViewInject(id = R.id.emptyview)
    View emptyview;

    /**
     * Shows a loading state from onCreate on. On a failed default load it shows an error whose
     * retry listener calls initData again.
     */
    @ViewInject(id = R.id.mNetBaseContainer)
    NetBaseContainer mNetBaseContainer;

    /**
     * Filled by initDefaultView with one row per default group, each holding clickable tag views.
     */
    @ViewInject(id = R.id.ll_defaultView)
    LinearLayout ll_defaultView;

    @ViewInject(id = R.id.titlebar)
    AdwordsTitleBar titlebar;

    /**
     * Text length captured in beforeTextChanged. onTextChanged compares it with the new length to
     * tell insertions from deletions and to reset paging on any length change.
     */
    int BeforeCount;
    /**
     * Trimmed text before the change, so that edits which only add or remove surrounding spaces do
     * not start a new search.
     */
    String beforeTextStr;
    /**
     * Default groups returned by GetAdwordsTask. initData assigns it first and the handler assigns
     * it again when INITADWORDSSUCCESS arrives.
     */
    List<AdwordsData.Item> result_ad;

    AdwordsFragmentPagerAdapter adwordsFragmentPagerAdapter;
    /**
     * Assigned in onResume. Keyboard calls in the touch and action listeners therefore depend on
     * onResume having run first.
     */
    InputMethodManager inputMethodManager;
    /**
     * Passed with every show and hide keyboard request. Its listener is this activity, which is
     * how onKeyBoardHide gets called.
     */
    KeyBoardResultReceiver resultReceiver;

    /**
     * Set to "byMap" once map results are shown, and cleared by loadScrollIdentity whenever the
     * text length changes.
     */
    private String searchByTag;
    /**
     * Null until initPopScreen runs, so every use checks for null. It is dismissed when the list
     * is first built and again on finish.
     */
    PopupWindow popupWindow;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Task callbacks post results here keyed by the what codes below.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The literal 1 is the value of GETADWORDS. Autocomplete and map results arrive
                // here, and so does the null bean the text watcher sends when the box is cleared.
                case 1:
                    searchAdBean = (SearchAdBean) msg.obj;
                    if(myBaseAdapter == null){
                        // Before any adapter exists, a null or empty bean returns at once. The
                        // list is therefore built only from the first non-empty result.
                        if (searchAdBean == null || searchAdBean.result == null || searchAdBean.result.size() <= 0 || searchAdBean.result.isEmpty()) {
                            return;
                        }
                        if (popupWindow != null)
                            popupWindow.dismiss();
                        initListView(searchAdBean);
                    }else {
                        // The keyword is set together with the bean so the adapter pairs the rows
                        // with the current text. An existing adapter receives the bean even when
                        // it is null.
                        myBaseAdapter.setKeyword(keyword);
                        myBaseAdapter.setSearchAdBean(searchAdBean);
                        myBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                // Hides the error view and shows the content when the default groups have loaded.
                // The default rows themselves are built in the initData callback.
                case INITADWORDSSUCCESS:
                    result_ad = (List<AdwordsData.Item>) msg.obj;
                    if (result_ad != null) {
                        mNetBaseContainer.dismissErrorView();
                        contents.setVisibility(View.VISIBLE);
                    }
                    break;
                case ERROR:
                    break;
                // The map search uses this code on error and on null results. Here it only removes
                // the loading footer.
                case MAPERROR:
                    adsearch_lv.removeFooterView(footer);

                    break;
                // Appends map rows after the rows already shown instead of replacing them. For
                // example, current [A, B] and loaded [M1] become [A, B, M1]. The merge goes into a
                // new bean, so the old bean's list is left as it was.
                case LOADED:
                    SearchAdBean loadedBean = (SearchAdBean) msg.obj;
                    searchByTag = "byMap";
                    if (searchAdBean != null && Util.getListSize(searchAdBean.result) > 0) {
                        SearchAdBean mergedSearchAdBean = new SearchAdBean();
                        ArrayList<AdwordsItems> dataForMergeList = new ArrayList<>();
                        // Copies the current rows item by item into a fresh list. The merged bean
                        // carries only this result list.
                        for (AdwordsItems item :
                                searchAdBean.result) {
                            dataForMergeList.add(item);
                        }
                        dataForMergeList.addAll(loadedBean.result);
                        mergedSearchAdBean.result = dataForMergeList;
                        searchAdBean = mergedSearchAdBean;
                    } else {
                        searchAdBean = loadedBean;
                    }
                    adsearch_lv.removeFooterView(footer);
                    if(myBaseAdapter == null){
                        if (searchAdBean == null || searchAdBean.result == null || searchAdBean.result.size() <= 0 || searchAdBean.result.isEmpty()) {
                            return;
                        }
                        if (popupWindow != null)
                            popupWindow.dismiss();
                        initListView(searchAdBean);
                    }else {
                        myBaseAdapter.setKeyword(keyword);
                        myBaseAdapter.setSearchAdBean(searchAdBean);
                        myBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                // Receives the list from rebuildSearchAdBean that combines autocomplete, map and
                // recommendation rows, and replaces the current list with it.
                case REBUILDADWORDS:
                    searchAdBean = (SearchAdBean) msg.obj;
                    adsearch_lv.removeFooterView(footer);
                    if(myBaseAdapter == null){
                        if (searchAdBean == null || searchAdBean.result == null || searchAdBean.result.size() <= 0 || searchAdBean.result.isEmpty()) {
                            return;
                        }
                        if (popupWindow != null)
                            popupWindow.dismiss();
                        initListView(searchAdBean);
                    }else {
                        myBaseAdapter.setKeyword(keyword);
                        myBaseAdapter.setSearchAdBean(searchAdBean);
                        myBaseAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };


    /**
     * Message codes for the handler, and they must stay distinct. The handler matches GETADWORDS
     * through the literal case 1, so changing this value would send those messages nowhere. LOADED
     * equals 200.
     */
    private static final int GETADWORDS = 0x0001;// 获取的广告搜索
    private static final int INITADWORDSSUCCESS = 0x0002;// 初始化视图
    private static final int ERROR = 0x0003;
    private static final int MAPERROR = 0x0004;
    private static final int LOADED = 0x00C8;
    private static final int REBUILDADWORDS = 0x0005;

    /**
     * The list currently behind the adapter. It is replaced on GETADWORDS and REBUILDADWORDS and
     * extended on LOADED.
     */
    SearchAdBean searchAdBean;

    /**
     * Set true when a map search starts and reset by loadScrollIdentity.
     */
    private boolean isLoading = false;//是否是上拉加载
    /**
     * Inflated once in onCreate and removed whenever map results arrive or the text length
     * changes.
     */
    View footer;
    View footerProgressBar;
    TextView footerText;
    TextView footertext;

    /**
     * EventBus calls this on the main thread because of the method name. A successful order closes
     * the picker.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if(event.success){
            this.finish();
        }
    }

    @Override
    protected String getPageName() {
        return "selectlocation";
    }

    public void onEventMainThread(AdwodsHistoryClearEvent event) {
        if (event != null) {
            if (this.adwordsFragmentPagerAdapter != null)
                ;
        }

    }

    /**
     * Hides the keyboard and caret when the event arrives. Any exception, such as one from a null
     * inputMethodManager, is only logged.
     */
    public void onEventMainThread(AdwordsKeyboardChangeEvent event) {
        if (event != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(
                        searchboxText.getWindowToken(), 0, resultReceiver);
                searchboxText.setCursorVisible(false);
            } catch (Exception exp) {
                Debug.error(exp.toString());
            }
        }
    }

    /**
     * Builds a full-size transparent overlay shown as a drop-down under the title bar. Touching it
     * closes the overlay, hides the keyboard and may load recommendations.
     */
    private void initPopScreen() {
        RelativeLayout popupWindowRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative one-dip top margin pulls the overlay up over the title bar's bottom edge.
        relativeLayoutParams.topMargin = ViewUtility.dip2pixel(this, -1);
        popupWindowRelativeLayout.setLayoutParams(relativeLayoutParams);
        popupWindowRelativeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        popupWindow = new PopupWindow(popupWindowRelativeLayout,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // INPUT_METHOD_NEEDED lets the popup stay in use while the soft keyboard is open.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.showAsDropDown(this.titlebar, 0, 0);

        popupWindowRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN but returns true for every event, so no touch passes
                // through to the views below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (popupWindow != null) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    }
                    inputMethodManager.hideSoftInputFromWindow(
                            searchboxText.getWindowToken(), 0, resultReceiver);
                    searchboxText.setCursorVisible(false);
                    //收起键盘后获取默认的推荐列表数据
                    if (!TextUtils.isEmpty(keyword)) {
                        // Loads recommendations once per keyword. It skips when recommendations
                        // are cached, loads when there are no autocomplete rows, and loads when
                        // every autocomplete row lacks a hid. For example, hids ["", ""] trigger a
                        // load, while ["12", ""] do not.
                        if (recommendResult == null || Util.getListSize(recommendResult.result) <= 0) {//如果获取结果列表不为空 则直接取消调用加载接口
                            if (autoCompleteResult == null || Util.getListSize(autoCompleteResult.result) <= 0) {
                                loadRecommend();
                            } else {
                                // Sorts the rows by hid: a non-empty hid counts as a hotel and any
                                // other row as a landmark.
                                boolean hasHoteldata = false;//是否含有酒店 默认没有
                                boolean hasLandmarkdata = false;//是否含有地标 默认没有
                                for (AdwordsItems item :
                                        autoCompleteResult.result) {
                                    if (!TextUtils.isEmpty(item.hid)) {
                                        hasHoteldata = true;
                                    } else {
                                        hasLandmarkdata = true;
                                    }
                                }
                                if (!hasHoteldata && hasLandmarkdata) {//如果没有酒店数据但是有地标数据
                                    Debug.log("AutoComplete: 只有地标");
                                    loadRecommend();
                                } else {
                                    Debug.log("AutoComplete: 又有酒店又有地标情况 | 只有酒店");
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Read from the "scene" extra. upLoadFeedback maps it to an entry code.
     */
    public String scene;

    /**
     * Taken from the "cityName" extra. The search tasks read innLocation.getCity() without a null
     * check, so callers must pass a location.
     */
    InnLocation innLocation;
    /**
     * Optional. Together with check-in and check-out dates it lets a hotel row open its detail
     * page, and without a network it starts a hotel search.
     */
    HotelSearchActivity.SearchOption searchOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAnimate.showActivity(this);
        super.onCreate(savedInstanceState);
        // Start time in milliseconds used as a session id. It is sent with every AdSearchTask and
        // with the feedback, so the requests of one visit share it.
        timeUUID = System.currentTimeMillis();
        setContentView(R.layout.activity_adwords);
        // Loading stays visible and the content hidden until the default groups arrive.
        mNetBaseContainer.startLoading();
        contents.setVisibility(View.GONE);
        Intent intent = this.getIntent();
        this.innLocation = (InnLocation) intent.getSerializableExtra("cityName");
        this.searchOption = (HotelSearchActivity.SearchOption) intent.getSerializableExtra("searchOption");
        this.scene = intent.getStringExtra("scene");
        // Dark status-bar text on white status and navigation bars.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .fullScreen(false)
                .init();
        // The title bar's text field is fetched before the listeners below use it.
        searchboxText = titlebar.getAuto_searchbox();
        titlebar.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns an empty RESULT_OK Intent when the center hint is still the default
                // string, then logs the exit and finishes.
                if (TextUtils.equals(titlebar.getCenterHints(), "酒店名/商圈/地址")) {
                    AdwordsActivity.this.setResult(RESULT_OK, new Intent());
                    if (TextUtils.equals(titlebar.getCenterHints(), "酒店名/商圈/地址")) {
                        if (searchOption != null) {
                            if (!TextUtils.isEmpty(searchOption.scene)) {

                            }
                        }
                    }
                }

                MA.onEvent("adwords.Exit");
                AdwordsActivity.this.mFinish();
            }
        });
        titlebar.centerHints("酒店名/商圈/地址");
        // On touch down it shows the caret and keyboard and restores the default hint if the text
        // is empty. It returns false so the field still handles the touch.
        titlebar.centerTouch(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchboxText.setCursorVisible(true);
                    inputMethodManager.showSoftInput(searchboxText, 0, resultReceiver);
                    if (TextUtils.isEmpty(titlebar.getCenterText()))
                        titlebar.centerHints("酒店名/商圈/地址");
                    Debug.log("keyBrod", "onTouch");
                }
                return false;
            }
        });

        titlebar.centerClear("酒店名/商圈/地址");

        // The search key dismisses the overlay and hides the keyboard. If the trimmed text is
        // empty it stops there. Unlike onKeyBoardHide, it does not first check for cached
        // recommendations.
        titlebar.centerActionSearch(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (popupWindow != null) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    }
                    inputMethodManager.hideSoftInputFromWindow(
                            searchboxText.getWindowToken(), 0, resultReceiver);
                    searchboxText.setCursorVisible(false);
                    if (TextUtils.isEmpty(searchboxText.getText().toString().trim()))
                        return false;
                    //收起键盘后获取默认的推荐列表数据
                    if (!TextUtils.isEmpty(keyword)) {
                        if (autoCompleteResult == null || Util.getListSize(autoCompleteResult.result) <= 0) {
                            loadRecommend();
                        } else {
                            boolean hasHoteldata = false;//是否含有酒店 默认没有
                            boolean hasLandmarkdata = false;//是否含有地标 默认没有
                            for (AdwordsItems item :
                                    autoCompleteResult.result) {
                                if (!TextUtils.isEmpty(item.hid)) {
                                    hasHoteldata = true;
                                } else {
                                    hasLandmarkdata = true;
                                }
                            }
                            if (!hasHoteldata && hasLandmarkdata) {//如果没有酒店数据但是有地标数据
                                Debug.log("AutoComplete: 只有地标");
                                loadRecommend();
                            } else {
                                Debug.log("AutoComplete: 又有酒店又有地标情况 | 只有酒店");
                            }
                        }

                    }

                }
                // Returns false, so the default editor action handling still runs.
                return false;
            }

        });

        searchboxText.requestFocus();
        sliding_tabs.setCustomTabView(R.layout.slidingtab_adwords_tabview, R.id.title);
        sliding_tabs.setSelectedIndicatorColors(getResources().getColor(R.color.darkcyancolor));


        // Picks the city from the intent location first. Without one it starts a location lookup
        // and falls back to the saved "lastCity" and "lastGeoCode". currentCityName is set only by
        // onLocationFind, so unless that has already fired the fallback default is null.
        SharedPreferences sp = getSharedPreferences("lastCity", MODE_PRIVATE);
        if (this.innLocation != null) {
            cityName = this.innLocation.getCity();
            geoCode = this.innLocation.getAdCode();
            checkBoxHint = this.innLocation.getAddress();
            this.innLocation.getShortAddress();
        }
        if (TextUtils.isEmpty(cityName)) {
            findLocation();//定位
            cityName = sp.getString("lastCity", currentCityName);
            geoCode = sp.getString("lastGeoCode", currentGeoCode);
        } else {
            // A known city is saved so that a later launch without a location can reuse it.
            sp.edit().putString("lastCity", cityName).apply();
            sp.edit().putString("lastGeoCode", geoCode).apply();
        }

        // 列表底部加载视图
        footer = getLayoutInflater().inflate(R.layout.footview, null);
        // The footer's progress bar and text are looked up once and kept.
        footerProgressBar = footer.findViewById(R.id.progressBar);
        footertext = (TextView) footer.findViewById(R.id.textView);

        // initData starts the default load. Registering with EventBus afterwards enables the
        // onEventMainThread handlers.
        initData();
        EventBus.getDefault().register(this);
    }


    /**
     * Attached only after the default data has loaded. It drives a search on each change and
     * records typed fragments for feedback.
     */
    public class SearchBoxTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Runs before every change and captures the old length and trimmed text for
            // onTextChanged.
            BeforeCount = s.length();
            beforeTextStr = s.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every change drops all three cached result sets, so the recommendation rule and
            // later merges start from nothing for the new text.
            autoCompleteResult=null;
            tencentMapResult=null;
            recommendResult=null;
            if (BeforeCount!=s.length()){
                 loadScrollIdentity();
            }
            if (!TextUtils.isEmpty(s)) {
                adsearch_lv.setVisibility(View.VISIBLE);
                ad_commonshow.setVisibility(View.GONE);
                Debug.log("serchBox", s.toString());
                titlebar.showClear(true);
                // A search starts only when the trimmed text differs. Going from "abc" to "abc "
                // keeps "abc" and sends no request.
                if (!s.toString().trim().equals(beforeTextStr)) {
                    getAdwordsList(s.toString());
                }
                // When text was inserted and the field holds no space, the inserted span is
                // recorded. Changing "ho" to "hot" (start 2, count 1) adds "t". The LinkedHashSet
                // drops duplicates and keeps the order of first typing.
                if (BeforeCount < s.length()) {//输入了文字
                    if (!s.toString().contains(" ")) {
                        set.add(s.toString().trim().substring(start, count + start));
                    }
                }

            } else {
                // An empty box shows the default panel and sends a null bean with code 1. Before
                // any adapter exists, the handler ignores it.
                adsearch_lv.setVisibility(View.GONE);
                ad_commonshow.setVisibility(View.VISIBLE);
                emptyview.setVisibility(View.GONE);
                titlebar.showClear(false);
                Message msg = Message.obtain();
                msg.obj = null;
                msg.what = 1;
                handler.sendMessage(msg);

            }
        }

        private void showHis() {
            if (AdwordsDBUtils.haveHistoryTable(AdwordsActivity.this, "adwordshistory")) {

                adsearch_lv.setVisibility(View.GONE);
            }
            titlebar.showClear(false);

            if (popupWindow != null)
                popupWindow.showAsDropDown(titlebar, 0, 0);

            ad_commonshow.setVisibility(View.VISIBLE);

        }

        @Override
        public void afterTextChanged(Editable s) {
            // keyword changes only here, after onTextChanged. Code inside onTextChanged therefore
            // still sees the previous keyword, while later task callbacks read the current one.
            AdwordsActivity.this.keyword = s.toString().trim();
        }

    }

    /**
     * Three cached result sets: autocomplete rows (or the map fallback), appended map rows and
     * recommendations. rebuildSearchAdBean merges them.
     */
    SearchAdBean tencentMapResult,autoCompleteResult,recommendResult;

    /**
     * Runs once, when the first non-empty list arrives. It sets up the click handling and the
     * adapter, and later data reaches the adapter through setSearchAdBean.
     */
    private void initListView(SearchAdBean searchAdBean) {
        // setElevation exists only from Lollipop on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adsearch_lv.setElevation(3f);
        }
        adsearch_lv.setDividerHeight(0);
        adsearch_lv.setVisibility(View.VISIBLE);
        ad_commonshow.setVisibility(View.GONE);
        MA.onEvent("adwords.Edit");
        adsearch_lv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1,
                                            int position, long id) {
                        AdwordsFeedBack adwordsFeedBack = new AdwordsFeedBack();
                        Intent intent = new Intent();
                        // The row location is "lat,lng". For example, "31.2,121.4" gives latitude
                        // 31.2 and longitude 121.4, so both parts must parse as numbers.
                        String strges = myBaseAdapter.getItem(position).location;//获取item中的经纬度
                        AdwordsItems items = myBaseAdapter.getItem(position);
                        String[] str = strges.split(",");
                        final InnLocation innLocation = new InnLocation();//声明酒店地址并赋值
                        final String sitename = myBaseAdapter.getItem(position).sitename;
                        innLocation.setAddress(sitename);
                        double Latitude = Double.parseDouble(str[0]);
                        double longitude = Double.parseDouble(str[1]);
                        innLocation.setLatitude(Latitude);
                        innLocation.setLongitude(longitude);
                        tag = myBaseAdapter.getItem(position).tag;
                        final String source = myBaseAdapter.getItem(position).source;
                        // Online, the city is resolved from the coordinates before anything is
                        // returned. Offline, the location goes back without a city, and a search
                        // is started when searchOption is set.
                        if (Util.isNetworkAvailable(AdwordsActivity.this)){
                            try {
                                Poi2CityTask poi2CityTask = new Poi2CityTask(AdwordsActivity.this,Latitude,longitude);
                                poi2CityTask.setShowDialog(false);
                                poi2CityTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
                                    @Override
                                    public void onTaskFinish(Object result, InnmallTask task, Exception ex) {
                                        // If the resolved city contains the suffix character
                                        // tested here, its last character is dropped so it matches
                                        // the form of cityName. A failed lookup falls back to
                                        // cityName.
                                        InnLocation location = (InnLocation) result;
                                        if (location != null && location.getCity()!=null) {
                                            String qqCity = location.getCity();
                                            if (qqCity.contains("市")){
                                                qqCity = qqCity.substring(0,qqCity.length()-1);
                                            }
                                            if (cityName.equals(qqCity))
                                                qqCity = cityName;
                                            innLocation.setCity(qqCity);
                                            Debug.log("city", "city:"+cityName+"qqCity:"+qqCity);
                                        } else {
                                            if (!TextUtils.isEmpty(cityName))
                                                innLocation.setCity(cityName);
                                        }
                                        intent.putExtra("inLocation", innLocation);
                                        setResult(RESULT_OK, intent);
                                        // Records history and feedback only after the city is
                                        // known, so both carry the resolved city.
                                        insertHistory(sitename,innLocation,items);
                                        upLoadFeedback(adwordsFeedBack,innLocation,source,sitename,strges,position,scene);
                                        // A hotel row (non-empty hid) opens its detail page only
                                        // when the search option has both dates. The "recommends"
                                        // source picks the analytics label.
                                        if(!TextUtils.isEmpty(items.hid) && searchOption!=null && !TextUtils.isEmpty(searchOption.in) && !TextUtils.isEmpty(searchOption.out) ){
                                            Hotel hotel = new Hotel();
                                            hotel.setHid(items.hid);
                                            hotel.setName(items.sitename);
                                            if(!TextUtils.isEmpty(items.source) && items.source.equals("recommends"))
                                                MA.onEventLabel("adwords.TitleSelect","关键字-周边推荐");
                                            else
                                                MA.onEventLabel("adwords.TitleSelect","关键字-进店");
                                            HotelDetailActivity.launch(AdwordsActivity.this.getActivity(),hotel,searchOption.in,searchOption.out);
                                        }
                                        mFinish();
                                    }
                                });
                                TaskManager.getInstance().executeTask(poi2CityTask);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            intent.putExtra("inLocation", innLocation);
                            AdwordsActivity.this.setResult(RESULT_OK, intent);
                            if(searchOption!=null){
                                // Marks the location with type 3 before handing it to the hotel
                                // search.
                                innLocation.setType(3);
                                HotelSearchActivity.launch(AdwordsActivity.this,searchOption,innLocation);
                            }else
                                mFinish();
                        }

                    }

                });
        myBaseAdapter = new AdwordsAutocompleteAdapter(this,
                keyword, searchAdBean);
        adsearch_lv.removeFooterView(footer);
        // The footer is added before setAdapter and removed right after. On older Android versions
        // a list must hold a footer when its adapter is set before footers can be added later.
        adsearch_lv.addFooterView(footer);
        adsearch_lv.setAdapter(myBaseAdapter);
        adsearch_lv.removeFooterView(footer);
        // Touching the list hides the keyboard and caret. It returns false so scrolling and clicks
        // proceed.
        adsearch_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(searchboxText.getWindowToken(), 0, resultReceiver);
                searchboxText.setCursorVisible(false);
                return false;
            }
        });
    }

    /**
     * At the bottom of the list it applies the same recommendation rule as onKeyBoardHide. The
     * bottom counts when firstVisibleItem + visibleItemCount == totalItemCount, as in 0 + 10 ==
     * 10.
     */
    private class AdsearchListViewOnScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断listview是否滑动到底部
            if (firstVisibleItem + visibleItemCount == totalItemCount) {//如果滚动到了最后一个位置
                if (recommendResult == null || Util.getListSize(recommendResult.result) <= 0) {//如果获取结果列表不为空 则直接取消调用加载接口

                    if (autoCompleteResult == null || Util.getListSize(autoCompleteResult.result) <= 0) {
                        loadRecommend();
                    } else {
                        boolean hasHoteldata = false;//是否含有酒店 默认没有
                        boolean hasLandmarkdata = false;//是否含有地标 默认没有
                        for (AdwordsItems item :
                                autoCompleteResult.result) {
                            if (!TextUtils.isEmpty(item.hid)) {
                                hasHoteldata = true;
                            }else {
                                hasLandmarkdata = true;
                            }
                        }
                        if (!hasHoteldata && hasLandmarkdata) {//如果没有酒店数据但是有地标数据
                            Debug.log("AutoComplete: 只有地标");
                            loadRecommend();
                        }else {
                            Debug.log("AutoComplete: 又有酒店又有地标情况 | 只有酒店");
                        }
                    }
                }
            }
        }
    }

    private void loadingbymap(){
        // Searches the map for the box text in innLocation's city, whereas getSearchByMapData
        // searches in cityName.
        SearchByMapTask task = new SearchByMapTask(this, searchboxText.getText().toString().trim(),innLocation.getCity());
        task.setShowDialog(false);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onTaskFinish(Object result, InnmallTask task, final Exception ex) {
                Message msg = Message.obtain();
                // MAPERROR is the default code, used on an error and on a null result. A
                // successful result switches the message to LOADED.
                msg.what = MAPERROR;
                if (ex != null) {
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                    tencentMapResult = null;
                    if(autoCompleteResult!=null && Util.getListSize(autoCompleteResult.result)>0){
                        dismissEmptyViews();
                    }else {
                        showEmptyViews();
                    }
                    return;
                }
                if (result != null) {
                    SearchAdBean mapSearchBean = (SearchAdBean) result;//地图返回的数据类
                    tencentMapResult = mapSearchBean;
                    // Tags every row "map" and removes rows that Util.isCompete flags, before the
                    // rows are appended through LOADED.
                    for (AdwordsItems item :
                            mapSearchBean.result) {
                        item.source = "map";
                    }
                    if (Util.getListSize(mapSearchBean.result) > 0) {
                        for (Iterator<AdwordsItems> iterator = mapSearchBean.result.iterator(); iterator.hasNext(); ) {
                            AdwordsItems item = iterator.next();
                            if (Util.isCompete(item.sitename)) {
                                iterator.remove();
                            }
                        }
                    }

                    msg.obj = mapSearchBean;
                    msg.what = LOADED;
                    handler.sendMessage(msg);
                    // The empty view appears only when both the map rows and the autocomplete rows
                    // are empty.
                    if (Util.getListSize(mapSearchBean.result) > 0) {
                        dismissEmptyViews();
                    } else if (Util.getListSize(mapSearchBean.result) <= 0) {
                        if ((autoCompleteResult == null || Util.getListSize(autoCompleteResult.result) <= 0))
                            showEmptyViews();
                        else
                            dismissEmptyViews();
                    }
                } else {
                    msg.obj = "亲,您的输入太奇怪了!";
                    handler.sendMessage(msg);
                    tencentMapResult = null;
                    if (autoCompleteResult != null && Util.getListSize(autoCompleteResult.result) > 0) {
                        dismissEmptyViews();
                    }else {
                        showEmptyViews();
                    }
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
        isLoading = true;
    }
    /**
     * Fetches recommendations for the current keyword. A null bean or a stat other than 1 counts
     * as failure, and the empty view then depends only on the other two sources.
     */
    public void loadRecommend() {
        final AdRecommendTask adWordsTask = new AdRecommendTask(this, innLocation.getCity(),keyword);
        adWordsTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SearchAdBean>() {
            @Override
            public void onTaskFinish(SearchAdBean bean, InnmallTask task, Exception ex) {
                if (bean == null || bean.getStat() != 1) {
                    // && binds tighter than ||, so this reads: autocomplete has rows, or map has
                    // rows.
                    if(autoCompleteResult!=null && Util.getListSize(autoCompleteResult.result)>0 || tencentMapResult!=null && Util.getListSize(tencentMapResult.result)>0){
                        dismissEmptyViews();
                    }else{
                        showEmptyViews();
                    }

                    return;
                }
                recommendResult = bean;
                if (Util.getListSize(bean.result) > 0) {
                    int position = 0;
                    for (AdwordsItems item :
                            bean.result) {
                        // Only the first row gets showRecommendTitle, so the heading appears once.
                        // Each row is tagged "recommends", which the click handler checks.
                        if(position==0){
                            item.showRecommendTitle = true;//周边推荐标题只展示一次
                        }
                        item.source="recommends";
                        position++;
                    }

                    dismissEmptyViews();
                    // Merges the rows only after recommendResult is set and non-empty, so
                    // rebuildSearchAdBean never returns null here.
                    SearchAdBean mergeSearchAdBean = rebuildSearchAdBean(autoCompleteResult,tencentMapResult,recommendResult);
                    Message msg = Message.obtain(handler, REBUILDADWORDS, mergeSearchAdBean);
                    msg.sendToTarget();
                } else if (autoCompleteResult!=null && Util.getListSize(autoCompleteResult.result)>0 || tencentMapResult!=null && Util.getListSize(tencentMapResult.result)>0) {
                    dismissEmptyViews();
                }else {
                    showEmptyViews();
                }
            }
        });
        TaskManager.getInstance().executeTask(adWordsTask);
    }

    /**
     * Builds a new bean from autocomplete rows, then map rows, with recommendations placed after
     * the first entry. The parameters shadow the fields of the same names. It returns null without
     * recommendations, so callers must check first.
     */
    private SearchAdBean rebuildSearchAdBean(SearchAdBean autoCompleteResult, SearchAdBean tencentMapResult, SearchAdBean recommendResult) {
        if(recommendResult==null || Util.getListSize(recommendResult.result)<=0)
            return null;
        SearchAdBean searchAdBean = new SearchAdBean();
        searchAdBean.result=new ArrayList<>();
        if(autoCompleteResult!=null && Util.getListSize(autoCompleteResult.result)>0){
            searchAdBean.result.addAll(autoCompleteResult.result);
        }
        if(tencentMapResult!=null && Util.getListSize(tencentMapResult.result)>0){
            searchAdBean.result.addAll(tencentMapResult.result);
        }
        // 推荐数据插在第一条之后
        if(Util.getListSize(searchAdBean.result)>0){
            int position = 1;
            for (AdwordsItems items :
                    recommendResult.result) {
                // Recommendations are inserted from index 1, so they follow the first entry. For
                // example, autocomplete [A, B], map [M] and recommend [R1, R2] give [A, R1, R2, B,
                // M]. If both the autocomplete and map lists are empty, the result holds the
                // recommendations alone.
                searchAdBean.result.add(position ,items);
                position++;
            }
        } else {
            searchAdBean.result.addAll(recommendResult.result);
        }

        return searchAdBean;
    }

    private void loadScrollIdentity() {
        // Clears the paging state and removes the footer. It runs on every change in text length.
        isLoading = false;
        searchByTag = null;
        if (footer!=null && adsearch_lv!=null)
            adsearch_lv.removeFooterView(footer);
    }

    private void upLoadFeedback(AdwordsFeedBack adwordsFeedBack, InnLocation innLocation, String source, String sitename, String strges, int position, String scene) {
        // curcity is the device's located city, or "" when no location is known. city is the
        // selected location's city.
        adwordsFeedBack.curcity = (InnmallAppContext.locationProvider!=null && InnmallAppContext.locationProvider.getLocation()!=null && InnmallAppContext.locationProvider.getLocation().getCity()!=null)?InnmallAppContext.locationProvider.getLocation().getCity():"";
        adwordsFeedBack.city = innLocation.getCity();
        // Maps scene to an entry code, ignoring case. Any other scene, or an empty one, leaves
        // entry unset.
        if(!TextUtils.isEmpty(scene)){
            if("official".equalsIgnoreCase(scene)){
                adwordsFeedBack.entry = "biz";//入口类型
            }else if ("travel".equalsIgnoreCase(scene)){
                adwordsFeedBack.entry = "viewp";
            }else if ("appointment".equalsIgnoreCase(scene)){
                adwordsFeedBack.entry = "rend";
            }else if ("default".equalsIgnoreCase(scene)){
                adwordsFeedBack.entry = "td";
            }
        }
        adwordsFeedBack.source = source;
        adwordsFeedBack.keyword=keyword;
        // Appends the typed fragments, and at most five go out. Fragments
        // ["h","o","t","e","l","s"] send ["h","o","t","e","l"].
        keywordlist.addAll(set);
        if(keywordlist.size()>5){
            adwordsFeedBack.keywordlist = new ArrayList<String>(keywordlist.subList(0,5));
        }else
            adwordsFeedBack.keywordlist = new ArrayList<String>(keywordlist);
        adwordsFeedBack.uuid = Long.toString(timeUUID);
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("sitename",sitename);
        hashMap.put("location",strges);
        hashMap.put("tag",tag);
        adwordsFeedBack.result = hashMap;
        // index is the clicked row's adapter position as a string.
        adwordsFeedBack.index = Integer.toString(position);
        new AdwordsFeedBackTaskImp(this, adwordsFeedBack).setFeedbackData();
    }

    private void insertHistory(String sitename, InnLocation innLocation, AdwordsItems items) {
        // A history row is inserted only when none exists for this sitename in cityName, so
        // repeated picks do not duplicate history.
        if (!AdwordsDBUtils.filedIsExist(InnmallAppContext.context, sitename,cityName)) {
            AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, items, innLocation);
        }
    }

    AutoCompleteTextView searchboxText;

    AdwordsAutocompleteAdapter myBaseAdapter;
    String[] arrayAdderess;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Tag of the last clicked row, sent in the feedback result map.
     */
    String tag;
    /**
     * Trimmed search text, updated in afterTextChanged. It is null until the first change, which
     * TextUtils.isEmpty treats as empty.
     */
    String keyword;
    /**
     * City and area code behind the default groups, the history lookups and the map fallback
     * search.
     */
    String cityName;
    String geoCode;
    private String checkBoxHint;
    public long timeUUID;
    /**
     * Typed fragments in order of first entry. upLoadFeedback copies them into keywordlist.
     */
    Set<String> set = new LinkedHashSet<>();
    ArrayList<String> keywordlist = new ArrayList<>();
    @Override
    protected void onResume() {
        super.onResume();
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        resultReceiver = new KeyBoardResultReceiver(null);
        resultReceiver.setListener(this);
    }

    private String currentCityName;
    private String currentGeoCode;

    /**
     * Registers with the app-wide provider and starts a lookup. The result arrives in
     * onLocationFind.
     */
    private void findLocation() {
        InnmallAppContext.locationProvider.addOnLocationFindListener(this);
        InnmallAppContext.locationProvider.startLocationTask();
    }

    @Override
    public void onLocationFind(InnLocation location) {
        // Stores the located city and area code. onCreate has already chosen cityName by the time
        // this runs unless it fires at once.
        currentCityName = location.getCity();
        currentGeoCode = location.getAdCode();
    }

    /**
     * Runs the autocomplete search for the text. A stat of 1 with rows shows them, and also starts
     * a map search when every row is a hotel. Empty rows, another stat or a null bean fall back to
     * getSearchByMapData. The one Message is sent at most once on any path.
     */
    private void getAdwordsList(final String keyword) {
        final Message msg = Message.obtain();
        AdSearchTask adWordsTask = new AdSearchTask(getSelfContext(), innLocation.getCity(), keyword, Long.toString(timeUUID));
        adWordsTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SearchAdBean>() {
            @Override
            public void onTaskFinish(SearchAdBean obj, InnmallTask task, Exception ex) {
                if (obj != null) {
                    if (obj.getStat() == 1) {
                        autoCompleteResult = obj;
                        tencentMapResult=null;
                        recommendResult=null;
                        // size() <= 0 and isEmpty() test the same thing. Either one sends the
                        // request to the map fallback.
                        if (obj.result.size() <= 0 || obj.result.isEmpty()) {//如果adwords接口返回数据为空时
                            Debug.log("AutoComplete: 内容为空");
                            getSearchByMapData(keyword,msg);
                        } else {
                            for (AdwordsItems item :
                                    obj.result) {
                                item.source = "autocomplete";
                            }
                            dismissEmptyViews();
                            boolean hasHoteldata = false;//是否含有酒店 默认没有
                            boolean hasLandmarkdata = false;//是否含有地标 默认没有
                            for (AdwordsItems item :
                                    autoCompleteResult.result) {
                                if (!TextUtils.isEmpty(item.hid)) {
                                    hasHoteldata = true;
                                } else {
                                    hasLandmarkdata = true;
                                }
                            }
                            // Hotel-only rows, such as hids ["1", "2"], are shown and then
                            // extended with map rows. Mixed or landmark rows are only shown.
                            if (hasHoteldata && !hasLandmarkdata) {//如果只有酒店数据
                                msg.obj = obj;
                                msg.what = GETADWORDS;
                                // The rows are sent only while the box still has text, so a reply
                                // that arrives after clearing does not refill the list.
                                if (!TextUtils.isEmpty(searchboxText.getText()))
                                    handler.sendMessage(msg);
                                loadingbymap();
                            } else {
                                msg.obj = obj;
                                msg.what = GETADWORDS;
                                if (!TextUtils.isEmpty(searchboxText.getText()))
                                    handler.sendMessage(msg);
                            }
                        }
                    }else {
                        autoCompleteResult=null;
                        tencentMapResult=null;
                        recommendResult = null;
                        getSearchByMapData(keyword,msg);
                    }
                }else {
                    autoCompleteResult=null;
                    tencentMapResult = null;
                    recommendResult = null;
                    getSearchByMapData(keyword,msg);
                }
            }
        });
        TaskManager.getInstance().executeTask(adWordsTask);
    }

    /**
     * Map search by keyword in cityName, the chosen city. Results matching Util.isCompete are
     * removed and the rest are tagged "map". While
     * the box has text they are stored as autoCompleteResult, so later recommend merges treat them
     * as the first section.
     */
    private void getSearchByMapData(String keyword, final Message msg) {
        SearchByMapTask task1 = new SearchByMapTask(AdwordsActivity.this, keyword, cityName);
        task1.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SearchAdBean>() {
            @Override
            public void onTaskFinish(SearchAdBean o, InnmallTask task, Exception ex) {
                if (o != null) {
                    if (Util.getListSize(o.result) > 0) {
                        for (Iterator<AdwordsItems> iterator = o.result.iterator(); iterator.hasNext(); ) {
                            AdwordsItems item = iterator.next();
                            if (Util.isCompete(item.sitename)) {
                                iterator.remove();
                            }
                        }
                    }
                    for (AdwordsItems item :
                            o.result) {
                        item.source = "map";
                    }
                    msg.obj = o;
                    msg.what = GETADWORDS;
                    // With text present, the map rows become autoCompleteResult and are shown. If
                    // the box was cleared meanwhile, both caches are reset and nothing is sent.
                    if (searchboxText.getText().length() > 0) {
                        autoCompleteResult=o;
                        tencentMapResult=null;
                        handler.sendMessage(msg);
                        searchByTag = "byMap";
                    }else {
                        autoCompleteResult=null;
                        tencentMapResult=null;
                    }

                    // After filtering, non-empty rows hide the empty view. Empty rows show it only
                    // when no autocomplete rows remain.
                    if (Util.getListSize(o.result) > 0) {
                        dismissEmptyViews();
                    } else if (Util.getListSize(o.result) <= 0 && (autoCompleteResult==null || Util.getListSize(autoCompleteResult.result) <= 0)){
                        showEmptyViews();
                    } else {
                        dismissEmptyViews();
                    }
                } else {
                    if(autoCompleteResult!=null && Util.getListSize(autoCompleteResult.result)>0){
                        dismissEmptyViews();
                    }else {
                        showEmptyViews();
                    }
                    // A null reply still sends code 1 with a null bean. Before any adapter exists
                    // the handler ignores it.
                    msg.obj = null;
                    msg.what = GETADWORDS;
                    handler.sendMessage(msg);
                }
            }
        });
        TaskManager.getInstance().executeTask(task1);
    }

    /**
     * Loads the default groups for cityName and geoCode. Success shows the content, builds the
     * default panel, attaches the text watcher and opens the keyboard. An exception shows the
     * error view with a retry. A null result without an exception leaves the loading view in
     * place.
     */
    public void initData() {
        // Each call obtains its own Message, so a retry never resends one that is already queued.
        final Message msg = Message.obtain();
        GetAdwordsTask adWordsTask = new GetAdwordsTask(this, cityName, geoCode);
        adWordsTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<List<AdwordsData.Item>>() {
            @Override
            public void onTaskFinish(List<AdwordsData.Item> result, InnmallTask task, Exception ex) {
                result_ad = result;
                if (result_ad != null) {
                    msg.obj = result_ad;
                    msg.what = INITADWORDSSUCCESS;
                    handler.sendMessage(msg);
                    // Reads saved history for the city. initDefaultView uses it only to decide
                    // whether the panel is visible.
                    final ArrayList<AdwordsItems> itemsForSearchList = AdwordsDBUtils.getListAdwordsItems(InnmallAppContext.context, cityName);

                    initDefaultView(result, itemsForSearchList);
                    // The watcher is attached only here, so text typed before the default data
                    // loads starts no search.
                    titlebar.centerTextChangeListener(new SearchBoxTextChangeListener());
                    searchboxText.setEnabled(true);
                    searchboxText.setCursorVisible(true);
                    inputMethodManager.showSoftInput(searchboxText, 0, resultReceiver);
                } else if (ex != null) {
                    String errorMsg = ExceptionHandler.MyToastException(getActivity(), ex, R.string.unknow_exception, false);
                    mNetBaseContainer.showErrorMsg(errorMsg, new RetryClick());
                    contents.setVisibility(View.GONE);
                }
            }
        });
        TaskManager.getInstance().executeTask(adWordsTask);
    }

    /**
     * Hides the panel when there are neither groups nor history. Otherwise it clears and rebuilds
     * it, so a retry does not duplicate rows.
     */
    private void initDefaultView(List<AdwordsData.Item> results, ArrayList<AdwordsItems> itemsForSearchList) {

        boolean hasData = false;
        boolean hasHistory = false;
        if (results != null && !results.isEmpty()) {
            hasData = true;
        }
        if (itemsForSearchList != null && !itemsForSearchList.isEmpty()) {
            hasHistory = true;
        }
        if (!hasData && !hasHistory) {
            ll_defaultView.setVisibility(View.GONE);
            return;
        }
        ll_defaultView.setVisibility(View.VISIBLE);
        ll_defaultView.removeAllViews();
        if (hasData) {
            for (final AdwordsData.Item item : results) {
                View defaultItemView = getLayoutInflater().inflate(R.layout.adwords_default_item_template, null);

                RemoteImageView rm_icon = (RemoteImageView) defaultItemView.findViewById(R.id.icon);
                TextView title = (TextView) defaultItemView.findViewById(R.id.title);
                LineBreakLayout item_detail_container = (LineBreakLayout) defaultItemView.findViewById(R.id.items);

                rm_icon.setImageUrl(item.icon);
                title.setText(item.title);

                // The group id is captured for each group. A "brand" group returns the tag title
                // as "brand", and every other group returns a location built from the tag.
                final String id = item.id;
                for (AdwordsData.SubItem subitem : item.items) {
                    TextView tagView = createTagView(subitem.title);
                    // The SubItem is stored on the view so the shared click logic can read it
                    // back.
                    tagView.setTag(subitem);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdwordsData.SubItem subitem = (AdwordsData.SubItem) v.getTag();
                            if (subitem != null) {
                                Intent intent = new Intent();
                                if ("brand".equals(id)) {
                                    intent.putExtra("brand", subitem.title);
                                } else {
                                    InnLocation location = new InnLocation();
                                    location.setAddress(subitem.title);
                                    location.setCity(cityName);
                                    location.setAdCode(geoCode);
                                    // lat and lnt must parse as numbers. The location takes
                                    // cityName and geoCode because tags belong to the current
                                    // city.
                                    location.setLatitude(Double.parseDouble(subitem.lat)); //纬度
                                    location.setLongitude(Double.parseDouble(subitem.lnt)); //经度
                                    intent.putExtra("inLocation", location);
                                }
                                setResult(Activity.RESULT_OK, intent);
                                // Closes with finish() directly, unlike the other exits, which use
                                // mFinish.
                                finish();
                            }
                        }
                    });
                    item_detail_container.addView(tagView);
                }

                ll_defaultView.addView(defaultItemView);
            }
        }
    }

    /**
     * Builds a compact tag: 12sp text on a light rounded background with a 2dip corner radius.
     */
    private TextView createTagView(String text) {
        int tagItemTextColor = getResources().getColor(R.color.v5_txt_black);
        int tagItemBgColor = Color.parseColor("#F9FAFB");

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UIUtils.dip2px(this, 2));
        gradientDrawable.setColor(tagItemBgColor);

        TextView item = new TextView(this);
        item.setTextColor(tagItemTextColor);
        item.setTextSize(12);
        item.setText(text);
        item.setIncludeFontPadding(false);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundDrawable(gradientDrawable);

        int minPadding = ViewUtility.dip2pixel(this, 1);
        // The padding is 12 by 6 one-dip units. Where one dip converts to 3px, that is 36px left
        // and right and 18px top and bottom.
        item.setPadding(minPadding * 12, minPadding * 6, minPadding * 12, minPadding * 6);
        return item;
    }

    @Override
    public void actionLocSearchHotels(Object obj) {

    }

    @Override
    public void actionPlace(String place) {

    }

    @Override
    public void actionLaunchFunnel(int funnelType) {

    }

    @Override
    public void actionLaunchBrand() {

    }

    /**
     * Every launch variant puts the location under "cityName". The variants add scene and/or
     * searchOption, and all but the last start the activity for a result.
     */
    public static void launch(Fragment from, InnLocation cityname, int requestCode) {
        Intent intent = new Intent(from.getActivity(), AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from.getActivity());
    }


    public static void launch(Activity from, InnLocation cityname, String scene, int requestCode) {
        Intent intent = new Intent(from, AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("scene", scene);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from);

    }

    public static void launch(Activity from, InnLocation cityname, String scene, HotelSearchActivity.SearchOption option, int requestCode) {
        Intent intent = new Intent(from, AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("scene", scene);
        intent.putExtra("searchOption", option);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from);
    }
    public static void launch(Activity from, InnLocation cityname, HotelSearchActivity.SearchOption option, int requestCode) {
        Intent intent = new Intent(from, AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("searchOption", option);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from);
    }

    public static void launch(Fragment from, InnLocation cityname, String scene, int requestCode) {
        Intent intent = new Intent(from.getActivity(), AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("scene", scene);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from.getActivity());
    }

    public static void launch(Fragment from, InnLocation cityname, HotelSearchActivity.SearchOption option, int requestCode) {
        Intent intent = new Intent(from.getActivity(), AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("searchOption", option);
        from.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(from.getActivity());
    }

    /**
     * Uses startActivity, so the result this activity sets reaches no caller.
     */
    public static void launch(Activity from, InnLocation cityname, HotelSearchActivity.SearchOption option) {
        Intent intent = new Intent(from, AdwordsActivity.class);
        intent.putExtra("cityName", cityname);
        intent.putExtra("searchOption", option);
        from.startActivity(intent);
        ActivityAnimate.showActivity(from);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Back returns an empty RESULT_OK only while the hint is the
        // default, then finishes. Returning true for every key code keeps the default key handling
        // from running.
        if (keyCode == 4) {
            if (TextUtils.equals(searchboxText.getHint(), "酒店名/商圈/地址")) {
                this.setResult(RESULT_OK, new Intent());
            }
            mFinish();
        }
        return true;
    }


    /**
     * An empty keyword just hides the empty view. Otherwise the miss is logged and the empty view
     * replaces the list.
     */
    private void showEmptyViews() {
        if (TextUtils.isEmpty(keyword)) {
            dismissEmptyViews();
        } else {
            MA.onEvent("adwords.SearchNone");
            adsearch_lv.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        }
    }

    private void dismissEmptyViews() {
        adsearch_lv.setVisibility(View.VISIBLE);
        emptyview.setVisibility(View.GONE);
    }

    @Override
    public void onKeyBoardHide() {
        //收起键盘后获取默认的推荐列表数据
        if (!TextUtils.isEmpty(keyword)) {
            if (recommendResult == null || Util.getListSize(recommendResult.result) <= 0) {//如果获取结果列表不为空 则直接取消调用加载接口
                if (autoCompleteResult == null || Util.getListSize(autoCompleteResult.result) <= 0) {
                    loadRecommend();
                } else {
                    boolean hasHoteldata = false;//是否含有酒店 默认没有
                    boolean hasLandmarkdata = false;//是否含有地标 默认没有
                    for (AdwordsItems item :
                            autoCompleteResult.result) {
                        if (!TextUtils.isEmpty(item.hid)) {
                            hasHoteldata = true;
                        }else {
                            hasLandmarkdata = true;
                        }
                    }
                    if (!hasHoteldata && hasLandmarkdata) {//如果没有酒店数据但是有地标数据
                        Debug.log("AutoComplete: 只有地标");
                        loadRecommend();
                    }else {
                        Debug.log("AutoComplete: 又有酒店又有地标情况 | 只有酒店");
                    }
                }
            }
        }
    }

    @Override
    public void onKeyBoardShow() {

    }

    /**
     * Attached to the error view by initData, and reruns the whole default load.
     */
    private class RetryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            initData();
        }

    }

}

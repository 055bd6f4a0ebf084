/*
 * Shows a paged, pull-to-refresh list of hotel search results inside HotelSearchActivity and keeps
 * the activity's title bar (city, hotel count, search address) in step with each load. searchHotel
 * builds a HotelSearchTask from the current search option and the sinceId cursor. Its finish
 * listener merges the page into mHotels, moves recently booked hotels to the front and hands the
 * list to setHotels, which recomputes showTopic and refreshes HotelAdapter. Pulling down restarts
 * from cursor "0" through resetSearchHotel. Scrolling to the end fetches the next page while
 * haveMore holds and no scroll load is running.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.HotelSearchTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.InnerUrlNavigator;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.RemoteImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Must be hosted by HotelSearchActivity: onCreate casts getActivity() to it, so any other host
 * throws ClassCastException there, and many callbacks call back into that activity.
 */
public class HotelListFragment extends InnFragment implements AdapterView.OnItemClickListener {
    public HotelListFragment() {
    }

    /**
     * Records what started the current load. The finish handler branches on PULL, which replaces
     * the list and stops the pull spinner. Every other mode appends the page to the hotels already
     * loaded.
     */
    private static enum RefreshMode {
        TAP, PULL, SCROLL
    };

    public static final int HANDLER_SHOWTOOLBAR = 2;
    public static final int HANDLER_HIDETOOLBAR = 3;
    public static final int HANDLER_TOPTITLE = 4;

    @ViewInject(id = R.id.listview)
    PullToRefreshListView listview;
    /**
     * Created in onCreate, so setHotels only refreshes rows once onCreate has run; before that it
     * only stores the list.
     */
    HotelAdapter adapter;
    /**
     * Loading row under the list, shown only while a scroll-triggered page loads and hidden again
     * when any load finishes.
     */
    View footView;
    HotelSearchActivity activity;
    @ViewInject(id = R.id.container)
    NetBaseContainer container;

    /**
     * Address of a place search. A non-empty value switches every row's distance label to distance
     * from the destination. It is set from a type-3 location in searchHotel or from a
     * ContentValues "city" in setHotelCenter.
     */
    String searchPlace = "";

    HotelSearchActivity.SearchOption mSearchOption;
    /**
     * Hotels accumulated across pages; after each successful load its hotel list is what the
     * adapter shows. Created in onCreate, cleared by resetSearchHotel, and replaced by the server
     * result when a search matches no hotels at all.
     */
    Hotels mHotels;

    /**
     * List the adapter reads. After a successful page it is the very list object held by mHotels,
     * so sorting or appending to mHotels' list changes what the adapter shows.
     */
    List<Hotel> hotelList;
    private RefreshMode mRefreshMode;
    /**
     * Paging cursor sent with each request. "0" means the first page and also makes searchHotel
     * cover the screen with the loading view; each successful load stores the cursor the server
     * returns.
     */
    String sinceId = "0";
    /**
     * Gate for scroll paging. It is cleared when the server returns an empty, unchanged or "0"
     * cursor, and set again by the loading listener on a pull refresh.
     */
    boolean haveMore = true;

    /**
     * Display flags from the latest result. The adapter reads it to decide whether distance text
     * is shown, and the finish listener passes it to activity.updateTitle.
     */
    private Hotels.UIControl uiControl;
    @ViewInject(id = R.id.view_content)
    View view_content;
    @ViewInject(id = R.id.tv_prompt)
    TextView tv_prompt;

    private int Logoheight;
    private int logoWidth;

    int mLastFirstVisibleItem = 0;

    /**
     * Forwarded unchanged to every HotelSearchTask that searchHotel creates.
     */
    String mParameter;

    boolean isScrollUp = false;
    boolean isScrollDown = false;

    /**
     * Both factories return a new fragment without reading their arguments; list content arrives
     * later through setHotels or searchHotel.
     */
    public static HotelListFragment create(Context context, InnLocation location, HotelSearchActivity.SearchOption mSearchOption) {
        return new HotelListFragment();
    }

    public static HotelListFragment create(Activity mActivity, List<Hotel> hotelList) {
        return new HotelListFragment();
    }

    View headView;
    /**
     * Inflated ad header above the list rows; updateHeaderAd fills or hides its root view on every
     * finished load.
     */
    View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listview, container and view_content are used right after this call, so the annotated
        // views must already be bound when it returns.
        setContentView(R.layout.hotel_search_list_fragment);
        this.activity = (HotelSearchActivity) getActivity();
        // Inflated without a parent and kept hidden until a scroll load starts.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_view, null);
        footView.setVisibility(View.GONE);
        // Header and footer are added before setAdapter below, the order that older ListView
        // releases require; adding them afterwards throws IllegalStateException there.
        listview.getRefreshableView().addFooterView(footView);


        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_detail_header_template, null);
        listview.getRefreshableView().addHeaderView(headerView);

        listview.getRefreshableView().setOnItemClickListener(this);
        // A pull always restarts the search from the first page, using the option stored by the
        // last searchHotel call.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resetSearchHotel(mSearchOption);
            }
        });
        // Rows get no press highlight and no divider lines, including none above the loading
        // footer.
        listview.getRefreshableView().setSelector(R.color.transparent);
        listview.getRefreshableView().setDividerHeight(0);
        listview.getRefreshableView().setFooterDividersEnabled(false);
        adapter = new HotelAdapter();
        listview.getRefreshableView().setAdapter(adapter);
        listview.getRefreshableView().setOnItemClickListener(this);
        listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Lazy paging only. It needs rows to exist, more pages to be available and no scroll
            // load already running. scrollTask is set after the request starts and cleared by the
            // finish listener, so repeated scroll events trigger only one request until it
            // completes.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //此处只管懒加载，不管顶部title的变化
                if (!scrollTask && totalItemCount > 0 && haveMore) {
                    // Fires when the last visible row reaches the adapter's end, counting header
                    // and footer. With header, 10 hotels and footer (12 items), first visible 5
                    // plus 7 visible gives 12 >= 12, so the next page is requested.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        mRefreshMode = RefreshMode.SCROLL;
                        footView.setVisibility(View.VISIBLE);
                        searchHotel(mSearchOption);
                        scrollTask = true;

                    }

                }
            }

        });


        // First creation: cursor "0", loading view up and content hidden until the first result
        // arrives.
        if (mHotels == null) {
            mHotels = new Hotels();
            sinceId = "0";
            container.startLoading();
            view_content.setVisibility(View.GONE);
        }

    }

    /**
     * Switches between the list and the empty view. Only the first message is used, and calling
     * with no message leaves the empty view's previous text in place.
     */
    public void showLoadingResultMsg(boolean isShowEmptyScreen, String... msg) {
        if (isShowEmptyScreen) {
            listview.setVisibility(View.GONE);
            hotellist_empty_view.setVisibility(View.VISIBLE);
            if (msg != null && msg.length > 0) {
                String str = msg[0];
                hotellist_empty_desc.setText(str);
            }

        } else {
            listview.setVisibility(View.VISIBLE);
            hotellist_empty_view.setVisibility(View.GONE);
        }
    }

    @ViewInject(id = R.id.hotellist_empty_view)
    LinearLayout hotellist_empty_view;

    @ViewInject(id = R.id.hotellist_empty_desc)
    TextView hotellist_empty_desc;

    /**
     * Takes effect on the next searchHotel call, which passes it to the new task.
     */
    public void setParameter(String param) {
        this.mParameter = param;
    }

    /**
     * Stores the list, option and sort label, and shows the empty screen for a null or empty list.
     * showTopic becomes true only when the first hotel is flagged recently booked ("1") and the
     * option has a location that is not type 3.
     */
    public void setHotels(List<Hotel> hotelList, String currentSortOption,
                          HotelSearchActivity.SearchOption mSearchOption) {

        this.hotelList = hotelList;
        this.mSearchOption = mSearchOption;
        this.currentSortOption = currentSortOption;
        if (Util.getListSize(hotelList) <= 0) {
            showLoadingResultMsg(true);
        }
        if (adapter != null) {
            showTopic = false;
            //是否显示话题
            if (Util.getListSize(this.hotelList) > 0) {
                Hotel firstHotel = this.hotelList.get(0);
                if (mSearchOption != null && mSearchOption.loc != null &&
                        mSearchOption.loc.getType() != 3 && firstHotel != null && !TextUtils.isEmpty(firstHotel.getIsCurRsrv())
                        && TextUtils.equals(firstHotel.getIsCurRsrv(), "1")) {
                    showTopic = true;
                } else {
                    showTopic = false;
                }
            }

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies detail-page data back to one row. It returns unchanged for a null list or hotel, a
     * position outside the list, a missing room group, a different hid at that position, or an
     * equal status. Otherwise it fills the row from the detail, stores the new status through
     * InnmallDB and redraws.
     */
    public void updateHotel(Hotel hotel, int position) {
        if (hotelList == null) {
            return;
        }
        if (hotel == null || position <= -1 || position >= hotelList.size()) {
            return;
        }
        HotelDetailResult.RoomGroup roomGroup = hotel.getRoomGroup();
        if (roomGroup == null) {
            return;
        }
        Hotel updateHotel = hotelList.get(position);
        if (updateHotel!=null && TextUtils.equals(updateHotel.getHid(), hotel.getHid()) && updateHotel.getStatus()!=roomGroup.getStatus()) {
            HotelUtil.hoteldetailFillHotelList(updateHotel, hotel);
            InnmallDB.getInstance(InnmallAppContext.context).updateHotelStatus(updateHotel);
            // Same recently-booked check as setHotels, but without the location condition.
            showTopic = false;
            //是否显示话题
            if (Util.getListSize(this.hotelList) > 0) {
                Hotel firstHotel = this.hotelList.get(0);
                if (firstHotel != null && !TextUtils.isEmpty(firstHotel.getIsCurRsrv())
                        && TextUtils.equals(firstHotel.getIsCurRsrv(), "1")) {
                    showTopic = true;
                } else {
                    showTopic = false;
                }
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Called before a pull refresh so the reloaded list is viewed from its first row.
     */
    public void movelistheader() {
        listview.getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Only a ContentValues argument is used (instanceof is false for null); its "city" value
     * becomes searchPlace, and any other object leaves searchPlace unchanged.
     */
    public void setHotelCenter(Object obj) {
        if (obj != null && obj instanceof ContentValues) {
            searchPlace = ((ContentValues) obj).getAsString("city");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The parent's adapter wraps HotelAdapter with the header and footer; those rows yield a
        // null item here and are ignored.
        Hotel hotel = (Hotel) parent.getAdapter().getItem(position);
        if (hotel != null) {
            if (!TextUtils.isEmpty(hotel.getIsCurRsrv())
                    && TextUtils.equals(hotel.getIsCurRsrv(), "1")) {
                // Logs an analytics event when a recently booked hotel is opened.
                MA.onEvent("hotellist.RecentBooking");
            }
            if (getActivity() instanceof HotelSearchActivity) {
                ((HotelSearchActivity) getActivity()).goHotelDetail(hotel, position);
            }

        }
    }

    /**
     * Cursor restored when a pull refresh ends with no result; resetSearchHotel stores "0" here.
     */
    String oldSinceId;

    /**
     * Sort label last given to setHotels. The adapter shows section headers only when it is empty
     * or the smart-sort label.
     */
    String currentSortOption;

    /**
     * Restarts from the first page: the cursor returns to "0" and is saved as the fallback. The
     * list scrolls to the top and the accumulated hotels are cleared before the new request.
     * mHotels must already exist, which onCreate ensures.
     */
    public void resetSearchHotel(HotelSearchActivity.SearchOption option) {
        mRefreshMode = RefreshMode.PULL;
        sinceId = "0";
        oldSinceId = sinceId;
        movelistheader();
        mHotels.setHotels(null);
        searchHotel(option);
    }

    /**
     * Rewrites the activity's title bar from the stored option and totals without sending a
     * request; it does nothing until both an option and mHotels exist. A city lacking "市" gets it
     * appended, and the total gets "家".
     */
    public void doNothing() {
        if (mSearchOption != null && mHotels != null) {
            if (mSearchOption.loc != null && !TextUtils.isEmpty(mSearchOption.loc.getCity())) {
                activity.updateCityName(mSearchOption.loc.getCity().contains("市") ? mSearchOption.loc.getCity() : Util.linkString(mSearchOption.loc.getCity(), "市"));
            } else {
                activity.updateCityName("");
            }
            activity.updateHotelNum(Util.linkString(mHotels.getHotelTotalNum(), "家"));
            activity.showSearchAddress(searchPlace, true);

        }
    }

    /**
     * True while a scroll-triggered page is loading; read by onScroll, cleared by the finish
     * listener.
     */
    boolean scrollTask = false;

    /**
     * Starts one page request with the current cursor and a page size of "10"; a null option does
     * nothing. The option is stored in mSearchOption before the task runs, so pull refresh and
     * scroll paging reuse it.
     */
    public void searchHotel(final HotelSearchActivity.SearchOption option) {
        if (option == null) {
            return;
        }
        // For a type-3 location its address becomes the search place. It is shown by the activity
        // and copied to the activity's searchPlace field before the request.
        if (option.loc != null && option.loc.getType() == 3) {
            searchPlace = option.loc.getAddress();
            activity.actionPlace(searchPlace);
            //当search的时候，需要设置一次
            activity.searchPlace = searchPlace;
        }
        //启动loading...

        if (TextUtils.equals(sinceId, "0")) {
            // Only first-page loads cover the screen and set the title bar to the "加载中"
            // placeholder; later pages keep the list visible and use the footer.
            container.startLoading();
            activity.updateCityName("加载中");
            activity.updateHotelNum("加载中");
            activity.showSearchAddress(searchPlace, true);
            view_content.setVisibility(View.GONE);
        }
        HotelSearchTask task = null;
        // The sort comes from the activity at request time, not from currentSortOption.
        task = new HotelSearchTask(getActivity(), option, sinceId, "10", HotelSearchTask.FROM_LIST, searchPlace, HotelSearchTask.convertSort(activity.getCurrentSortOption()));
        task.setParameter(mParameter);
        mSearchOption = option;
        // Copies server-corrected city, coordinates and stay dates into the option and hands it to
        // the activity; the list itself is left untouched.
        task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<Hotels>() {

            @Override
            public void onTaskLoading(Hotels result, InnmallTask ref, Exception exception) {

                if (result != null) {
                    uiControl = result.getUicontrol();
                    // A tap hides the server's prompt banner, and an empty prompt hides any
                    // earlier banner.
                    if (!TextUtils.isEmpty(result.getPrompt())) {
                        tv_prompt.setVisibility(View.VISIBLE);
                        tv_prompt.setText(result.getPrompt());
                        tv_prompt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                tv_prompt.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        tv_prompt.setVisibility(View.GONE);
                    }
                    // Each city field overrides the option only when non-empty; the coordinates
                    // arrive as strings and are parsed to doubles.
                    if (result.getCity() != null) {
                        City city = result.getCity();
                        if (!TextUtils.isEmpty(city.cityName)) {
                            option.loc.setCity(city.cityName);
                        }
                        if (!TextUtils.isEmpty(city.latitude)) {
                            option.loc.setLatitude(TypeUtils.StringToDouble(city.latitude));
                        }
                        if (!TextUtils.isEmpty(city.longitude)) {
                            option.loc.setLongitude(TypeUtils.StringToDouble(city.longitude));
                        }

                    }
                    if (!TextUtils.isEmpty(result.getIn())) {
                        option.in = result.getIn();
                    }
                    if (!TextUtils.isEmpty(result.getOut())) {
                        option.out = result.getOut();
                    }
                    // The activity receives the same option object that the finish listener and
                    // its retry buttons keep using.
                    activity.setmSearchOption(option);
                    if (result.getStat() == 1) {
                        // A pull refresh turns scroll paging back on.
                        if (mRefreshMode == RefreshMode.PULL || mHotels == null || Util.getListSize(mHotels.getHotels()) < 0) {
                            haveMore = true;
                        }
                        try {
                            // A missing hotel list becomes an empty one before distances are
                            // computed against the option's coordinates and city; any exception
                            // from that step is swallowed.
                            if (result.getHotels() == null) {
                                result.setHotels(new ArrayList<Hotel>());
                            }
                            HotelUtil.caculateHotelDistance(result.getHotels(), option.loc.getLatitude(),
                                    option.loc.getLongitude(), option.loc.getCity());


                        } catch (Exception e) {
                        }


                    }
                }


            }
        });

        // Builds the list from the result. On success the page is merged; on failure it shows
        // either a toast or a retryable error view. Every path ends with updating the title. Any
        // exception in the body is caught and printed, so one that occurs part-way skips the UI
        // updates after it.
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<Hotels>() {

            @Override
            public void onTaskFinish(Hotels result, InnmallTask ref, Exception exception) {
                // Cleared first so scroll paging can resume whatever the outcome.
                scrollTask = false;

                try {
                    if (result != null) {


                        // The header ad is refreshed on every finished page, and hidden when the
                        // result has none.
                        updateHeaderAd(result.getAd());
                        uiControl = result.getUicontrol();

                        // Unlike the loading listener, all three city fields are written here even
                        // when empty.
                        if (result.getCity() != null) {
                            City city = result.getCity();
                            option.loc.setCity(city.cityName);
                            option.loc.setLatitude(TypeUtils.StringToDouble(city.latitude));
                            option.loc.setLongitude(TypeUtils.StringToDouble(city.longitude));
                        }

                        if (footView != null) {
                            footView.setVisibility(View.GONE);
                        }
                        if (result.getStat() == 1) {
                            // Success: remove any error view and reveal the content.
                            container.dismissErrorView();
                            view_content.setVisibility(View.VISIBLE);
                            // Checked before the cursor is replaced. An empty cursor, one equal to
                            // the request's cursor, or "0" ends paging; a request sent with "20"
                            // that gets "20" back clears haveMore.
                            if (TextUtils.isEmpty(result.getSinceId()) || sinceId.equals(result.getSinceId()) || "0".equals(result.getSinceId())) {
                                haveMore = false;
                            }
                            sinceId = result.getSinceId();

                            mHotels.setHotelTotalNum(result.getHotelTotalNum());
                            if (result.getHotels() == null || result.getHotels().size() <= 0) {
                                // An empty page with a total of 0 or none means nothing matched;
                                // the server result replaces mHotels and the empty screen shows
                                // its message. A positive total means earlier pages already hold
                                // the hotels. A non-numeric total makes parseInt throw into the
                                // catch below.
                                int hotelTotalNumber = TextUtils.isEmpty(result.getHotelTotalNum()) ? 0 : Integer.parseInt(result.getHotelTotalNum());
                                if (hotelTotalNumber <= 0) {
                                    mHotels = result;
                                    showLoadingResultMsg(true, result.getMsg());
                                    setHotels(null, activity.getCurrentSortOption(), option);
                                } else {
                                    Debug.log("房态加载完毕..");
                                    listview.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                showLoadingResultMsg(false);
                                // A pull refresh stops the spinner and replaces the list with this
                                // page. Any other mode appends it, creating the list from the
                                // first page.
                                if (mRefreshMode == RefreshMode.PULL) {
                                    listview.onRefreshComplete();
                                    mHotels.setHotels(result.getHotels());
                                } else {
                                    if (mHotels.getHotels() == null) {
                                        mHotels.setHotels(result.getHotels());
                                    } else {
                                        mHotels.getHotels().addAll(result.getHotels());
                                    }
                                }

                            // Recently booked hotels move to the front. With flags only "1" or
                            // empty, [A, B*, C, D*] (* booked) becomes [B*, D*, A, C], because
                            // Collections.sort is stable and keeps order within each group.
                            if (Util.getListSize(mHotels.getHotels())>0) {
                                    // recently booked hotels go first
                                    Collections.sort(mHotels.getHotels(), new Comparator<Hotel>() {
                                        @Override
                                        public int compare(Hotel o1, Hotel o2) {
                                            if (TextUtils.isEmpty(o1.getIsCurRsrv()) && TextUtils.isEmpty(o2.getIsCurRsrv())) {
                                                return 0;
                                            } else if (TextUtils.equals(o1.getIsCurRsrv(), "1") && TextUtils.equals(o2.getIsCurRsrv(), "1")) {
                                                return 0;
                                            }
                                            if (TextUtils.equals(o1.getIsCurRsrv(), "1")) {
                                                return -1;
                                            }
                                            return 1;

                                        }
                                    });
                                }
                                // setHotels recomputes the section-header flag from the newly
                                // sorted first row and redraws.
                                setHotels(mHotels.getHotels(), activity.getCurrentSortOption(), option);
                            }


                            // The title shows the city with "市" appended when absent, so "杭州"
                            // becomes "杭州市", plus the server total followed by "家".
                            if (option.loc != null && !TextUtils.isEmpty(option.loc.getCity())) {
                                activity.updateCityName(option.loc.getCity().contains("市") ? option.loc.getCity() : Util.linkString(option.loc.getCity(), "市"));
                            } else {
                                activity.updateCityName("");
                            }
                            activity.updateHotelNum(Util.linkString(result.getHotelTotalNum(), "家"));
                            activity.showSearchAddress(searchPlace, true);
                        } else {
                            // Server-side failure: the server's message is preferred, otherwise a
                            // message derived from the exception.
                            String resultError = result.getMsg();
                            if (TextUtils.isEmpty(resultError)) {
                                resultError = ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception, false);
                            }
                            view_content.setVisibility(View.GONE);
                            // Retry shows the loading view again and repeats the same search with
                            // the cursor as it stands.
                            container.showErrorMsg(resultError, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    container.startLoading();
                                    view_content.setVisibility(View.GONE);
                                    searchHotel(option);
                                }
                            });
                            if (option.loc != null && !TextUtils.isEmpty(option.loc.getCity())) {
                                activity.updateCityName(option.loc.getCity().contains("市") ? option.loc.getCity() : Util.linkString(option.loc.getCity(), "市"));
                            } else {
                                activity.updateCityName("");
                            }
                            // The hotel count reads zero on any failure.
                            activity.updateHotelNum(Util.linkString("0", "家"));
                            activity.showSearchAddress(searchPlace, true);
                        }
                    } else {
                        // No result at all. When rows are already shown they stay and the error is
                        // toasted; otherwise the content is replaced by a retryable error view.
                        String resultError = ExceptionHandler.MyToastException(getActivity(), exception, getString(R.string.unknow_exception), false);
                        if (adapter != null && adapter.getCount() > 0) {
                            MyToast.makeText(getActivity(), resultError, MyToast.LENGTH_LONG).show();
                        } else {
                            view_content.setVisibility(View.GONE);
                            container.showErrorMsg(resultError, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    container.startLoading();
                                    view_content.setVisibility(View.GONE);
                                    searchHotel(option);
                                }
                            });
                        }
                        // A failed pull refresh stops the spinner and restores the cursor saved by
                        // resetSearchHotel.
                        if (mRefreshMode == RefreshMode.PULL) {
                            listview.onRefreshComplete();
                            sinceId = oldSinceId;
                        }

                        activity.updateCityName(null);
                        activity.updateHotelNum(Util.linkString("0", "家"));
                        activity.showSearchAddress(searchPlace, true);
                    }

                    // Runs on success and failure alike; with a null result, uiControl still holds
                    // the previous result's flags.
                    activity.updateTitle(uiControl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The task is only configured above; it starts here, after both listeners are attached.
        TaskManager.getInstance().executeTask(task);

    }

    /**
     * Fills the header from the result's ad, or hides its root when there is none. The title
     * colour, dark cyan when the ad gives none, also tints the background at alpha 40 of 255.
     * "###" in the title becomes a line break, and the hint becomes clickable only when the ad has
     * a link.
     */
    private void updateHeaderAd(final Hotels.Ad ad) {
        View rootView = headerView.findViewById(R.id.root);
        if (ad == null) {
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        RemoteImageView img = (RemoteImageView) headerView.findViewById(R.id.img);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        TextView hint = (TextView) headerView.findViewById(R.id.hint);
        int titleColor;
        if (TextUtils.isEmpty(ad.getColor())) {
            titleColor = getResources().getColor(R.color.darkcyancolor);
        } else {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, and that
            // exception reaches the caller's catch.
            titleColor = Color.parseColor(ad.getColor());
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(titleColor);
        gd.setAlpha(40);
        rootView.setBackgroundDrawable(gd);
        if (!TextUtils.isEmpty(ad.getTitle())) {
            String str = ad.getTitle().replace("###", "\n");
            title.setText(str);
            title.setTextColor(titleColor);
        }
        // The logo URL is set on every call, even when the ad has no logo.
        img.setImageUrl(ad.getLogo());
        if (!TextUtils.isEmpty(ad.getHint())) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(ad.getHint());
            if (!TextUtils.isEmpty(ad.getLink())) {
                hint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InnerUrlNavigator.launch(getActivity(), ad.getLink());
                    }
                });
            }
            if (!TextUtils.isEmpty(ad.getHintColor())) {
                int hintColorColor = Color.parseColor(ad.getHintColor());
                hint.setTextColor(hintColorColor);
            }
        } else {
            hint.setVisibility(View.GONE);
        }


    }

    /**
     * Whether section headers may appear. setHotels and updateHotel recompute it, and the adapter
     * reads it for every row.
     */
    boolean showTopic = false;

    /**
     * Adapter over hotelList. The ListView adds header and footer around it, so the positions it
     * receives are hotel indices.
     */
    class HotelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero when no list has been set yet, so the empty adapter is safe to attach before
            // any data.
            return Util.getListSize(hotelList);
        }

        @Override
        public Object getItem(int position) {
            // Indexes hotelList directly, and getView also calls it for the previous row; callers
            // pass positions below getCount.
            return hotelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick fetches the hotel through getItem instead.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        /**
         * Rows are recycled, so each block below sets visibility and content in both branches;
         * dropping one branch would show a previous hotel's data in that view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // A new row is inflated without a parent. Its child views are looked up once, cached
            // in a ViewHolder and stored as the view's tag for later rebinds.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_list_item, null);
                holder = new ViewHolder();
                holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
                holder.rack_price_tv = (TextView) view.findViewById(R.id.rack_price_tv);
                holder.dis_tv = (TextView) view.findViewById(R.id.dis_tv);
                holder.logo_img = (RemoteImageView) view.findViewById(R.id.logo_img);
                holder.fav_tag = (RemoteImageView) view.findViewById(R.id.fav_tag);
                holder.price_tv = (TextView) view.findViewById(R.id.price_tv);
                holder.layout_tags = (LineBreakLayout) view.findViewById(R.id.layout_tags);
                holder.layout_actions = (LinearLayout) view.findViewById(R.id.layout_actions);
                holder.topic = view.findViewById(R.id.topic);
                holder.topic_title = (TextView) view.findViewById(R.id.topic_title);
                holder.hot_tags = (RemoteImageView) view.findViewById(R.id.hot_tags);

                holder.newhotel_tag = view.findViewById(R.id.newhotel_tag);
                holder.tag_view = view.findViewById(R.id.tag_view);
                holder.ll_score = view.findViewById(R.id.ll_score);
                holder.textview_score = (TextView) view.findViewById(R.id.textview_score);
                holder.textview_scoreDesc = (TextView) view.findViewById(R.id.textview_scoreDesc);
                holder.textview_gradeDesc = (TextView) view.findViewById(R.id.textview_gradeDesc);
                holder.textview_goodComments = (TextView) view.findViewById(R.id.textview_goodComments);
                holder.textview_commentDesc = (TextView) view.findViewById(R.id.textview_commentDesc);


                holder.textview_hotelActivityDesc = (TextView) view.findViewById(R.id.textview_hotelActivityDesc);


                holder.last_order = (TextView) view.findViewById(R.id.last_order);
                holder.img_thumbnai = (ImageView) view.findViewById(R.id.img_thumbnai);
                holder.business = (TextView) view.findViewById(R.id.business);
                holder.business_divider = (TextView) view.findViewById(R.id.business_divider);
                holder.img_fullRoom = (ImageView) view.findViewById(R.id.img_fullRoom);
                holder.price_discount_tv = (TextView) view.findViewById(R.id.price_discount_tv);

                holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
                holder.ll_textInfo = (LinearLayout) view.findViewById(R.id.ll_textInfo);


                holder.layout_tags.setGravity(Gravity.LEFT);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Hotel hotel = (Hotel) getItem(position);


            // Optional line above the hotel, hidden when the hotel has no display text.
            if (!TextUtils.isEmpty(hotel.getDisplayDesc())) {
                holder.last_order.setVisibility(View.VISIBLE);
                holder.last_order.setText(hotel.getDisplayDesc());
            } else {
                holder.last_order.setVisibility(View.GONE);
            }

            // 设置缩略图
            if (!TextUtils.isEmpty(hotel.getThumbnailUrl())) {
                holder.img_thumbnai.setVisibility(View.VISIBLE);
                // Glide loads the thumbnail only when a URL is present.
                Glide.with(getContext()).load(hotel.getThumbnailUrl()).into(holder.img_thumbnai);
            } else {
                holder.img_thumbnai.setVisibility(View.GONE);
            }

            // 设置商圈
            if (!TextUtils.isEmpty(hotel.getThumbnailUrl())) {
                holder.business.setVisibility(View.VISIBLE);
                holder.business_divider.setVisibility(View.VISIBLE);
                holder.business.setText(hotel.getBusinessCircle());
            } else {
                holder.business.setVisibility(View.GONE);
                holder.business_divider.setVisibility(View.GONE);
            }

            // Section headers appear only when showTopic is set and the sort is empty or "智能排序".
            // Row 0 flagged booked gets "最近预订". The first unbooked row ("0" or empty) right after
            // a booked row gets "为您推荐". With [booked, booked, plain, plain], headers show at rows
            // 0 and 2 only.
            if (showTopic && (TextUtils.isEmpty(currentSortOption) || TextUtils.equals(
                    currentSortOption, "智能排序"))) {
                if (!TextUtils.isEmpty(hotel.getIsCurRsrv())
                        && TextUtils.equals(hotel.getIsCurRsrv(), "1") && position ==0) {
                    holder.topic_title.setText("最近预订");
                    holder.topic.setVisibility(View.VISIBLE);
                } else if (position > 0 && (TextUtils.isEmpty(hotel.getIsCurRsrv())
                        || TextUtils.equals(hotel.getIsCurRsrv(), "0"))) {
                    Hotel preHotel = (Hotel) getItem(position - 1);
                    if (!TextUtils.isEmpty(preHotel.getIsCurRsrv())
                            && TextUtils.equals(preHotel.getIsCurRsrv(), "1")) {
                        holder.topic_title.setText("为您推荐");
                        holder.topic.setVisibility(View.VISIBLE);
                    } else {
                        holder.topic.setVisibility(View.GONE);
                    }

                } else {
                    holder.topic.setVisibility(View.GONE);
                }
            } else {
                holder.topic.setVisibility(View.GONE);
            }


            // The default logo goes in before any URL load, so a recycled row never keeps the
            // previous hotel's logo. The position and the list view are passed along with the URL.
            holder.logo_img.setImageResource(R.drawable.hotellist_hotellogo_default);
            holder.logo_img.setFrameRadius(-2);
            holder.logo_img.setCorners(15);
            if (!TextUtils.isEmpty(hotel.getLogo())) {
                holder.logo_img.setImageUrl(hotel.getLogo(), position, listview.getRefreshableView());
            }
            // Hot badge only for a hot flag of exactly "1".
            if (!TextUtils.isEmpty(hotel.getHot()) && TextUtils.equals(hotel.getHot(), "1")) {
                holder.hot_tags.setVisibility(View.VISIBLE);
            } else {
                holder.hot_tags.setVisibility(View.GONE);
            }
            // The score is parsed from a string. Above 0, the Nc text and the Ncn text show and
            // the raw score hides; every "分" is stripped when the Nc text ends in one, so "4.8分"
            // becomes "4.8". Exactly 0 shows "暂无评分". Below 0 shows the raw score string.
            if (!TextUtils.isEmpty(hotel.getScore())) {
                holder.ll_score.setVisibility(View.VISIBLE);
                float score = TypeUtils.StringToFloat(hotel.getScore());
                if (score > 0) {
                    if (!TextUtils.isEmpty(hotel.getNc())) {
                        holder.textview_scoreDesc.setVisibility(View.VISIBLE);
                        if (hotel.getNc().endsWith("分")) {
                            holder.textview_scoreDesc.setText(hotel.getNc().replaceAll("分", ""));
                        } else {

                            holder.textview_scoreDesc.setText(hotel.getNc());
                        }
                    } else {

                        holder.textview_scoreDesc.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(hotel.getNcn())) {
                        holder.textview_commentDesc.setVisibility(View.VISIBLE);

                        holder.textview_commentDesc.setText(hotel.getNcn());
                    } else {

                        holder.textview_commentDesc.setVisibility(View.GONE);
                    }
                    holder.textview_score.setVisibility(View.GONE);
                } else {
                    holder.textview_commentDesc.setVisibility(View.GONE);
                    holder.textview_scoreDesc.setVisibility(View.GONE);
                    holder.textview_score.setVisibility(View.VISIBLE);
                    if (score == 0) {
                        holder.textview_score.setText("暂无评分");
                    } else {
                        holder.textview_score.setText(hotel.getScore());

                    }
                }
                if (!TextUtils.isEmpty(hotel.getGradeDesc())) {
                    holder.textview_gradeDesc.setVisibility(View.VISIBLE);
                    holder.textview_gradeDesc.setText(hotel.getGradeDesc());
                } else {

                    holder.textview_gradeDesc.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(hotel.getGoodComments())) {
                    holder.textview_goodComments.setVisibility(View.VISIBLE);
                    holder.textview_goodComments.setText(hotel.getGoodComments());
                } else {

                    holder.textview_goodComments.setVisibility(View.GONE);
                }
            } else {

                holder.ll_score.setVisibility(View.GONE);
                holder.textview_score.setVisibility(View.GONE);
            }
            // New-hotel tag only when Pc is exactly "1".
            if (!TextUtils.isEmpty(hotel.getPc()) && TextUtils.equals(
                    hotel.getPc(), "1")) {
                holder.newhotel_tag.setVisibility(View.VISIBLE);


            } else {
                holder.newhotel_tag.setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(hotel.getHotelActivityDesc())) {
                holder.textview_hotelActivityDesc.setVisibility(View.VISIBLE);
                holder.textview_hotelActivityDesc.setText(hotel.getHotelActivityDesc());
            } else {
                holder.textview_hotelActivityDesc.setVisibility(View.GONE);
            }
            String name = hotel.getName();
            if (!TextUtils.isEmpty(name)) {
                holder.name_tv.setText(name);
            }


            // Image badge shown only when its URL is present.
            if (!TextUtils.isEmpty(hotel.getTejiaimg_list())) {
                holder.fav_tag.setImageUrl(hotel.getTejiaimg_list());
                holder.fav_tag.setVisibility(View.VISIBLE);
            } else {
                holder.fav_tag.setVisibility(View.GONE);
            }


            // The price gets up to three gold spans. A leading '￥' and a trailing '起' get the
            // small tag size; the text between them gets the larger size and style 1 (bold). For
            // "￥128起", '￥' is at 0 and '起' at 4, so the middle span covers 1 to 4 ("128"). Without
            // a leading '￥' no middle span is applied.
            String price = hotel.getMinPriceDesc();

            if (!TextUtils.isEmpty(price)) {
                holder.price_tv.setVisibility(View.VISIBLE);
                SpannableString s = new SpannableString(price);
                int sIndex = -1;
                int eIndex = -1;
                if (price.charAt(0) == '￥') {


                    s.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_tag_size),
                            ThemeUtility.getColorStateList(getActivity(), "goldcolor", R.color.goldcolor), null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sIndex = 1;
                }
                if (price.charAt(price.length() - 1) == '起') {

                    s.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_tag_size),
                            ThemeUtility.getColorStateList(getActivity(), "goldcolor", R.color.goldcolor), null), price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    eIndex = price.length() - 1;
                }
                if (sIndex > 0) {
                    if (eIndex < 0) {
                        eIndex = price.length();
                    }

                    s.setSpan(new TextAppearanceSpan(null, 1, getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_size),
                            ThemeUtility.getColorStateList(getActivity(), "goldcolor", R.color.goldcolor), null), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.price_tv.setText(s);
            } else {

                holder.price_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hotel.getRackPrice())) {
                // The rack price is hidden, keeping its space, when it equals the minimum price
                // as-is or without its first character. Rack "￥200" against min "200" hides;
                // "￥260" against "200" is shown with a strikethrough.
                if (TextUtils.equals(hotel.getRackPrice(), hotel.getMinPrice()) || TextUtils.equals(hotel.getMinPrice(), hotel.getRackPrice().substring(1, hotel.getRackPrice().length()))) {
                    holder.rack_price_tv.setVisibility(View.INVISIBLE);
                } else {
                    SpannableString ss = new SpannableString(hotel.getRackPrice());
                    //添加删除线
                    ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.rack_price_tv.setVisibility(View.VISIBLE);
                    holder.rack_price_tv.setText(ss);
                }
            } else {
                holder.rack_price_tv.setVisibility(View.INVISIBLE);
            }
            // Chips are rebuilt from scratch on each bind: the coupon chip comes first, then one
            // chip per tag with non-empty content.
            if ((hotel.getTags() != null && hotel.getTags().size() > 0) || !TextUtils.isEmpty(hotel.getCouponDesc())) {
                holder.layout_tags.removeAllViews();
                holder.layout_tags.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hotel.getCouponDesc())) {
                    // Coupon chip: 10sp orange text on the coupon background, single line, 16dp
                    // left and 4dp right padding.
                    TextView mTextView = new TextView(getActivity());
                    int color = getResources().getColor(R.color.textYellowff7c1b);
                    mTextView.setTextColor(color);
                    mTextView.setTextSize(10);
                    mTextView.setText(hotel.getCouponDesc());
                    mTextView.setGravity(Gravity.CENTER);
                    mTextView.setSingleLine();
                    mTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotellist_coupon_tag));
                    mTextView.setPadding(ViewUtility.dip2pixel(getActivity(), 16), 0, ViewUtility.dip2pixel(getActivity(), 4), 0);
                    holder.layout_tags.addView(mTextView);
                }

                if (hotel.getTags() != null && hotel.getTags().size() > 0) {
                    Iterator<Hotel.HotelTag> it = hotel.getTags().iterator();
                    while (it.hasNext()) {
                        Hotel.HotelTag mHotelTag = it.next();
                        if (!TextUtils.isEmpty(mHotelTag.getContent())) {
                            try {
                                int color;
                                // A colourless tag gets dark cyan text on white. Otherwise the
                                // text uses the colour, and the background prefixes alpha 3c to
                                // its hex, so "#ff7c1b" becomes "#3cff7c1b". A tag whose colour
                                // fails to parse is dropped by the catch while the other chips
                                // remain.
                                if (TextUtils.isEmpty(mHotelTag.getColour())) {
                                    color = getResources().getColor(R.color.darkcyancolor);
                                } else {
                                    color = Color.parseColor(mHotelTag.getColour());
                                }
                                int backcolor;
                                if (TextUtils.isEmpty(mHotelTag.getColour())) {
                                    backcolor = getResources().getColor(R.color.white);
                                } else {
                                    backcolor = Color.parseColor(String.format("#3c%s", mHotelTag.getColour().replace("#", "")));
                                }
                                GradientDrawable gd = new GradientDrawable();
                                gd.setCornerRadius(UIUtils.dip2px(getContext(), 2));
                                gd.setColor(backcolor);
                                TextView mTextView = new TextView(getActivity());
                                mTextView.setTextColor(color);
                                mTextView.setTextSize(10);
                                mTextView.setText(mHotelTag.getContent());
                                mTextView.setGravity(Gravity.CENTER);
                                mTextView.setBackgroundDrawable(gd);
                                // Padding is 6dp left and right and 1 pixel top and bottom.
                                int onePixel = ViewUtility.dip2pixel(getActivity(), 1);
                                int horizontalPadding = onePixel * 6;
                                mTextView.setPadding(horizontalPadding, 1, horizontalPadding, 1);
                                holder.layout_tags.addView(mTextView);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                holder.layout_tags.removeAllViews();
                holder.layout_tags.setVisibility(View.GONE);
            }
            // Right-side chips use the tag colour, dark cyan when none is given, for the text, and
            // that colour at alpha 25 of 255 for the background. The corner radius here is 2
            // pixels, not 2dp.
            if (hotel.getTagsRight() != null && hotel.getTagsRight().size() > 0) {
                holder.layout_actions.removeAllViews();
                holder.layout_actions.setVisibility(View.VISIBLE);
                Iterator<Hotel.HotelTag> it = hotel.getTagsRight().iterator();
                while (it.hasNext()) {
                    Hotel.HotelTag mHotelTag = it.next();
                    if (!TextUtils.isEmpty(mHotelTag.getContent())) {
                        try {
                            TextView mTextView = new TextView(getActivity());
                            int color;
                            if (TextUtils.isEmpty(mHotelTag.getColour())) {
                                color = getResources().getColor(R.color.darkcyancolor);
                            } else {
                                color = Color.parseColor(mHotelTag.getColour());
                            }
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(color);
                            gd.setCornerRadius(2.0F);
                            gd.setAlpha(25);
                            mTextView.setBackgroundDrawable(gd);
                            mTextView.setText(mHotelTag.getContent());
                            mTextView.setTextColor(color);
                            mTextView.setTextSize(11);
                            mTextView.setGravity(Gravity.CENTER);
                            int onePixel = ViewUtility.dip2pixel(getActivity(), 1);
                            int horizontalPadding = onePixel * 6;
                            mTextView.setPadding(horizontalPadding, onePixel, horizontalPadding, onePixel);
                            holder.layout_actions.addView(mTextView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {

                holder.layout_actions.removeAllViews();
                holder.layout_actions.setVisibility(View.GONE);
            }
            // Distance shows by default and is hidden (INVISIBLE keeps the row height) when
            // uiControl says so or the distance is negative. With a search place the label
            // measures to the destination. Otherwise a distance type of 0 with a positive distance
            // from the user measures from the user, else from the city centre.
            boolean isShowDistance = true;

            if (uiControl != null) {
                isShowDistance = uiControl.isShowDistance();
            }
            if (hotel.getDistance() >= 0 && isShowDistance) {
                // Values are divided by 1000 and printed with at most one decimal and no forced
                // zero, so 3.0 prints as 3.
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(1);
                nf.setMinimumFractionDigits(0);
                String name_distance;
                if (!TextUtils.isEmpty(searchPlace)) {
                    name_distance = "距目的地" + nf.format(hotel.getDistance() / 1000) + "km";
                } else {

                    if (hotel.getDistanceType() == 0 &&hotel.getDistanceFromMe() > 0) {
                        name_distance = "距您" + nf.format(hotel.getDistanceFromMe() / 1000) + "km";
                    }else {
                        name_distance = "距市中心" + nf.format(hotel.getDistance() / 1000) + "km";
                    }
                }

                holder.dis_tv.setVisibility(View.VISIBLE);
                holder.dis_tv.setText(name_distance);
            } else {
                holder.dis_tv.setVisibility(View.INVISIBLE);
            }
            // The full-room image shows only when St is exactly "0".
            holder.img_fullRoom.setVisibility(TextUtils.equals(hotel.getSt(), "0") ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(hotel.getDiscountRate())) {
                holder.price_discount_tv.setVisibility(View.VISIBLE);
                holder.price_discount_tv.setText(hotel.getDiscountRate());
            } else {
                holder.price_discount_tv.setVisibility(View.GONE);
            }
            // A "LARGE" logo sits above the text, full width and 160dp high, and the text block
            // gets width 0 with weight 100. Any other value puts a 110 by 170 dp logo beside the
            // text with 5dp margins. Both branches set width, height, margins and corner settings
            // because a recycled row may come from the other layout.
            if ("LARGE".equals(hotel.getLogoSize())) {
                holder.ll_container.setOrientation(LinearLayout.VERTICAL);
                holder.layout_content.setOrientation(LinearLayout.HORIZONTAL);

                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) holder.logo_img.getLayoutParams();

                margin.leftMargin = 0;
                margin.topMargin = 0;
                margin.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                margin.height = UIUtils.dip2px(getContext(), 160);
                holder.logo_img.setLayoutParams(margin);
                holder.logo_img.setCorners(3);
                holder.logo_img.setCornerRadius(UIUtils.dip2px(getContext(), 8));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_textInfo.getLayoutParams();
                params.width = 0;
                params.weight = 100;
                holder.ll_textInfo.setLayoutParams(params);
            } else {

                holder.ll_container.setOrientation(LinearLayout.HORIZONTAL);
                holder.layout_content.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) holder.logo_img.getLayoutParams();

                margin.leftMargin = UIUtils.dip2px(getContext(), 5);
                margin.topMargin = UIUtils.dip2px(getContext(), 5);
                margin.width = UIUtils.dip2px(getContext(), 110);
                margin.height = UIUtils.dip2px(getContext(), 170);
                holder.logo_img.setLayoutParams(margin);

                holder.logo_img.setCorners(15);
                holder.logo_img.setCornerRadius(UIUtils.dip2px(getContext(), 4));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_textInfo.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                holder.ll_textInfo.setLayoutParams(params);
            }


            return view;
        }

        /**
         * Child views looked up once when a row is inflated and reused on every rebind of that
         * row.
         */
        class ViewHolder {
            public TextView name_tv;

            public TextView price_tv;
            public TextView rack_price_tv;
            public TextView dis_tv;
            public RemoteImageView logo_img;
            public RemoteImageView fav_tag;
            public RemoteImageView hot_tags;

            public TextView tv_brand;

            public LineBreakLayout layout_tags;
            public LinearLayout layout_actions;

            public View topic;
            public TextView topic_title;

            public View newhotel_tag;

            public View tag_view;
            public View ll_score;
            public TextView textview_score;
            public TextView textview_scoreDesc;
            public TextView textview_gradeDesc;
            public TextView textview_goodComments;
            public TextView textview_commentDesc;
            public TextView textview_hotelActivityDesc;

            public ImageView img_thumbnai;
            // 商圈
            public TextView business;
            public TextView business_divider;
            public TextView last_order;
            public ImageView img_fullRoom;
            public TextView price_discount_tv;

            public LinearLayout ll_container;
            public LinearLayout layout_content;
            public LinearLayout ll_textInfo;



        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}

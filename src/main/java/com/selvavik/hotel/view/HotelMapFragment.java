/*
 * Displays hotel search results as markers on an AMap view inside the hotel search screen and
 * turns map gestures into new searches. A long press or the end of a pan goes to reverse
 * geocoding, then to searchHotel(MapSearchOption), which builds a SearchOption for its mode and
 * passes it to searchHotel(SearchOption); that runs the background task, whose result goes to
 * setHotels to draw markers and fit the camera. The flags haveZoomed, firstTime, locatingRun and
 * locatingMarker are shared across these callbacks and decide whether the camera is refitted.
 * Camera animations started with this fragment or a MapCallback as callback end in onFinish, which
 * refreshes the tip bar text.
 */
package com.selvavik.hotel.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.AdwordsPlaceUpdateEvent;
import com.selvavik.hotel.event.SearchConditionCityUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.map.HuoliMapView;
import com.selvavik.hotel.map.MapController;
import com.selvavik.hotel.map.MarkerManager;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.HotelSearchTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.QuickSort;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the listener for map loading, gestures, marker taps, view clicks, location results,
 * geocoding and camera animations, so each of these callbacks below feeds the shared search state.
 */
public class HotelMapFragment extends InnFragment implements AMap.OnMapLoadedListener, HuoliMapView.OnMapActionListener, MarkerManager.OnHotelMarkerClick, View.OnClickListener, LocationProviderProxy.OnLocationFindListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.CancelableCallback {

    /**
     * Holds the map-driven search request: which gesture started it, the point to search around,
     * and filters and area parameters copied from the current SearchOption.
     */
    public static class MapSearchOption {
        public static final int MODE_NORMAL = 0;
        public static final int MODE_MOVE = 1;
        public static final int MODE_LONGPRESS = 2;
        public static final int MODE_LOCATE = 3;
        /**
         * One of the MODE_ constants; searchHotel(MapSearchOption) picks its branch from it, and
         * the tip bar and onFinish read it to choose nearest-hotel text over search-radius text.
         */
        public int mode;
        public InnLocation loc;
        public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels;
        public String preferentialAreaParams;
    }

    @ViewInject(id = R.id.location_tv)
    ImageView location_tv;

    @ViewInject(id = R.id.mapview)
    com.selvavik.hotel.map.HuoliMapView mapview;


    @ViewInject(id = R.id.sticky_ll)
    View sticky_ll;
    @ViewInject(id = R.id.sticky_tv)
    TextView sticky_tv;

    public final int INENT_ACTION_MAP_MSG = 19;

    InnLocation location;
    HotelSearchActivity activity;
    /**
     * Set by setLoadMarkerTop just before each setHotelMarkers call, which receives it; holds 1 or
     * 0.
     */
    public int INENT_ACTION_MAP_MARKER = 0;

    HotelSearchActivity.SearchOption mSearchOption;
    Hotel hotel;
    ArrayList<Hotel> hotellist;
    MarkerManager mMarkerManager;
    /**
     * Set true by onMoveDone and onZoom, cleared by long press, device location and the first
     * result after firstTime; while true, setHotels and the delayed fit after map load leave the
     * camera where it is.
     */
    boolean haveZoomed = false;
    boolean isShowRec = false;
    private GeocodeSearch geocoderSearch;

    MapSearchOption mMapSearchOption;
    /**
     * True only while the locating dialog is open; the dialog's dismiss listener clears it, so
     * onLocationFind drops any location that arrives after the dialog has closed.
     */
    boolean locatingRun = false;
    /**
     * Set by locate() and cleared by a pan or by the next destination result; while set,
     * setLoadMarkerTop picks 0 even when a destination marker exists.
     */
    boolean locatingMarker = false;

    /**
     * Also set again when the fragment is hidden and when a located search crosses into a new
     * city; setHotels then forces a camera fit, and searchHotel sends it to the task as "1" or
     * "0".
     */
    boolean firstTime = false;//标记是否是首次加载地图
    boolean isFunnel = false;

    String searchPlace;

    Animation recviewShowAnimate;

    Animation recviewDisAnimate;

    CustomProgressDialog dialog;
    /**
     * Extra parameter passed to every HotelSearchTask through setParameter.
     */
    String mParameter;

    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
        MyToast.cancelCurToast();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMarkerManager.hideHotelMarkerWindow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Setting firstTime means the next result set refits the camera when the map is shown
        // again, and the tip bar is hidden until new text arrives.
        if (hidden) {
            firstTime = true;
            sticky_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location listener is added again on each locate() call, so it must be removed here
        // or the provider keeps calling a destroyed fragment.
        InnmallAppContext.locationProvider.removeLocationFindListener(this);
        mapview.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by HotelSearchActivity; later code calls
        // its update and search-option methods directly.
        activity = (HotelSearchActivity) getActivity();
        firstTime = true;
        mMapSearchOption = new MapSearchOption();
        setContentView(R.layout.hotel_search_map_fragment);
        // The map view needs the fragment's lifecycle calls starting with onCreate; onResume,
        // onPause, onSaveInstanceState and onDestroy forward the rest.
        mapview.onCreate(savedInstanceState);
        MapController.setMapUI(mapview);

        mMarkerManager = new MarkerManager(mapview, getActivity());
        mMarkerManager.setOnHotelMarkerClick(this);

        // Map load and touch events go to different targets: loading comes here, touches go to the
        // custom map view, which reports gestures back through setmOnMapActionListener.
        AMap map = mapview.getMap();
        map.setOnMapLoadedListener(this);
        map.setOnMapTouchListener(mapview);

        mapview.setmOnMapActionListener(this);

        location_tv.setOnClickListener(this);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }


    @Override
    protected String getPageName() {
        return null;
    }


    /**
     * Uses the given location, else the provider's last device location, and centres without
     * animation; when both are null the map keeps its current centre.
     */
    protected void initMapViewCenter(InnLocation myLocation) {

        if (mMapSearchOption != null) {

            if (myLocation != null) {
                mMapSearchOption.loc = myLocation;
            } else {
                mMapSearchOption.loc = InnmallAppContext.locationProvider.getLocation();
            }

            if (mMapSearchOption.loc != null) {
                mapview.setCenterLocation(mMapSearchOption.loc, false);
            }
        }
    }


    /**
     * 在地图上展示酒店列表
     */
    public void setHotels(final ArrayList<Hotel> list, HotelSearchActivity.SearchOption option) {
        // The camera is fitted only when the user has not moved or zoomed the map, or when
        // firstTime forces it, so fresh results do not undo a manual pan.
        boolean needZoom = !haveZoomed;
        InnLocation myLoc = InnmallAppContext.locationProvider.getLocation();
        InnLocation nowLocation = option.loc;
        this.mSearchOption = option;

        // sameCity compares the new search location with the previous search location and with the
        // device location; it must run before location is overwritten below.
        boolean sameCity = false;
        if (nowLocation != null) {
            if ((location != null && TextUtils.equals(location.getCity(), nowLocation.getCity())) || (myLoc != null && TextUtils.equals(myLoc.getCity(), nowLocation.getCity()))) {
                sameCity = true;
            }
        }

        location = nowLocation;
        // An empty list clears all hotel markers and, when zoom is allowed and both coordinates
        // are positive, moves the map to the search point at zoom level 14.
        if (Util.getListSize(list) == 0) {
            MA.onEvent("map30noHotel");
            if (mMarkerManager != null) {
                mMarkerManager.clearHotelMarker();
            }
            //无酒店时将地图移到搜索位置
            if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                if (needZoom)
                    MapController.moveMapZoom(mapview, location, 14, false);
            }
            return;
        } else {
            // firstTime overrides an earlier manual zoom, so the first result set after loading,
            // hiding or a city change always refits the camera.
            if (firstTime) {
                needZoom = true;
                haveZoomed = false;
            }

            hotellist = list;
            if (mMarkerManager != null) {
                // Location type 3 is the type long press assigns to a chosen destination; such a
                // search gets a destination marker at the search point.
                if (location != null && location.getType() == 3) {
                    mMarkerManager.setDestinationMarker(nowLocation);

                    if (locatingMarker) {
                        locatingMarker = false;
                    }
                }

                // Must run before setHotelMarkers, because it sets the INENT_ACTION_MAP_MARKER
                // value passed in that call.
                setLoadMarkerTop();
                mMarkerManager.setHotelMarkers(list, needZoom, myLoc, INENT_ACTION_MAP_MARKER);

                // Three fits: same city with a destination includes the destination and then
                // re-centres on it through MapCallback; same city without one includes the search
                // point; another city fits the hotels only.
                if (needZoom) {

					/* 发现地图首屏加载时，地图指定到当前位置或者某个地点，设置第一条（可能是最近的）
                     * 若是同一个城市，需要将当前位置点和第一个酒店点同时显示到屏幕上
					 */

                    if (sameCity) {
                        if (location != null && location.getType() == 3) {

                            LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, nowLocation, mapview.getMap().getProjection());
                            if (latLngBounds != null) {
                                MapController.moveMapLatLngBounds(mapview, latLngBounds, new MapCallback(mapview.getMap(), nowLocation, hotellist));
                            }

                        } else {

                            LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, nowLocation, mapview.getMap().getProjection());
                            if (latLngBounds != null) {
                                MapController.moveMapLatLngBounds(mapview, latLngBounds, this);
                            }
                        }

                    } else {
                        LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, mapview.getMap().getProjection());
                        if (latLngBounds != null) {
                            MapController.moveMapLatLngBounds(mapview, latLngBounds, this);
                        }
                    }
                }

                // For a long-press or destination search the tip shows the smallest hotel
                // distance; otherwise it shows the visible search radius.
                if (mMapSearchOption.mode == MapSearchOption.MODE_LONGPRESS || (location != null && location.getType() == 3)) {
                    if (Util.getListSize(hotellist) > 0) {
                        float min = hotellist.get(0).getDistance();
                        for (Hotel hotel : hotellist) {
                            if (hotel.getDistance() < min) {
                                min = hotel.getDistance();
                            }
                        }
                        sticky_ll.setVisibility(View.VISIBLE);
                        // Divides by 1000 to one decimal: a nearest distance of 2345 gives 23.45,
                        // rounded to 23, then 2.3 in the text.
                        sticky_tv.setText("最近的酒店距离目的地" + (Math.round(min / 100) / 10.0f) + "公里");
                    } else {
                        stickyTips();
                    }
                } else {
                    stickyTips();
                }

                // Clears the selected hotel, so updateHotel ignores detail updates until a new one
                // is chosen.
                setRecHotel(null);
            }
            return;
        }
    }

    // 当地图状态发生变化时
    private void stickyTips() {
        // Returns without changing the bar when the radius is zero or negative.
        float radius = MapController.getScreenWidthBoundsRadius(mapview);
        if (radius > 0) {
            sticky_ll.setVisibility(View.VISIBLE);
            // Shows half the radius to one decimal: 7.3 gives 36.5, rounded to 37, shown as 3.7.
            float km = Math.round(radius * 5f) / 10.0f;
            MA.onEvent("mapZoomKm", MA.createMap("mapZoomhowManyKM", "搜索范围：" + km + "公里"));
            sticky_tv.setText("查询范围: " + km + "公里");
        }
    }


    /**
     * Empty or null text hides the tip bar instead of showing a blank one.
     */
    public void stickyTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            sticky_ll.setVisibility(View.VISIBLE);
            sticky_tv.setText(tips);
        } else {
            sticky_ll.setVisibility(View.GONE);

        }
    }

    public void updateHotel(Hotel info) {
        if (info == null) {
            return;
        }
        // Only the currently selected hotel is updated, and only when the detail's room group
        // status differs from the list status; the merged hotel is then stored in the database and
        // its marker refreshed.
        final Hotel selHotel = this.hotel;
        if (selHotel != null && TextUtils.equals(selHotel.getHid(), info.getHid())) {
            HotelDetailResult.RoomGroup rg = info.getRoomGroup();
            if (rg != null) {
                if (selHotel.getStatus() != rg.getStatus()) {
                    HotelUtil.hoteldetailFillHotelList(selHotel, info);
                    InnmallDB.getInstance(InnmallAppContext.context).updateHotelStatus(selHotel);
                    mMarkerManager.setSelHotel(selHotel);
                    this.hotel = selHotel;
                }
            }
        }
    }

    /**
     * 含有推荐信息
     */
    public boolean isShowRec() {
        return isShowRec;
    }

    public void setShowRec(boolean isShowRec) {
        this.isShowRec = isShowRec;
    }


    /**
     * 设置地图是否已被用户移动或缩放过
     *
     * @param havezoom
     */
    public void setHaveZoomed(boolean havezoom) {
        haveZoomed = havezoom;
    }

    public void setParameter(String param) {
        mParameter = param;
    }

    public void searchHotel() {

    }

    /**
     * Shows loading text first, then runs the search task asynchronously; all screen updates
     * happen in the finish listener below.
     */
    public void searchHotel(final HotelSearchActivity.SearchOption option) {
        if (option == null) {
            return;
        }
        stickyTips("正在查询...");
        activity.updateCityName("加载中");
        activity.updateHotelNum("加载中");
        activity.showSearchAddress(searchPlace, false);
        mSearchOption = option;

        // Records the first known city so later map searches can detect a city change.
        if (TextUtils.isEmpty(lastCity) && !TextUtils.isEmpty(option.loc.getCity())) {
            lastCity = option.loc.getCity();
        }

        // Asks for 10 hotels sorted by distance, marked as coming from the map, with firstTime
        // sent as "1" or "0".
        HotelSearchTask task = new HotelSearchTask(getActivity(), option, null, "10", HotelSearchTask.FROM_MAP, searchPlace, HotelSearchTask.SORT_DISTANCE, firstTime ? "1" : "0");

        task.setParameter(mParameter);

        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<Hotels>() {
            @Override
            public void onTaskFinish(Hotels info, InnmallTask task, Exception e) {

                // Only stat 1 counts as success; any other stat or a null result takes the failure
                // branch.
                if (info != null && info.getStat() == 1) {
                    if (info.getCity() != null) {
                        City ct = info.getCity();
                        // The server's city replaces the request's city and coordinates, and
                        // distances are then computed from that point, so the nearest-hotel text
                        // uses the server location.
                        option.loc.setCity(ct.cityName);
                        option.loc.setLatitude(TypeUtils.StringToDouble(ct.latitude));
                        option.loc.setLongitude(TypeUtils.StringToDouble(ct.longitude));
                    }

                    mHotels = info;

                    hotellist = info.getHotels();
                    if (Util.getListSize(info.getHotels()) > 0) {
                        HotelUtil.caculateHotelDistance(info.getHotels(), option.loc.getLatitude(), option.loc.getLongitude(), option.loc.getCity());
                        setHotels(info.getHotels(), option);
                    } else {
                        setHotels(null, option);
                        stickyTips(!TextUtils.isEmpty(info.getMapMsg()) ? info.getMapMsg() : getActivity().getResources().getString(R.string.toast_hotelnofound));
                    }

                    if (option.loc != null && !TextUtils.isEmpty(option.loc.getCity())) {
                        // Adds the city suffix only when the name lacks it, so a name already
                        // containing it is not doubled.
                        activity.updateCityName(option.loc.getCity().contains("市") ? option.loc.getCity() : Util.linkString(option.loc.getCity(), "市"));
                    } else {
                        activity.updateCityName("");
                    }
                    activity.updateHotelNum(Util.linkString(info.getHotelTotalNum(), "家"));
                    activity.showSearchAddress(searchPlace, false);
                } else {
                    // Without a server message the exception is shown as a toast; with one it is
                    // only logged, and both paths then show the not-found tip.
                    String msg = info != null ? info.getMsg() : "";
                    if (TextUtils.isEmpty(msg)) {
                        ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, true);
                    } else {
                        Debug.error(String.valueOf(e));
                    }
                    activity.updateCityName(null);
                    activity.updateHotelNum(Util.linkString("0", "家"));
                    activity.showSearchAddress(searchPlace, false);

                    stickyTips(getActivity().getResources().getString(R.string.toast_hotelnofound));
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Turns a map request into a SearchOption by mode and always finishes with
     * searchHotel(SearchOption) on mSearchOption.
     */
    public void searchHotel(MapSearchOption option) {
        if (option == null) {
            return;
        }

        if (option.mode == MapSearchOption.MODE_LONGPRESS) {
            // The current non-destination location is posted before it is replaced, so listeners
            // learn of the place being left.
            if (activity.getmSearchOption().loc != null && activity.getmSearchOption().loc.getType() != 3) {
                //搜索框状态为非地点搜索
                EventBus.getDefault().post(new AdwordsPlaceUpdateEvent(activity.getmSearchOption().loc));
            }
            // Long press reuses and resets the activity's search option, keeping the object shared
            // with the activity, and marks the new point as type 3 destination.
            mSearchOption = activity.getmSearchOption();
            mSearchOption.reset();
            mSearchOption.from = "1";
            mSearchOption.loc = option.loc;
            mSearchOption.preferentialAreaParams = option.preferentialAreaParams;
            mSearchOption.loc.setType(3);
            showAddress(true);
            EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));
        } else if (option.mode == MapSearchOption.MODE_MOVE || option.mode == MapSearchOption.MODE_NORMAL) {
            // A city change counts only when the new city name does not contain lastCity; on
            // change, filters on all three options and the sort choice are cleared.
            if (!TextUtils.isEmpty(option.loc.getCity())) {
                if (!TextUtils.isEmpty(lastCity)) {
                    if (!option.loc.getCity().contains(lastCity)) {
                        MA.onEvent("map.cityChange");
                        lastCity = option.loc.getCity();
                        mSearchOption.funnels = null;
                        option.funnels = null;
                        activity.getmSearchOption().funnels = null;
                        activity.setCurrentSortOption(null);
                    }
                } else {
                    lastCity = option.loc.getCity();
                }
            }
            // A pan builds a fresh SearchOption that keeps only dates, area parameters and
            // filters, so the activity's option is left unchanged; this branch reads
            // mSearchOption, so an earlier search must have set it.
            HotelSearchActivity.SearchOption op = new HotelSearchActivity.SearchOption();
            op.in = mSearchOption.in;
            op.out = mSearchOption.out;
            op.preferentialAreaParams = mSearchOption.preferentialAreaParams;
            op.from = "1";
            op.loc = option.loc;
            op.funnels = option.funnels;
            mSearchOption = op;
        } else if (option.mode == MapSearchOption.MODE_LOCATE) {
            // Locating edits the activity's shared option in place; a city change resets it and
            // sets firstTime so the next result refits the camera.
            mSearchOption = activity.getmSearchOption();
            if (!TextUtils.isEmpty(option.loc.getCity())) {
                if (!TextUtils.isEmpty(lastCity)) {
                    if (!option.loc.getCity().contains(lastCity)) {
                        MA.onEvent("map.cityChange");
                        lastCity = option.loc.getCity();
                        mSearchOption.reset();
                        firstTime = true;
                    }
                } else {
                    lastCity = option.loc.getCity();
                }
            }
            mSearchOption.from = "1";
            mSearchOption.loc = option.loc;
            mSearchOption.preferentialAreaParams = option.preferentialAreaParams;
            EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));
        }

        searchHotel(mSearchOption);
    }

    /**
     * Does nothing unless an action listener and a map location exist; otherwise it shows the
     * short address or clears it, and keeps searchPlace equal to what was shown.
     */
    private void showAddress(boolean isPlace) {
        if (fragmentActionListener != null && mMapSearchOption != null && mMapSearchOption.loc != null) {
            if (isPlace) {
                fragmentActionListener.actionPlace(mMapSearchOption.loc.getShortAddress());
                searchPlace = mMapSearchOption.loc.getShortAddress();
            } else {
                fragmentActionListener.actionPlace("");
                searchPlace = "";
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {
        this.setShowRec(true);
        // The location marker is placed only when the provider has a device location.
        if (InnmallAppContext.locationProvider.getLocation() != null) {
            if (mMarkerManager != null) {
                mMarkerManager.setLocationMarker(mMapSearchOption.loc);
            }
        }
        // Centres on the last search location, else the device location.
        initMapViewCenter(location);
        onPostLoactionFind();
    }

    private void onPostLoactionFind() {
        // Runs 100 ms later on the app handler, and only when results already exist; the camera
        // fit repeats setHotels' three cases unless the user has moved the map.
        InnmallAppContext.getInstance().postDelay(new Runnable() {

            @Override
            public void run() {
                if (HotelMapFragment.this.hotellist != null) {
                    if (!haveZoomed) {
                        if (location != null) {
                            if (location.getType() == 3) {
                                LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                                if (latLngBounds != null) {
                                    MapController.moveMapLatLngBounds(mapview, latLngBounds, new MapCallback(mapview.getMap(), location, hotellist));
                                }
                            } else {
                                LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                                if (latLngBounds != null) {
                                    MapController.moveMapLatLngBounds(mapview, latLngBounds, HotelMapFragment.this);
                                }
                            }
                        } else {
                            LatLngBounds latLngBounds = HotelUtil.getHotelsLatLngBounds(hotellist, mapview.getMap().getProjection());
                            if (latLngBounds != null) {
                                MapController.moveMapLatLngBounds(mapview, latLngBounds, HotelMapFragment.this);
                            }
                        }
                    }
                    // The long-press hint toast appears whenever results exist at this point, even
                    // when the camera is not refitted.
                    MyToast.makeText(getActivity(), "长按地图也可以设置目的地哟~", 1000).show();
                }
            }
        }, 100L);

    }

    /**
     * Keeps the map, location and hotel list from when the animation started, so onFinish
     * re-centres with those values even if the fragment's fields change meanwhile.
     */
    class MapCallback implements AMap.CancelableCallback {
        AMap mapview;
        InnLocation location;
        ArrayList<Hotel> hotellist;

        MapCallback(AMap mapview, InnLocation location, ArrayList<Hotel> hotellist) {
            this.mapview = mapview;
            this.location = location;
            this.hotellist = hotellist;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {
            // Called when the bounds animation ends, so the second camera move starts from the
            // fitted zoom level.
            moveMapNeedZoom(hotellist, location, mapview);
        }
    }

    /**
     * Registers this fragment again on each call; onDestroy removes it.
     */
    private void findLocation() {
        InnmallAppContext.locationProvider.addOnLocationFindListener(this);
        InnmallAppContext.locationProvider.startLocationTask();
    }

    /**
     * Re-centres on location and zooms out by how far the last hotel in the list is and whether it
     * is still on screen.
     */
    public void moveMapNeedZoom(ArrayList<Hotel> hotellist, InnLocation location, AMap map) {
        Projection projection = map.getProjection();
        CameraPosition cp = map.getCameraPosition();
        LatLngBounds latLngBounds;
        // Returns with no camera change when the map has no camera or projection yet, or when no
        // location is given.
        if (cp == null || projection == null || location == null) {
            return;
        }
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        latLngBounds = projection.getVisibleRegion().latLngBounds;
        // Reads the last element, so the list must not be empty.
        Hotel hotel = hotellist.get(hotellist.size() - 1);
        LatLng endLatLng = new LatLng(hotel.getLat(), hotel.getLnt());
        float distance = AMapUtils.calculateLineDistance(endLatLng, currentLatLng);

        float currentZoom = cp.zoom;
        // With a 5000 m distance, zoom drops by 0.5 if the hotel is visible and by 1.5 if not; at
        // 4500 m or less the zoom is kept and only the centre moves.
        if (latLngBounds.contains(endLatLng)) {
            if (distance > 4500) {
                MapController.moveMapPositionZoom(mapview, new CameraPosition(currentLatLng, currentZoom - 0.5f, cp.tilt, cp.bearing), false);
            } else {
                MapController.moveMapPositionZoom(mapview, new CameraPosition(currentLatLng, currentZoom, cp.tilt, cp.bearing), false);
            }
        } else {
            if (distance > 4500) {
                MapController.moveMapPositionZoom(mapview, new CameraPosition(currentLatLng, currentZoom - 1.5f, cp.tilt, cp.bearing), false);
            } else {
                MapController.moveMapPositionZoom(mapview, new CameraPosition(currentLatLng, currentZoom, cp.tilt, cp.bearing), false);
            }
        }
    }


    private void setRecHotel(Hotel h) {
        hotel = h;
    }

    @Override
    public void onClick(Hotel hotel) {


        if (fragmentActionListener != null) {
            ((HotelSearchActivity) fragmentActionListener).goHotelDetail(hotel);
        }
        mapview.cancleCountDown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_tv) {
            locate();
            MA.onEvent("map_location");
        }
    }

    /**
     * Replaces any open dialog, because each dismissal clears locatingRun and an old dialog left
     * open would hide the new one.
     */
    public void locate() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomProgressDialog(getActivity(), "正在定位", null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                locatingRun = false;
            }
        });
        // The flags are set before the request starts, so a location that arrives at once is
        // accepted.
        locatingRun = true;
        locatingMarker = true;
        dialog.show();
        findLocation();
    }

    @Override
    public void onLocationFind(InnLocation location) {
        // Ignores locations reported when no locate() request is pending.
        if (!locatingRun) {
            return;
        }
        // Dismissing the dialog clears locatingRun through its listener, so only the first
        // location per request is used.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (location != null) {
            this.mMapSearchOption.loc = location;
            this.mMapSearchOption.mode = MapSearchOption.MODE_LOCATE;
            haveZoomed = false;
            showAddress(false);
            if (mMapSearchOption.loc == null) {
                mMapSearchOption.loc = mapview.getCenterLocation();
            }
            // Reads mSearchOption, so an earlier search must have set it before the user locates.
            mMapSearchOption.preferentialAreaParams = mSearchOption.preferentialAreaParams;
            searchHotel(mMapSearchOption);
        } else {
            MA.onEvent("map_locationfail");
        }
    }

    /**
     * @param loc      用户地址
     * @param moveZoom 是否跳到地址中心
     */
    public void moveNewLoaction(InnLocation loc, boolean moveZoom) {
        // Mode becomes normal, so the next map search takes the pan branch.
        if (mapview != null) {
            mapview.setCenterLocation(loc, moveZoom);
            mMapSearchOption.mode = MapSearchOption.MODE_NORMAL;
        }
    }

    /**
     * True only when all four coordinates are positive and the points are more than 2000 m apart;
     * otherwise false.
     */
    public boolean isHotelsNeedZoom(Hotel hotel, InnLocation location) {
        boolean needZoom = false;
        if (hotel.getLat() > 0 && hotel.getLnt() > 0 && location.getLatitude() > 0 && location.getLongitude() > 0) {
            LatLng curLatLng = new LatLng(hotel.getLat(), hotel.getLnt());
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            float distance = AMapUtils.calculateLineDistance(curLatLng, myLatLng);

            if (distance > 2000) {
                needZoom = true;
            }
        }
        return needZoom;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }


    /**
     * Returns 1 when a destination marker exists and no locate request is in progress, else 0.
     */
    public void setLoadMarkerTop() {
        if (mMarkerManager.isDestination() && !locatingMarker) {
            INENT_ACTION_MAP_MARKER = 1;
        } else {
            INENT_ACTION_MAP_MARKER = 0;
        }
    }

    /**
     * Skips the query when either coordinate is not positive; then no geocode callback and no
     * search follows.
     */
    public void regeocodeQueryMarker(double latitude, double longitude) {
        if (latitude > 0 && longitude > 0) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            // Asks for the address within a 200 m radius; the answer comes to onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 uses the result; every code still reaches the search at the end of this
        // method.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                String address = regeocodeAddress.getFormatAddress();
                String city = regeocodeAddress.getCity();
                // Trims the full address to start at the most local part found in it, trying
                // township, then district, city and province; an address with none of them is kept
                // whole.
                if (!TextUtils.isEmpty(regeocodeAddress.getTownship()) && address.contains(regeocodeAddress.getTownship())) {
                    address = address.substring(address.indexOf(regeocodeAddress.getTownship()));
                } else if (!TextUtils.isEmpty(regeocodeAddress.getDistrict()) && address.contains(regeocodeAddress.getDistrict())) {
                    address = address.substring(address.indexOf(regeocodeAddress.getDistrict()));
                } else if (!TextUtils.isEmpty(regeocodeAddress.getCity()) && address.contains(regeocodeAddress.getCity())) {
                    address = address.substring(address.indexOf(regeocodeAddress.getCity()));
                } else if (!TextUtils.isEmpty(regeocodeAddress.getProvince()) && address.contains(regeocodeAddress.getProvince())) {
                    address = address.substring(address.indexOf(regeocodeAddress.getProvince()));
                }
                // The trimmed address and city are written only onto a location with positive
                // coordinates; a destination marker is drawn only for long press.
                if (mMapSearchOption.loc != null && mMapSearchOption.loc.getLatitude() > 0 && mMapSearchOption.loc.getLongitude() > 0) {
                    if (mMarkerManager != null) {
                        mMapSearchOption.loc.setShortAddress(address);
                        mMapSearchOption.loc.setAddress(address);
                        if (!TextUtils.isEmpty(city)) {
                            mMapSearchOption.loc.setCity(city);
                        }
                        if (mMapSearchOption.mode == MapSearchOption.MODE_LONGPRESS) {
                            mMarkerManager.setDestinationMarker(mMapSearchOption.loc);
                        }
                    }
                }

            } else {
                MyToast.makeText(getActivity(), "亲，没找到目的地~，再试试...", 600).show();
            }
        } else if (rCode == 1806) {
            MyToast.makeText(getActivity(), "网络连接失败", 600).show();
        }

        // The search runs on every path, falling back to the map centre when there is no point and
        // copying filters and area parameters from the last search.
        showAddress(true);
        if (mMapSearchOption.loc == null) {
            mMapSearchOption.loc = mapview.getCenterLocation();
        }
        if (mSearchOption != null) {
            mMapSearchOption.funnels = mSearchOption.funnels;
            mMapSearchOption.preferentialAreaParams = mSearchOption.preferentialAreaParams;
        }
        searchHotel(mMapSearchOption);
    }

    @Override
    public void onTap() {
    }

    /**
     * Long press clears the zoom flags, so the result of this search fits the camera around the
     * chosen point.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (event == null) {
            return;
        }
        MA.onEvent("mapLongPress");
        firstTime = false;
        haveZoomed = false;
        mMapSearchOption.mode = MapSearchOption.MODE_LONGPRESS;
        // Converts the touched screen pixel to a map location; a null result ends the handling
        // with no search.
        mMapSearchOption.loc = MapController.screenPoi2Loc(mapview, (int) event.getX(), (int) event.getY());
        if (mMapSearchOption.loc != null) {
            // Carries the previous search city onto the new point, or clears it; reverse geocoding
            // may overwrite it later.
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                mMapSearchOption.loc.setCity(location.getCity());
            } else {
                mMapSearchOption.loc.setCity(null);
            }
            mMarkerManager.clearDestinationMarker();
            regeocodeQueryMarker(mMapSearchOption.loc.getLatitude(), mMapSearchOption.loc.getLongitude());
        }
    }

    @Override
    public void onMove() {
    }

    /**
     * A finished pan marks the map as user-moved, so results from the pan search do not move the
     * camera.
     */
    @Override
    public void onMoveDone() {
        haveZoomed = true;
        locatingMarker = false;
        firstTime = false;
        MA.onEvent("mapMoveDone");
        mMapSearchOption.mode = MapSearchOption.MODE_MOVE;
        // Searches around the new map centre in pan mode through reverse geocoding.
        mMapSearchOption.loc = mapview.getCenterLocation();
        if (mMapSearchOption.loc != null) {
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                mMapSearchOption.loc.setCity(location.getCity());
            } else {
                mMapSearchOption.loc.setCity(null);
            }

            regeocodeQueryMarker(mMapSearchOption.loc.getLatitude(), mMapSearchOption.loc.getLongitude());
        }
    }

    @Override
    public void onMutiPointDown() {
    }

    @Override
    public void onActionUp() {
    }

    @Override
    public void onDefault() {
    }

    /**
     * Zooming marks the map as user-adjusted and hides the marker window, then refreshes the tip
     * text for the new scale.
     */
    @Override
    public void onZoom() {
        firstTime = false;
        haveZoomed = true;
        mMarkerManager.hideHotelMarkerWindow();
        CameraPosition position = mapview.getMap().getCameraPosition();
        if (position != null) {
            if (position.zoom > 0)
                MA.onEvent("mapZoom", MA.createMap("mapscale", "地图比例:" + position.zoom));
        }

        // Same choice as in setHotels: nearest-hotel distance for long press or a destination,
        // search radius otherwise.
        if (mMapSearchOption.mode == MapSearchOption.MODE_LONGPRESS || (location != null && location.getType() == 3)) {
            if (Util.getListSize(hotellist) > 0) {
                float min = hotellist.get(0).getDistance();
                for (Hotel hotel : hotellist) {
                    if (hotel.getDistance() < min) {
                        min = hotel.getDistance();
                    }
                }
                sticky_ll.setVisibility(View.VISIBLE);
                sticky_tv.setText("最近的酒店距离目的地" + (Math.round(min / 100) / 10.0f) + "公里");
            } else {
                stickyTips();
            }
        } else {
            stickyTips();
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * Runs when a camera animation started with this fragment as callback completes; unlike
     * onZoom, pan mode also shows the nearest-hotel distance.
     */
    @Override
    public void onFinish() {
        if (mMapSearchOption.mode == MapSearchOption.MODE_MOVE || mMapSearchOption.mode == MapSearchOption.MODE_LONGPRESS || (location != null && location.getType() == 3)) {
            if (Util.getListSize(hotellist) > 0) {
                float min = hotellist.get(0).getDistance();
                for (Hotel hotel : hotellist) {
                    if (hotel.getDistance() < min) {
                        min = hotel.getDistance();
                    }
                }
                sticky_ll.setVisibility(View.VISIBLE);
                sticky_tv.setText("最近的酒店距离目的地" + (Math.round(min / 100) / 10.0f) + "公里");
            } else {
                stickyTips();
            }
        } else {
            stickyTips();
        }
    }

    /**
     * Holds the last successful search result, replaced in the search task's finish listener.
     */
    Hotels mHotels = new Hotels();
    /**
     * The change test uses contains, so a new name that includes the stored one is treated as the
     * same city.
     */
    String lastCity = "";//此参数对应map.cityChange事件， 用来记录最后一次搜索时的城市。城市一旦发生变化，清理所有筛选条件

    /**
     * Picks up to 10 hotels after sorting: first up to top hotels whose id starts with the checked
     * prefix, then the rest in sorted order.
     */
    public ArrayList<Hotel> divideJingjiang7day(ArrayList<Hotel> hotels, int top) {
        int max7day = top;
        // A top below 0 or above 10 skips the selection and returns the map helper's list of the
        // sorted hotels.
        if (top < 0 || top > 10) {
            QuickSort.sort(hotels, 0, hotels.size() - 1);
            return HotelUtil.getMapHotels(hotels);
        } else {
            ArrayList<Hotel> result = new ArrayList<Hotel>();
            int count = 0;
            QuickSort.sort(hotels, 0, hotels.size() - 1);
            //酒店列表进行裁剪，避免有超过一定范围边界的酒店.
            if (location != null) {
                // Trims hotels beyond the 30 limit around the current search location before
                // counting, so far hotels cannot take a slot.
                HotelUtil.killOutOfBounds(location, hotels, 30);
            }

            // With count still 0, fewer than 10 remaining hotels are returned as they are, with no
            // prefix selection.
            if (Util.getListSize(hotels) < (10 - count)) {
                return hotels;
            } else {
                // Chosen hotels are removed from the source list, so the fill loop below cannot
                // add them twice.
                for (Iterator<Hotel> it = hotels.iterator(); it.hasNext() && count < max7day; ) {
                    Hotel h = it.next();
                    if (!TextUtils.isEmpty(h.getHid()) && h.getHid().startsWith("003")) {
                        result.add(h);
                        it.remove();
                        count++;
                    }
                }
                // Fills the remaining slots from the rest: with top 3, 15 hotels and 5 matching
                // ids, 3 matches plus 7 others make 10.
                int leftCount = 10 - Util.getListSize(result);
                int passCount = 0;
                for (Hotel info : hotels) {
                    if (passCount >= leftCount) {
                        break;
                    }
                    result.add(info);
                    passCount++;
                }

                if (Util.getListSize(result) > 0) {
                    return result;
                }

                return HotelUtil.getMapHotels(hotels);
            }
        }
    }


}

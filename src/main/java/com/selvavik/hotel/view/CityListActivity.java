/*
 * Lets the user pick a city and gives it back to the caller through setResult, or hands it on to
 * CalendarSingleActivity when the SearchOption passed in asks for that. initData either reads
 * grouped cities from the local city table, or downloads them through InitCityListTask, rebuilds
 * the table and tries again. The grouped map goes to handler, which puts a current-location group
 * first and builds the floating-group expandable list. The shared LinkedHashMap map and the title
 * list citylay fix the group order: the first two or three groups (current city, optional recent
 * cities, hot cities) are drawn as special rows and the rest as plain city rows. A side letter
 * bar, a text search box backed by database lookups, and location callbacks that update the
 * current-city row all work against that same map.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.data.CityDbUtils.SearchCity;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.task.InitCityListTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskLoadingListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.CityUtil;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.GreedIsGood;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.view.SideCityList.OnTouchingLetterChangedListener;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself with the shared location provider in findLocation and unregisters in onDestroy,
 * so onLocationFind can only arrive between those calls.
 */
public class CityListActivity extends InnActivity implements LocationProviderProxy.OnLocationFindListener {
    private static final int GETCITYSUCCESS = 0;
    private String[] sections; //存放每个分组首字母
    EditText searchBox;
    InputMethodManager inputMethodManager;
    boolean tag;// 输入法是否开启
    /**
     * Insertion order defines group order, because every adapter index is resolved through key
     * order. Entries are only put or replaced, never removed, and a replaced key keeps its first
     * position, so repeated loads keep the earlier layout.
     */
    Map<String, List<CityDbUtils.SearchCity>> map = new LinkedHashMap<String, List<CityDbUtils.SearchCity>>();
    /**
     * Built with the no-argument constructor, it runs on the looper of the thread that creates the
     * activity, so the list is rebuilt there whichever thread posts the message.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Must run before putAll so that on the first load the 当前 key is inserted first and
            // becomes group 0, which getChildType, the letter bar and MyChildClickListener all
            // assume.
            refershCurrentCity();
            mmap = (Map<String, List<SearchCity>>) msg.obj;
            map.putAll(mmap);
            Set<String> s = map.keySet();
            // citylay is also handed to the adapter as its titles, so the adapter, getChildType
            // and the letter bar read the same group names in the same order.
            citylay = new ArrayList<String>(s);
            initselecter(citylay);
            wrapperAdapter = new WrapperExpandableListAdapter(new WrapperExpandableListAdapter(new myBaseExpandableListAdapter(citylay)));
            list.setAdapter(wrapperAdapter);
            // Every group is expanded here because onCreate consumes group clicks, so the user has
            // no other way to open a group.
            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                //默认全部展开
                list.expandGroup(i);
            }
            // Hides the loading layout; errorHandler reuses the same layout for its error text and
            // spinner.
            view.setVisibility(View.GONE);
            // A location is only requested when onCreate found no cached location with both city
            // and short address; the answer arrives in onLocationFind.
            if (currentLocation == null) {
                findLocation();
            }
            letterListView.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.VISIBLE);
        }
    };
    MyGridViewAdapter myGridViewAdapter;
    Timer timer;
    View city_screen;
    View noCity;
    ListView showsearch_city_list;
    ArrayAdapter<String> adapter;
    TitleBar titleBar;
    View view;
    InnLocation currentLocation;
    Map<String, List<SearchCity>> mmap;
    boolean debug = false;
    FloatingGroupExpandableListView list;
    ArrayList<String> citylay;
    WrapperExpandableListAdapter wrapperAdapter;
    ImageButton clear;
    private OverlayThread overlayThread; // 隐藏首字母的任务
    /**
     * The single row of the 当前 group; buildCurrentCityGroup creates it and onLocationFind fills it
     * in place.
     */
    SearchCity currentCityRow;
    /**
     * Copy of searchOption.scene; when it is non-empty, grid and list selections launch the
     * calendar instead of only closing.
     */
    String jumptag = null;
    SearchOption searchOption;
    TextView overlay;// 对话框首字母textview
    SideCityList letterListView;// A-Z listview
    HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Static, so the handler set by the most recently created activity is the one shared by all
     * instances; it schedules hiding of the overlay letter.
     */
    static Handler litterHandler;
    View layout_seachbox;
    private static final int HAVENET = 104;
    private static final int SERVICEERROR = 105;
    /**
     * Reports failures from the download path. SERVICEERROR swaps the spinner for a retry panel
     * and hides the letter bar and search box, which stay hidden until a later load reaches
     * handler.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAVENET:
                    initData();
                    timer.cancel();
                    break;
                case SERVICEERROR: {
                    final LinearLayout error_fresh_ll = (LinearLayout) findViewById(R.id.error_fresh_ll);//错误重试的提示
                    error_fresh_ll.setVisibility(View.VISIBLE);
                    letterListView.setVisibility(View.INVISIBLE);
                    searchBox.setVisibility(View.INVISIBLE);
                    TextView city_errortext = (TextView) view.findViewById(R.id.city_errortext);
                    // Shows the exception message sent by the task, or the default text when the
                    // message carried none.
                    city_errortext.setText(msg.obj == null ? "获取数据失败~" : msg.obj.toString());
                    view.findViewById(R.id.city_progress).setVisibility(View.INVISIBLE);
                    ((Button) error_fresh_ll.findViewById(R.id.error_fresh_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            error_fresh_ll.setVisibility(View.GONE);
                            view.findViewById(R.id.city_progress).setVisibility(View.VISIBLE);
                            initData();
                        }
                    });

                }
                break;
            }
        }
    };


    /**
     * Takes one of two paths. When the city table exists and isUpdateNow agrees, it reads all
     * groups synchronously on the calling thread and posts them to handler. Otherwise it starts
     * InitCityListTask; a non-empty download rebuilds the table, restores the history rows and
     * calls initData again. Any exception thrown here is caught and dropped, so neither the list
     * nor the error panel appears.
     */
    public void initData() {
        try {
            if (CityDbUtils.tabIsExist(InnmallAppContext.context, "city") && CityDbUtils.isUpdateNow(this)) {
                String[] nav = null;
                // The header array decides which groups findAllCity returns. The recent-cities
                // header is included only when history rows exist; for example the groups become
                // 当前, 最近访问的城市, 热点城市, A… with history and 当前, 热点城市, A… without, which is why the
                // rest of the code checks citylay.contains("最近访问的城市").
                if (!CityDbUtils.isHaveHistory(this)) {
                    nav = new String[]{"热点城市", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
                } else {
                    nav = new String[]{"最近访问的城市", "热点城市", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
                }
                Map<String, List<CityDbUtils.SearchCity>> tmap = CityDbUtils.findAllCity(InnmallAppContext.context, nav);
                Message msg = Message.obtain();
                msg.what = GETCITYSUCCESS;
                msg.obj = tmap;
                handler.sendMessage(msg);
            } else {
                //从服务器获取城市列表，成功后重建城市表
                InitCityListTask citylist1 = new InitCityListTask(this, null);
                // No task dialog is shown; the spinner in the loading layout stands in as
                // progress.
                citylist1.setShowDialog(false);
                citylist1.addOnTaskLoadingListener(new OnTaskLoadingListener() {
                    @Override
                    public void onTaskLoading(Object params, InnmallTask task, Exception error) {
                        // Errors are passed to errorHandler as a message instead of touching views
                        // from this callback.
                        if (error != null) {
                            Message errorMsg = Message.obtain();
                            errorMsg.what = SERVICEERROR;
                            errorMsg.obj = error.getMessage();
                            errorHandler.sendMessage(errorMsg);
                        } else if (params != null) {
                            @SuppressWarnings("unchecked")
                            List<City> citylist = (List<City>) params;
                            if (Util.getListSize(citylist) > 0) {
                                // An existing table is dropped and recreated so that the
                                // downloaded list replaces the old rows instead of being added to
                                // them.
                                if (CityDbUtils.tabIsExist(CityListActivity.this, "city")) {
                                    CityDbUtils.droptable(CityListActivity.this);
                                    CityDbUtils.createTable(CityListActivity.this, "city");
                                    Debug.log("Hours", "drop");
                                }
                                CityDbUtils.insertCityToDb(InnmallAppContext.context, citylist);
                                // History rows are written back after the rebuild; initData then
                                // runs again and takes the local path if the table check now
                                // passes.
                                CityUtil.insertCityHistory2DB(InnmallAppContext.context);
                                initData();
                            } else {
                                Message errorMsg = Message.obtain();
                                errorMsg.what = SERVICEERROR;
                                errorMsg.obj = "获取数据失败~";
                                errorHandler.sendMessage(errorMsg);
                            }
                        }
                    }
                });
                TaskManager.getInstance().executeTask(citylist1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds this activity as a listener, removed again in onDestroy, and then starts a location
     * lookup.
     */
    private void findLocation() {
        InnmallAppContext.locationProvider.addOnLocationFindListener(this);
        InnmallAppContext.locationProvider.startLocationTask();
    }

    @Override
    public void onLocationFind(InnLocation location) {
        // Results without a city name are ignored, so the row keeps the retry text and its retry
        // tap.
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            //show the location city in this
            currentLocation = location;
            String a = currentLocation.getCity();
            // Edits the row object already stored under 当前 instead of rebuilding the group, then
            // notifies so that getChildView recreates the row with the new name. currentCityRow
            // and wrapperAdapter exist here because findLocation is only called after handler has
            // built them.
            currentCityRow.cityName = a;
            currentCityRow.latitude = currentLocation.getLatitude() + "";
            currentCityRow.longitude = currentLocation.getLongitude() + "";

            wrapperAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Expandable adapter over the citylay titles that reads the child rows from map by title.
     * Group positions below 3 (with recent history) or below 2 (without) are special groups.
     */
    private class myBaseExpandableListAdapter extends BaseExpandableListAdapter {

        ArrayList<String> titles;

        public myBaseExpandableListAdapter(ArrayList<String> titles) {
            super();
            this.titles = titles;
        }

        /**
         * Classifies rows by group position only. With history, group 0 is the current-city row,
         * groups 1 and 2 (recent and hot) are grids, and plain rows start at group 3. Without
         * history, only group 1 is a grid and plain rows start at group 2.
         */
        public int getChildType(int groupPosition, int childPosition) {
            //-1: 当前城市，0: 网格城市，1: 普通城市列表项
            if (citylay.contains("最近访问的城市")) {
                if (groupPosition == 0) {
                    return -1;
                } else if (groupPosition > 0 && groupPosition < 3) {
                    return 0;
                } else {
                    return 1;
                }

            } else {
                if (groupPosition == 0) {
                    return -1;
                } else if (groupPosition > 0 && groupPosition < 2) {
                    return 0;
                } else {
                    return 1;
                }
            }

        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        public boolean hasStableIds() {
            return false;
        }

        public int getGroupCount() {
            return titles.size();
        }

        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHodler holder;
            // Child type -1 (current city) shares the list's view type 0 with groups, so a
            // recycled current-city row can arrive here.
            if (convertView == null || !(convertView.getTag() instanceof GroupHodler)) {
                holder = new GroupHodler();
                convertView = getLayoutInflater().inflate(R.layout.group_city_item, parent, false);
                holder.group_city_item = (TextView) convertView.findViewById(R.id.grouptitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupHodler) convertView.getTag();
            }
            String language = titles.get(groupPosition);
            holder.group_city_item.setText(language);
            // The list's OnGroupClickListener also consumes group clicks; this listener only drops
            // focus from the header view.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //解决道分组聚焦问题
                    v.clearFocus();
                }
            });
            return convertView;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return map.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Special groups have exactly one child: either the current-city row or a single grid that
         * holds all of that group's cities. Letter groups have one child per city, so a letter
         * group with five cities yields five rows.
         */
        public int getChildrenCount(int groupPosition) {
            int count = 1;
            if (citylay.contains("最近访问的城市")) {
                if (groupPosition < 3) {
                    count = 1;
                } else {
                    count = map.get(titles.get(groupPosition)).size();
                }
            } else {
                if (groupPosition < 2) {
                    count = 1;
                } else {
                    count = map.get(titles.get(groupPosition)).size();
                }
            }
            return count;

        }


        /**
         * Inflates a new view on each call instead of reusing convertView, then fills it according
         * to getChildType; the holder tags only carry the found subviews from the first block to
         * the second.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View v = null;
            TextView childName = null;
            View view_line = null;
            int child_type = getChildType(groupPosition, childPosition);
            if (child_type == -1) {
                OneChildHolder holder = new OneChildHolder();
                convertView = getLayoutInflater().inflate(R.layout.currentcityview, null);//当前城市
                holder.current = (TextView) convertView.findViewById(R.id.current_city);
                // The current-city label gets a third of the screen width left after subtracting
                // the pixel value that dip2pixel returns for 75. For example, a 1080 px screen
                // with 225 px subtracted gives 855 / 3 = 285 px.
                int width = getWindowManager().getDefaultDisplay().getWidth();
                int minwidth = width - ViewUtility.dip2pixel(CityListActivity.this, 75.0F);
                holder.current.setMinWidth(minwidth / 3);
                v = convertView;
                v.setTag(holder);
            } else if (child_type == 1) {
                ChildHodler holder2 = new ChildHodler();
                convertView = getLayoutInflater().inflate(R.layout.child_city_item, null);
                childName = (TextView) convertView.findViewById(R.id.childitem_title);
                view_line = convertView.findViewById(R.id.view_line);
                holder2.childName = childName;
                v = convertView;
                v.setTag(holder2);
            } else {
                ChildGridHodler holder1 = new ChildGridHodler();
                holder1.city_grid = (GridView) getLayoutInflater().inflate(R.layout.citygrid, null);//grid列表
                v = holder1.city_grid;
                v.setTag(holder1);
            }

            if (child_type == -1) {
                if (groupPosition == 0) {
                    OneChildHolder holder = (OneChildHolder) v.getTag();
                    holder.current.setText(map.get(titles.get(groupPosition)).get(childPosition).getName());
                    // The listener captures the text shown at this moment, so whether a tap
                    // retries location depends on the name this row had when its view was created.
                    v.setOnClickListener(currentCityClickListener(holder.current.getText()));
                }
            } else if (child_type == 1) {
                ChildHodler holder2 = (ChildHodler) v.getTag();
                if (citylay.contains("最近访问的城市")) {
                    if (groupPosition <= 2) {
                        holder2.childName.setTextColor(getResources().getColor(R.color.textgray64));
                    } else {
                        // In letter groups, rows whose isProvCapital is 1 are drawn dark cyan and
                        // all others grey.
                        if (map.get(titles.get(groupPosition)).get(childPosition).isProvCapital == 1) {
                            holder2.childName.setTextColor(getResources().getColor(R.color.darkcyancolor));
                        } else {
                            holder2.childName.setTextColor(getResources().getColor(R.color.textgray64));
                        }
                    }
                } else {
                    if (groupPosition <= 1) {
                        holder2.childName.setTextColor(Color.GRAY);
                    } else {
                        if (map.get(titles.get(groupPosition)).get(childPosition).isProvCapital == 1) {
                            holder2.childName.setTextColor(getResources().getColor(R.color.darkcyancolor));
                        } else {
                            holder2.childName.setTextColor(getResources().getColor(R.color.textgray64));
                        }
                    }

                }
                holder2.childName.setText(map.get(titles.get(groupPosition)).get(childPosition).getName());
                // On the last row of a group the divider strip is painted white, so no line shows
                // before the next header.
                if (childPosition == map.get(titles.get(groupPosition)).size() - 1) {
                    view_line.setBackgroundColor(Color.WHITE);
                }
            } else if (child_type == 0) {
                ChildGridHodler holder1 = (ChildGridHodler) v.getTag();
                List<SearchCity> cities = map.get(titles.get(groupPosition));
                // Collections.reverse reorders the recent-cities list stored in map itself, not a
                // copy, before the grid is bound to it.
                if (groupPosition == 1 && titles.contains("最近访问的城市")) {
                    Collections.reverse(cities);
                }
                // myGridViewAdapter is overwritten by each grid row that is bound, so it refers to
                // whichever grid was bound most recently.
                myGridViewAdapter = new MyGridViewAdapter(cities, groupPosition);
                holder1.city_grid.setAdapter(myGridViewAdapter);
                // Each grid handles its own taps using the same list it displays, so a tapped
                // position indexes straight into that list.
                holder1.city_grid.setOnItemClickListener(gridOnItemClickListener(cities));
            }


            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Tapping the current-city row retries location when it shows the failure text set in
     * buildCurrentCityGroup; the two strings must match. Otherwise the location is returned, and the
     * activity either goes on to the calendar (when a searchOption was passed) or closes.
     */
    private View.OnClickListener currentCityClickListener(final CharSequence text) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("定位失败,请重试".equals(text.toString())) {
                    findLocation();
                } else {
                    Intent intent1 = new Intent();
                    intent1.putExtra("currentCity", currentLocation);
                    setResult(RESULT_OK, intent1);
                    if (searchOption != null) {
                        searchOption.from = "1";
                        CalendarSingleActivity.launch(CityListActivity.this, searchOption, InnLocation2city(currentLocation));
                        ActivityAnimate.showActivity(CityListActivity.this);
                    } else {
                        mFinish();
                    }
                }
            }
        };
    }

    /**
     * Returns the tapped grid city as the "city" extra. Taps in a group whose header contains 热点
     * are also reported through MA.onEvent.
     */
    private OnItemClickListener gridOnItemClickListener(final List<SearchCity> cities) {
        return new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent2 = new Intent();
                SearchCity city = cities.get(arg2);
                if (city != null && !TextUtils.isEmpty(city.header) && city.header.contains("热点"))
                    MA.onEvent("selectCity.Hot");
                intent2.putExtra("city", city);
                // History is written only when every listed field of the city is non-null.
                if (city.header != null && city.cityName != null && city.latitude != null && city.longitude != null
                        && ("" + city.isProvCapital) != null && city.PY_Sample != null
                        && city.pinyin != null)
                    upDateHistory(city);
                if (searchOption != null) {
                    searchOption.from = "2";
                }

                setResult(RESULT_OK, intent2);
                // With no scene the activity closes with its result. With a scene it stays open
                // and launches the calendar, after copying the city's location into
                // searchOption.loc.
                if (TextUtils.isEmpty(jumptag)) {
                    mFinish();
                } else {
                    if (searchOption != null) {
                        searchOption.from = "2";
                    }
                    if (searchOption != null && city != null) {
                        searchOption.loc = city2InnLocation(city);
                    }
                    CalendarSingleActivity.launch(CityListActivity.this, searchOption, city);
                    ActivityAnimate.showActivity(CityListActivity.this);
                }

            }

        };
    }

    /**
     * Writes history on a new background thread, off the click handler.
     */
    private void upDateHistory(final City city) {
        new Thread() {
            public void run() {
                super.run();
                if (city == null) {
                    return;
                }
                try {
                    if (TextUtils.isEmpty(city.cityName)) {
                        return;
                    }
                    // A city is added only when it has a name, is not already in history and is
                    // not the current location's city. Its header is overwritten on the object
                    // passed in, which for grid taps is the same instance held in map.
                    if (!CityDbUtils.findOneHistoryByName(InnmallAppContext.context, city.cityName)) {
                        if (currentLocation != null && TextUtils.equals(city.cityName, currentLocation.getCity())) {
                            return;
                        }

                        city.header = "最近访问的城市";
                        CityUtil.saveCityHistory(InnmallAppContext.context, city.cityName, 2);
                        CityDbUtils.insertHistoryCity(InnmallAppContext.context, city);
                        CityDbUtils.deleteHistoryOldFiled(InnmallAppContext.context);
                    }
                } catch (Exception e) {
                    // getPageName supplies the log tag.
                    Debug.error(getPageName(), "upDateHistory error:" + e);
                }

            }
        }.start();
    }

    /**
     * Chooses the lookup by the first character only: an ASCII letter sends the whole query to the
     * pinyin lookup, anything else to the Chinese-name lookup. For example, "bj" goes to
     * findOneCityByFiledByPinY, "北京" goes to findOneCityByFiledByChina, and "b京" still goes to
     * pinyin. The caller passes a trimmed, non-empty string, so substring(0, 1) has a character to
     * read.
     */
    private void searchCity(String city) {
        char c = city.substring(0, 1).charAt(0);
        String regex = "^[A-Za-z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(c + "");
        List<City> cities = null;

        if (match.matches()) {
            cities = CityDbUtils.findOneCityByFiledByPinY(InnmallAppContext.context, city.toString().trim());
        } else {
            cities = CityDbUtils.findOneCityByFiledByChina(InnmallAppContext.context, city.toString().trim());
        }
        showSearchCity(cities);
    }

    /**
     * Fills the drop-down results from the lookup and sets the soft keyboard mode: resize when
     * there are results and the keyboard is active for the search box, pan otherwise.
     */
    private void showSearchCity(List<City> folist) {
        String result[] = new String[folist.size()];
        for (int i = 0; i < folist.size(); i++)
            result[i] = folist.get(i).getName();
        if (result.length > 0 && inputMethodManager.isActive(searchBox)) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (result.length < 1) {
            // With no matches, a single placeholder item is shown and the item listener is
            // removed, so tapping the placeholder does nothing.
            adapter = new ArrayAdapter<String>(InnmallAppContext.context, R.layout.city_popu_listview, new String[]{"未找到城市~"});
            showsearch_city_list.setOnItemClickListener(null);
        } else {
            adapter = new ArrayAdapter<String>(InnmallAppContext.context, R.layout.city_popu_listview, result);
            showsearch_city_list.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    String cityname = adapter.getItem(arg2);
                    // The shown name is looked up again to get the full City; if the name has no
                    // row, the tap changes nothing.
                    City city = CityDbUtils.findOneByName(InnmallAppContext.context, cityname);
                    if (city == null) {
                        return;
                    }
                    Intent intent2 = new Intent();
                    intent2.putExtra("city", city);
                    setResult(RESULT_OK, intent2);
                    upDateHistory(city);
                    if (searchOption != null && city != null) {
                        searchOption.loc = city2InnLocation(city);
                        CalendarSingleActivity.launch(CityListActivity.this, searchOption, city);
                        ActivityAnimate.showActivity(CityListActivity.this);
                        searchBox.setText("");
                    }
                    // The activity closes unless a scene is set. With a searchOption but no scene,
                    // the calendar is launched and the activity still closes.
                    if (searchOption == null || TextUtils.isEmpty(searchOption.scene))
                        mFinish();
                }
            });
        }
        searchBox.setFocusable(true);
        searchBox.setPadding(4, 5, 4, 0);
        // Results are attached and shown only while the box holds text.
        if (!TextUtils.isEmpty(searchBox.getText())) {
            showsearch_city_list.setAdapter(adapter);
            showsearch_city_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires up the views and listeners, then calls initData; the list stays behind the loading
     * layout until handler runs. A cached location is used only when both its city and its short
     * address are present. A scene in the passed searchOption sets jumptag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAnimate.applyAnimate(this, R.anim.activity_bottom2top, R.anim.activity_nochange);
        setContentView(R.layout.activity_city_new);
        makeStatusBarWhite();
        list = (FloatingGroupExpandableListView) findViewById(R.id.citylist_listview);
        list.setChildDivider(this.getResources().getDrawable(R.drawable.sepline_horizon_grey));
        list.setBackgroundColor(Color.WHITE);
        MyChildClickListener childClickListener = new MyChildClickListener();
        list.setOnChildClickListener(childClickListener);
        letterListView = (SideCityList) findViewById(R.id.littlelist);
        LetterListViewListener listViewListener = new LetterListViewListener();
        letterListView.setOnTouchingLetterChangedListener(listViewListener);
        litterHandler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        // Consuming every group click keeps each group expanded as handler left it.
        list.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        showsearch_city_list = (ListView) findViewById(R.id.showsearch_city);
        list.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View v, int pos) {
                v.getHeight();
            }
        });

        view = findViewById(R.id.loadcityprogress_rl);

        titleBar = (TitleBar) findViewById(R.id.city_title);
        titleBar.setTitle("选择城市");
        titleBar.leftReturnButton(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mFinish();
            }
        });

        searchBox = (EditText) findViewById(R.id.searchBox);
        clear = (ImageButton) findViewById(R.id.cleartext);
        GreedIsGood.littleSecret(searchBox);
        searchBox.addTextChangedListener(new MyTextChangeListener());
        city_screen = findViewById(R.id.city_screen);
        layout_seachbox = findViewById(R.id.layout_seachbox);
        layout_seachbox.setBackgroundColor(ThemeUtility.getColor(getSelfContext(),
                "action_tab_bright_bg_color", R.color.action_tab_bright_bg_color));
        InnLocation currentLocationBuffer = InnmallAppContext.locationProvider.getLocation();
        if (currentLocationBuffer != null
                && !TextUtils.isEmpty(currentLocationBuffer.getCity())
                && !TextUtils.isEmpty(currentLocationBuffer.getShortAddress())) {
            currentLocation = currentLocationBuffer;
        }
        searchOption = (SearchOption) getIntent().getSerializableExtra("searchOption");
        if (searchOption != null && !TextUtils.isEmpty(searchOption.scene)) {
            jumptag = searchOption.scene;
        }

        initData();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch on the search box disables taps on the city list and the letter bar. While the
        // input method is active, a screen overlay also appears; touching that overlay clears the
        // search, hides the results and the keyboard, and hides the overlay again. Both listeners
        // return false so the touch still reaches the views.
        searchBox.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                list.setClickable(false);// 使城市列表不能点击
                letterListView.clearFocus();
                letterListView.setClickable(false);

                if (inputMethodManager.isActive()) {// 点击输入法未消失
                    city_screen.setVisibility(View.VISIBLE);
                    city_screen.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            showsearch_city_list.setVisibility(View.GONE);
                            searchBox.setText("");
                            searchBox.clearFocus();
                            city_screen.setVisibility(View.GONE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(),
                                    0);
                            return false;
                        }
                    });

                }
                return false;
            }
        });

        // tag records whether the input method was active at creation, and the cursor is shown
        // only in that case.
        if (inputMethodManager.isActive()) {// 如果输入法开启，则设置光标
            searchBox.setCursorVisible(true);
            tag = true;
        } else {// 否则无光标设置
            searchBox.setCursorVisible(false);
            tag = false;
        }
        //监听下单成功事件
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers OrderCreateEvent to this method on the main thread. A successful order
     * closes the picker with finish, which skips the exit animation that mFinish adds.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if (event.success)
            finish();
    }


    /**
     * Scrolls the list to the group for the touched side-bar label; labels missing from
     * alphaIndexer do not move the list.
     */
    private class LetterListViewListener implements OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (!TextUtils.isEmpty(s)) {
                overlay.setVisibility(View.VISIBLE);
                if (alphaIndexer.get(s) != null) {
                    if (TextUtils.equals(s, "当前")) {
                        overlay.setText("当前");
                        list.setSelectedGroup(0);
                    } else if (TextUtils.equals(s, "热门")) {
                        overlay.setText("热门");
                        // 热门 maps to group 2 with recent history and to group 1 without, matching
                        // getChildType.
                        if (citylay != null && citylay.contains("最近访问的城市")) {
                            list.setSelectedGroup(2);
                        } else {
                            list.setSelectedGroup(1);
                        }
                    } else {
                        // Other labels use their recorded group index; for example, "A" at index 3
                        // scrolls to group 3 and shows sections[3].
                        int position = alphaIndexer.get(s);
                        overlay.setText(sections[position]);
                        list.setSelectedGroup(position);
                    }
                    // Removing the pending hide before posting a new one keeps the overlay visible
                    // until 500 ms after the last label change.
                    litterHandler.removeCallbacks(overlayThread);
                    // 延迟0.5秒后执行，让overlay为不可见
                    litterHandler.postDelayed(overlayThread, 500);
                }
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the overlay letter as a centred view in a full-size layer above the activity content,
     * hidden until a label is touched.
     */
    private void initOverlay() {
        overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        RelativeLayout wm = new RelativeLayout(CityListActivity.this);
        RelativeLayout.LayoutParams wl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        wm.setGravity(Gravity.CENTER);
        wl.addRule(RelativeLayout.CENTER_IN_PARENT);
        wm.addView(overlay);
        addContentView(wm, wl);
        overlay.setVisibility(View.GONE);
    }

    /**
     * Records each group title's index in alphaIndexer and sections. The hot-cities group is also
     * indexed as 热门 and group 0 as 当前, matching the side-bar labels. For example, the titles 当前,
     * 最近访问的城市, 热点城市, A give 当前→0, 最近访问的城市→1, 热门→2, 热点城市→2, A→3, and sections[2] ends as 热点城市
     * because the plain name is written last.
     */
    private void initselecter(List<String> citys) {
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[citys.size()];
        for (int i = 0; i < citys.size(); i++) {
            // 与前一个分组名不同时记录其位置
            if (!(((i - 1) >= 0 ? citys.get(i - 1) : "").equals(citys.get(i)))) {
                String name = citys.get(i);
                if (name.equals("热点城市")) {
                    alphaIndexer.put("热门", i);
                    sections[i] = "热门";
                }
                if (i == 0) {
                    alphaIndexer.put("当前", i);
                    sections[i] = "当前";
                }
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    /**
     * Searches on every text change.
     */
    public class MyTextChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any non-empty text shows the clear button, but only text that is non-blank after
            // trimming runs searchCity. Empty text hides the results and returns to pan mode.
            if (!TextUtils.isEmpty(s)) {
                clear.setVisibility(View.VISIBLE);
                clear.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchBox.setText("");
                    }
                });
                if (s.toString().trim().length() > 0) {
                    searchCity(s.toString().trim());
                }
            } else {
                clear.setVisibility(View.GONE);
                showsearch_city_list.setVisibility(View.GONE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

    }

    /**
     * Grid adapter over one group's city list. getView inflates a fresh cell on every call and
     * shows its cityName.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        List<SearchCity> cities;
        int groupPosition;

        public MyGridViewAdapter(List<SearchCity> cities, int groupPosition) {
            super();
            this.cities = cities;
            this.groupPosition = groupPosition;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textview = (TextView) getLayoutInflater().inflate(R.layout.citygridview_item, null);
            textview.setText(cities.get(position).cityName);
            return textview;
        }
    }

    /**
     * getGroupView checks for this tag type to tell its own recycled header views from child rows.
     */
    private class GroupHodler {
        private TextView group_city_item;
    }

    private class ChildGridHodler {
        private GridView city_grid;
    }

    private class OneChildHolder {
        private TextView current;
    }

    private class ChildHodler {
        private TextView childName;

    }


    /**
     * Handles taps on list rows by rebuilding a City from the map entry at the same group and
     * child position, using map key order, from which citylay was also made. Group 0 returns the
     * current location as "currentCity" when one exists. Other groups return the city and record
     * it in history.
     */
    private class MyChildClickListener implements OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            ArrayList<String> keys = new ArrayList<String>(map.keySet());
            City city = new City();
            city.cityName = map.get(keys.get(groupPosition)).get(childPosition).getName();
            city.pinyin = map.get(keys.get(groupPosition)).get(childPosition).getPinyi();
            city.latitude = map.get(keys.get(groupPosition)).get(childPosition).latitude;
            city.longitude = map.get(keys.get(groupPosition)).get(childPosition).longitude;
            Intent intent = new Intent();
            if (groupPosition == 0) {
                if (currentLocation != null) {
                    if (childPosition == 0) {
                        intent.putExtra("currentCity", currentLocation);
                    } else {
                        city.cityName = currentLocation.getCity();
                        intent.putExtra("city", city);
                    }
                }
                // When no location is known, RESULT_OK is set with an intent that carries no city.
                setResult(RESULT_OK, intent);
            } else {
                intent.putExtra("city", city);
                setResult(RESULT_OK, intent);
                upDateHistory(city);
            }


            // mFinish runs before the jumptag check, so the activity finishes in both branches;
            // with a scene the calendar is launched as well. jumptag is only set from a non-null
            // searchOption, so searchOption exists in that branch.
            mFinish();
            if (TextUtils.isEmpty(jumptag)) {
                mFinish();
            } else {
                searchOption.loc = city2InnLocation(city);
                CalendarSingleActivity.launch(CityListActivity.this, searchOption, city);
                ActivityAnimate.showActivity(CityListActivity.this);
            }
            return false;
        }

    }

    /**
     * Cancels the timer if one exists and applies the exit animation through mFinish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (timer != null) {
            timer.cancel();
        }
        mFinish();
    }

    /**
     * Plays the top-to-bottom exit animation, the reverse of the bottom-to-top entry set in
     * onCreate.
     */
    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.applyAnimate(this, R.anim.activity_nochange, R.anim.activity_top2bottom);
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Debug.log("NETWORK", "" + timerTask.scheduledExecutionTime());
            while (Utils.isHaveNet())
                Message.obtain().what = HAVENET;
        }
    };

    /**
     * Starts the picker with an optional SearchOption; a non-empty scene in it makes grid and list
     * selections go on to the calendar.
     */
    public static final void launch(Context coxt, SearchOption searchOption) {
        Intent intent = new Intent(coxt, CityListActivity.class);
        intent.putExtra("searchOption", searchOption);
        coxt.startActivity(intent);
        ActivityAnimate.showActivity(coxt);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Expects a non-null location. The name falls back from city to short address to full address,
     * and the coordinates are copied as decimal strings.
     */
    private City InnLocation2city(InnLocation mloc) {
        City ct = new City();
        String name = TextUtils.isEmpty(mloc.getCity()) ? (TextUtils.isEmpty(mloc.getShortAddress()) ? mloc.getAddress() : mloc.getShortAddress()) : (mloc.getCity());
        String lati = TextUtils.isEmpty(mloc.getLatitude() + "") ? null : (mloc.getLatitude() + "");
        String longti = TextUtils.isEmpty(mloc.getLongitude() + "") ? null : (mloc.getLongitude() + "");
        ct.cityName = name;
        ct.latitude = lati;
        ct.longitude = longti;

        return ct;

    }

    /**
     * Null gives null. An empty name becomes "" and empty coordinates become 0, so a latitude of
     * "30.5" parses to 30.5 while "" gives 0. Coordinate text that is not a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    private InnLocation city2InnLocation(City city) {
        if (city == null) {
            return null;
        }
        InnLocation location = new InnLocation();
        String name = TextUtils.isEmpty(city.cityName) ? "" : city.cityName;
        double lati = TextUtils.isEmpty(city.latitude) ? 0 : (Double.parseDouble(city.latitude));
        double longti = TextUtils.isEmpty(city.longitude) ? 0 : (Double.parseDouble(city.longitude));

        location.setCity(name);
        location.setLatitude(lati);
        location.setLongitude(longti);

        return location;
    }

    /**
     * Called by handler before every rebuild, so the current-city row reflects currentLocation at
     * load time.
     */
    private void refershCurrentCity() {
        buildCurrentCityGroup();
    }

    //查询当前城市
    private void buildCurrentCityGroup() {
        // Each call creates a new row object, and onLocationFind later edits that object in place.
        // Without a location, the name is the retry text that currentCityClickListener compares
        // against, with empty coordinates.
        currentCityRow = new SearchCity();
        if (currentLocation != null) {
            String a = currentLocation.getCity();
            currentCityRow.cityName = a;
            currentCityRow.latitude = currentLocation.getLatitude() + "";
            currentCityRow.longitude = currentLocation.getLongitude() + "";
        } else {
            currentCityRow.cityName = "定位失败,请重试";
            currentCityRow.latitude = "";
            currentCityRow.longitude = "";
        }
        List<SearchCity> current = new ArrayList<SearchCity>();
        current.add(currentCityRow);
        // Replacing an existing 当前 entry keeps its first position in the LinkedHashMap.
        map.put("当前", current);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** 停止定位 **/
        InnmallAppContext.locationProvider.removeLocationFindListener(this);
    }

    /**
     * Page name, also used as the log tag in upDateHistory's error path.
     */
    @Override
    protected String getPageName() {
        return "selectcity";
    }
}

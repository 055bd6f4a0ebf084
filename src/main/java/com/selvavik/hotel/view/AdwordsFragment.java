/*
 * Shows the keyword suggestion panel of the hotel search screen in one of three modes: search
 * history, a two-level category list, or a single list taken from the search result. onCreate
 * reads the inputs back from the arguments bundle and then calls initUI, which picks a mode and
 * builds ListViews into the left and right frames at runtime. In each mode, tapping an entry
 * yields an InnLocation. That location is recorded through insertHistory and handed to the host
 * activity as the "inLocation" extra with RESULT_OK, and then the activity finishes. Touching any
 * list posts AdwordsKeyboardChangeEvent on the default EventBus, and clearing history posts
 * AdwodsHistoryClearEvent.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.event.AdwodsHistoryClearEvent;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.AdwordsKeyboardChangeEvent;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.AdwordsAutocompleteAdapter;
import com.selvavik.hotel.view.adapters.AdwordsLeftAdapter;
import com.selvavik.hotel.view.adapters.AdwordsRightAdapter;
import com.selvavik.hotel.view.adapters.AdwordsSingleAdapter;
import com.selvavik.hotel.widget.TagGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AdwordsFragment extends InnFragment {

    /**
     * These four views are bound by id through ViewInject. onCreate calls setContentView before
     * initUI, and initUI calls setVisibility on them straight away.
     */
    @ViewInject(id = R.id.adwords_left)
    FrameLayout adwords_left;

    @ViewInject(id = R.id.adwords_right)
    FrameLayout adwords_right;

    @ViewInject(id = R.id.adwords_content)
    View adwords_content;

    @ViewInject(id = R.id.adwords_no_content)
    View adwords_no_content;


    /**
     * result holds the suggestion groups, and each group may have its own sub-items. historyItems
     * has priority over result when choosing the mode, option supplies the in/out values for the
     * hotel-detail launch, and title is used only as an analytics label.
     */
    AdwordsBean.ADResult result;
    String city;
    HotelSearchActivity.SearchOption option;
    ArrayList<AdwordsItems> historyItems;
    CharSequence title;

    public static AdwordsFragment create(Activity activity, AdwordsBean.ADResult result, String city, HotelSearchActivity.SearchOption option, ArrayList<AdwordsItems> historyItems, CharSequence title) {
        // Inputs go through setters into plain fields, and into the fragment arguments that a
        // recreated fragment reads back in onCreate.
        AdwordsFragment fragment = new AdwordsFragment();

        fragment.setResult(result);
        fragment.setCity(city);
        fragment.setOption(option);
        fragment.setHistoryItems(historyItems);
        fragment.setTitle(title);
        // putSerializable requires ADResult, SearchOption and the history list to be Serializable.
        // That lets them survive in the arguments across fragment recreation.
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putString("city", city);
        args.putSerializable("option", option);
        args.putSerializable("historyItems", historyItems);
        args.putCharSequence("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, every field is overwritten from them, so a setter called after
        // create is replaced by the bundled value here. A fragment built with plain new and no
        // arguments keeps null fields, and initUI then shows the no-content view.
        Bundle args = getArguments();
        if (args != null) {
            result = (AdwordsBean.ADResult) args.getSerializable("result");
            city = args.getString("city");
            option = (HotelSearchActivity.SearchOption) args.getSerializable("option");
            // The cast is unchecked, and it relies on create having stored an ArrayList of
            // AdwordsItems under this key.
            historyItems = (ArrayList<AdwordsItems>) args.getSerializable("historyItems");
            title = args.getCharSequence("title");
        }
        setContentView(R.layout.fragment_adwords);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initUI() {
        // 显示历史记录
        if (Util.getListSize(historyItems) > 0) {
            adwords_no_content.setVisibility(View.GONE);
            adwords_content.setVisibility(View.VISIBLE);

            // 隐藏左边控件
            adwords_left.setVisibility(View.GONE);

            // 如果历史记录中有酒店记录这分离出酒店历史记录
            initHistory(divideHistoryHotel(historyItems));
        } else {
            if (result != null && Util.getListSize(result.results) > 0) {
                adwords_no_content.setVisibility(View.GONE);
                adwords_content.setVisibility(View.VISIBLE);
                // 有二级显示二级
                if (Util.getListSize(result.results.get(0).items) > 0) {
                    adwords_left.setVisibility(View.VISIBLE);
                    initTwo();
                } else {
                    adwords_left.setVisibility(View.GONE);
                    initSingle();
                }
            } else {
                adwords_content.setVisibility(View.GONE);
                adwords_no_content.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 分离历史记录的酒店
     */
    private LinkedHashMap<Integer, ArrayList<AdwordsItems>> divideHistoryHotel(ArrayList<AdwordsItems> adwordsItems){
        if (Util.getListSize(adwordsItems) <=0){
            return null;
        }
        LinkedHashMap<Integer,ArrayList<AdwordsItems>> linkedHashMap = new LinkedHashMap<>();
        ArrayList<AdwordsItems> addwItem1 = null;
        ArrayList<AdwordsItems> addwItem2 = null;
        for (AdwordsItems items : adwordsItems) {
            if(!TextUtils.isEmpty(items.hid)){
                addwItem1 = linkedHashMap.get(1);
                if (addwItem1 == null){
                    addwItem1 = new ArrayList<AdwordsItems>();
                    linkedHashMap.put(1,addwItem1);
                }
                addwItem1.add(items);
            }else{
                addwItem2 = linkedHashMap.get(0);
                if (addwItem2 == null){
                    addwItem2 = new ArrayList<AdwordsItems>();
                    linkedHashMap.put(0,addwItem2);
                }
                addwItem2.add(items);
            }
        }
        return linkedHashMap;
    }

    /**
     * Kept as a field so that the clear-history listener can later detach the keyword header. It
     * is replaced each time initHistory builds a new tag header.
     */
    TagGroup tagGroup = null;

    /**
     * 按情况加载历史显示(若加载进店 历史则上区域tag)
     */
    private void initHistory(LinkedHashMap<Integer, ArrayList<AdwordsItems>> linkedHashMap) {
        // Both frames are emptied so that a rebuild does not stack lists. History uses a single
        // list in the right frame: keyword items (key 0) appear as a TagGroup header, hotel items
        // (key 1) appear as rows, and a clear footer sits below.
        adwords_right.removeAllViews();
        adwords_left.removeAllViews();

        final ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white_fd));
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            listView.setElevation(5f);
        }
        adwords_right.addView(listView, params);

        // Because the map comes from a non-empty history list, at least one group is non-empty, so
        // the clear footer is present in this path.
        if (Util.getListSize(linkedHashMap.get(0)) > 0 || Util.getListSize(linkedHashMap.get(1)) > 0) {
            View footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_history_clear, null);
            final View clear_icon = footView.findViewById(R.id.clear_icon);
            final TextView clear_text = (TextView) footView.findViewById(R.id.clear_text);
            clear_text.setText(getActivity().getResources().getString(R.string.label_clearHistory));
            clear_icon.setVisibility(View.VISIBLE);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the footer stops a second tap from repeating the table delete and
                    // the event post. Its text then switches to the no-history label and its icon
                    // is hidden.
                    v.setEnabled(false);
                    clear_text.setText(getActivity().getResources().getString(R.string.label_noHistory));
                    clear_icon.setVisibility(View.GONE);

                    // Only the keyword header is detached here. The whole history table is deleted
                    // through AdwordsDBUtils, and other listeners learn of it through the posted
                    // event.
                    if(null != tagGroup && listView.getHeaderViewsCount() > 0){
                        listView.removeHeaderView(tagGroup);
                    }

                    AdwordsDBUtils.deleteHistoryTable(InnmallAppContext.context);
                    MA.onEvent("adwords.HistoryClear");
                    EventBus.getDefault().post(new AdwodsHistoryClearEvent());
                }
            });
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footView);
            }
        }
        if (Util.getListSize(linkedHashMap.get(0)) > 0) {
            // header历史
            ArrayList<AdwordsItems> headerItems = linkedHashMap.get(0);
            // Each tag's view carries its AdwordsItems as the view tag, and onTagClick reads it
            // back from there.
            tagGroup = (TagGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_historytag_view, null);
            tagGroup.setTags(headerItems);
            tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {

                @Override
                public void onTagClick(View view) {
                    // Any exception, such as a null tag or a tag of another type, is logged
                    // through Debug.error. In that case setResult and finish are skipped, so the
                    // screen stays open.
                    try {
                        Intent intent = new Intent();
                        AdwordsItems item = (AdwordsItems) view.getTag();
                        MA.onEventLabel("adwords.TitleSelect", title + "");
                        final InnLocation innLocation = item.innLocation;
                        intent.putExtra("inLocation", innLocation);
                        insertHistory(innLocation,item);

                        //若操作来源于 进店 则进入酒店详情
                        if (!TextUtils.isEmpty(item.hid) && option != null && !TextUtils.isEmpty(option.in) && !TextUtils.isEmpty(option.out)) {
                            Hotel hotel = new Hotel();
                            hotel.setHid(item.hid);
                            hotel.setName(item.sitename);
                            MA.onEventLabel("adwords.TitleSelect", "关键字-进店");
                            HotelDetailActivity.launch(getActivity(), hotel, option.in, option.out);
                        }

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishAcitvity(getActivity());
                    } catch (Exception e) {
                    Debug.error(e.toString());
                }
                }
            });
            if (listView.getHeaderViewsCount() <= 0) {
                listView.addHeaderView(tagGroup);
                // ListView shows header and footer views through its adapter. When no hotel rows
                // follow, an empty AdwordsAutocompleteAdapter is set so that the tags and the
                // clear footer still appear.
                if(Util.getListSize(linkedHashMap.get(1)) <=0){
                    listView.setAdapter(new AdwordsAutocompleteAdapter(getActivity(), null,null));
                }

            }
        }

        //加载进店历史
        if(Util.getListSize(linkedHashMap.get(1)) > 0){
            ArrayList<AdwordsItems> bottomItems = linkedHashMap.get(1);
            // The adapter takes the hotel rows through SearchAdBean.result, and the first
            // constructor argument is left null.
            SearchAdBean searchAdBean = new SearchAdBean();
            searchAdBean.result = bottomItems;
            listView.setAdapter(new AdwordsAutocompleteAdapter(getActivity(), null,searchAdBean));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position counts the header row, so the item comes from the list's
                    // wrapping adapter rather than the inner one. Header and footer positions
                    // return null there, which the check below skips.
                    AdwordsItems item = (AdwordsItems) parent.getAdapter().getItem(position);
                    if(null != item){
                        MA.onEventLabel("adwords.TitleSelect", title + "");
                        InnLocation innLocation = item.innLocation;

                        insertHistory(innLocation,item);
                        Intent intent = new Intent();

                        //若操作来源于 进店 则进入酒店详情
                        if (!TextUtils.isEmpty(item.hid) && option != null
                                && !TextUtils.isEmpty(option.in) && !TextUtils.isEmpty(option.out)) {
                            Hotel hotel = new Hotel();
                            hotel.setHid(item.hid);
                            hotel.setName(item.sitename);
                            MA.onEventLabel("adwords.TitleSelect","关键字-进店");
                            HotelDetailActivity.launch(getActivity(), hotel, option.in, option.out);
                        }

                        intent.putExtra("inLocation", innLocation);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishAcitvity(getActivity());
                    }
                }
            });
        }

        // Returning false leaves scrolling and item clicks to the ListView. The event is posted on
        // every touch event, including moves.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new AdwordsKeyboardChangeEvent());
                return false;
            }
        });
    }

    /**
     * 关键字单级显示
     */
    private void initSingle() {
        // In the single-list mode, each group in result.results becomes one row of a list in the
        // right frame, and the left frame stays hidden.
        adwords_right.removeAllViews();
        adwords_left.removeAllViews();
        final ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white_fd));
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            listView.setElevation(5f);
        }
        adwords_right.addView(listView, params);

        listView.setAdapter(new AdwordsSingleAdapter(result));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdwordsBean.ADResult.Results results = (AdwordsBean.ADResult.Results) parent.getAdapter().getItem(position);
                if (results != null) {
                    MA.onEventLabel("adwords.TitleSelect", title + "");
                    Intent intent = new Intent();
                    String xy = results.location;
                    // location is read as "lat,lng", and each part may be wrapped in double
                    // quotes, which are stripped before parsing. For example, "\"31.2\",\"121.4\""
                    // gives latitude 31.2 and longitude 121.4. A value without a comma makes
                    // latlng[1] throw ArrayIndexOutOfBoundsException, and a non-numeric part makes
                    // parseDouble throw NumberFormatException. Neither is caught in this method.
                    String[] latlng = xy.split(",");
                    InnLocation innLocation = new InnLocation();
                    final AdwordsItems adwordsItems_temp = new AdwordsItems();
                    String lat = latlng[0].replace("\"", "");
                    String lng = latlng[1].replace("\"", "");
                    innLocation.setAddress(results.name);
                    innLocation.setCity(city);
                    innLocation.setLatitude(Double.parseDouble(lat));
                    innLocation.setLongitude(Double.parseDouble(lng));
                    intent.putExtra("inLocation", innLocation);
                    // The result is set before the history write and the finish. The new
                    // AdwordsItems only carries the name and location picked here.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    adwordsItems_temp.sitename = results.name;
                    adwordsItems_temp.innLocation = innLocation;

                    //若操作来源于 进店 则进入酒店详情
                    if (!TextUtils.isEmpty(adwordsItems_temp.hid) && option != null && !TextUtils.isEmpty(option.in) && !TextUtils.isEmpty(option.out)) {
                        Hotel hotel = new Hotel();
                        hotel.setHid(adwordsItems_temp.hid);
                        hotel.setName(adwordsItems_temp.sitename);
                        MA.onEventLabel("adwords.TitleSelect","关键字-进店");
                        HotelDetailActivity.launch(getActivity(), hotel, option.in, option.out);
                    }

                    insertHistory(innLocation,adwordsItems_temp);
                    finishAcitvity(getActivity());
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new AdwordsKeyboardChangeEvent());
                return false;
            }
        });
    }

    /**
     * 插入历史表
     */
    private void insertHistory(InnLocation innLocation, AdwordsItems item){
        // A row is matched by the location's address and city. Picking the same address in the
        // same city again updates that row instead of adding a second one.
        if (!AdwordsDBUtils.filedIsExist(InnmallAppContext.context, innLocation.getAddress(), innLocation.getCity())) {
            AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, item,innLocation);
        }else{
            AdwordsDBUtils.updateHistoryAdword(InnmallAppContext.context, item,innLocation);
        }
    }


    /**
     * The left list shows the groups on a white_f5 background, and the right list shows the chosen
     * group's sub-items on white_fd. Both lists fill their frames, unlike the other modes, which
     * wrap content.
     */
    private void initTwo() {
        adwords_right.removeAllViews();
        adwords_left.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white_f5));
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);

        adwords_left.addView(listView, params);

        final ListView listView1 = new ListView(getActivity());
        listView1.setDividerHeight(0);
        listView1.setBackgroundColor(getResources().getColor(R.color.white_fd));
        listView1.setSelector(R.color.transparent);
        listView1.setVerticalScrollBarEnabled(false);
        listView1.setHorizontalScrollBarEnabled(false);
        adwords_right.addView(listView1, params);


        listView.setAdapter(new AdwordsLeftAdapter(getActivity(), result));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdwordsLeftAdapter adapter = (AdwordsLeftAdapter) parent.getAdapter();
                // The adapter stores the tapped index, and notifyDataSetChanged redraws the rows
                // so that the selection marking follows it. After that, the right list is rebuilt
                // for that group.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // 初始化右ListView
                initRight(listView1, position);
            }
        });
        // 初始化右ListView
        initRight(listView1, 0);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new AdwordsKeyboardChangeEvent());
                return false;
            }
        });

        listView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new AdwordsKeyboardChangeEvent());
                return false;
            }
        });
    }

    /**
     * The position indexes result.results directly, so the left adapter's rows must map
     * one-to-one, in order, onto the groups. Each call replaces both the adapter and the click
     * listener of the right list, and the listener's own position parameter refers to a row within
     * the chosen group.
     */
    private void initRight(final ListView listView1, int position) {
        if (result != null && Util.getListSize(result.results) > 0) {
            AdwordsBean.ADResult.Results rightDate = result.results.get(position);
            final String name = rightDate.name;
            final AdwordsRightAdapter rightAdapter = new AdwordsRightAdapter(getActivity(), rightDate);
            listView1.setAdapter(rightAdapter);

            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's tag is the ViewHolder set by AdwordsRightAdapter. selstate
                    // receives it before the screen closes.
                    AdwordsRightAdapter.ViewHolder holder = (AdwordsRightAdapter.ViewHolder) view.getTag();
                    rightAdapter.selstate(holder);
                    Intent intent = new Intent();
                    InnLocation innLocation = rightAdapter.getItem(position);
                    final AdwordsItems adwordsItems_temp = new AdwordsItems();
                    // The InnLocation comes from the adapter's data, so setting the city here
                    // changes that object in place. Its address also becomes the item's sitename
                    // for the history row.
                    innLocation.setCity(city);

                    adwordsItems_temp.sitename = innLocation.getAddress();
                    MA.onEventLabel("adwords.TitleSelect", AdwordsFragment.this.title + "");

                    adwordsItems_temp.innLocation = innLocation;
                    //若操作来源于 进店 则进入酒店详情
                    if (!TextUtils.isEmpty(adwordsItems_temp.hid) && option != null && !TextUtils.isEmpty(option.in) && !TextUtils.isEmpty(option.out)) {
                        Hotel hotel = new Hotel();
                        hotel.setHid(adwordsItems_temp.hid);
                        hotel.setName(adwordsItems_temp.sitename);
                        MA.onEventLabel("adwords.TitleSelect","关键字-进店");
                        HotelDetailActivity.launch(getActivity(), hotel, option.in, option.out);
                    }

                    intent.putExtra("inLocation", innLocation);
                    getActivity().setResult(Activity.RESULT_OK, intent);

                    insertHistory(innLocation,adwordsItems_temp);

                    finishAcitvity(getActivity());
                }
            });
        }
    }

    /**
     * finish runs first and then ActivityAnimate.finishActivity is applied to the same activity.
     * Every pick path in this class ends here after setResult.
     */
    private void finishAcitvity(FragmentActivity activity) {
        activity.finish();
        ActivityAnimate.finishActivity(activity);
    }

    public AdwordsBean.ADResult getResult() {
        return result;
    }

    /**
     * The setters only change fields and do not rebuild the views. They also lose to the arguments
     * bundle, which onCreate reads over these fields whenever it is present.
     */
    public void setResult(AdwordsBean.ADResult result) {
        this.result = result;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public HotelSearchActivity.SearchOption getOption() {
        return option;
    }

    public void setOption(HotelSearchActivity.SearchOption option) {
        this.option = option;
    }

    public ArrayList<AdwordsItems> getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(ArrayList<AdwordsItems> historyItems) {
        this.historyItems = historyItems;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}

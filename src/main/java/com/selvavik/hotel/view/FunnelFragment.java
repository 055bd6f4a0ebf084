/*
 * Shows a two-level filter picker: a grid of condition titles, a list with the items of the
 * selected condition, and an optional left-hand list that splits brand items into named groups.
 * Selections live in selectedFunnels, a map from item type to the chosen items. It starts as the
 * search option's map and is handed to the hosting FunnelActivity after each change. Data arrives
 * through setForm, which should follow onCreate because setData uses the views and getActivity().
 * onCreate registers with the default EventBus and posts a FunnelLoadEvent, and a later
 * FunnelClearEvent drops every selection and redraws the current list.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.app.photo.view.CheckableImageView;
import com.selvavik.hotel.event.FunnelClearEvent;
import com.selvavik.hotel.event.FunnelLoadEvent;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.FunnelForm.Condition;
import com.selvavik.hotel.model.FunnelForm.FunnelItem;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.CheckableRemoteImageView;
import com.selvavik.hotel.widget.GridNoScrollView;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可复用的筛选器页面
 */
public class FunnelFragment extends InnFragment implements OnCheckedChangeListener, OnItemClickListener {

    /**
     * One column per condition; tapping a column makes its type current and reloads funnel_list
     * with that condition's items.
     */
    @ViewInject(id = R.id.funnel_title_grid)
    GridNoScrollView funnel_title_grid;
    @ViewInject(id = R.id.funnel_list)
    ListView funnel_list;
    /**
     * Holds one row per non-empty brand group title, and is shown only when the brand map has two
     * or more keys.
     */
    @ViewInject(id = R.id.left_list)
    LinearLayout left_list;
    /**
     * Background shown and hidden together with left_list.
     */
    @ViewInject(id = R.id.left_listbg)
    View left_listbg;
    /**
     * 初始筛选条件选项
     */
    FunnelForm form;
    /**
     * 全部酒店信息列表的数据
     */
    Hotels hotels;

    /**
     * When present, initUI takes its funnels map as selectedFunnels, so the edits made here go
     * into that same map object until it is replaced.
     */
    SearchOption mSearchOption;

    /**
     * Cast from getActivity() in initUI, so the host must be a FunnelActivity; it receives the
     * selection map after each change.
     */
    FunnelActivity activity;

    /**
     * 将筛选信息按照type存放在hashMap中
     */
    HashMap<Integer, ArrayList<FunnelItem>> selectedFunnels;

    /**
     * Adapter currently set on funnel_list; a new one is built whenever the condition or the brand
     * group changes.
     */
    ConditionAdapter conditionAdapter;
    /**
     * 当前选择的funnel的type
     */
    private int selType;

    /**
     * Stores the hotels and the search option for use in onCreate; the filter form reaches the
     * fragment through setForm, which also picks the first condition to show.
     */
    public static FunnelFragment create(Activity ac, Hotels hotels, SearchOption mSearchOption, FunnelForm form) {
        FunnelFragment ff = new FunnelFragment();
        ff.setHotels(hotels);
        ff.setmSearchOption(mSearchOption);

        return ff;
    }

    public static FunnelFragment create(Activity ac, Hotels hotels, SearchOption mSearchOption) {
        FunnelFragment ff = new FunnelFragment();
        ff.setHotels(hotels);
        ff.setmSearchOption(mSearchOption);

        return ff;
    }

    /**
     * setContentView must run before initUI, which sets a listener on funnel_list; registering
     * with EventBus is what lets onEventMainThread receive FunnelClearEvent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funnel_fragment);
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FunnelLoadEvent());
        initUI();
    }

    /**
     * Adopts the search option's existing selections so rows chosen earlier show as checked, and
     * caches the host activity for the update calls.
     */
    private void initUI(){
        if(mSearchOption != null){
            selectedFunnels = mSearchOption.funnels;
        }
        funnel_list.setOnItemClickListener(this);

        activity = (FunnelActivity) getActivity();
    }

    /**
     * Rebuilds the title grid from the form's conditions and fills funnel_list with the condition
     * whose type equals selType. It returns with nothing changed when the form or its condition
     * map is null or empty. Example: with 4 conditions on a 1080-pixel-wide display, the grid gets
     * 4 columns of 270 pixels each.
     */
    private void setData(int selType) {
        if (form == null
                || form.getContitions() == null
                || form.getContitions().size() <= 0)
            return;
        // Copying the map's values gives the grid adapter positional access; the column order is
        // the map's iteration order.
        ArrayList<Condition> cds = new ArrayList<Condition>(form.getContitions().size());
        cds.addAll(form.getContitions().values());
        this.selType = selType;
        // 设定funnel的groups
        funnel_title_grid.setNumColumns(cds.size());
        funnel_title_grid.setVisibility(View.GONE);
        Display dis = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        funnel_title_grid.setColumnWidth(dis.getWidth() / cds.size());
        funnel_title_grid.setAdapter(new ConditionTitleAdapter(cds));
        // A tap on a title logs it, makes its type current, and redraws the titles so only the
        // current one is enabled before loading its items.
        funnel_title_grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Condition c = (Condition) parent.getAdapter().getItem(position);
                if (c != null) {
                    MA.onEvent("selectfunnelItem", MA.createMap("funnelItemType", "筛选itemType: " + c.getTitle()));
                    FunnelFragment.this.selType = c.getType();
                    ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    // A brand condition with a non-empty group map uses the left list; every other
                    // condition shows its flat item list and hides the left list.
                    if (FunnelFragment.this.selType == FunnelForm.BRAND
                            && c.getHotelBrand() != null && c.getHotelBrand().size() > 0) {// 品牌单位特殊处理
                        showLeftList(c.getHotelBrand());
                    } else {
                        conditionAdapter = new ConditionAdapter(c.getCondition(), c.getType());

                        funnel_list.setAdapter(conditionAdapter);

                        left_listbg.setVisibility(View.GONE);
                        left_list.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Takes the first condition whose type matches selType; tmpCon stays null when none
        // matches.
        Condition tmpCon = null;
        for (Condition c : cds) {
            if (c.getType() == selType) {
                tmpCon = c;
                break;
            }
        }

        // 按当前type展示默认列表
        if (selType == FunnelForm.BRAND && tmpCon != null
                && tmpCon.getHotelBrand() != null && tmpCon.getHotelBrand().size() > 0) {// 品牌单位特殊处理
            // 刷新左列表和右列表
            showLeftList(tmpCon.getHotelBrand());
        } else {
            // Reached for non-brand types and for brand conditions without groups; the left list
            // is hidden so only the flat list shows.
            conditionAdapter = new ConditionAdapter(tmpCon.getCondition(), selType);

            funnel_list.setAdapter(conditionAdapter);

            left_listbg.setVisibility(View.GONE);
            left_list.setVisibility(View.GONE);
        }

    }

    /**
     * Builds one row per non-empty group title in the map's key order, with each row at zero
     * height and weight 1 so the rows share the left list's height equally. The row for the first
     * key starts selected and its items fill funnel_list, but only if that title is non-empty.
     * Null or empty input hides the left list and leaves funnel_list as it was.
     */
    private void showLeftList(final HashMap<String, ArrayList<FunnelItem>> hotelBrand) {
        if (hotelBrand != null
                && hotelBrand.size() > 0) {
            left_list.removeAllViews();
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            l.weight = 1.0f;

            // Counts every key, including skipped empty titles, so a default row is picked only
            // when the very first key has a title.
            int i = 0;
            for (final String title : hotelBrand.keySet()) {
                if (!TextUtils.isEmpty(title)) {
                    View cv = LayoutInflater.from(getActivity()).inflate(R.layout.funnel_brand_item, null);
                    final TextView title_tv = (TextView) cv.findViewById(R.id.title_tv);
                    final View title_arrow = cv.findViewById(R.id.title_arrow);
                    final View title_bg = cv.findViewById(R.id.title_bg);
                    // The tag carries the group title so the click handler can find the group's
                    // items and the matching row.
                    title_bg.setTag(title);

                    if (i == 0) {
                        // 默认选择第一个
                        title_tv.setEnabled(true);
                        title_arrow.setVisibility(View.VISIBLE);
                        conditionAdapter = new ConditionAdapter(hotelBrand.get(title), selType);

                        funnel_list.setAdapter(conditionAdapter);
                    } else {
                        title_tv.setEnabled(false);
                        title_arrow.setVisibility(View.GONE);
                    }

                    title_tv.setText(title);

                    // Tapping a row that is already enabled does nothing. Otherwise the keys are
                    // walked again to enable the tapped row and disable the others, then that
                    // group's items are loaded.
                    title_bg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String tag = (String) v.getTag();
                            if (!title_tv.isEnabled()) {
                                int i = 0;

                                // Child index i advances only for non-empty titles, matching how
                                // rows were added, so the i-th child is the row of the i-th titled
                                // key.
                                for (String tt : hotelBrand.keySet()) {
                                    if (!TextUtils.isEmpty(tt)
                                            && left_list.getChildCount() >= i) {
                                        View child = left_list.getChildAt(i++);
                                        if (!TextUtils.equals(tag, tt)) {
                                            child.findViewById(R.id.title_tv).setEnabled(false);
                                            child.findViewById(R.id.title_arrow).setVisibility(View.GONE);
                                        } else {
                                            child.findViewById(R.id.title_tv).setEnabled(true);
                                            child.findViewById(R.id.title_arrow).setVisibility(View.VISIBLE);
                                        }

                                    }
                                }

                                conditionAdapter = new ConditionAdapter(hotelBrand.get(tag), selType);

                                funnel_list.setAdapter(conditionAdapter);

                            }

                        }
                    });

                    left_list.addView(cv, l);
                }
                i++;
            }
              /* 当品牌个数小于2时不显示左列表 */
            if(hotelBrand.size() > 1){
                // Visibility depends on the key count, which also counts keys with empty titles
                // that got no row.
                left_list.setVisibility(View.VISIBLE);
                left_listbg.setVisibility(View.VISIBLE);
            }else{
                left_list.setVisibility(View.GONE);
                left_listbg.setVisibility(View.GONE);
            }

        } else {
            left_list.setVisibility(View.GONE);
            left_listbg.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the button's tag to hold a FunnelItem: checking selects it through selectOne and
     * unchecking removes it. Any exception is logged under the page name instead of being thrown.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            FunnelItem fi = (FunnelItem) buttonView.getTag();
            if (fi != null) {
                if (isChecked) {
                    if (selectedFunnels == null) {
                        selectedFunnels = new HashMap<Integer, ArrayList<FunnelItem>>(4);
                    }
                    fi.getType();
                    selectOne(fi);
                } else {
                    removeFunnelInMap(fi);
                }
            }
        } catch (Exception e) {
            /* 对于筛选框做的Crash统计 */
            Debug.error(getPageName(), e.toString());
        }
    }

    /**
     * 判断一个FunnelItem是否存在在指定的FunnelItem Array中
     *
     * @param item  被检测的FunnelItem
     * @param array 指定的FunnelItem Array
     * @return 存在时返回true
     */
    private boolean isItemInSelected(FunnelItem item, ArrayList<FunnelItem> array) {
        // Compares with FunnelItem.equals, so membership follows that method rather than object
        // identity; a null item or array gives false.
        if (item != null &&
                array != null) {
            for (FunnelItem fi : array) {
                if (fi.equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Adds the item only when no equal item is present, keeping each type's list free of
     * duplicates; a null array or item is ignored.
     */
    private void addFunnelItemToArray(ArrayList<FunnelItem> array, FunnelItem item) {
        if (array != null
                && item != null) {
            if (!isItemInSelected(item, array)) {
                array.add(item);
            }
        }
    }

    /**
     * Drops the type's key once its list empties, so a missing key means nothing is chosen for
     * that type. The list adapter then marks its first row when that row has an empty key.
     */
    public void removeFunnelInMap(FunnelItem item) {
        if (selectedFunnels != null
                && selectedFunnels.size() > 0 && item != null) {
            ArrayList<FunnelItem> arr = selectedFunnels.get(item.getType());
            if (arr != null && arr.contains(item)) {
                arr.remove(item);
                if (arr.size() == 0) {
                    selectedFunnels.remove(item.getType());
                }
            }
        }
    }

    /**
     * Multi-choice types collect items, and single-choice types hold exactly one. An item with an
     * empty key stands for all results and clears the type's entry in either case. Example: for a
     * single-choice type holding A, selecting B stores [B], and selecting the empty-key item
     * removes the type.
     */
    private void selectOne(FunnelItem fi) {
        if (fi == null) {
            return;
        }
        if (selectedFunnels == null) {
            selectedFunnels = new HashMap<Integer, ArrayList<FunnelItem>>(4);
        }

        MA.onEvent("selectfunnelItem", MA.createMap("funnelItem", "筛选Item: " + fi.getValue()));

        if (fi.allowMutiChoise()) {// 允许多选
            ArrayList<FunnelItem> arr = selectedFunnels.get(fi.getType());
            // A fresh list is stored only when a non-empty key is added, so no empty list is put
            // into the map here.
            if (arr == null) {
                arr = new ArrayList<FunnelItem>(3);
            }

            if (TextUtils.isEmpty(fi.getKey())) {// 全部的Item点中后要清除所有筛选
                selectedFunnels.remove(fi.getType());
            } else {
                addFunnelItemToArray(arr, fi);
                selectedFunnels.put(fi.getType(), arr);
            }

        } else {
            if (TextUtils.isEmpty(fi.getKey())) {// 全部的Item点中后要清除所有筛选
                selectedFunnels.remove(fi.getType());
            } else {
                ArrayList<FunnelItem> arr = new ArrayList<FunnelItem>(1);
                arr.add(fi);
                selectedFunnels.put(fi.getType(), arr);
            }
        }

        // The host receives the same map object each time, not a snapshot.
        activity.setSelectedFunnels(selectedFunnels);
    }

    /**
     * Redraws funnel_list only when the changed item belongs to the type on screen; the title grid
     * is redrawn every time.
     */
    private void funnelChangedUI(FunnelItem item) {
        if (item == null) {
            return;
        }

        if (selType == item.getType()) {
            ((BaseAdapter) funnel_list.getAdapter()).notifyDataSetChanged();
        }

        ((BaseAdapter) funnel_title_grid.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Toggles the item: if it is already selected for its type it is removed, otherwise selectOne
     * adds it, or replaces the old choice for a single-choice type. The empty-key item is never
     * stored, so tapping it always goes to selectOne, which clears its type.
     */
    private void radioClick(FunnelItem fi) {
        if (fi != null && selectedFunnels != null
                && isItemInSelected(fi, selectedFunnels.get(fi.getType()))) {
            removeFunnelInMap(fi);
        } else {
            selectOne(fi);
        }

        // The removal path does not notify the host, so the map is passed here for both branches.
        activity.setSelectedFunnels(selectedFunnels);

        funnelChangedUI(fi);
    }

    /**
     * Lists one condition's or one brand group's items and marks each row checked or not, from the
     * entry in selectedFunnels under the adapter's type.
     */
    class ConditionAdapter extends BaseAdapter {
        ArrayList<FunnelItem> mFunnelItems;
        int type;

        class ViewHolder {
            CheckableImageView selcursor;
            TextView content_tv;
            RemoteImageView icon;
        }

        public ConditionAdapter(ArrayList<FunnelItem> fis, int type) {
            mFunnelItems = fis;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public int getCount() {
            return mFunnelItems == null ? 0 : mFunnelItems.size();
        }

        @Override
        public Object getItem(int param) {
            return mFunnelItems.get(param);
        }

        @Override
        public long getItemId(int param) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.funnel_item, null);
                viewHolder = new ViewHolder();
                viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
                viewHolder.selcursor = (CheckableImageView) convertView.findViewById(R.id.selcursor);
                viewHolder.icon = (RemoteImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FunnelItem fi = (FunnelItem) getItem(position);
            viewHolder.content_tv.setText(fi.getValue());
            viewHolder.selcursor.setBackgroundDrawable(ThemeUtility.getDrawable(getActivity(), "inn_union_funnel_item_selector", R.drawable.inn_union_funnel_item_selector));

            // Only brand items with an icon URL show an icon; INVISIBLE rather than GONE keeps the
            // icon's space so the text stays aligned.
            if (fi.getType() == FunnelForm.BRAND) {
                if (!TextUtils.isEmpty(fi.getIcon())) {
                    viewHolder.icon.setImageUrl(fi.getIcon());
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }

            // Selection is looked up under the adapter's type, not the item's. When that type has
            // no selections, only row 0 is marked, and only if its key is empty, which is the
            // all-results item.
            if (selectedFunnels != null) {
                ArrayList<FunnelItem> ar = selectedFunnels.get(type);
                if (ar != null && ar.size() > 0) {
                    if (isItemInSelected(fi, ar)) {
                        selstate(viewHolder);
                    } else {
                        unSelstate(viewHolder);
                    }
                } else {// 每个位置默认让第一个选项选择，如果为空则代表全部结果，都为空则都选择第一个
                    if ((TextUtils.isEmpty(fi.getKey()))
                            && position == 0) {
                        selstate(viewHolder);
                    } else {
                        unSelstate(viewHolder);
                    }
                }
            } else {
                if ((TextUtils.isEmpty(fi.getKey()))
                        && position == 0) {
                    selstate(viewHolder);

                } else {
                    unSelstate(viewHolder);
                }
            }

            return convertView;
        }

        /**
         * A selected row shows a checked cursor and enabled text; unSelstate clears both.
         */
        private void selstate(ViewHolder vh) {
            vh.selcursor.setChecked(true);
            vh.content_tv.setEnabled(true);
        }

        private void unSelstate(ViewHolder vh) {
            vh.selcursor.setChecked(false);
            vh.content_tv.setEnabled(false);
        }
    }

    /**
     * Renders one title per condition, with the text enabled only for the condition whose type
     * equals selType. The grid's tap handler changes selType and then calls notifyDataSetChanged
     * so the highlight moves.
     */
    class ConditionTitleAdapter extends BaseAdapter {

        ArrayList<Condition> cds;

        ConditionTitleAdapter(ArrayList<Condition> c) {
            cds = c;
        }

        @Override
        public int getCount() {
            return cds == null ? 0 : cds.size();
        }

        @Override
        public Object getItem(int param) {
            return cds == null ? null : cds.get(param);
        }

        @Override
        public long getItemId(int param) {
            return param;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.funnel_title, null);
                viewHolder = new ViewHolder();
                viewHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.title_tv.setEnabled(false);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Padding is applied on every bind, so recycled views get it as well.
            int pad = getResources().getDimensionPixelSize(R.dimen.inn_noscroll_gridview_dimen_padding);
            convertView.setPadding(0, pad, 0, pad);

            Condition c = (Condition) getItem(position);

            if (c != null) {
                viewHolder.title_tv.setText(c.getTitle());
                viewHolder.title_tv.setEnabled(selType == c.getType());
            }

            return convertView;
        }

        class ViewHolder {
            CheckableRemoteImageView selnum_image;
            TextView title_tv;
        }
    }

    public Hotels getHotels() {
        return hotels;
    }

    public void setHotels(Hotels hotels) {
        this.hotels = hotels;
    }


    public HotelSearchActivity.SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(HotelSearchActivity.SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }

    public FunnelForm getForm() {
        return form;
    }

    /**
     * Main data entry: stores the form and rebuilds the grid and the list, with selType choosing
     * which condition is shown first.
     */
    public void setForm(FunnelForm form, int selType) {
        this.form = form;
        setData(selType);
    }


    /**
     * event事件方法：重置筛选
     */
    public void onEventMainThread(FunnelClearEvent event) {
        // Clearing happens only once a list adapter exists. Nulling selectedFunnels makes every
        // list fall back to its default first row, and the map already passed to the host is left
        // as it was.
        if(event != null) {
            if(conditionAdapter != null) {
                selectedFunnels = null;
                conditionAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected String getPageName() {
        return "funnelFragment";
    }

    /**
     * Row taps in funnel_list go through radioClick; any exception, such as a failed cast, is
     * logged under the page name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            FunnelItem cb = (FunnelItem) parent.getAdapter().getItem(position);
            radioClick(cb);
        } catch (Exception e) {
            /* 对于筛选框做的Crash统计 */
            Debug.error(getPageName(), e.toString());
        }
    }
}

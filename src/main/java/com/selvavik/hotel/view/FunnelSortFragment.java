/*
 * Shows the hotel sort options in a list and records the chosen option on the hosting
 * FunnelActivity. The list is built only when a search option was given through create, and its
 * highlighted row starts at the activity's current sort option. The hosting activity holds the
 * sort choice, not this fragment.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.HotelListSortPopupAdapter;

public class FunnelSortFragment extends InnFragment {
    @ViewInject(id = R.id.sort_list)
    ListView sort_list;
    HotelSearchActivity.SearchOption mSearchOption;
    FunnelActivity activity;
    HotelListSortPopupAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funnelsort_fragment);

        // The cast assumes the host is a FunnelActivity, and it must come before init, which reads
        // the current sort option from it.
        activity = (FunnelActivity) getActivity();

        init();
    }

    /**
     * Only the search option is stored; without one, init leaves the list empty and without a
     * click handler.
     */
    public static FunnelSortFragment create(Activity ac, HotelSearchActivity.SearchOption mSearchOption) {
        FunnelSortFragment ff = new FunnelSortFragment();
        ff.setmSearchOption(mSearchOption);

        return ff;
    }

    private void init() {
        if (mSearchOption != null) {
            adapter = new HotelListSortPopupAdapter(getActivity(), HotelListSortPopupAdapter.SORT_ITEMS, activity.getCurrentSortOption());

            sort_list.setAdapter(adapter);

            sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are sort option strings: the choice goes to the activity first, then
                    // the adapter's highlight moves to it and the list is redrawn.
                    String s = (String) parent.getAdapter().getItem(position);
                    MA.onEvent("selectfunnelSortItem", MA.createMap("funnelSortItem", "排序选项：" + s));

                    activity.setCurrentSortOption(s);

                    adapter.setCurrentSel(s);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    public HotelSearchActivity.SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(HotelSearchActivity.SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }


    @Override
    protected String getPageName() {
        return "funnelSortFragment";
    }
}

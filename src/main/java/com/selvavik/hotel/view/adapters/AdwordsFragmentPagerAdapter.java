/*
 * Supplies the tabs of an ads pager. When historyItems is non-empty, page 0 is a search-history
 * tab and every ad result moves one position later; otherwise pages map one to one onto adResults.
 * getItem builds each AdwordsFragment with the same title getPageTitle returns for that position,
 * so the indexing rules of those three methods must stay in step.
 */
package com.selvavik.hotel.view.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.AdwordsFragment;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.InnFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdwordsFragmentPagerAdapter extends InnFragmentPagerAdapter{
	List<AdwordsBean.ADResult> adResults;
	Activity context;
	String city;
	HotelSearchActivity.SearchOption option;
	ArrayList<AdwordsItems> historyItems;
	public AdwordsFragmentPagerAdapter(FragmentManager fm,List<AdwordsBean.ADResult> adResults,Activity context,String city,HotelSearchActivity.SearchOption option,ArrayList<AdwordsItems> historyItems) {
		super(fm);
		this.adResults     = adResults;
		this.context       = context;
		this.city          = city;
		this.option        = option;
		this.historyItems  = historyItems;
	}
	@Override
	public Fragment getItem(int position) {
		if(Util.getListSize(historyItems)>0){
			if(position ==0 ){
				return AdwordsFragment.create(context,null,city,option,historyItems,getPageTitle(position));
			}
			// The history tab takes position 0, so ads are read at position-1. With 2 history
			// items and 3 results, getCount is 4 and position 2 reads adResults.get(1).
			return AdwordsFragment.create(context,adResults.get(position-1),city,option,null,getPageTitle(position));
		}
		return AdwordsFragment.create(context,adResults.get(position),city,option,null,getPageTitle(position));
	}

	@Override
	public int getCount() {
		if(Util.getListSize(historyItems)>0){
			return Util.getListSize(adResults)+1;
		}
		return Util.getListSize(adResults);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if(Util.getListSize(historyItems)>0){
			if(position ==0 ){
				// The history tab's title comes from a string resource rather than from the data.
				return context.getResources().getString(R.string.tab_search_history);
			}
			String title = adResults.get(position-1).title;
			// A missing or empty result title becomes an empty tab label.
			return TextUtils.isEmpty(title)?"":title;
		}
		String title = adResults.get(position).title;
		return TextUtils.isEmpty(title)?"":title;
	}

}

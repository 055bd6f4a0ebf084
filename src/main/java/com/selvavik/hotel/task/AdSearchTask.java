/*
 * Task that searches ad words for a city, keyword and uuid, then filters the returned list before
 * handing it back.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;

import java.util.Iterator;

public class AdSearchTask extends InnmallTask<SearchAdBean>{

	String city;
	String keyword;
	String uuid;
	
	public AdSearchTask(Context context, String city, String keyword, String uuid) {
		super(context, false);
		this.city = city;
		this.keyword = keyword;
		this.uuid = uuid;
	}

	@Override
	protected SearchAdBean onTaskLoading() throws Exception {
		SearchAdBean result = InmallProtocol.searchAdwords(city, keyword, uuid);
		if(result != null && Util.getListSize(result.result) > 0){
			Iterator<AdwordsItems> iterator = result.result.iterator();
			while(iterator.hasNext()){
				AdwordsItems adwordsItems = iterator.next();
				if(adwordsItems != null){
					// Drops an item only when it has both a hid and a site name and that name
					// lacks the keyword. With keyword Lake, Lake Inn stays and Hill Inn goes; null
					// items and items without a hid or site name are kept.
					if(!TextUtils.isEmpty(adwordsItems.hid) && !TextUtils.isEmpty(adwordsItems.sitename) 
							&& !adwordsItems.sitename.contains(keyword))
						iterator.remove();
				}
			}
		}
		return result;
	}

}

/*
 * Task that asks InmallProtocol for recommended ad words for a city and keyword and hands back the
 * resulting SearchAdBean unchanged.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AdRecommendTask extends InnmallTask<SearchAdBean>{

	String city;
	String keyword;
	
	public AdRecommendTask(Context context, String city, String keyword) {
		super(context, false);
		this.city = city;
		this.keyword = keyword;
	}

	@Override
	protected SearchAdBean onTaskLoading() throws Exception {
		return InmallProtocol.recommendAdwords(city, keyword);
	}

}

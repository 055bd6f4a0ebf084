/*
 * Fragment that shows the promotion layout under a title bar with a fixed title and reports the
 * page name "brandpromotionview"; create ignores its activity argument and just returns a new
 * instance.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;

import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.TitleBar;

public class PromotionFragment extends InnFragment{

	public static PromotionFragment create(Activity activity) {
		PromotionFragment fragment = new PromotionFragment();
		return fragment;
	}
	
	@ViewInject(id=R.id.titlebar)TitleBar titlebar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotionactivity);
		titlebar.setTitle("活动");
	}
	
	@Override
	protected String getPageName() {
		return "brandpromotionview";
	}

}

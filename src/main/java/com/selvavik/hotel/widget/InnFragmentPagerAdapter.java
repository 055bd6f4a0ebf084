/*
 * Abstract FragmentPagerAdapter that adds no behaviour; its constructor only passes the
 * FragmentManager on.
 */
package com.selvavik.hotel.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment分页适配器，子类提供getItem/getCount/getPageTitle
 */
public abstract class InnFragmentPagerAdapter extends FragmentPagerAdapter {

	public InnFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}

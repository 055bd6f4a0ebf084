/*
 * Caches a row's child views so repeated lookups skip findViewById. get attaches one holder to the
 * row view as its tag and returns that holder on later calls, and getView fills a per-holder
 * SparseArray the first time each id is asked for.
 */
package com.selvavik.hotel.utility;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Remembers the child views of a list row, kept as the row's tag.
 */
public class ViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	/**
	 * @return the row's holder, made and attached as its tag on first use
	 */
	public static ViewHolder get(View convertView) {
		Object tag = convertView.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		}
		return new ViewHolder(convertView);
	}

	public View getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	/**
	 * Throws ClassCastException when the view with this id is not a TextView.
	 */
	public void setText(int id, CharSequence text) {
		((TextView) getView(id)).setText(text);
	}
}

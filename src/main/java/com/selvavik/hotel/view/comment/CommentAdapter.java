/*
 * Supplies rows for a comment list: each row inflates R.layout.comment_item, or reuses the
 * recycled view, fills the username and time text views through a ViewHolder, and looks up the
 * tagged picture view.
 */
package com.selvavik.hotel.view.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.view.R;

public class CommentAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the inflated layout, so inflation happens only when the
		// list has none to hand back.
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it, since getView must return it unattached.
			convertView = LayoutInflater.from(InnmallAppContext.context).inflate(R.layout.comment_item, parent, false);
		}
		
		ViewHolder holder = ViewHolder.get(convertView);
		holder.setText(R.id.username_tv, "xxx");
		holder.setText(R.id.time_tv,"2015-04-01 11:15");
		
		CustomTagShowingImageView picView = (CustomTagShowingImageView)holder.getView(R.id.pic_view);
		
		return convertView;
	}

}

/*
 * Shows the names in an ADResult's results as a left-hand list, with one row highlighted by
 * selectedPosition. getView picks the text and background colours by comparing each row's position
 * with that field. setSelectedPosition only stores the index, so the highlight moves only when the
 * list rebinds its rows.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;

public class AdwordsLeftAdapter extends BaseAdapter{
	/**
	 * Defaults to 0, so the first row starts highlighted.
	 */
	private int selectedPosition = 0;
	AdwordsBean.ADResult result;
	Context context;
	public AdwordsLeftAdapter(Context context,AdwordsBean.ADResult result){
		this.result = result;
		this.context = context;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// Returns 0 when result is null or has no entries, so getItem is never reached on a null
		// result.
		if (this.result != null && Util.getListSize(this.result.results) > 0) {
			return Util.getListSize(this.result.results);
		} else {
			return 0;
		}
	}

	@Override
	public AdwordsBean.ADResult.Results getItem(int position) {
		return result.results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Row views are inflated once and their child views cached in a ViewHolder on the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_adwords_left, parent, false);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title_view = convertView.findViewById(R.id.title_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AdwordsBean.ADResult.Results info = getItem(position);
	
		// Both branches set both colours, so a recycled row never keeps the highlight from an
		// earlier position.
		if(position == selectedPosition){
			holder.title.setTextColor(context.getResources().getColor(R.color.darkcyancolor));
			holder.title_view.setBackgroundColor(context.getResources().getColor(R.color.white_fd));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.textgray99));
			holder.title_view.setBackgroundColor(context.getResources().getColor(R.color.white_f5));
		}
		
		if(info != null && !TextUtils.isEmpty(info.name)){
			holder.title.setText(info.name);
		}else{
			// A null entry or an empty name shows "..." as a placeholder.
			holder.title.setText("...");
		}
		return convertView;
	}
	
	public class ViewHolder {
		View line,title_view;
		TextView title;
	}
}

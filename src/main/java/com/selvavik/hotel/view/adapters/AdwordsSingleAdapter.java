/*
 * Lists the names in an ADResult's results as a single column of rows. Each row shows its name, or
 * "..." when the name is missing, and the bottom divider is hidden on the last row.
 */
package com.selvavik.hotel.view.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;

public class AdwordsSingleAdapter extends BaseAdapter{
	
	AdwordsBean.ADResult result;
	public AdwordsSingleAdapter(AdwordsBean.ADResult result){
		this.result = result;
	}

	@Override
	public int getCount() {
		// Returns 0 when result is null or empty, which keeps getItem away from a null list.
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
		if (null == convertView) {
			// Inflates with the static app context InnmallAppContext.context, which is why the
			// constructor takes only the data.
			convertView = LayoutInflater.from(InnmallAppContext.context).inflate(R.layout.item_adwords_single, parent, false);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.bottomline);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AdwordsBean.ADResult.Results info = getItem(position);
	
		if(info != null && !TextUtils.isEmpty(info.name)){
			holder.title.setText(info.name);
		}else{
			// A null entry or an empty name shows "..." as a placeholder.
			holder.title.setText("...");
		}
		// Hides the divider on the last row only; with 5 rows that is position 4. The else branch
		// restores it on recycled rows.
		if(position == getCount()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		View line;
		TextView title;
	}

}

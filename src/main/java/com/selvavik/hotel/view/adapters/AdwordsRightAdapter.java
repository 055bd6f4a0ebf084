/*
 * Lists the places in a Results entry, one row per string in results.items. getItem parses its
 * string with covertInnLocation on each call, building a new InnLocation, and the row displays
 * only its address. selstate and unSelstate switch a row between shown cursor plus enabled text
 * and hidden cursor plus disabled text; the caller supplies the row's ViewHolder, taken from its
 * tag.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;

import java.util.List;

public class AdwordsRightAdapter extends BaseAdapter{
	AdwordsBean.ADResult.Results results;
	Context context;
	public AdwordsRightAdapter(Context context,AdwordsBean.ADResult.Results results){
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null entry or empty item list, so getItem is not reached with a null
		// list.
		if (results != null
				&& Util.getListSize(results.items) > 0) {
			return Util.getListSize(results.items);
		} else {
			return 0;
		}
	}
	@Override
	public InnLocation getItem(int position) {
		// Parses anew on each call, so a malformed string throws here while a row is being bound.
		return covertInnLocation(results.items,position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated once and its views cached in the ViewHolder on the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_adwords_right, parent, false);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.selcursor = convertView.findViewById(R.id.selcursor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InnLocation innLocation = getItem(position);
		if(innLocation != null){
			String address = innLocation.getAddress();
			if(!TextUtils.isEmpty(address)){
				holder.content_tv.setText(address);
			}else {
				// Clears the text so a recycled row doesn't show an earlier address.
				holder.content_tv.setText("");
			}
		}
		return convertView;
	}
	public void selstate( ViewHolder holder){
		holder.selcursor.setVisibility(View.VISIBLE);
		holder.content_tv.setEnabled(true);
	}
	
	public void unSelstate( ViewHolder holder){
		holder.selcursor.setVisibility(View.GONE);
		holder.content_tv.setEnabled(false);
	}
	// Parses an entry of the form {"address":"lat,lng"} into a location
	public InnLocation covertInnLocation(List<String> datas,int position){
		String valueStr = datas.get(position);
		// Drops the first two and last two characters, the surrounding braces and quotes.
		// {"Airport":"31.2,121.3"} becomes Airport":"31.2,121.3, which splits on ':' into Airport"
		// and "31.2,121.3; removing quotes gives address Airport, latitude 31.2 and longitude
		// 121.3.
		valueStr = valueStr.substring(2, valueStr.length()-2);
		// A colon inside the name shifts the parts and breaks the parse. A string that is too
		// short or has a non-numeric coordinate throws instead of returning.
		String []value = valueStr.split(":");
		InnLocation innLocation = new InnLocation();
		String title = value[0].replace("\"", "");
		String latlng = value[1].replace("\"", "");
		String [] lat_lon = latlng.split(",");
		innLocation.setAddress(title);
		innLocation.setLatitude(Double.parseDouble(lat_lon[0]));
		innLocation.setLongitude(Double.parseDouble(lat_lon[1]));
		return innLocation;
	}
	
	public class ViewHolder {
		TextView content_tv;
		View selcursor;
	}
}

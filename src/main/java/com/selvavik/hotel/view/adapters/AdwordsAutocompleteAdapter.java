/*
 * Feeds an autocomplete list from searchAdBean.result, binding one row per AdwordsItems. Each row
 * shows the site name with the first match of keyword styled, a brand icon when a URL is present,
 * an optional tag, and a recommend label controlled by showRecommendTitle. The setters only
 * replace the fields, so new data shows only when the list rebinds its rows.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

public class AdwordsAutocompleteAdapter extends BaseAdapter{
	SearchAdBean searchAdBean;
	Context context;
	String keyword;
	public AdwordsAutocompleteAdapter(Context context,String keyword,SearchAdBean searchAdBean){
		this.searchAdBean = searchAdBean;
		this.context      = context;
		this.keyword      = keyword;
	}
	
	public SearchAdBean getSearchAdBean() {
		return searchAdBean;
	}

	public void setSearchAdBean(SearchAdBean searchAdBean) {
		this.searchAdBean = searchAdBean;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// Reports 0 when the bean is null or its list is empty, so the list never calls getItem on
		// a null bean.
		if (searchAdBean != null
				&& Util.getListSize(searchAdBean.result) > 0) {
			return Util.getListSize(searchAdBean.result);
		} else {
			return 0;
		}
	}
	@Override
	public AdwordsItems getItem(int position) {
		// Has no bounds check of its own; it relies on positions staying below getCount.
		return searchAdBean.result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row once and caches its child views in a ViewHolder tag; recycled rows reuse
		// that holder.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adwords_search_item, parent, false);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.iv_brand = (RemoteImageView) convertView.findViewById(R.id.iv_brand);
			holder.mainText = (TextView) convertView.findViewById(R.id.mainText);
			holder.tags_text = (TextView) convertView.findViewById(R.id.tags_text);
			holder.label_nearbySearch =  convertView.findViewById(R.id.label_nearbySearch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AdwordsItems info = getItem(position);
		// A null item leaves a recycled row showing whatever it showed last.
		if(info != null){
			String sitename = info.sitename;
			// Highlights only the first case-sensitive match. For sitename "Grand Plaza" and
			// keyword "Plaza", index is 6 and the style covers characters 6 to 11; with no match
			// the text is set unstyled.
			if(!TextUtils.isEmpty(sitename) && !TextUtils.isEmpty(keyword)){
				try {
					int index = sitename.indexOf(keyword);
					SpannableString spannableString = new SpannableString(sitename);
					if (index>=0) {
						TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.adwords_autocomplete_textstyle);
						spannableString.setSpan(textAppearanceSpan, index, index+keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.mainText.setText(spannableString);
				} catch (Exception e) {
					Debug.error(e.toString());
					holder.mainText.setText(sitename);
				}
			}else if(!TextUtils.isEmpty(sitename)){
				holder.mainText.setText(sitename);
			}else{
				// Clears the text explicitly so a recycled row doesn't keep an earlier name.
				holder.mainText.setText("");
			}
			
			if(!TextUtils.isEmpty(info.icon)){
				holder.iv_brand.setImageUrl(info.icon);
				holder.iv_brand.setVisibility(View.VISIBLE);
			}else{
				// Resets the URL as well as hiding the view, so a recycled row drops the previous
				// brand image.
				holder.iv_brand.setImageUrl("");
				holder.iv_brand.setVisibility(View.GONE);
			}
			
			
			if(!TextUtils.isEmpty(info.tag)){
				holder.tags_text.setText(info.tag);
				holder.tags_text.setVisibility(View.VISIBLE);
			}else{
				// The old tag text stays in the view but is hidden.
				holder.tags_text.setVisibility(View.GONE);
			}
			
			if(info.showRecommendTitle){
				holder.label_nearbySearch.setVisibility(View.VISIBLE);
			}else{
				holder.label_nearbySearch.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		View line;
		RemoteImageView iv_brand;
		TextView mainText,tags_text;
		View label_nearbySearch;
	}

}

/*
 * Pages through a hotel's images as rounded, center-cropped RemoteImageViews, or shows one
 * default-image page when there are none. getCount also sets noImg, which instantiateItem reads,
 * so the count must be taken before pages are built. A tap on any page opens HotelPhotoActivity
 * with the hotel's whole image list.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.HotelPhotoActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.RemoteImageView;

public class HotelDetailSloganAdapter extends PagerAdapter implements View.OnClickListener{
	
	Context context;
	Hotel hotel;
	/**
	 * Starts true, so a page built before any getCount call shows only the default image.
	 */
	boolean noImg = true;
	public HotelDetailSloganAdapter(Context context, Hotel hotel) {
		this.context = context;
		this.hotel = hotel;
	}

	@Override
	public int getCount() {
		// Sets noImg as a side effect; if the hotel's images change, instantiateItem sees the old
		// flag until getCount runs again.
		if(hotel != null && hotel.getHotelImg() != null && Util.getListSize(hotel.getHotelImg().getHotelImgs()) > 0){
			noImg = false;
			return Util.getListSize(hotel.getHotelImg().getHotelImgs());
		}else{
			noImg = true;
			// Returns 1 instead of 0 so the pager still shows one page with the default image.
			return 1;
		}
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		RemoteImageView view = new RemoteImageView(container.getContext());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The default image stays when the entry is null or its URL is empty.
		view.setImageResource(R.drawable.hoteldetail_defaultimg);
		view.setCornerRadius(UIUtils.dip2px(context, 8));
		view.setFrameRadius(-2);
		if(!noImg){
			HotelDetailResult.HotelImgItem item = hotel.getHotelImg().getHotelImgs().get(position);
			if(item != null && !TextUtils.isEmpty(item.getUrl())){
				view.setImageUrl(item.getUrl());
			}
		}
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Every page shares this listener, and onClick doesn't use the tapped view or its
		// position.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void onClick(View v) {
		if(hotel == null){
			return;
		}
		HotelDetailResult.HotelImg hotelImg = hotel.getHotelImg();
		// On the placeholder page the list is empty, so a tap does nothing.
		if(hotelImg != null && Util.getListSize(hotelImg.getHotelImgs()) > 0){
			HotelPhotoActivity.launch(context, hotelImg.getHotelImgs());
		}
	}
}

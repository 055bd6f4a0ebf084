/*
 * Supplies pages for a banner pager: one remote picture per home-page picture when the list is
 * non-empty, otherwise a single default scene image. setHpPics replaces the list, recomputes the
 * flag the other methods read, and notifies the pager. Taps on any page are forwarded to the
 * registered item listener.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

public class SlogonAdapter extends PagerAdapter implements View.OnClickListener {

	Context context;
	public ArrayList<MainNotice.HpPic> hpPics;
	/**
	 * Only index 0 is reached, since getCount returns 1 whenever no pictures are set.
	 */
	static final int[] defaultRes = {
			R.drawable.scene_bg,
			R.drawable.scene_bg,
			R.drawable.scene_bg};
	public SlogonAdapter(Context context){
		this.context = context;
	}

	private OnItemClickListener _onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		_onItemClickListener = onItemClickListener;
	}

	boolean showHpPic;
	public void setHpPics(ArrayList<MainNotice.HpPic> hpPics) {
		this.hpPics = hpPics;
		if(Util.getListSize(hpPics)>0){
			showHpPic = true;
		}else{
			showHpPic = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(showHpPic){
			return Util.getListSize(hpPics);
		}
		// With no pictures one placeholder page is still shown, so the banner never appears empty.
		return 1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting POSITION_NONE makes the pager destroy and recreate every page after
		// notifyDataSetChanged, so new picture URLs take effect.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		RemoteImageView imageView = new RemoteImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(this);
		if(showHpPic){
			// Out-of-range positions leave the page blank rather than throwing.
			if(hpPics != null && position >= 0 && position < hpPics.size()){
				imageView.setImageUrl(hpPics.get(position).picUrl);
			}
		}else{
			imageView.setImageResource(defaultRes[position]);
		}
		// The -1 sizes are MATCH_PARENT for both width and height.
		container.addView(imageView, -1, -1);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public void onClick(View v) {
		if (_onItemClickListener != null) _onItemClickListener.OnClick(v);
	}
	
	public interface OnItemClickListener { void OnClick(View v); }

}

/*
 * A row view that inflates its own layout and binds an icon, a main text, a right text, a notice
 * marker and an arrow to fields through the ViewInject annotations. The setters only change the
 * text and visibility of those children; the arrow is shown when a click listener is attached,
 * unless setShowArrow(false) was called first.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

public class InnTextItem extends FrameLayout{
	@ViewInject(id = android.support.v4.R.id.icon)
	RemoteImageView icon;
	
	@ViewInject(id = R.id.text_tv)
	TextView text_tv;
	
	@ViewInject(id = R.id.righttext_tv)
	TextView righttext_tv;
	
	@ViewInject(id = R.id.arrow_view)
	View arrow_view;
	
	@ViewInject(id = R.id.angleTv)
	TextView angleTv;
	
	
	public InnTextItem(Context context) {
		super(context);
		init();
	}

	public InnTextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InnTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflation must come before injection so that the annotated ids can be found among the
	 * inflated children.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.inn_text_item, this, true);
		InjectHelper.inject(this, this, 0);
	}
	
	public void setIcon(String url){
		icon.setImageUrl(url);
	}
	
	public void setIconShow(boolean show){
		if(show)
			icon.setVisibility(VISIBLE);
		else
			icon.setVisibility(GONE);
	}
	
	public void setText(String text){
		text_tv.setText(text);
	}
	
	/**
	 * Only toggles the marker's visibility; the notice text itself is not placed anywhere.
	 */
	public void setNotice(String notice){
		if(!TextUtils.isEmpty(notice))
			angleTv.setVisibility(VISIBLE);
		else
			angleTv.setVisibility(GONE);
	}
	
	public void setRightText(String rightText){
		if(!TextUtils.isEmpty(rightText)){
			righttext_tv.setText(rightText);
			righttext_tv.setVisibility(VISIBLE);
		}else{
			righttext_tv.setVisibility(GONE);
		}
	}
	
	public void setRightTextColor(int color){
		righttext_tv.setTextColor(color);
	}
	
	boolean showArrow = true;
	/**
	 * Turning the arrow off hides it at once, but turning it on does not show it; that waits for
	 * the next setOnClickListener call.
	 */
	public void setShowArrow(boolean show){
		showArrow = show;
		if(!show && arrow_view.getVisibility() == View.VISIBLE){
			arrow_view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if(showArrow)
			arrow_view.setVisibility(View.VISIBLE);
	}
}

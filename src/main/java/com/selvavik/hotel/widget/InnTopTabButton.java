/*
 * A two-button tab bar, list and map, inflated from a layout and styled through ThemeUtility,
 * which is given a resource name and a packaged resource id. A change of the checked button in the
 * radio group tells the hosting HotelSearchActivity which fragment indicator to use: 0 for list, 1
 * for map. setSelectedButton drives the same path from code, since checking a button fires the
 * group listener.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.view.HotelSearchActivity;

public class InnTopTabButton extends FrameLayout{
	/**
	 * Kept from the constructor and later cast to HotelSearchActivity, so the view must be created
	 * with that activity as its context or the cast fails on the first check change.
	 */
	private Context context = null;
	
	private RadioGroup footerRadiogroup = null;
	private RadioButton tabListBtn = null;
	private RadioButton tabMapBtn = null;
	
	
	public InnTopTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public InnTopTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public InnTopTabButton(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * Returns the map button.
	 */
	public Button getTabDepartmentBtn(){
		return tabMapBtn;
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.inn_top_tab_button, this);
		
		footerRadiogroup = (RadioGroup)findViewById(R.id.footer_radiogroup);
		tabListBtn = (RadioButton)findViewById(R.id.list_btn);
		tabMapBtn = (RadioButton)findViewById(R.id.map_btn);
		
		tabListBtn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_contact_top_left_sel_bg", R.drawable.inn_union_contact_top_left_sel_bg));
		tabListBtn.setTextColor(ThemeUtility.getColorStateList(getContext(), "inn_union_light_search_tab_textcolor", R.color.inn_union_light_search_tab_textcolor));
		
		tabMapBtn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_contact_top_right_sel_bg", R.drawable.inn_union_contact_top_right_sel_bg));
		tabMapBtn.setTextColor(ThemeUtility.getColorStateList(getContext(), "inn_union_light_search_tab_textcolor", R.color.inn_union_light_search_tab_textcolor));
		
		footerRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (tabMapBtn.isChecked()) {
					((HotelSearchActivity)context).setFragmentIndicator(1);
				} else if(tabListBtn.isChecked()) {
					((HotelSearchActivity)context).setFragmentIndicator(0);
				} 
			}
		});
	}
	
	/**
	 * A flag of 0 targets the list button and any other value targets the map button; isopen is
	 * unboxed, so passing null throws.
	 */
	public void setSelectedButton(int flag, Boolean isopen){
		if(flag == 0){
			tabListBtn.setChecked(isopen);
		}else{
			tabMapBtn.setChecked(isopen);
		}
	}
	
}

/*
 * Two-option header. Two radio buttons are labelled by setItems, two side views change colour to
 * mark the chosen option, and a line slides under the chosen half. A tap on a side view goes
 * through check(). check() either checks the matching button, whose onCheckedChanged then calls
 * setSelect, or, if the button is already checked, calls setSelect directly. setSelect unchecks
 * the other button, recolours the side views, moves the line and reports the index to the
 * listener.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

public class CheckableHeadgroupFull extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	
	@ViewInject(id=R.id.tv1)
	RadioButton tv1;
	@ViewInject(id=R.id.tv2)
	RadioButton tv2;
	@ViewInject(id=R.id.moveline)
	MoveableContainer moveline;
	@ViewInject(id=R.id.btmline)
	View btmline;
	@ViewInject(id=R.id.leftview)
	View leftview;
	@ViewInject(id=R.id.rightview)
	View rightview;
	
	String[] items;
	int selColor = 0xffffffff;
	int unSelColor = 0xffd4d4d4;
	OnItemSelectListener mOnItemSelectListener;
	
	public CheckableHeadgroupFull(Context context) {
		super(context);
		init(context, null);
	}

	public CheckableHeadgroupFull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CheckableHeadgroupFull(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		View v = LayoutInflater.from(context).inflate(R.layout.checkable_headgroup_full, null);
		addView((ViewGroup) v);
		// Fills the @ViewInject fields. The click listeners below rely on them, so this call must
		// come first.
		InjectHelper.inject(this, this, 0);
		leftview.setOnClickListener(this);
		rightview.setOnClickListener(this);
	}
	
	public void setItems(String[] items, OnItemSelectListener mOnItemSelectListener) {
		// Only an array of exactly two labels is accepted. Otherwise nothing is stored and the
		// buttons get no checked-change listener.
		if(items != null && items.length == 2){
			this.items = items;
			this.mOnItemSelectListener = mOnItemSelectListener;
			tv1.setText(items[0]);
			tv2.setText(items[1]);
			tv1.setOnCheckedChangeListener(this);
			tv2.setOnCheckedChangeListener(this);
		}
	}
	
	private void setSelect(int pos){
		setSelect(pos, false);
	}
	
	private void setSelect(int pos, boolean animation){
		int width = getWidth();
		int lineWidth = btmline.getWidth();
		// The line's target offset is 0 for the first option and half the width for the second. At
		// a width of 720 it is 360, applied as scroll -360, which shifts the line right.
		int finalx = width / 2;
		switch (pos) {
		case 0:
			leftview.setBackgroundColor(selColor);
			rightview.setBackgroundColor(unSelColor);
			// Unchecking the other button fires its listener with isChecked false, which does
			// nothing, so the calls don't loop.
			tv2.setChecked(false);
			finalx = 0;
			break;
		case 1:
			leftview.setBackgroundColor(unSelColor);
			rightview.setBackgroundColor(selColor);
			tv1.setChecked(false);
			break;

		default:
			return;
		}
		moveline.setVisibility(View.VISIBLE);
		if(animation){
			// The third argument is the distance from the current scroll to -finalx, so the line
			// ends under the chosen half after 400 ms.
			moveline.move(moveline.getScrollX(), 0, -moveline.getScrollX() - finalx, 0, 400);
		}else{
			// Without animation the line jumps straight to its final position.
			moveline.scrollTo(-finalx, 0);
		}
		invalidate();
		if(mOnItemSelectListener != null){
			mOnItemSelectListener.onItemSelect(pos);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == tv1){
			if(isChecked){
				setSelect(0, true);
			}
		}else{
			if(isChecked){
				setSelect(1, true);
			}
		}
	}

	
	public void check(int index){
		if(index == 0){
			// A button that is already checked fires no change, so setSelect is called directly to
			// animate the line again and notify the listener again.
			if(tv1.isChecked()){
				setSelect(0, true);
			}else{
				tv1.setChecked(true);
			}
		}else{
			if(tv2.isChecked()){
				setSelect(1, true);
			}else{
				tv2.setChecked(true);
			}
		}
	}
	
	public static interface OnItemSelectListener{
		public void onItemSelect(int pos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftview:
			check(0);
			break;
		case R.id.rightview:
			check(1);
			break;

		default:
			break;
		}
	}
}

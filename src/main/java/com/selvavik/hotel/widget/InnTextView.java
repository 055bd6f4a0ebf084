/*
 * TextView that implements Checkable by adding state_checked to its drawable state while checked.
 * setLongPressCopy can also set a long-press listener that shows a toast and copies the text.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;

/**
 * TextView with a checked drawable state (for selector backgrounds and compound drawables) and
 * copy on long press.
 */
public class InnTextView extends TextView implements Checkable {

	public InnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnTextView(Context context) {
		super(context);
	}

	//-----------------------Checked情况------------------------------
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	/**
	 * Backs Checkable; change it through setChecked, which refreshes the drawables.
	 */
	boolean isCheck;

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that state_checked can be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshing only on a real change avoids needless drawable work.
		if (isCheck != checked) {
			isCheck = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return isCheck;
	}

	@Override
	public void toggle() {
		setChecked(!isCheck);
	}

	//------------------------------------其他功能---------------------------

	//长按复制内容到剪贴板
	public void setLongPressCopy() {
		// Replaces any earlier long-click listener; returning true consumes the long press.
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyToast.makeText(getContext(), "已复制到剪贴板", MyToast.LENGTH_SHORT).show();
				Util.copyText(getText());
				return true;
			}
		});
	}
}

/*
 * Adds a checked flag to FrameLayout and publishes it as android's state_checked in the view's
 * drawable state. Selector drawables then switch whenever setChecked or toggle changes the flag.
 */
package com.selvavik.hotel.app.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * FrameLayout with a checked drawable state; children that duplicate the parent state follow it.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

	/**
	 * The one state merged into the drawable state while the view is checked.
	 */
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	private boolean mChecked;

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks the superclass for one more slot than requested, so that merging state_checked fits
		// into the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshes the drawable state only when the value actually changes, so repeated calls
		// with the same value do no work.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so toggling also refreshes the drawable state.
		setChecked(!mChecked);
	}
}

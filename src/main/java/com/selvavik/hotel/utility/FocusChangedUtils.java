/*
 * Gives views press feedback and larger touch targets. setViewFocusChanged installs a touch
 * listener that switches a color filter between the two matrices on down and on up or cancel.
 * expandTouchArea widens the hit area with a TouchDelegate on the parent, and posts that work so
 * the view's bounds are laid out first.
 */
package com.selvavik.hotel.utility;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

public class FocusChangedUtils {

	/** Color matrix that darkens a pressed view. */
	public static final float[] BT_SELECTED = new float[] {
			1, 0, 0, 0, -50,
			0, 1, 0, 0, -50,
			0, 0, 1, 0, -50,
			0, 0, 0, 1, 0 };

	/** Identity color matrix, the normal look. */
	public static final float[] BT_NOT_SELECTED = new float[] {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0 };

	/** Margin, in dp, that the one-argument expandTouchArea adds on every side. */
	private static final int DEFAULT_EXPAND_DP = 20;

	/**
	 * Darkens the view (its image, or else its background) while it is pressed. Touches still
	 * reach the view's own click handling.
	 */
	public static void setViewFocusChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					applyFilter(v, BT_SELECTED);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					applyFilter(v, BT_NOT_SELECTED);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so clicks still fire. This listener
				// replaces any touch listener set on the view before.
				return false;
			}
		});
	}

	private static void applyFilter(View v, float[] matrix) {
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		if (d == null) {
			d = v.getBackground();
		}
		if (d != null) {
			d.setColorFilter(new ColorMatrixColorFilter(matrix));
			v.invalidate();
		}
	}

	public static void expandTouchArea(View view) {
		// Converts dp to px with rounding, e.g. 20 dp at density 1.5 gives (int) 30.5 = 30 px.
		int px = (int) (DEFAULT_EXPAND_DP * view.getResources().getDisplayMetrics().density + 0.5f);
		expandTouchArea(view, px, px, px, px);
	}

	/**
	 * Lets the parent pass touches within the given margins (in px) around the view to it. Runs
	 * after the parent's next layout, when the view's bounds are known.
	 */
	public static void expandTouchArea(final View view, final int left, final int right, final int top, final int bottom) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.left -= left;
				bounds.right += right;
				bounds.top -= top;
				bounds.bottom += bottom;
				// A parent holds only one TouchDelegate, so expanding a second child of the same
				// parent replaces the first.
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}

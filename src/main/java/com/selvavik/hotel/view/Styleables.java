/*
 * Holds attribute-id arrays for reading view attributes by index, behind a private constructor so
 * the class is never instantiated.
 */
package com.selvavik.hotel.view;

/**
 * Attribute sets read with obtainStyledAttributes by views that declare no styleable of their
 * own. Each array is read by index.
 */
public final class Styleables {

	/**
	 * BraItemLayout: index 0 is the brand image, given as android:src on the layout tag.
	 */
	public static final int[] BRA_ITEM_LAYOUT = {
		android.R.attr.src
	};

	private Styleables() {
	}
}

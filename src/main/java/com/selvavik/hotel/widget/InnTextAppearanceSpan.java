/*
 * A TextAppearanceSpan that raises the text it covers by shifting the baseline during measuring.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class InnTextAppearanceSpan extends TextAppearanceSpan{

	public InnTextAppearanceSpan(Context context, int appearance) {
		super(context, appearance);
	}

	
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}



	//基线上移半个ascent
	@Override
	public void updateMeasureState(TextPaint ds) {
		// The shift is taken before super applies the appearance's size, so it follows the
		// surrounding text: an ascent of -20 adds -10.
		ds.baselineShift += 0.5*ds.ascent();
		super.updateMeasureState(ds);
	}
	
	
}

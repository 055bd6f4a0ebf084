/*
 * A replacement span that keeps its text's measured width but draws it shifted by translations set
 * from outside. An animator can therefore move characters without reflowing the line.
 */
package com.selvavik.hotel.widget.waitingdot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/*
  Moves the x and y position of the the drawn text
 */
public class JumpingSpan extends ReplacementSpan {

	private float translationX = 0.0F;
	private float translationY = 0.0F;

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The font metrics are left untouched, so the line height does not change.
		return (int) paint.measureText(text, start, end);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		// y is the baseline, so a negative translationY lifts the text.
		canvas.drawText(text, start, end, x + translationX, y + translationY, paint);
	}

	public void setTranslationX(float value) {
		translationX = value;
	}

	public void setTranslationY(float value) {
		translationY = value;
	}
}

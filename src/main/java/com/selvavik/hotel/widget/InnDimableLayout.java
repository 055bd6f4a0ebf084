/*
 * LinearLayout that, while dim is on, paints a translucent black rectangle over its children,
 * inset by the dim padding.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InnDimableLayout extends LinearLayout {

	boolean dim = false;
	public InnDimableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnDimableLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		dimPaint = new Paint();
		dimPaint.setColor(0x66000000);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setAntiAlias(true);
	}

	public void setDim(boolean isDim) {
		dim = isDim;
		// postInvalidate may be called from any thread; it schedules the redraw that applies the
		// new state.
		postInvalidate();
	}

	Paint dimPaint;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dim) {
			// Children draw first so the overlay covers them. With width 300, left 10 and right
			// 20, the rectangle spans x 10 to 280.
			Rect drawRect = new Rect(leftPadding + 0, topPadding + 0,
					getWidth() - rightPadding, getHeight() - bottomPadding);
			canvas.drawRect(drawRect, dimPaint);
		}
	}

	int leftPadding, topPadding, rightPadding, bottomPadding;

	public void setDimPadding(int left, int top, int right, int bottom) {
		// New insets take effect on the next draw; nothing is redrawn here.
		leftPadding = left;
		topPadding = top;
		rightPadding = right;
		bottomPadding = bottom;
	}

}

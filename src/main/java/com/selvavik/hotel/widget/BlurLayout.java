/*
 * Draws a blurred, darkened slice of a background image behind its children. A background source
 * calls onBgChange with its bitmap. The layout reads its own y position in the window, crops the
 * bitmap from that row, draws it at half size, blurs it and keeps it in bgBm. dispatchDraw
 * stretches bgBm over rect, paints a translucent fill over it, and then draws the children on top.
 * The separate blur method sets such a bitmap as the view background instead.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvavik.hotel.utility.Blur;

public class BlurLayout extends LinearLayout implements MainAutoScrollImageView.OnBgChange {

	Bitmap bgBm;
	Rect srcRect;
	Rect rect;
	Paint paint;
	View behindView;

	public void setBehindView(View behindView) {
		this.behindView = behindView;
	}

	public BlurLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public BlurLayout(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		paint = new Paint();
		// ARGB black at alpha 0x40, so the fill darkens what lies under it without hiding it.
		paint.setColor(0x40000000);
		paint.setStyle(Paint.Style.FILL);
	}

	private void blur(Bitmap bkg, int parentTop) {

		// The result is half size: a 400x200 view blurs a 200x100 bitmap, which is later stretched
		// back to full size.
		Bitmap bmResult = Bitmap.createBitmap((int) (getMeasuredWidth() / 2d), (int) (getMeasuredHeight() / 2d),
				Bitmap.Config.ARGB_8888);

		Canvas canvasResult = new Canvas(bmResult);
		canvasResult.save();

		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		int width = getWidth();
		int height = getHeight();
		// Samples from the parentTop row of the source down to its bottom edge, across the view's
		// width.
		Rect srcRect = new Rect(0, parentTop, width, bkg.getHeight());
		RectF dstRect = new RectF(0, 0, bmResult.getWidth(), bmResult.getHeight());
		canvasResult.drawBitmap(bkg, srcRect, dstRect, paint);
		canvasResult.restore();

		bmResult = Blur.fastblur(getContext(), bmResult, (int) 10);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			this.setBackgroundDrawable(new BitmapDrawable(getResources(), bmResult));
		else
			this.setBackground(new BitmapDrawable(getResources(), bmResult));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Local bounds (0, 0, width, height) that dispatchDraw fills with the bitmap and the tint.
		rect = new Rect(0, 0, r - l, b - t);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Before the first onBgChange only the tint is drawn.
		if (bgBm != null)
			canvas.drawBitmap(bgBm, srcRect, rect, null);
		canvas.drawRect(rect, paint);
		canvas.restore();
		// Children are drawn last, so they appear above the blur and the tint.
		super.dispatchDraw(canvas);
	}

	private void bluring(Bitmap bkg, Rect srcRect, Rect rect, int parentTop) {

		Bitmap bmResult = Bitmap.createBitmap((int) (getMeasuredWidth() / 2d), (int) (getMeasuredHeight() / 2d),
				Bitmap.Config.ARGB_8888);

		Canvas canvasResult = new Canvas(bmResult);
		canvasResult.save();

		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		int width = getWidth();
		int height = getHeight();
		// Moves the top of the source rectangle down by the layout's window y. With srcRect.top 0
		// and parentTop 300, rows 300 to srcRect.bottom are sampled.
		Rect srcRect2 = new Rect(srcRect.left, srcRect.top + parentTop, srcRect.right, srcRect.bottom);
		RectF dstRect = new RectF(0, 0, bmResult.getWidth(), bmResult.getHeight());
		canvasResult.drawBitmap(bkg, srcRect2, dstRect, paint);
		canvasResult.restore();

		bmResult = Blur.fastblur(getContext(), bmResult, (int) 10);
		bgBm = bmResult;
		// Covers the whole blurred bitmap, so dispatchDraw scales all of it into rect.
		this.srcRect = new Rect(0, 0, bgBm.getWidth(), bgBm.getHeight());
		// postInvalidate asks for a redraw without needing to be on the UI thread.
		postInvalidate();
	}

	@Override
	public void onBgChange(Bitmap bgBm, Rect srcRect, Rect rect) {
		int[] l = new int[2];
		this.getLocationInWindow(l);
		bluring(bgBm, srcRect, rect, l[1]);
		this.rect = new Rect(0, 0, getWidth(), getHeight());
	}
}

/*
 * Static helpers that build views and drawables in code: dp-to-pixel conversion, a price text
 * whose currency symbol has its own size, a divider, a background setter that keeps padding, and
 * three GradientDrawable builders. The drawable helpers take sizes in pixels, except
 * createDrawableWithCorner, which converts its dp radius through dip2px.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 界面工具: sizes, price texts and simple shape drawables.
 */
public class UIUtils {

	private static final String PRICE_SYMBOL = "¥";
	private static final int DIVIDER_COLOR = 0xFFEEEEEE;

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Shows "¥" + price (a price that already starts with ￥ or ¥ as it is), the symbol at
	 * symbolSize and the price at priceSize (pixels), in color. An empty price clears the text.
	 */
	public static void setPriceWithSymbol(TextView tv, String price, ColorStateList color, int symbolSize,
										  int priceSize) {
		if (tv == null) {
			return;
		}
		if (color != null) {
			// The color is set even when the price is empty.
			tv.setTextColor(color);
		}
		if (TextUtils.isEmpty(price)) {
			tv.setText("");
			return;
		}
		// Both symbols are one char long, so the spans below fit either form. "128" becomes
		// "¥128", with the symbol span 0-1 at symbolSize and the price span 1-4 at priceSize.
		String text = price.startsWith("￥") || price.startsWith(PRICE_SYMBOL) ? price : PRICE_SYMBOL + price;
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new AbsoluteSizeSpan(symbolSize), 0, PRICE_SYMBOL.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(priceSize), PRICE_SYMBOL.length(), text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	/**
	 * A full-width horizontal line of the given height in pixels.
	 */
	public static View generateDivider(Context context, int height) {
		View divider = new View(context);
		divider.setBackgroundColor(DIVIDER_COLOR);
		// These are LinearLayout params, so the height applies as given when the parent is a
		// LinearLayout.
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return divider;
	}

	/**
	 * Setting a background drawable with padding replaces the view's padding; this keeps it.
	 */
	public static void keepViewPaddingAfterSetBackground(View view, Drawable background) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		// Order matters: padding read after this call would already be the background's.
		view.setBackgroundDrawable(background);
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * An outline of color, radius and stroke width in pixels, transparent inside.
	 */
	public static Drawable createBorderDrawableWithCorner(Context context, int radius, int strokeWidth, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, color);
		// A transparent fill leaves only the stroke visible.
		drawable.setColor(Color.TRANSPARENT);
		return drawable;
	}

	/**
	 * A filled rounded rectangle; radius in dp.
	 */
	public static Drawable createDrawableWithCorner(Context context, int radiusDp, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(dip2px(context, radiusDp));
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * A progress bar drawable: background, secondary progress and progress layers with the
	 * given colors and corner radius (pixels).
	 */
	public static LayerDrawable createProgressBackground(Context context, int radius, int backgroundColor,
														 int secondaryColor, int progressColor) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(radius);
		background.setColor(backgroundColor);

		GradientDrawable secondary = new GradientDrawable();
		secondary.setCornerRadius(radius);
		secondary.setColor(secondaryColor);

		GradientDrawable progress = new GradientDrawable();
		progress.setCornerRadius(radius);
		progress.setColor(progressColor);

		// Layer order is fixed: background at 0, secondary at 1, progress at 2; the ids set below
		// refer to these indexes.
		LayerDrawable layers = new LayerDrawable(new Drawable[]{
				background,
				new ClipDrawable(secondary, Gravity.LEFT, ClipDrawable.HORIZONTAL),
				new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
		// ProgressBar finds its layers by these ids; without them the bars would not track
		// progress.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.secondaryProgress);
		layers.setId(2, android.R.id.progress);
		return layers;
	}
}

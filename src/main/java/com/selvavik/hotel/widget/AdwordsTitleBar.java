/*
 * Builds a title bar with optional left and right image or text buttons and a centre auto-complete
 * search box with a clear button. The layout is inflated and attached in the constructor, and
 * InjectHelper fills the @ViewInject fields from it, so every field is ready before any setter
 * runs. Callers configure the bar by chaining the setters, each of which returns this. Most
 * setters make their target visible as they set it up; centerTextChangeListener and centerClear
 * leave visibility unchanged, and showClear alone controls the clear button.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

public class AdwordsTitleBar extends RelativeLayout {
	/**
	 * Filled by InjectHelper.inject in init using the annotation's id; the fields are never looked
	 * up by hand.
	 */
	@ViewInject(id = R.id.titlebarcontent)
	View titlebarcontent;
	@ViewInject(id = R.id.left_view)
	View left_view;

	@ViewInject(id = R.id.textview_adwords_titlebar_left)
	TextView textview_adwords_titlebar_left;
	@ViewInject(id = R.id.imageview_adwords_titlebar_left)
	ImageView imageview_adwords_titlebar_left;

	@ViewInject(id = R.id.cleartext)
	View cleartext;
	@ViewInject(id = R.id.fl_searchbox)
	View fl_searchbox;

	@ViewInject(id = R.id.auto_searchbox)
	AutoCompleteTextView auto_searchbox;

	@ViewInject(id = R.id.textview_adwords_titlebar_right)
	TextView textview_adwords_titlebar_right;
	@ViewInject(id = R.id.imageview_adwords_titlebar_right)
	ImageView imageview_adwords_titlebar_right;

	public AdwordsTitleBar(Context context) {
		// The shorter constructors delegate to the three-argument one, so init runs exactly once.
		this(context, null);
	}

	public AdwordsTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdwordsTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// With attachToRoot true the inflater returns this view itself, so injection resolves ids
		// within the bar's own hierarchy.
		InjectHelper.inject(this, LayoutInflater.from(getContext()).inflate(
				R.layout.titlebar_view_adwords, this, true), 0);
	}

	/**
	 * Besides wiring the click, it enlarges the icon's touch area by 50dp values on four sides.
	 */
	public AdwordsTitleBar leftReturnButton(OnClickListener listener) {
		imageview_adwords_titlebar_left.setVisibility(View.VISIBLE);
		imageview_adwords_titlebar_left.setOnClickListener(listener);
		FocusChangedUtils.expandTouchArea(imageview_adwords_titlebar_left,
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50));
		return this;
	}

	public AdwordsTitleBar leftButtonImg(int imgresid) {
		imageview_adwords_titlebar_left.setVisibility(View.VISIBLE);
		imageview_adwords_titlebar_left.setImageResource(imgresid);
		return this;
	}

	/**
	 * Showing the text does not hide the image button, so both can be visible at once.
	 */
	public AdwordsTitleBar leftButtonText(String string) {
		textview_adwords_titlebar_left.setVisibility(View.VISIBLE);
		textview_adwords_titlebar_left.setText(string);
		return this;
	}

	public AdwordsTitleBar rightReturnButton(OnClickListener listener) {
		imageview_adwords_titlebar_right.setVisibility(View.VISIBLE);
		imageview_adwords_titlebar_right.setOnClickListener(listener);
		FocusChangedUtils.expandTouchArea(imageview_adwords_titlebar_right,
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50),
				ViewUtility.dip2pixel(getContext(), 50));
		return this;
	}

	public AdwordsTitleBar rightButtonImg(int imgresid) {
		imageview_adwords_titlebar_right.setVisibility(View.VISIBLE);
		imageview_adwords_titlebar_right.setImageResource(imgresid);
		return this;
	}

	public AdwordsTitleBar rightButtonText(String string) {
		textview_adwords_titlebar_right.setVisibility(View.VISIBLE);
		textview_adwords_titlebar_right.setText(string);
		return this;
	}

	/**
	 * The box's visibility is not changed, so it stays hidden unless a centerHints, centerTouch or
	 * centerActionSearch call shows it.
	 */
	public AdwordsTitleBar centerTextChangeListener(TextWatcher listener) {
		auto_searchbox.addTextChangedListener(listener);
		return this;
	}

	/**
	 * The box and its container are both made visible; showing only one would leave the box hidden
	 * or empty.
	 */
	public AdwordsTitleBar centerHints(String hints) {
		auto_searchbox.setVisibility(View.VISIBLE);
		auto_searchbox.setHint(hints);
		fl_searchbox.setVisibility(View.VISIBLE);
		return this;
	}

	public AdwordsTitleBar centerTouch(OnTouchListener listener) {
		auto_searchbox.setVisibility(View.VISIBLE);
		fl_searchbox.setVisibility(View.VISIBLE);
		auto_searchbox.setOnTouchListener(listener);
		return this;
	}

	public AdwordsTitleBar centerActionSearch(TextView.OnEditorActionListener listener) {
		auto_searchbox.setVisibility(View.VISIBLE);
		fl_searchbox.setVisibility(View.VISIBLE);
		auto_searchbox.setOnEditorActionListener(listener);
		return this;
	}

	/**
	 * The clear button records an analytics event, restores the given hint only if the box was
	 * already empty, and then empties the text; with "abc" typed the hint is left as it is.
	 */
	public AdwordsTitleBar centerClear(final String hints) {
		cleartext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MA.onEvent("adwords.EidtClear");
				if (TextUtils.isEmpty(auto_searchbox.getText()))
					auto_searchbox.setHint(hints);
				auto_searchbox.setText("");
			}
		});
		return this;
	}

	public AdwordsTitleBar showClear(boolean flag) {
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		cleartext.setVisibility(flag ? View.VISIBLE : View.GONE);
		return this;
	}

	public AutoCompleteTextView getAuto_searchbox() {
		return auto_searchbox;
	}

	public CharSequence getCenterHints() {
		return auto_searchbox.getHint();
	}

	/**
	 * Returns the box's live text, so its contents change as the user types.
	 */
	public CharSequence getCenterText() {
		return auto_searchbox.getText();
	}
}

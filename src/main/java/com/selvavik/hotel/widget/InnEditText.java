/*
 * EditText that draws its own clear icon at the right edge and clears the text when a touch is
 * released over it. showDel records whether the icon should show: text changes, setText and focus
 * changes set it true only when the field is focused and non-empty. dispatchDraw paints the icon
 * only while both showDel and enableShowDel hold. getInputOrThrow validates the content and
 * signals failure with an animation, an optional toast and an exception.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.Utils;

public class InnEditText extends EditText implements View.OnFocusChangeListener {

	boolean showDel;
	int defaultPaddingRight;
	public InnEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public InnEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public InnEditText(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.InnEditText, 0, 0);
		// Defaults to showing the clear icon when the attribute is absent, including when no
		// attributes are given.
		setEnableShowDel(typedArray.getBoolean(0, true));
		typedArray.recycle();
		delDrawable = getResources().getDrawable(com.jyinns.hotel.view.R.drawable.edit_delete);
		
		delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
		// The view is its own focus listener. View keeps a single one, so a later
		// setOnFocusChangeListener call replaces this handler, and focus changes then stop
		// updating showDel.
		setOnFocusChangeListener(this);
		defaultPaddingRight = ViewUtility.dip2pixel(getContext(), 5);
	}

	boolean enableShowDel = true;
	public void setEnableShowDel(boolean enableShowDel) {
		this.enableShowDel = enableShowDel;
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		if(text!= null && text.length() > 0){
			if(isFocused()){
				showDel = true;
			}
			// Non-empty text also moves the cursor to its end.
			setSelection(text.length());
		}else{
			showDel = false;
		}
		invalidate();
	}

	Drawable delDrawable;
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(enableShowDel && showDel){
			canvas.save();
			int x = 0;
			int y = (getHeight() - delDrawable.getIntrinsicHeight()) / 2;
			int right = getPaddingRight();
			if(right <= 0){
				right = defaultPaddingRight;
			}
			// Adding getScrollX keeps the icon at the visible right edge while long text is
			// scrolled. For width 300, a 40-pixel icon and right padding 10, x = 250 plus the
			// scroll offset.
			x = getWidth() - delDrawable.getIntrinsicWidth() - right + getScrollX();
			canvas.translate(x, y);
			delDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (enableShowDel && showDel) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit area is every x to the right of the icon's left edge. It is measured
				// without the scroll offset and without the default padding used when drawing.
				if (x > getWidth() - delDrawable.getIntrinsicWidth() - getPaddingRight())
					setText("");
			}
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the field at least as tall as the icon plus the vertical padding.
		int h = Math.max(getMeasuredHeight(), delDrawable.getIntrinsicHeight() + getPaddingBottom() + getPaddingTop());
		setMeasuredDimension(getMeasuredWidth(), h);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Editable editable = getText();
			if (editable != null && editable.length() > 0) {
				setSelection(editable.length());
				showDel = true;
				postInvalidate();
			} else {
				showDel = false;
				postInvalidate();
			}
		} else {
			showDel = false;
			postInvalidate();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		Editable editable = getText();
		if (editable != null && editable.length() > 0 && isFocused()) {
			showDel = true;
			postInvalidate();
		} else {
			showDel = false;
			postInvalidate();
		}
	}
	
	public String getString() {
		return getText().toString();
	}
	
	public String getInputOrThrow(String patternStr, String msg) throws Exception {
		String string = getString();
		// Empty input fails here. When a pattern is given, input for which Utils.findMatch returns
		// an empty result fails the same way below. An empty msg skips the toast, but the
		// exception is still thrown.
		if(TextUtils.isEmpty(string)) {
			startAnimation(new ColorAnimation(this));
			if(!TextUtils.isEmpty(msg)) {
				MyToast.makeText(getContext(), msg, MyToast.LENGTH_SHORT).show();
			}
			throw new Exception();
		}
		if(!TextUtils.isEmpty(patternStr)) {
			if(TextUtils.isEmpty(Utils.findMatch(string, patternStr))) {
				startAnimation(new ColorAnimation(this));
				if(!TextUtils.isEmpty(msg)) {
					MyToast.makeText(getContext(), msg, MyToast.LENGTH_SHORT).show();
				}
				throw new Exception();
			}
		}
		return string;
	}
}

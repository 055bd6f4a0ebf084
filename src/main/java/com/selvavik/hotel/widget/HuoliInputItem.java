/*
 * Labeled form row that shows its value in either an editable InnEditText or a read-only
 * InnTextView, chosen by setInputAble. The constructor inflates the row layout, injects the child
 * views, reads styled attributes and then configures the row. reallyTextView points to whichever
 * text view is active, and every text, hint, focus and input-type call is routed to it. Text and
 * focus events from the editor are forwarded to a single outside watcher and listener held here,
 * and text changes also show or hide the delete view.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

/**
 * 带标签的输入项，可切换为可输入或只读显示
 */
public class HuoliInputItem extends FrameLayout{
	@ViewInject(id = R.id.label_tv)
	TextView label_tv;
	@ViewInject(id = R.id.mEditText)
	InnEditText mEditText;
	@ViewInject(id = R.id.mTextView)
	InnTextView mTextView;
	@ViewInject(id = R.id.rightArrow)
	ImageView rightArrow;

	@ViewInject(id = R.id.edit_delete)
	View edit_delete;

	@ViewInject(id = R.id.righttext)
	TextView righttext;
	@ViewInject(id = R.id.line)
	View line;

	/**
	 * Set from the "first"/"last" style value or from setPosition. Only POSITION_LAST changes the
	 * view: it hides the divider and makes Enter close the keyboard.
	 */
	private int position; //where is this view, first, normal, last
	public final static int POSITION_FIRST = 0;
	public final static int POSITION_LAST = 1;
	public final static int POSITION_NORMAL = 2;


	/**
	 * When the row is built without attributes this stays false, so that row starts read-only.
	 */
	boolean inputAble;
	boolean input_delshow;

	/**
	 * Null until setInputAble runs. init calls it on both paths, so the public text methods can
	 * rely on it after construction.
	 */
	TextView reallyTextView;

	public HuoliInputItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HuoliInputItem(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.huoli_input_item, null);
		addView(viewGroup);
		// Injection must come before any attribute handling, because the code below dereferences
		// the injected children.
		InjectHelper.inject(this, viewGroup, 0);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					com.selvavik.hotel.view.R.styleable.huoliInputItemStyle, 0, 0);
			// Any value other than "first" or "last", including a missing one, yields
			// POSITION_NORMAL.
			String positionValue = a.getString(7);
			if(TextUtils.equals("first", positionValue)) {
				position = POSITION_FIRST;
			}else if(TextUtils.equals("last", positionValue)) {
				position = POSITION_LAST;
			}else {
				position = POSITION_NORMAL;
			}
			String hint = (String) a.getText(1);
			String label = (String) a.getText(4);
			boolean lastItem = a.getBoolean(5, false);
			inputAble = a.getBoolean(2, true);
			input_delshow = a.getBoolean(0, true);
			String input_type = (String) a.getText(3);
			String rightText = (String) a.getText(10);
			int textColor = a.getColor(11, 0xffababab);
			boolean showRightImg = a.getBoolean(9, true);
			// setInputAble runs before setInputType and setLastLineType below, because both act on
			// reallyTextView, which it assigns.
			setInputAble(inputAble);
			Drawable rightImg = a.getDrawable(8);
			if(!TextUtils.isEmpty(label)) {
				label_tv.setText(label);				
			}
			mEditText.setHint(hint);
			// Without a drawable in the attributes, the default arrow resource is used.
			if(rightImg == null) {
				rightImg = getResources().getDrawable(R.drawable.arrow_lightblack);
			}
			rightArrow.setImageDrawable(rightImg);
			setRightArrowShow(showRightImg);
			righttext.setTextColor(textColor);
			if(!TextUtils.isEmpty(rightText)) {
				righttext.setText(rightText);
				righttext.setVisibility(View.VISIBLE);
			}

			setInputType(input_type);
			// Only this boolean attribute applies the last-row setup here; the position string
			// read above does not.
			if (lastItem) {
				setLastLineType();
			}
			a.recycle();
		}else {
			setInputAble(inputAble);
		}


	}
	/**
	 * 是否显示删除按钮
	 */
	public void setEnableShowDel(boolean enableShowDel) {
		if(mEditText != null)
			mEditText.setEnableShowDel(enableShowDel);
	}

	//用户自己设置右图片
	public void setRightImg(int imgid) {
		rightArrow.setVisibility(View.VISIBLE);
		rightArrow.setImageResource(imgid);
	}

	//设置是否显示右箭头
	private void setRightArrowShow(boolean show) {
		if(show) {
			rightArrow.setVisibility(View.VISIBLE);
		}else {
			rightArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置是否是可输入的
	 */
	public void setInputAble(boolean inputAble) {
		// Switching to editable shows the InnEditText, hides the read-only view and attaches the
		// delete click, focus and text forwarders. Switching to read-only disables and unfocuses
		// the InnTextView, so neither taps nor the keyboard reach it.
		this.inputAble = inputAble;
		if (this.inputAble) {
			reallyTextView = mEditText;
			mEditText.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
			FocusChangedUtils.expandTouchArea(edit_delete);
			edit_delete.setOnClickListener(new edit_delete_click());
			reallyTextView.setOnFocusChangeListener(new FocusChange());
			reallyTextView.addTextChangedListener(new MTextWatcher());
		}else{
			reallyTextView = mTextView;
			mEditText.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			reallyTextView.setEnabled(false);
			reallyTextView.setFocusable(false);
			reallyTextView.setFocusableInTouchMode(false);
		}
	}

	private void setLastLineType() {
		line.setVisibility(View.GONE);
		// Sets the keyboard action to Done. The key listener closes the keyboard on Enter and
		// consumes that key; other keys pass through.
		reallyTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		reallyTextView.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
		reallyTextView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					ViewUtility.hideIMEFrame(getContext(), reallyTextView);
					return true;
				}
				return false;
			}

		});
	}


	private void setInputType(String type) {
		// Only "num" changes the input type; any other value, or null, leaves the default.
		if(TextUtils.equals("num", type)) {
			reallyTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	public void showIMEFrame() {
		// Focus is requested first so that the keyboard opens for the active view.
		reallyTextView.requestFocus();
		ViewUtility.showIMEFrame(getContext(), reallyTextView);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	public void setPosition(int position) {
		this.position = position;
		// Non-last positions only restore the divider; IME options set by an earlier last-row call
		// stay as they were.
		if(position == POSITION_LAST) {
			setLastLineType();
		}else {
			line.setVisibility(View.VISIBLE);
		}
	}

	public TextView getRightTextView(){
		// Returns the active value view (editor or read-only text), not the righttext label.
		return reallyTextView;
	}
	OnFocusChangeListener mOnFocusChangeListener = null;

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// The listener is stored instead of passed to super, so the row's own focus is not
		// reported. FocusChange forwards only the inner editor's focus, and only once the row is
		// editable.
		mOnFocusChangeListener = l;
	}

	TextWatcher mTextWatcher = null;

	public void addTextChangedListener(TextWatcher watcher) {
		// Only one watcher is held; a second call replaces the first.
		mTextWatcher = watcher;
	}

	class MTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(mTextWatcher != null)
				mTextWatcher.beforeTextChanged(s, start, count, after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(mTextWatcher != null)
				mTextWatcher.onTextChanged(s, start, before, count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(mTextWatcher != null)
				mTextWatcher.afterTextChanged(s);
			// The delete view follows the text only for an editable row with input_delshow set.
			// For example, typing "a" shows it and deleting back to "" hides it.
			if(inputAble&&input_delshow){
				if (s.length() > 0) {
					edit_delete.setVisibility(View.VISIBLE);
				} else {
					edit_delete.setVisibility(View.GONE);
				}
			}
		}
	}

	class FocusChange implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(mOnFocusChangeListener != null)
				mOnFocusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	public String getText(){
		return reallyTextView.getText().toString();
	}

	public void setText(String text){
		reallyTextView.setText(text);
	}

	public void setLabelText(String text){
		label_tv.setText(text);
	}





	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling also hides the delete view. Enabling does not show it again; that waits for
		// the next text change.
		reallyTextView.setEnabled(enabled);
		if(!enabled){
			edit_delete.setVisibility(View.GONE);
		}
	}


	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		reallyTextView.setFocusable(focusable);
	}


	public void setHint(CharSequence hint) {
		if(reallyTextView!=null){
			reallyTextView.setHint(hint);
		}
	}


	public void setRightTextColor(int color) {
		righttext.setTextColor(color);
	}

	public void setRightTextVisibile(int visibility){
		if(righttext != null)
			righttext.setVisibility(visibility);
	}

	public void setRightText(CharSequence text){
		if(righttext != null)
			righttext.setText(text);
	}

	public void setPasswordType() {
		reallyTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}


	class edit_delete_click implements OnClickListener{


		@Override
		public void onClick(View arg0) {
			// Clears the text only while the delete view is shown. setText("") then fires
			// afterTextChanged, which hides it.
			if(edit_delete.getVisibility() == View.VISIBLE)
				setText("");
		}

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Any click listener, even null, also makes the right arrow visible.
		setRightArrowShow(true);
	}


	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(focusableInTouchMode);
		reallyTextView.setFocusableInTouchMode(focusableInTouchMode);
	}

}

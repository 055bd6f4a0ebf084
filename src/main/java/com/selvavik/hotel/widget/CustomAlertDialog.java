/*
 * Builds a general dialog from one of two layouts, centred or bottom, chosen once by showMode in
 * the constructor, which also picks the theme. Callers fill it through setTitle, setMessage, the
 * two button setters or a setItems overload, and each call makes its part of the layout visible.
 * setItems hides the message area and shows a list whose rows come from ItemAdapter, which reads
 * either the string array or a TextAdapter depending on itemsMode. Row taps go back to the caller
 * with the row position. Tapping backbg dismisses unless setCancelable(false) removed that
 * listener, and show and dismiss log and swallow exceptions.
 */
package com.selvavik.hotel.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;

/**
 * 基础对话框类,请尽量使用该类或扩展类进行提示框操作
 *
 */
public class CustomAlertDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * These views are looked up once in the constructor from whichever layout showMode chose, so
	 * both layouts must contain every one of these ids.
	 */
	TextView title_tv;
	ViewGroup content_view;
	TextView content_tv;
	ListView listview;
	View btn_view;
	TextView positive_btn, negtive_btn;
	View backbg;

	public static final int SHOW_MODE_NORMAL = 0;//居中显示
	public static final int SHOW_MODE_BOTTOM = 1;//底部显示
	/**
	 * Fixed at construction. It decides the layout, the theme, whether setView has any effect, and
	 * how list rows are styled.
	 */
	int showMode;

	public CustomAlertDialog(Context context) {
		// Passes 0, which is SHOW_MODE_NORMAL, so the centred layout and the customDialog style
		// are used.
		this(context, 0);
	}

	@SuppressLint("InflateParams")
	public CustomAlertDialog(Context context, int showMode) {
		// Any value other than SHOW_MODE_NORMAL selects the bottom style, here and in the layout
		// choice below.
		super(context,showMode==SHOW_MODE_NORMAL?R.style.customDialog:R.style.customBottomDialog);
		this.showMode = showMode;
		// This has to run before setContentView, because window features must be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = null;
		if (showMode == SHOW_MODE_NORMAL) {
			view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.custom_bottomdialog_view, null);
		}
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		// Lets a title taller than its view scroll inside the TextView.
		title_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		content_view = (ViewGroup) view.findViewById(R.id.content_view);
		content_tv = (TextView) view.findViewById(R.id.content_tv);
		listview = (ListView) view.findViewById(R.id.listview);
		btn_view = view.findViewById(R.id.btn_view);
		positive_btn = (TextView) view.findViewById(R.id.positive_btn);
		negtive_btn = (TextView) view.findViewById(R.id.negtive_btn);
		backbg = view.findViewById(R.id.backbg);
		// Backdrop taps go to onClick, which dismisses the dialog; setCancelable can detach this
		// listener later.
		backbg.setOnClickListener(this);
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		// Framework cancelling is always switched off, so after any call Back no longer cancels
		// the dialog. The argument only decides whether backbg taps still dismiss it.
		super.setCancelable(false);
		if (cancelable) {
			backbg.setOnClickListener(this);
		} else {
			backbg.setOnClickListener(null);
		}
	}

	/**
	 * The window has no title feature, so both setTitle overloads write into the layout's own
	 * title view and make it visible.
	 */
	public void setTitle(int titleId) {
		title_tv.setText(getContext().getText(titleId));
		title_tv.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title) {
		title_tv.setText(title);
		title_tv.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		// This makes the message container visible even after setItems hid it, so calling it after
		// setItems shows both the list and the message.
		content_view.setVisibility(View.VISIBLE);
		content_tv.setText(message);
	}

	public void setMessage(int messageId) {
		// Resolves the string resource and forwards it, so both overloads share the visibility
		// step.
		setMessage(getContext().getString(messageId));
	}

	public void setMessageTextSize(float size) {
	}
	
	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

	public void setPositiveButton(CharSequence text, final MDialogClickListener listener) {
		btn_view.setVisibility(View.VISIBLE);
		positive_btn.setVisibility(View.VISIBLE);
		positive_btn.setText(text);
		// The listener receives this dialog and which=0, while the negative button passes 1, so
		// one listener can serve both buttons. Nothing here dismisses the dialog; the listener
		// must do that itself.
		positive_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomAlertDialog.this, 0);
			}
		});
	}
	public void setNegativeButton(CharSequence text, final MDialogClickListener listener) {
		btn_view.setVisibility(View.VISIBLE);
		negtive_btn.setVisibility(View.VISIBLE);
		negtive_btn.setText(text);
		negtive_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomAlertDialog.this, 1);
			}
		});
	}

	public void setView(View view) {
		// Only the bottom layout takes a custom view. It replaces everything in content_view with
		// the given view at full width and wrapped height; in SHOW_MODE_NORMAL the call changes
		// nothing.
		if (showMode == SHOW_MODE_BOTTOM) {
			content_view.removeAllViews();
			content_view.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void show() {
		// Any exception thrown while showing is logged through Debug.error and not rethrown.
		// dismiss below does the same.
		try {
			super.show();
		} catch (Exception e) {
			Debug.error("CustomAlertDialog", e.toString());
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Debug.error("CustomAlertDialog", e.toString());
		}
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	String[] items;
	public static final int ITEMMODE_ARRAY = 0;
	public static final int ITEMMODE_ADAPTER = 1;
	/**
	 * Shared with ItemAdapter to choose between items and mTextAdapter as the row source. As an
	 * int field it starts at ITEMMODE_ARRAY.
	 */
	int itemsMode;
	OnClickListener onItemClick;
	public void setItems(String[] items, OnClickListener onItemClick) {
		// An array with no entries, as counted by Util.getArrayLength, returns early and leaves
		// any earlier list or message untouched.
		if (Util.getArrayLength(items) <= 0) {
			return;
		}
		this.items = items;
		this.onItemClick = onItemClick;
		listview.setVisibility(View.VISIBLE);
		content_view.setVisibility(View.GONE);
		listview.setAdapter(new ItemAdapter());
		// Taps reach onItemClick, which forwards the row position; for example, tapping the third
		// row sends 2.
		listview.setOnItemClickListener(this);
		itemsMode = ITEMMODE_ARRAY;
	}

	/**
	 * A minimal row source: getCount rows, each labelled by getText(position) for positions 0 to
	 * getCount()-1.
	 */
	public interface TextAdapter {
		public int getCount();
		public String getText(int position);
	}
	TextAdapter mTextAdapter;
	public void setItems(TextAdapter textadapter, OnClickListener onItemClick) {
		if (textadapter == null) {
			return;
		}
		this.mTextAdapter = textadapter;
		this.onItemClick = onItemClick;
		listview.setVisibility(View.VISIBLE);
		content_view.setVisibility(View.GONE);
		listview.setAdapter(new ItemAdapter());
		listview.setOnItemClickListener(this);
		itemsMode = ITEMMODE_ADAPTER;
	}
	
	/**
	 * Each setItems call creates a fresh instance, and it reads the mode and sources from the
	 * enclosing dialog's fields.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (itemsMode == ITEMMODE_ADAPTER) {
				// A null TextAdapter yields zero rows instead of failing.
				return mTextAdapter!=null?mTextAdapter.getCount():0;
			} else {
				return Util.getArrayLength(items);
			}
		}
		@Override
		public Object getItem(int position) {
			if (itemsMode == ITEMMODE_ADAPTER) {
				// In adapter mode getView takes the text straight from mTextAdapter, so getItem
				// only serves array mode.
				return null;
			} else {
				return items[position];
			}
		}
		@Override
		public long getItemId(int position) {
			// Every id is 0; click handling uses the position instead.
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// Rows are plain TextViews styled once when created. A recycled row keeps its styling
			// and only gets new text.
			if (view == null) {
				TextView item_tv = new TextView(getContext());
				view = item_tv;
				item_tv.setTextSize(16);
				if (showMode == SHOW_MODE_NORMAL) {
					item_tv.setTextColor(getContext().getResources().getColor(R.color.textgray19));
					item_tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				} else if (showMode == SHOW_MODE_BOTTOM) {
					item_tv.setTextColor(0xff2670fd);
					item_tv.setGravity(Gravity.CENTER);
				}
				// Padding of 12 vertically and 24 horizontally, passed through
				// ViewUtility.dip2pixel.
				int padding_vertical = ViewUtility.dip2pixel(getContext(), 12);
				int padding_horizontal = ViewUtility.dip2pixel(getContext(), 24);
				item_tv.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
			}
			TextView item_tv = (TextView) view;
			// In adapter mode the text comes from mTextAdapter, or is empty if that is null; in
			// array mode it comes from items via getItem.
			item_tv.setText(itemsMode==ITEMMODE_ADAPTER?(mTextAdapter!=null?mTextAdapter.getText(position):""):(String)getItem(position));
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog stays open unless the listener dismisses it.
		onItemClick.onClick(this, position);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbg) {
			dismiss();
		}
	}

	/**
	 * Marker subclass of DialogInterface.OnClickListener that the button setters require;
	 * subclasses implement onClick(dialog, which).
	 */
	public static abstract class MDialogClickListener implements OnClickListener {
	}

}

/*
 * Shows a bottom sheet with a list of strings and a separate bottom button, built from the
 * dialog_custom_bottom layout in init. Every constructor runs init, where InjectHelper fills the
 * @ViewInject fields from the inflated view before any listener is attached. setItems hands the
 * list to ItemAdapter, which inflates one row per item and hides the divider on the last row. A
 * row tap reports its position to the caller's listener, and tapping either the backdrop or the
 * bottom button dismisses the dialog.
 */
package com.selvavik.hotel.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

import java.util.LinkedList;

/**
 * 底部弹出的选项列表对话框
 *
 */
public class CustomBottomDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Each annotated field is filled by InjectHelper.inject from the view whose id the annotation
	 * names.
	 */
	@ViewInject(id = R.id.listview)
	FixHeightListView listview;
	@ViewInject(id = R.id.backbg)
	View backbg;
	@ViewInject(id = R.id.bottom_btn)
	View bottom_btn;
	@ViewInject(id = R.id.bottom_btntv)
	TextView bottom_btntv;

	public CustomBottomDialog(Context context) {
		this(context, R.style.customBottomDialog);
	}

	public CustomBottomDialog(Context context, int theme) {
		super(context,theme);
		init();
	}

	@SuppressLint("InflateParams")
	protected CustomBottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context,cancelable,cancelListener);
		init();
	}

	private void init(){
		View bottomview=LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_bottom, null);
		// This must come before the two setOnClickListener calls, which use the fields it fills.
		InjectHelper.inject(this, bottomview, 0);
		backbg.setOnClickListener(this);
		bottom_btn.setOnClickListener(this);
		setContentView(bottomview);
	}

	LinkedList<String> items;
	OnClickListener onItemClick;

	public void setItems(LinkedList<String> items, OnClickListener onItemClick) {
		// A list that Util.getListSize counts as empty returns early, leaving any earlier adapter
		// in place.
		if (Util.getListSize(items) <= 0) {
			return;
		}
		this.items = items;
		this.onItemClick = onItemClick;
		listview.setAdapter(new ItemAdapter());
		listview.setOnItemClickListener(this);
	}

	/**
	 * Holds a row's child views as the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView item_tv;
		View borderline;
	}
	
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Util.getListSize(items);
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view=LayoutInflater.from(getContext()).inflate(R.layout.custom_bottomdialog_item, null);
				viewHolder=new ViewHolder();
				viewHolder.item_tv=(TextView)view.findViewById(R.id.item_tv);
				viewHolder.borderline=view.findViewById(R.id.borderline);
				view.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder)view.getTag();
			}
			String item=(String)getItem(position);
			// Under the divider rule below, 3 items show the line on rows 0 and 1 and hide it on
			// row 2. Both branches set visibility because a recycled row keeps its last state.
			viewHolder.item_tv.setText(item);
			// 最后一项不显示分隔线
			if (position<getCount()-1) {
				viewHolder.borderline.setVisibility(View.VISIBLE);
			}else {
				viewHolder.borderline.setVisibility(View.GONE);
			}
			return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the raw position; the dialog stays open unless the listener dismisses it.
		onItemClick.onClick(this, position);
	}
	
	@Override
	public void onClick(View v) {
		// The backdrop and the bottom button both simply dismiss; neither has a callback of its
		// own.
		switch (v.getId()) {
		case R.id.backbg:
			dismiss();
			break;
		case R.id.bottom_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

}

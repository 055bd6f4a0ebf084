/*
 * Shows a dialog that slides in from the right and lists floors, where a single tap picks exactly
 * one floor and closes the dialog. setData supplies the floor list and the listener and must come
 * before the first show, since onCreate wraps that list in the adapter. The choice is kept as the
 * selected flag on the shared Floor objects: a tap clears every flag, sets the tapped one,
 * dismisses, then notifies the listener with which set to 0.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.model.RoomLayout.Floor;

import java.util.List;

/** 选择楼层 */
public class ChooseRoomFloorDialog extends Dialog {
	/**
	 * Refers to this dialog so the anonymous item listener can dismiss it and pass it to the
	 * callback.
	 */
	private Dialog self;
	private TextView tv_header, tv_submit;
	private ListView lv_items;
	private List<Floor> items;
	private DialogInterface.OnClickListener onClickListener;
	
	/**
     * 
     * @param context 上下文
     */
	public ChooseRoomFloorDialog(Context context) {
		super(context, R.style.dialog_no_border_transparent_background);
		// Requested before setContentView in onCreate, since feature requests fail once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.getWindow().setWindowAnimations(R.style.dialog_right_show_animation);
		this.getWindow().setGravity(Gravity.RIGHT);
		this.self = this;
	}
	
	public void setData(List<Floor> items, DialogInterface.OnClickListener onClickListener) {
		this.items = items;
		this.onClickListener = onClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialog_layout = LayoutInflater.from(getContext()).inflate(R.layout.choose_room_popup_view, null);
		tv_header = (TextView) dialog_layout.findViewById(R.id.header);
		tv_submit = (TextView) dialog_layout.findViewById(R.id.submit);
		lv_items = (ListView) dialog_layout.findViewById(R.id.items);
		// The submit button is hidden because tapping a row commits the choice directly.
		tv_submit.setVisibility(View.GONE);
		
		final Adapter adapter = new Adapter(this.getContext(), items);
		lv_items.setAdapter(adapter);
		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears all flags first so that at most one floor stays selected. With a null
				// list there are no rows to tap, so this loop is not reached.
				for (Floor floor : items) {
					floor.selected = false; //Single-Select
				}
				Floor floor = (Floor) parent.getAdapter().getItem(position);
				// Example: with floors A, B and C and B selected, tapping C leaves only C true.
				floor.selected = true;
				adapter.notifyDataSetChanged();
				
				// Dismissed before the callback runs, so the listener gets a closed dialog and
				// reads the choice from the Floor flags.
				self.dismiss();
				
				if(onClickListener != null)
					onClickListener.onClick(self, 0);
			}			
		});
		
		dialog_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		this.setContentView(dialog_layout); 
	}
	
	/** Adapter */
   private class Adapter extends BaseAdapter {
		private List<Floor> items;
		private Context context;
		
		/**
		 * 构造函数
		 * @param context
		 * @param items 列表项
		 */
		public Adapter(Context context, List<Floor> items) {
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			Template template;
			// Inflates a row only when none is recycled and caches its child views in a Template
			// tag for reuse.
			if( itemView == null ) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.choose_room_popup_item_view, null);
				template = new Template();
				template.check = (ImageView) itemView.findViewById(R.id.check);
				template.text = (TextView) itemView.findViewById(android.support.v4.R.id.text);
				itemView.setTag(template);
			} else {
				template = (Template) itemView.getTag();
			}
			RoomLayout.Floor selection = (RoomLayout.Floor) getItem(position);
			template.text.setText(selection.name);
			template.check.setImageDrawable(getContext().getResources().getDrawable(selection.selected ? R.drawable.icon_check : R.drawable.icon_uncheck));
			return itemView;
		}
		private class Template {
			TextView text;
			ImageView check;
		}
   }

}

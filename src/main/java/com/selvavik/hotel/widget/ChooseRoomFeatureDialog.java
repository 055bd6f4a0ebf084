/*
 * Shows a dialog that slides in from the right and lists room features with check icons, letting
 * the user toggle any number of them before confirming. The caller passes the feature list and a
 * listener through setData, which must come before the dialog is first shown, because onCreate
 * builds the adapter from that list. Each tap flips the selected flag on the shared Feature object
 * itself, so the caller reads the choices back from its own list. Pressing submit calls the
 * listener with which set to 0 and then dismisses.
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
import com.selvavik.hotel.model.RoomLayout.Feature;

import java.util.List;

/** 房型筛选条件 */
public class ChooseRoomFeatureDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView tv_header, tv_submit;
	private ListView lv_8_guest;
	private List<Feature> items;
	private DialogInterface.OnClickListener onClickListener;
	
    /**
     * 
     * @param context 上下文
     */
	public ChooseRoomFeatureDialog(Context context) {
		super(context, R.style.dialog_no_border_transparent_background);
		// The title feature is requested here, before any content view is set, because a window
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		// Slide-in animation for the right edge, paired with the right gravity set on the next
		// line.
		this.getWindow().setWindowAnimations(R.style.dialog_right_show_animation);
		this.getWindow().setGravity(Gravity.RIGHT);
	}
	
	/**
	 * Stores references only; the adapter later wraps this same list, so selection changes land in
	 * the caller's objects. A null list gives an empty list view.
	 */
	public void setData(List<Feature> items, DialogInterface.OnClickListener onClickListener) {
		this.items = items;
		this.onClickListener = onClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialog_layout = LayoutInflater.from(getContext()).inflate(R.layout.choose_room_popup_view, null);
		tv_header = (TextView) dialog_layout.findViewById(R.id.header);
		tv_submit = (TextView) dialog_layout.findViewById(R.id.submit);
		lv_8_guest = (ListView) dialog_layout.findViewById(R.id.items);
		tv_submit.setOnClickListener(this);
		// Final so the anonymous item listener below can refresh it.
		final Adapter adapter = new Adapter(this.getContext(), items);
		lv_8_guest.setAdapter(adapter);
		lv_8_guest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Feature feature = (Feature) parent.getAdapter().getItem(position);
				// Toggles rather than sets, so tapping a checked row unchecks it and several
				// features can be checked at once.
				feature.selected = !feature.selected;
				// Redraws the rows so each check icon matches its new flag.
				adapter.notifyDataSetChanged();
			}
			
		});
		dialog_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		this.setContentView(dialog_layout); 
	}
    @Override
    public void onClick(View v) {
		if (v != null) {
			if (onClickListener != null) {
				// The listener fires before dismiss, with which fixed at 0, so it must read the
				// choices from the Feature flags.
				onClickListener.onClick(ChooseRoomFeatureDialog.this, 0);
			}
			ChooseRoomFeatureDialog.this.dismiss();
		}
    }

    /** Adapter */
   private class Adapter extends BaseAdapter {
		private List<Feature> items;
		private Context context;
		
		/**
		 * 构造函数
		 * @param context
		 * @param items 列表项
		 */
		public Adapter(Context context, List<Feature> items) {
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so getItem is never asked for a row of a null list.
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks here are resolved by position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			Template template;
			// A row is inflated only when no recycled view is given, and its child views are
			// cached in a Template tag; recycled rows reuse that cached Template.
			if( itemView == null ) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.choose_room_popup_item_view, null);
				template = new Template();
				template.check = (ImageView) itemView.findViewById(R.id.check);
				template.text = (TextView) itemView.findViewById(android.support.v4.R.id.text);
				itemView.setTag(template);
			} else {
				template = (Template) itemView.getTag();
			}
			RoomLayout.Feature selection = (RoomLayout.Feature) getItem(position);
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

/*
 * Lets the user pick which crop entries are bound for a hotel, showing them as a checkable list in
 * a dialog and saving the choice through a server task. The constructor clones the passed list:
 * the adapter takes its rows and their order from the original, while check toggles, reset and the
 * final save all work on the copy. Done sends the copy in a CropLitUpdateTask and, when the
 * reply's stat is 1, posts it in a CropListEvent and closes. Reset unchecks every canbinding
 * entry. show opens the dialog only when the original has at least one canbinding entry.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.StarHotel;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

public class HotelDetailCropDialog extends CustomAlertDialog {
	@ViewInject(id = R.id.viewcontainer)
	ListView viewcontainer;
	@ViewInject(id = R.id.reset_tv)
	View reset_tv;
	@ViewInject(id = R.id.done_tv)
	View done_tv;
	
	/**
	 * One listener instance is shared by every row; each row's tag tells it which crop to toggle.
	 */
	ItemClick mItemClick = new ItemClick();
	
	/**
	 * Working copy edited by row clicks and reset; it is what the update task sends and what the
	 * event carries.
	 */
	StarHotelCropList mStarHotelCropList;
	/**
	 * Caller's list, read for the rows, their order and the reset set.
	 */
	StarHotelCropList oriStarHotelCropList;
	View view;

	public HotelDetailCropDialog(Context context, StarHotelCropList foStarHotelCropList) {
		super(context, 1);
		try {
			this.oriStarHotelCropList = foStarHotelCropList;
			mStarHotelCropList = foStarHotelCropList.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The view is inflated and wired once here; show attaches it with setView only when there
		// is something to pick.
		view = View.inflate(getContext(), R.layout.starhotel_crop_dialog, null);
		InjectHelper.inject(this, view, 0);
		done_tv.setOnClickListener(this);
		reset_tv.setOnClickListener(this);
		viewcontainer.setAdapter(new CropAdapter());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.done_tv:
			// The brand_type and the whole edited copy go to the server.
			StarHotel.CropLitUpdateTask task = new StarHotel.CropLitUpdateTask(getContext(), mStarHotelCropList.brand_type, mStarHotelCropList);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<StarHotelCropList>() {

				@Override
				public void onTaskFinish(StarHotelCropList t, InnmallTask task, Exception e) {
					if(null != t){
						// A stat of 1 counts as success; any other stat toasts the reply's message
						// and leaves the dialog open.
						if(t.getStat() == 1){
							CropListEvent event = new CropListEvent();
							event.croplist = mStarHotelCropList;
							event.refreshHoteldetail = true;
							EventBus.getDefault().post(event);
							dismiss();
						} else {
							MyToast.showLoadFailText(getContext(), t.getMsg());
						}
					} else {
						// A null result is reported through ExceptionHandler, and the dialog stays
						// open.
						ExceptionHandler.MyToastException(getContext(), e, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
			break;
		case R.id.reset_tv:
			// Only canbinding entries are cleared; entries in the original binding list keep
			// whatever state the copy has for them.
			if(null != oriStarHotelCropList && Util.getListSize(oriStarHotelCropList.canbinding) > 0){
				for(StarHotelCropList.StarHotelCrop data : oriStarHotelCropList.canbinding){
					// Rows on screen are found by their tag, which getView sets to the crop object itself.
					// Off-screen rows take their state from the copy when they are bound again.
					InnTextView itemview = (InnTextView) viewcontainer.findViewWithTag(data);
					if(null != itemview){
						itemview.setChecked(false);
					}
					if(mStarHotelCropList.isBinded(data)){
						mStarHotelCropList.moveBind2Unbind(data);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void show() {
		// With no canbinding entries, show does nothing and the dialog never appears.
		if(null != oriStarHotelCropList && Util.getListSize(oriStarHotelCropList.canbinding) > 0){
			setView(view);
			super.show();
		}
	}
	
	class ItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked row's tag is the crop it shows at that moment.
			InnTextView itemview = (InnTextView) v;
			StarHotelCropList.StarHotelCrop data = (StarHotelCropList.StarHotelCrop) itemview.getTag();
			// Checked rows are unbound and unchecked ones bound, so the row's check mark and the
			// copy stay in step.
			if (itemview.isChecked()) {
				itemview.setChecked(false);
				mStarHotelCropList.moveBind2Unbind(data);
			} else {
				mStarHotelCropList.moveUnbind2Bind(data);
				itemview.setChecked(true);
			}
		}
	}

	class CropAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are the original's binding list followed by its canbinding list; a null
			// original gives an empty list.
			return null != oriStarHotelCropList ? Util.getListSize(oriStarHotelCropList.binding) + Util.getListSize(oriStarHotelCropList.canbinding) : 0;
		}

		@Override
		public Object getItem(int position) {
			if(null == oriStarHotelCropList){
				return null;
			}
			// Example: with 2 binding and 3 canbinding entries, position 3 maps to canbinding
			// index 1 and position 1 to binding index 1.
			if(position >= Util.getListSize(oriStarHotelCropList.binding)){
				int pos = position - Util.getListSize(oriStarHotelCropList.binding);
				return oriStarHotelCropList.canbinding.get(pos);
			}
			return oriStarHotelCropList.binding.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InnTextView itemview = null;
			// Styling and the click listener are applied only when a row is first created;
			// recycled rows keep them and only rebind text, tag and check state.
			if (convertView == null) {
				itemview = new InnTextView(getContext());
				int paddingh = ViewUtility.dip2pixel(getContext(), 14);
				int paddingv = ViewUtility.dip2pixel(getContext(), 10);
				Drawable checkdrawable = getContext().getResources().getDrawable(R.drawable.inn_union_funnel_item_selector);
				checkdrawable.setBounds(0, 0, checkdrawable.getIntrinsicWidth(), checkdrawable.getIntrinsicHeight());
				itemview.setTextSize(14);
				itemview.setTextColor(getContext().getResources().getColor(R.color.blacktext));
				itemview.setPadding(paddingh, paddingv, paddingh, paddingv);
				itemview.setCompoundDrawables(null, null, checkdrawable, null);
				itemview.setOnClickListener(mItemClick);
			} else {
				itemview = (InnTextView) convertView;
			}

			StarHotelCropList.StarHotelCrop data = (StarHotelCropList.StarHotelCrop) getItem(position);
			itemview.setText(data.set_name);
			// The tag is set on every bind because recycled rows move between crops; the click
			// handler and reset both read it.
			itemview.setTag(data);
			// Check state comes from the working copy, so toggles survive a row scrolling off and
			// back.
			if (mStarHotelCropList.isBinded(data)) {
				itemview.setChecked(true);
			} else {
				itemview.setChecked(false);
			}
			return itemview;
		}

	}

}

/*
 * Shows the user's favorite hotels, grouped under headings, in a floating-group expandable list
 * whose groups are all kept expanded. getFavorite fetches and parses the list with fastjson inside
 * an InnmallTask, then posts a SUCCESS or NETERROR message to the handler, which either builds the
 * adapter or shows the retry panel. Tapping a hotel row opens its detail screen with request code
 * BACKHOTEL, and coming back with isFavorite 0 reloads the list. A long press asks to cancel that
 * favorite; if the cancel succeeds, the local hotel record is updated and the list is reloaded.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.FavoriteBean;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

public class FavoriteActivity extends InnActivity {

	/**
	 * Used as Message.what codes that tell the handler whether the fetch produced a parsed bean or
	 * an error string.
	 */
	public static final int SUCCESS = 400;
	public static final int NETERROR = 200;
	/**
	 * Request code passed to HotelDetailActivity.launch and matched in onActivityResult, so
	 * results from other screens are ignored.
	 */
	private static final int BACKHOTEL = 100;

	TitleBar fav_titlebar;

	private FloatingGroupExpandableListView favorite_elv;
	private FrameLayout nofavorite_fl;
	/**
	 * Set from the screen size in initBrandImageViewSize during onCreate.
	 */
	private int Logoheight;
	private int logoWidth;
	LinearLayout.LayoutParams params_jinjiang;
	FavoriteBaseAdapter favoriteBaseAdapter;
	FavoriteBean favoriteBean;
	private WrapperExpandableListAdapter wrapperAdapter;
	/**
	 * Reassigned each time a child row is built, so it points at the image view of the most
	 * recently built row.
	 */
	RemoteImageView favorate_riv;
	RelativeLayout fav_progress_rl;
	CustomAlertDialog customAlertDialog;
	View reTryView, reTrybtn;
	TextView text_tv;
	View progressBar_fav;
	LinearLayout nofavorite;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted by the fetch task are handled on that thread, where views can be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCCESS:
					// The instanceof test also rejects null, so a parse that returns null leaves
					// the screen as it was.
					if (msg.obj != null && msg.obj instanceof FavoriteBean) {
						favoriteBean = (FavoriteBean) msg.obj;
						// A missing or empty result list swaps the no-favorites container for the
						// empty-state layout instead of showing the list.
						if (favoriteBean != null && favoriteBean.result != null && favoriteBean.result.size() != 0) {
							fav_progress_rl.setVisibility(View.GONE);
							favorite_elv.setVisibility(View.VISIBLE);
							favoriteBaseAdapter = new FavoriteBaseAdapter(favoriteBean);
							wrapperAdapter = new WrapperExpandableListAdapter(new WrapperExpandableListAdapter(favoriteBaseAdapter));
							favorite_elv.setAdapter(wrapperAdapter);
							// Expands every group through the wrapper's count; with three
							// headings, groups 0, 1 and 2 are expanded.
							for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
								favorite_elv.expandGroup(i);
							}
						} else {
							nofavorite_fl.setVisibility(View.GONE);
							nofavorite.setVisibility(View.VISIBLE);
						}
					}
					break;
				case NETERROR:
					progressBar_fav.setVisibility(View.GONE);//进度条消失
					// getFavorite always sends a String here: the exception message, or the
					// unknow_exception resource when the message is null.
					text_tv.setText(msg.obj.toString());//错误信息
					reTryView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initBrandImageViewSize();
		reTryView = findViewById(R.id.retry_rl);
		reTrybtn = findViewById(R.id.retry_btn);
		text_tv = (TextView) findViewById(R.id.text_tv);
		fav_progress_rl = (RelativeLayout) findViewById(R.id.fav_progress_rl);
		progressBar_fav = findViewById(R.id.progressBar_fav);
		fav_titlebar = (TitleBar) findViewById(R.id.fav_titlebar);
		fav_titlebar.setTitle("我的收藏");
		fav_titlebar.leftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});

		// Retry shows the spinner again, hides the error panel and repeats the same fetch.
		reTrybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar_fav.setVisibility(View.VISIBLE);
				reTryView.setVisibility(View.GONE);
				getFavorite();
			}
		});
		nofavorite = (LinearLayout) findViewById(R.id.nofavorite);
		nofavorite_fl = (FrameLayout) findViewById(R.id.nofavorite_fl);
		favorite_elv = (FloatingGroupExpandableListView) findViewById(R.id.favorite_elv);
		favorite_elv.setSelector(R.drawable.list_item_transparent_selector);
		// groups always stay expanded
		favorite_elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		getFavorite();
	}

	private void getFavorite() {
		// The parsed bean reaches the UI only through handler messages; the task's own return
		// value is always null.
		TaskManager.getInstance().executeTask(new InnmallTask(getSelfContext(), false) {

			@Override
			protected Object onTaskLoading() throws Exception {
				FavoriteBean hotelListBean;
				try {
					hotelListBean = JSON.parseObject(InmallProtocol.getFavorite(), FavoriteBean.class);
					Message message = Message.obtain();
					message.obj = hotelListBean;
					message.what = SUCCESS;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = NETERROR;
					message.obj = e.getMessage() != null ? e.getMessage() : getString(R.string.unknow_exception);
					handler.sendMessage(message);
					e.printStackTrace();
				}
				return null;
			}
		});

	}

	/**
	 * 取消收藏弹框
	 */
	private void showCancelDialog(final Hotel hotel) {
		customAlertDialog = new CustomAlertDialog(this);
		customAlertDialog.setTitle("我的收藏");
		customAlertDialog.setMessage("您确认取消收藏吗？");
		customAlertDialog.setPositiveButton("确认", new CustomAlertDialog.MDialogClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is attached right after the task is queued; its callback decides
				// the toast and whether to refresh.
				CancelFavoriteTask.CancelTask task = new CancelFavoriteTask.CancelTask(FavoriteActivity.this, "正在取消收藏", hotel.getHid());
				TaskManager.getInstance().executeTask(task);
				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {

					@Override
					public void onTaskFinish(Object result, InnmallTask finishedTask, Exception e) {
						// A null result gives the server-error toast. A non-null result with stat
						// 1 counts as success; any other stat gives the failure toast.
						BaseModel baseModel = (BaseModel) result;
						if (baseModel != null) {
							if (baseModel.getStat() == 1) {
								MyToast.makeText(FavoriteActivity.this, "已取消该收藏~", Toast.LENGTH_SHORT).show();

								// Clears the favorite flag in the local hotel store so other
								// screens reading it agree with the server, then refetches so the
								// row disappears.
								HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);
								getFavorite();
							} else {
								MyToast.makeText(FavoriteActivity.this, "抱歉收藏取消失败~", Toast.LENGTH_SHORT).show();
							}

						} else {
							MyToast.makeText(FavoriteActivity.this, "服务器出了点小意外~", Toast.LENGTH_SHORT).show();
						}

					}

				});
				// The dialog closes as soon as the task starts; the finish listener still runs
				// later against this activity.
				customAlertDialog.dismiss();
			}

		});

		customAlertDialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				customAlertDialog.dismiss();
			}

		});
		customAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects the detail screen to return the Hotel as a Serializable extra named hotel. An
		// isFavorite of 0 means it was unfavorited there, so the list is reloaded; any other value
		// leaves the list unchanged.
		if (requestCode == BACKHOTEL && resultCode == RESULT_OK) {
			Hotel hotelDetailBean = (Hotel) data.getSerializableExtra("hotel");
			Debug.log("onActivityResult", hotelDetailBean.getIsFavorite() + "");
			if (hotelDetailBean.getIsFavorite() == 0) {

				getFavorite();
			}
		}
	}

	/**
	 * Reads straight from FavoriteBean.result: each entry supplies one group title and its hotels
	 * list. Ids are plain positions and hasStableIds is false, so the list does not try to keep
	 * rows matched across reloads.
	 */
	private class FavoriteBaseAdapter extends BaseExpandableListAdapter {

		FavoriteBean favoriteBean;

		public FavoriteBaseAdapter(FavoriteBean favoriteBean) {
			this.favoriteBean = favoriteBean;
		}

		@Override
		public int getGroupCount() {
			return favoriteBean.result.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of that group's hotels list.
			return favoriteBean.result.get(groupPosition).hotels.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return favoriteBean.result.get(groupPosition).group;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return favoriteBean.result.get(groupPosition).hotels.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GroupHodler groupHodler;
			View view;
			// Group rows are recycled through the GroupHodler tag; styling and layout params are
			// applied only when a row is first inflated, and recycled rows just get new text.
			if (convertView == null) {
				groupHodler = new GroupHodler();
				view = getLayoutInflater().inflate(R.layout.group_city_item, parent, false);
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.activity_background_90));
				groupHodler.group_city_item = (TextView) view.findViewById(R.id.grouptitle);
				groupHodler.group_city_item.setTextSize(14);
				groupHodler.group_city_item.setTextColor(getResources().getColor(R.color.textgraycc));
				groupHodler.group_city_item.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				groupHodler.group_city_item.setLayoutParams(params);
				view.setTag(groupHodler);

			} else {
				groupHodler = (GroupHodler) convertView.getTag();
				view = convertView;
			}

			// The title is built by passing the group name between two padded dash strings to
			// Util.linkString.
			groupHodler.group_city_item.setText(Util.linkString("－  ", favoriteBean.result.get(groupPosition).group, "  －"));

			// A click on a group row only clears focus; collapsing is already blocked by the group
			// click listener.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.clearFocus();
				}
			});
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// A child row is inflated fresh on every call and convertView is ignored. If the
			// hotels list is null or empty, or the entry is null, the bare layout is returned with
			// no data or listeners.
			View itemView = getLayoutInflater().inflate(R.layout.favorite_item, null);
			if(this.favoriteBean.result.get(groupPosition).hotels!=null&& this.favoriteBean.result.get(groupPosition).hotels.size()!=0&&this.favoriteBean.result.get(groupPosition).hotels.get(childPosition)!=null){
				final FavoriteBean.Result.Hotels hotels=this.favoriteBean.result.get(groupPosition).hotels.get(childPosition);
				favorate_riv= (RemoteImageView) itemView.findViewById(R.id.favorate_iv);
				favorate_riv.setFrameRadius(-1);
				favorate_riv.setImageUrl(hotels.logo);
				TextView hotelAddress= (TextView) itemView.findViewById(R.id.hotelAddress_favorite_tv);
				TextView address_tv= (TextView) itemView.findViewById(R.id.address_tv);
				// An empty name or address hides its TextView instead of leaving a blank line in
				// the row.
				if(!TextUtils.isEmpty(hotels.name)){
					hotelAddress.setVisibility(View.VISIBLE);
					hotelAddress.setText(hotels.name);
				}else{
					hotelAddress.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(hotels.address)){
					address_tv.setVisibility(View.VISIBLE);
					address_tv.setText(hotels.address);
				}else{
					address_tv.setVisibility(View.GONE);
				}
				// Copies name, address, hid, sv, score and logo into a Hotel that both row
				// listeners capture for the detail screen and the cancel dialog.
				final Hotel hotel=new Hotel();
				hotel.setName(hotels.name);
				hotel.setAddress(hotels.address);
				hotel.setHid(hotels.hid);
				hotel.setSv(hotels.sv);
				hotel.setScore(hotels.score);
				hotel.setLogo(hotels.logo);
				itemView.setOnClickListener(new MyClickListener(hotel));
				itemView.setOnLongClickListener(new MyLongClickListener(hotel));

			}

			return itemView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; rows still react because click and long-click
			// listeners are set directly on each row view.
			return false;
		}

	}

	private class MyClickListener implements View.OnClickListener {
		Hotel hotel;

		public MyClickListener(Hotel Ihotel){
			this.hotel=Ihotel;
		}
		@Override
		public void onClick(View v) {
			HotelDetailActivity.launch(FavoriteActivity.this,hotel,BACKHOTEL);
		}
	}


	private class MyLongClickListener implements View.OnLongClickListener {
		Hotel hotel;

		public MyLongClickListener(Hotel Ihotel){
			this.hotel=Ihotel;
		}
		@Override
		public boolean onLongClick(View v) {
			showCancelDialog(hotel);
			// Returning true consumes the long press, so the row's click listener does not also
			// open the detail screen.
			return true;
		}
	}

	/**
	 * Caches the title TextView of a group row so recycled rows skip findViewById.
	 */
	private class GroupHodler {
		private TextView group_city_item;
	}


	@Override
	protected void mFinish() {

		super.mFinish();
		// Runs the base finish first, then plays the matching exit animation through
		// ActivityAnimate.
		ActivityAnimate.finishActivity(this);

	}

	/**
	 * Starts the screen with no extras and applies the shared enter animation to the calling
	 * context.
	 */
	public static final void launch(Context context) {
		Intent intent = new Intent(context, FavoriteActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected String getPageName() {
		return null;
	}


	public void initBrandImageViewSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division on the display size; a 1080 by 1920 screen gives a logo width of 270
		// and a height of 64.
		logoWidth = dm.widthPixels / 4;
		Logoheight = dm.heightPixels / 30;
		params_jinjiang = new LinearLayout.LayoutParams(logoWidth, Logoheight);
	}
}

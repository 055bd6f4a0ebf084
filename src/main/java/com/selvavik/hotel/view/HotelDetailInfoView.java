/*
 * Shows the summary block of a hotel detail page: distance, review score and count, address with a
 * map link, a phone button, activity tags and a prompt line. setHotel fills the hotel fields and
 * stores the hotel, which the click handler later reads to open the route screen or the dialer;
 * setHotelRoom separately fills the tags and prompt from a room group. The favorite toggle sends
 * an add or cancel task according to the hotel's current flag and, on success, flips the flag and
 * records it locally. The toggle runs when a successful login event arrives, after which the view
 * stops listening for those events.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.mvp.Comment.HotelComment.HotelCommentActivity;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.AddFavHotelTask;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class HotelDetailInfoView extends FrameLayout implements View.OnClickListener {
	@ViewInject(id = R.id.tel_btn)
	View tel_btn;
	@ViewInject(id = R.id.distance_tv)
	TextView distance_tv;
	@ViewInject(id = R.id.textview_comment_score)
	TextView textview_comment_score;
	@ViewInject(id = R.id.ll_textview_comment_score)
	View ll_textview_comment_score;
	@ViewInject(id = R.id.textview_comment_num)
	TextView textview_comment_num;
	@ViewInject(id = R.id.textview_comment_score_empty)
	TextView textview_comment_score_empty;
	@ViewInject(id = R.id.ll_comment)
	View ll_comment;
	@ViewInject(id = R.id.address_tv)
	TextView address_tv;
	@ViewInject(id = R.id.btn_map)
	View map_btn;
	@ViewInject(id = R.id.activitytag_view)
	View activitytag_view;
	@ViewInject(id = R.id.ll_activitytag)
	LinearLayout ll_activitytag;
	@ViewInject(id = R.id.tv_safePrompt)
	TextView tv_safePrompt;
	/**
	 * Read by the click handler and the favorite toggle; the address, map and phone listeners are
	 * attached only after it is assigned.
	 */
	Hotel hotel;

	public HotelDetailInfoView(Context context) {
		super(context);
		init();
	}

	public HotelDetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HotelDetailInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with attachToRoot true places the layout inside this FrameLayout, and
		// injection then binds the annotated fields from it.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.hoteldetail_info_view, this, true);
		InjectHelper.inject(this, view, 0);
	}

	public void setHotel(final Hotel h, String compareCity) {
		// A null hotel leaves every field and the stored hotel unchanged.
		if (h != null) {
			hotel = h;
			// A distance of 0 or less hides the distance line.
			if(h.getDistance() > 0){
				// Distances are divided by 1000 and shown in km with up to one decimal and no
				// trailing zeros; for example, 1500 becomes 1.5 km and 3000 becomes 3 km.
				final NumberFormat df = NumberFormat.getNumberInstance();
				df.setMaximumFractionDigits(1); // 最大小数位数
				df.setMinimumFractionDigits(0); // 最小小数位数
				String distanceStr;
				// A non-empty compare city wins. Otherwise, the distance from the user is used
				// only when the distance type is 0 and that distance is positive, and in every
				// other case the city-centre distance is used.
				if(!TextUtils.isEmpty(compareCity)){
					distanceStr = "距"+compareCity+df.format(h.getDistance() / 1000f) + "km";
				} else if(h.getDistanceType() == 0 && h.getDistanceFromMe() > 0){
					distanceStr = "距您" + df.format(h.getDistanceFromMe() / 1000f)+ "km";
				} else {
					distanceStr = "距市中心" + df.format(h.getDistance() / 1000f)+ "km";
				}
				distance_tv.setText(distanceStr);
				distance_tv.setVisibility(View.VISIBLE);
			} else {
				distance_tv.setVisibility(View.GONE);
			}
			if (h.getCommentDetail() != null) {
				ll_comment.setVisibility(View.VISIBLE);
				// A positive score is shown to one decimal, so 4.56 shows as 4.6. Zero shows a
				// no-score placeholder, and a score below zero shows the raw score string.
				float scoref = TypeUtils.StringToFloat(h.getCommentDetail().getScore());
				if (scoref > 0) {
					ll_textview_comment_score.setVisibility(View.VISIBLE);
					textview_comment_score_empty.setVisibility(View.GONE);
					textview_comment_score.setText(String.format("%.1f", scoref));
				} else {
					ll_textview_comment_score.setVisibility(View.GONE);
					textview_comment_score_empty.setVisibility(View.VISIBLE);
					if(scoref == 0) {
						textview_comment_score_empty.setText("暂无评分");
					} else {
						textview_comment_score_empty.setText(h.getCommentDetail().getScore());
					}
				}
				// The count is trimmed, then every '>' and space is removed, so " >200 " shows as
				// 200. An empty count hides the text but keeps its space through INVISIBLE.
				String commentnum = h.getCommentDetail().getCnt_total();
				if(!TextUtils.isEmpty(commentnum)){
					commentnum = commentnum.trim();
				}
				if(!TextUtils.isEmpty(commentnum)){
					textview_comment_num.setVisibility(View.VISIBLE);
					textview_comment_num.setText(commentnum.replaceAll(">", "").replaceAll(" ", ""));
				} else {
					textview_comment_num.setVisibility(View.INVISIBLE);
				}
				// Only a status of "1" makes the comment block open the comment screen for this
				// hotel id.
				if("1".equals(h.getCommentDetail().getStatus())) {
					ll_comment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							HotelCommentActivity.launch(getContext(),h.getHid());
						}
					});
				}
			} else {
				ll_comment.setVisibility(View.GONE);
			}
			// Without an address, both the address and map listeners are cleared, so neither opens
			// the route screen.
			if (!TextUtils.isEmpty(h.getAddress())) {
				address_tv.setText(h.getAddress());
				address_tv.setOnClickListener(this);
				map_btn.setOnClickListener(this);
			} else {
				address_tv.setOnClickListener(null);
				map_btn.setOnClickListener(null);
			}
			// The phone button is shown and wired only for a non-empty phone number.
			if (!TextUtils.isEmpty(h.getPhone())) {
				tel_btn.setVisibility(View.VISIBLE);
				tel_btn.setOnClickListener(this);
			} else {
				tel_btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * roomGroup is dereferenced directly, so callers must pass a non-null group.
	 */
	public void setHotelRoom(final HotelDetailResult.RoomGroup roomGroup) {
		if(Util.getListSize(roomGroup.getActivityTag()) > 0){
			activitytag_view.setVisibility(View.VISIBLE);
			// Old tag views are removed first, so repeated calls replace the tags rather than
			// append to them.
			ll_activitytag.removeAllViews();
			for(final HotelDetailResult.ActivityTag tag : roomGroup.getActivityTag()){
				View setView_one = LayoutInflater.from(getContext()).inflate(R.layout.template_hotel_detail_activity_tag, null);
				TextView textview_title = (TextView)setView_one.findViewById(R.id.title);
				textview_title.setText(tag.tag);
				setView_one.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any tag opens the same popup listing all of the group's tags.
						HoteldetailActivityTagPopupView tagPopupView = HoteldetailActivityTagPopupView.create(getContext(), roomGroup.getActivityTag(), "入住福利");
						tagPopupView.show();
					}
				});
				ll_activitytag.addView(setView_one, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		} else {
			activitytag_view.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(roomGroup.getPrompt())){
			tv_safePrompt.setVisibility(View.VISIBLE);
			tv_safePrompt.setText(roomGroup.getPrompt());
		} else {
			tv_safePrompt.setVisibility(View.GONE);
		}
	}

	private void setFavView() {
	}

	private void favClick() {
		// An isFavorite of 0 sends an add task; any other value cancels by hotel id.
		if (hotel.getIsFavorite() == 0) {
			AddFavHotelTask task = new AddFavHotelTask(getContext(), "正在收藏酒店", hotel);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

				@Override
				public void onTaskFinish(BaseModel t, InnmallTask task, Exception e) {
					if (t != null) {
						// Only a stat of 1 flips the in-memory flag and the stored favorite state;
						// otherwise the server message is toasted and nothing changes.
						if (t.getStat() == 1) {
							hotel.setIsFavorite(1);
							setFavView();
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), true);
						} else {
							MyToast.showLoadFailText(getContext(), t.getMsg());
						}
					} else {
						ExceptionHandler.MyToastException(getContext(), e, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		} else {
			CancelFavoriteTask.CancelTask task = new CancelFavoriteTask.CancelTask(getContext(), "正在取消收藏", hotel.getHid());
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

				@Override
				public void onTaskFinish(BaseModel t, InnmallTask task, Exception e) {
					if (t != null) {
						if (t.getStat() == 1) {
							hotel.setIsFavorite(0);
							setFavView();
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);
						} else {
							MyToast.showLoadFailText(getContext(), t.getMsg());
						}
					} else {
						ExceptionHandler.MyToastException(getContext(), e, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		}
	}

	/**
	 * Only a successful login triggers the toggle, and unregistering right after stops later login
	 * events from toggling again. A failed login leaves the subscription in place.
	 */
	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
		if (event != null && event.success) {
			favClick();
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The address text and the map button both open the route screen for the stored hotel.
		if (v.getId() == R.id.address_tv || v.getId() == R.id.btn_map) {
			HotelRouteActivity.launch(getContext(),hotel);
			MA.onEvent("detail_address");
		} else if (v.getId() == R.id.tel_btn) {
			// The phone number is checked again on the stored hotel at click time; the analytics
			// event is sent either way.
			if (!TextUtils.isEmpty(hotel.getPhone())) {
				ViewUtility.goTelSelectView(getContext(), hotel.getPhone());
			}
			MA.onEvent("detail_phone");
		}

	}
}

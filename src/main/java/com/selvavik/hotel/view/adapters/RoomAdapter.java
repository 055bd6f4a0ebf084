/*
 * Binds each room of one room group to a list row: a header with the room name and basic info, a
 * collapsible body with the bookable offer, and nested rows for its favorable rooms. getView fills
 * a recycled ViewHolder and hands the tag line to initExtraLine, then initActivityRoomTag, and
 * prices to setRoomPrice. Order buttons and room bodies carry their Room as the view tag, and the
 * shared onClick reads it back to start an order or open a room popup. Expanding or collapsing a
 * row calls the height listener so the enclosing view can re-measure.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.TagModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.protocol.model.HotelDetailResult.ActivityTag;
import com.selvavik.hotel.protocol.model.HotelDetailResult.Room;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomBooking;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomDescription;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomPrice;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelDetailRoomPopupView;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.StrikThruTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	RoomGroup roomGroup;

	Hotel hotel;
	public void setOnHeightChangedListener(OnHeightChangedListener onHeightChangedListener) {
		this.onHeightChangedListener = onHeightChangedListener;
	}

	OnHeightChangedListener onHeightChangedListener;
	/**
	 * Callback fired after a row's body is shown or hidden, since that changes the list's total
	 * height.
	 */
	public interface OnHeightChangedListener
	{
		public void change();
	}

	private void update()
	{
		if(onHeightChangedListener!=null){
			onHeightChangedListener.change();
		}
	}

	/** 订单点击事件 */
	OrderClickEvent mOrderClickEvent;
	View.OnClickListener onItemClick;

	public View.OnClickListener getOnItemClick() {
		return onItemClick;
	}

	public void setOnItemClick(View.OnClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	/**
	 * Leaves hotel null; setHotel can supply it later.
	 */
	public RoomAdapter(Context context, RoomGroup roomGroup,OrderClickEvent mOrderClickEvent) {
		super();
		this.context = context;
		this.roomGroup = roomGroup;
		this.mOrderClickEvent = mOrderClickEvent;
	}

	public RoomAdapter(Context context, RoomGroup roomGroup, Hotel hotel, OrderClickEvent mOrderClickEvent) {
		super();
		this.context = context;
		this.roomGroup = roomGroup;
		this.hotel = hotel;
		this.mOrderClickEvent = mOrderClickEvent;
	}

	@Override
	public int getCount() {
		// A null group counts as empty, so getItem is only reached for positions below a non-null
		// group's room count.
		return roomGroup == null ? 0 : Util.getListSize(roomGroup.getHdRooms());
	}

	@Override
	public Object getItem(int position) {
		return roomGroup.getHdRooms().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Created on every call and held in a final local so the anonymous header listener below
        // can reach this row's holder.
        final ParentViewHolder wrapper = new ParentViewHolder();
		if (convertView == null) {
            wrapper.holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_roomlist_item, null);
            wrapper.holder.roomname_tv = (TextView) convertView.findViewById(R.id.roomname_tv);
            wrapper.holder.remainRoomNum_tv = (TextView) convertView.findViewById(R.id.remainRoomNum_tv);
            wrapper.holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            wrapper.holder.order_btn = (TextView) convertView.findViewById(R.id.order_btn);
            wrapper.holder.roomtype_tv = (TextView) convertView.findViewById(R.id.roomtype_tv);
            wrapper.holder.favorableroomview = (ViewGroup) convertView.findViewById(R.id.favorableroomview);
            wrapper.holder.favroomsepline = (View) convertView.findViewById(R.id.favroomsepline);
            wrapper.holder.extra_line = (LineBreakLayout) convertView.findViewById(R.id.extra_line);
            wrapper.holder.main_room = convertView.findViewById(R.id.main_room);
            wrapper.holder.fline = convertView.findViewById(R.id.fline);
            wrapper.holder.top_price_tv = (TextView) convertView.findViewById(R.id.top_price_tv);
            wrapper.holder.top_arrow = (ImageView) convertView.findViewById(R.id.top_arrow);
            wrapper.holder.roomView = convertView.findViewById(R.id.roomView);
            // The holder is stored as the view tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(wrapper.holder);
		} else {
            wrapper.holder = (ViewHolder) convertView.getTag();
		}
        Room room = (Room) getItem(position);
        if(room != null){
            // The header only appears when the room has a booking or at least one favorable room;
            // name and basic info are only rebound in that case.
            if(room.getBooking() == null && Util.getListSize(room.getFavorableRooms())<=0){
                wrapper.holder.fline.setVisibility(View.GONE);
            }else{
                wrapper.holder.fline.setVisibility(View.VISIBLE);
                wrapper.holder.roomname_tv.setText(room.getRoomName());
                RoomDescription description = room.getDescription();
                if(description != null){
                    if(!TextUtils.isEmpty(description.getBasicInfo())){
                        wrapper.holder.roomtype_tv.setVisibility(View.VISIBLE);
                        wrapper.holder.roomtype_tv.setText(description.getBasicInfo());
                    }else{
                        wrapper.holder.roomtype_tv.setVisibility(View.GONE);
                    }
                }else{
                    wrapper.holder.roomtype_tv.setVisibility(View.GONE);
                }
            }

            // A folding value of "1" starts the row collapsed; every rebind resets the state from
            // the model, so a user toggle lasts only until the row is rebound.
            if("1".equals(room.getFolding())){
                wrapper.holder.roomView.setVisibility(View.GONE);
                wrapper.holder.top_arrow.setImageResource(R.drawable.icon_detail_down);
            }else{
                wrapper.holder.roomView.setVisibility(View.VISIBLE);
                wrapper.holder.top_arrow.setImageResource(R.drawable.icon_detail_up);
            }

            // Toggles by reading the body's current visibility rather than the model, then
            // notifies the height listener.
            wrapper.holder.fline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(wrapper.holder.roomView.getVisibility() == View.VISIBLE){
                        wrapper.holder.roomView.setVisibility(View.GONE);
                        wrapper.holder.top_arrow.setImageResource(R.drawable.icon_detail_down);
                    }else{
                        wrapper.holder.roomView.setVisibility(View.VISIBLE);
                        wrapper.holder.top_arrow.setImageResource(R.drawable.icon_detail_up);
                    }
                    update();
                }
            });

            RoomBooking booking = room.getBooking();
            if(booking != null){
                wrapper.holder.main_room.setVisibility(View.VISIBLE);
                // initExtraLine must run first because it clears the tag line; initActivityRoomTag
                // only appends logos after it.
                initExtraLine(room, wrapper.holder.extra_line, false);
                initActivityRoomTag(room, wrapper.holder.extra_line, roomGroup.getActivityTag(), roomGroup.getRoomTag());
                RoomDescription description = room.getDescription();
                if(description != null && !TextUtils.isEmpty(description.getRoomNumDesc())){
                    wrapper.holder.remainRoomNum_tv.setVisibility(View.VISIBLE);
                    wrapper.holder.remainRoomNum_tv.setTextColor(context.getResources().getColor(R.color.yellowtext));
                    wrapper.holder.remainRoomNum_tv.setText("("+description.getRoomNumDesc()+")");
                }else{
                    wrapper.holder.remainRoomNum_tv.setVisibility(View.GONE);
                }

                wrapper.holder.order_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector));
                // A status of 0 disables the button and removes its listener, so no order can
                // start from this row.
                if(booking.getStatus() == 0){
                    wrapper.holder.order_btn.setEnabled(false);
                    wrapper.holder.order_btn.setOnClickListener(null);
                }else{
                    wrapper.holder.order_btn.setEnabled(true);
                    wrapper.holder.order_btn.setOnClickListener(this);
                }

                wrapper.holder.order_btn.setText(booking.getButton());
                // The Room tag is what onClick casts back to pick the room that was tapped.
                wrapper.holder.order_btn.setTag(room);
                wrapper.holder.main_room.setTag(room);
                wrapper.holder.main_room.setOnClickListener(this);
                RoomPrice roomPrice = booking.getRoomPrice();
                if(roomPrice != null){
                    // The same price is rendered twice, once in the body and once in the header so
                    // it stays visible when the row is collapsed.
                    setRoomPrice(roomPrice, wrapper.holder.price_tv);
                    setRoomPrice(roomPrice, wrapper.holder.top_price_tv);
                }

            }else{
                // With no booking, only the favorable rows below remain as content.
                wrapper.holder.price_tv.setVisibility(View.GONE);
                wrapper.holder.main_room.setVisibility(View.GONE);
            }
            initFavorableRoom(wrapper.holder, room);
        }

		return convertView;
	}
	
	/**
	 * 创建行间距文本
	 */
	private TextView createTagTv(String content){
		// Plain 12sp grey label used for cash-back text, favorable room names and payment type.
		TextView tv = new TextView(context);
		tv.setTextSize(12);
		tv.setTextColor(context.getResources().getColor(R.color.greytext));
		tv.setText(content);
		return tv;
	}
	
	/**
	 * 创建带背景色的行间距文本
	 */
	private TextView createTagTvWithShape(TagModel model){
		TextView tv = new TextView(context);
		GradientDrawable gd = new GradientDrawable();
		// An empty colour falls back to a resource colour; otherwise the string is parsed by
		// Color.parseColor.
		gd.setColor(TextUtils.isEmpty(model.getColour()) ? context.getResources().getColor(R.color.tag_actions_coupon_bg) : Color.parseColor(model.getColour()));
		// A 50px radius rounds the ends of the short 12sp label into a pill.
		gd.setCornerRadius(50);
		tv.setTextSize(12);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setText(model.getContent());
		tv.setGravity(Gravity.CENTER);
		int hPadding = ViewUtility.dip2pixel(context, 1);
		// One dip is converted once and scaled, giving 8dp horizontal and 2dp vertical padding.
		tv.setPadding(hPadding*8, hPadding*2, hPadding*8, hPadding*2);
		tv.setBackgroundDrawable(gd);
		return tv;
	}
	
	/**
	 * 初始化附加信息
	 */
	private void initExtraLine(Room room, LineBreakLayout extra_line, boolean showFavName){
		// Cleared first because the layout comes from a recycled row and would otherwise keep the
		// previous room's tags.
		extra_line.removeAllViews();
		if(room == null){
			return ;
		}
		RoomBooking booking = room.getBooking();
		// A struck-through market price is shown only when it is present and differs from the
		// selling price; equal strings show nothing.
		if(booking != null && booking.getRoomPrice() != null && !TextUtils.isEmpty(booking.getRoomPrice().getPriceMarket()) && !TextUtils.equals(booking.getRoomPrice().getPrice(), booking.getRoomPrice().getPriceMarket())){
			StrikThruTextView stvt = new StrikThruTextView(context);
			stvt.setTextColor(context.getResources().getColor(R.color.textgrayb9));
			stvt.setText("￥"+booking.getRoomPrice().getPriceMarket());
			stvt.setTextSize(12);
			extra_line.addView(stvt);
		}
		// True only for favorable rows, which show their own name in the tag line.
		if(showFavName){
			extra_line.addView(createTagTv(room.getFavRoomName()));
		}
		RoomDescription description = room.getDescription();
		if(description != null){
			if(!TextUtils.isEmpty(description.getBackCash())){
				extra_line.addView(createTagTv(description.getBackCash()));
			}

			if(!TextUtils.isEmpty(description.getPaymentType())){
				TextView tv = createTagTv(description.getPaymentType());
				tv.setTextColor(context.getResources().getColor(R.color.yellowtext));
				extra_line.addView(tv);
			}
			
			if(Util.getListSize(description.getTags())>0){
				// Colored tags are added in list order after the cash-back and payment labels.
				for(TagModel tag : description.getTags()){
					extra_line.addView(createTagTvWithShape(tag));
				}
			}
		}
	}

	/**
	 * 初始化活动标记
	 */
	public void initActivityRoomTag(Room room, LineBreakLayout linebreaklayout, ArrayList<ActivityTag> activityTag, HashMap<String, String> roomTag){
		// Runs only when both the group's activity tags and its room-to-tag map are non-empty.
		if(Util.getListSize(activityTag) > 0 && roomTag != null && roomTag.size() > 0){
			RoomBooking roomBooking = room.getBooking();
			if(roomBooking != null && !TextUtils.isEmpty(roomBooking.getRoomId())){
				//房间标签匹配
				String roomId = roomBooking.getRoomId();
				if(roomTag.containsKey(roomId)){
					String tag = roomTag.get(roomId);
					if(!TextUtils.isEmpty(tag)){
						// The map value is a comma-separated list of tag types; for "a,b" the
						// matching tags are collected in that order, regardless of their order in
						// activityTag.
						String[] tagType = tag.split(",");
						if(tagType.length > 0){
							final ArrayList<ActivityTag> tagList = new ArrayList<HotelDetailResult.ActivityTag>();
							for (String type : tagType) {
								for(ActivityTag at : activityTag){
									// Only the first activity tag with a matching type is taken
									// per listed type because of the break; a type listed twice
									// adds that tag twice.
									if(TextUtils.equals(at.tagType, type)){
										tagList.add(at);
										// A tag without a logo is still recorded in tagList but
										// draws nothing.
										if(!TextUtils.isEmpty(at.activityLogo)){
											View iv = LayoutInflater.from(context).inflate(R.layout.imageview, null);
											RemoteImageView riv = (RemoteImageView) iv.findViewById(R.id.remoteImageView);
											riv.setImageUrl(at.activityLogo);
											linebreaklayout.addView(iv);
										}
										break;
									}
								}
							}
							// Writes the matched tags back onto the booking model, replacing
							// whatever list it held.
							room.getBooking().setActivityTags(tagList);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置价格
	 */
	private void setRoomPrice(RoomPrice roomPrice, TextView tv){
		boolean hasSymbol = false;
		int symbolLength = 0;
		// A non-empty symbol is assumed to occupy exactly the first character of the linked text.
		if(!TextUtils.isEmpty(roomPrice.getSymbol())){
			hasSymbol = true;
			symbolLength = 1;
		}
		String text = Util.linkString(roomPrice.getSymbol(), roomPrice.getPriceDesc(), roomPrice.getPriceSuffix());
		if(!TextUtils.isEmpty(text)){
			tv.setVisibility(View.VISIBLE);
			// If the linked text is "$299up" with suffix "up", the symbol span covers [0,1), the
			// suffix span [4,6) and the large price span [1,4).
			SpannableString strBuilder=new SpannableString(text);
			TextAppearanceSpan tas;
			if(hasSymbol){
				tas = new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context, "greencolor", R.color.greencolor), null);
				strBuilder.setSpan(tas, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int length=0;
			if(!TextUtils.isEmpty(roomPrice.getPriceSuffix())){
				tas = new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size),ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.textgrayb9), null);
				// Marks where the suffix starts; it stays 0 when there is no suffix, so the price
				// span then runs to the end of the text.
				length=text.length()-roomPrice.getPriceSuffix().length();
				strBuilder.setSpan(tas, text.length()-roomPrice.getPriceSuffix().length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Applied last and sized larger than the symbol and suffix spans, which use the tag
			// size.
			tas = new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size), ThemeUtility.getColorStateList(context, "greencolor", R.color.greencolor), null);
			strBuilder.setSpan(tas, symbolLength, (length>0?length:text.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(strBuilder);
		}else{
			// Empty text hides the view instead of leaving it blank.
			tv.setVisibility(View.GONE);
		}
		
	}

	class ParentViewHolder{
        ViewHolder holder;
    }
	class ViewHolder {
		TextView roomname_tv;
		TextView price_tv,top_price_tv;
		TextView order_btn;
		TextView roomtype_tv;
		TextView remainRoomNum_tv;
		ViewGroup favorableroomview;
		View favroomsepline;
		LineBreakLayout extra_line;
		View main_room;
		View fline;
		View roomView;
		ImageView top_arrow;

	}
	
	private void initFavorableRoom(ViewHolder holder, Room room){
		ArrayList<Room> list = room.getFavorableRooms();
		// Cleared on every bind since the container belongs to a recycled row.
		holder.favorableroomview.removeAllViews();
		if(Util.getListSize(list) > 0){
			holder.favorableroomview.setVisibility(View.VISIBLE);
			holder.favroomsepline.setVisibility(View.VISIBLE);
			for (int i = 0, len = Util.getListSize(list); i < len; i++) {
				Room frRoom = list.get(i);
				if(frRoom.getDescription() != null && room.getDescription() != null){
					// Each favorable room is given the parent's room descriptions and image,
					// mutating the model, before the rows missing a description or booking are
					// skipped.
					frRoom.getDescription().setRoomDescriptions(room.getDescription().getRoomDescriptions());
				}

				frRoom.setRoomImg(room.getRoomImg());
				RoomDescription frRoomDescription = frRoom.getDescription();
				RoomBooking frBooking = frRoom.getBooking();
				if(frRoomDescription == null || frBooking == null){
					continue;
				}
				// Inflated with the parent but not attached, so the layout's root parameters
				// resolve before addView below.
				View frLayout = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item, holder.favorableroomview,false);

				TextView order_btn = (TextView)frLayout.findViewById(R.id.order_btn);
				order_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector));
				order_btn.setText(frBooking.getButton());
				if(frBooking.getStatus() == 0){
					order_btn.setEnabled(false);
					order_btn.setOnClickListener(null);
				}else{
					order_btn.setEnabled(true);
					order_btn.setOnClickListener(this);
				}
				// Passing true adds the favorable room's own name to its tag line.
				initExtraLine(frRoom, (LineBreakLayout)frLayout.findViewById(R.id.extra_line), true);
				order_btn.setTag(frRoom);
				// The whole favorable row opens the popup for its own room through onClick.
				frLayout.findViewById(R.id.roomview).setTag(frRoom);
				frLayout.findViewById(R.id.roomview).setOnClickListener(this);

				TextView price_tv = (TextView)frLayout.findViewById(R.id.price_tv);
				RoomPrice roomPrice = frBooking.getRoomPrice();
				if(roomPrice != null){
					setRoomPrice(roomPrice, price_tv);
				}
				holder.favorableroomview.addView(frLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// The separator is hidden on the row at the last list index so the final row has
				// no trailing line.
				if(i == len - 1){
					frLayout.findViewById(R.id.fsepline).setVisibility(View.GONE);
				}
			}
		}else{
			holder.favorableroomview.setVisibility(View.GONE);
			holder.favroomsepline.setVisibility(View.GONE);
		}
	}
	
	public Hotel getHotel() {
		return hotel;
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	private TextView createTagTv(TagModel model){
		TextView tv = new TextView(context);
		tv.setText(model.getContent());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(9);
		tv.setGravity(Gravity.CENTER);
		int hPadding = ViewUtility.dip2pixel(context, 6);
		tv.setPadding(hPadding, 2, hPadding, 2);
		tv.setBackgroundResource(R.drawable.hoteldetail_tag_bg);
		return tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_btn:
			// An analytics event is logged on every order tap, before the tag is checked.
			MA.onEventLabel("hoteldetail.orderBtn", "酒店详情-预订按钮");
			Room room = (Room)v.getTag();
			// Without an order event handler, an order tap is logged but starts nothing.
			if(room != null && mOrderClickEvent != null){
				mOrderClickEvent.verifyOrder(room);
			}
			break;
		case R.id.main_room:
		// Main and favorable room bodies share the popup behaviour; the variant chosen depends on
		// whether an order handler exists.
		case R.id.roomview:
			Room room1 = (Room)v.getTag();
			if(room1 != null){
				if(mOrderClickEvent != null){
					HotelDetailRoomPopupView.create(context, room1, mOrderClickEvent,0).show();
				}else {
					HotelDetailRoomPopupView.create(context,room1).show();
				}
			}
			break;
		
		default:
			break;
		}
	}
	
}

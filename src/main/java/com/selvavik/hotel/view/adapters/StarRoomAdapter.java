/*
 * Drives an ExpandableListView of star-hotel rooms. Each group row is a Room from roomGroup's star
 * room list, and its children are that room's favorable rooms. Company rooms are instead inflated
 * inline inside the group row on every bind. Both kinds of room row are filled by initConvetView,
 * which builds the price text and tag line and wires the order button back to onClick. Taps on the
 * expand area toggle the group, taps on an enabled order button reach OrderClickEvent.verifyOrder,
 * and taps on a child or company row open HotelDetailRoomPopupView.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.model.TagModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult.Room;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomBooking;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomDescription;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomPrice;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelDetailRoomPopupView;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.InnRelativeLayout;
import com.selvavik.hotel.widget.LineBreakLayout;

import java.util.ArrayList;

public class StarRoomAdapter extends BaseExpandableListAdapter implements OnClickListener, OnChildClickListener {

	Context              context;
	RoomGroup            roomGroup;
	ExpandableListView   listview;
	OrderClickEvent        mOrderClickEvent;
	/**
	 * One shared listener serves every inline company row; it reads the room from the clicked
	 * view's tag.
	 */
	ItemClick mItemClick = new ItemClick();
	
	public StarRoomAdapter(Context context,ExpandableListView listview,RoomGroup roomGroup ,OrderClickEvent orderClickEvent){
		this.context = context;
		this.listview = listview;
		this.roomGroup = roomGroup;
		this.mOrderClickEvent =orderClickEvent;
	}
	
	@Override
	public int getGroupCount() {
		if(roomGroup!=null){
			return Util.getListSize(roomGroup.getStarHdRooms());
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The size check covers only a null or empty list; groupPosition must still be inside the
		// star room list, as the list view supplies it.
		if(roomGroup!=null &&Util.getListSize(roomGroup.getStarHdRooms())>0){
			return Util.getListSize(roomGroup.getStarHdRooms().get(groupPosition).getFavorableRooms());
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(roomGroup!=null &&Util.getListSize(roomGroup.getStarHdRooms())>0){
			return roomGroup.getStarHdRooms().get(groupPosition);
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(roomGroup!=null &&Util.getListSize(roomGroup.getStarHdRooms())>0 &&
				Util.getListSize(roomGroup.getStarHdRooms().get(groupPosition).getFavorableRooms())>0){
			return roomGroup.getStarHdRooms().get(groupPosition).getFavorableRooms().get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and change whenever the room list changes, which is why
		// hasStableIds reports false.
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
		if(convertView ==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_startroomlist_item, parent, false);
		}
		ViewHolder holder = ViewHolder.get(convertView);
		Room mHdRoom =  (Room)getGroup(groupPosition);
		if(mHdRoom != null){
			holder.setText(R.id.roomname_tv, mHdRoom.getRoomName());
			View expanview = holder.getView(R.id.expanclick_view);
			// The expand area and the group-level minimum price appear only when the room has
			// favorable rooms to expand into.
			if(Util.getListSize(mHdRoom.getFavorableRooms())>0){
				expanview.setVisibility(View.VISIBLE); 
				// The tag carries the group position so onClick knows which group to toggle.
				expanview.setTag(groupPosition);
				expanview.setOnClickListener(this);
				setRoomPrice(mHdRoom.getMinPrice(), (TextView)holder.getView(R.id.price_tv));
			}else{
				expanview.setVisibility(View.GONE); 
			}
			// The third argument is whether favorable rooms exist; when there are none, the last
			// company row's separator is hidden.
			initCompanyRooms((ViewGroup)holder.getView(R.id.companyroomview), mHdRoom,Util.getListSize(mHdRoom.getFavorableRooms())>0);
			ImageView imageView = (ImageView) holder.getView(R.id.fodepic);
			// Because group views are recycled, both the fold icon and the separator are set on
			// every bind; an expanded group hides its separator since its children follow
			// directly.
			if(isExpanded){
				imageView.setImageResource(R.drawable.hoteldetail_room_unfode);
				holder.getView(R.id.sepline).setVisibility(View.GONE);
			}else{
				imageView.setImageResource(R.drawable.hoteldetail_room_fode);
				holder.getView(R.id.sepline).setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private void initCompanyRooms(ViewGroup layout, Room parent,boolean isLastGroup) {
		// Company rows are rebuilt on every bind, so rows left from a recycled view must be
		// removed first.
		layout.removeAllViews();
		if(parent !=null && Util.getListSize(parent.getCompanyRooms())>0){
			layout.setVisibility(View.VISIBLE);
			ArrayList<Room> rooms = parent.getCompanyRooms();
			View convertView =  null;
			for(int i=0;i<rooms.size();i++){
				Room companyRoom = rooms.get(i);
				// Each company row is a fresh inflation of the favorable-row layout; these rows
				// are not recycled.
				convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item, layout, false);
				ViewHolder holder = ViewHolder.get(convertView);
				// isFavorable is false, so every company row keeps the 14dp indented separator,
				// including the last one.
				initConvetView(companyRoom, holder, i==rooms.size()-1,false);
				convertView.setTag(companyRoom);
				convertView.setOnClickListener(mItemClick);
				layout.addView(convertView);
			}
			// convertView ends as the last inflated row. For example, three company rooms and no
			// favorable rooms leave the third row's fsepline hidden.
			if(convertView!=null  &&! isLastGroup){
				View lastsep = convertView.findViewById(R.id.fsepline);
				if(lastsep!=null)
					lastsep.setVisibility(View.GONE);
			}
		}else{
			layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if(convertView ==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item, parent, false);
			// The grey background is set only on first inflation; recycled child views keep it
			// because every child uses this layout.
			convertView.setBackgroundColor(0xFFF1F1F1);
		}
		ViewHolder holder = ViewHolder.get(convertView);
		// getChild returns null when the group has no favorable rooms, but getChildrenCount then
		// reports zero and no child row is bound.
		Room childRoom =  (Room)getChild(groupPosition, childPosition);
		 initConvetView(childRoom, holder, isLastChild,true);
		 InnRelativeLayout viewframe = (InnRelativeLayout) holder.getView(R.id.viewframe);
		 // Only the first child draws a top shadow; the flag is reset for the others because child
		 // views are recycled.
		 if(childPosition == 0){
			 viewframe.setDrawTopShadow(true); 
		 }else{
			 viewframe.setDrawTopShadow(false);
		 }
		return convertView;
	}

	/**
	 * Expects a non-null room. If description or booking is null, the order button, price and
	 * tags of a recycled view are cleared.
	 */
	private void initConvetView(Room childRoom, ViewHolder holder, boolean isLastChild,boolean isFavorable) {
		RoomDescription description = childRoom.getDescription();
		RoomBooking booking = childRoom.getBooking();
		
		if(description!=null &&booking!=null){
			TextView button = (TextView) holder.getView(R.id.order_btn);
			button.setText(booking.getButton());
//			通过主题资源化
			Drawable drawable = ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector);
			button.setBackgroundDrawable(drawable);
//			status=0：按钮为灰显状态，不可点击
//			其他：按钮可点击
			if(booking.getStatus() == 0){
				button.setEnabled(false);
				button.setOnClickListener(null);
			}else{
				button.setEnabled(true);
				button.setOnClickListener(this);
			}
			// The tag lets onClick hand this room to verifyOrder. It is set even on a disabled
			// button.
			button.setTag(childRoom);
			TextView priceView = (TextView) holder.getView(R.id.price_tv);
			priceView.setPadding(ViewUtility.dip2pixel(context, 14), 0, 0, 0);
			setRoomPrice(booking.getRoomPrice(), priceView);
			LineBreakLayout lineBreaklayout = (LineBreakLayout)holder.getView(R.id.extra_line);
			initExtraLine(childRoom,lineBreaklayout,true);

			// Only the last favorable child gets a full-width separator; other children, and all
			// company rows, indent it by 14dp.
			if(isLastChild && isFavorable){
				ViewUtility.setViewMargin(holder.getView(R.id.fsepline), 0, 0, 0, 0);
			}else{
				ViewUtility.setViewMargin(holder.getView(R.id.fsepline), ViewUtility.dip2pixel(context, 14), 0, 0, 0);
			}
		}else{
			TextView button = (TextView) holder.getView(R.id.order_btn);
			button.setText("");
			button.setEnabled(false);
			button.setOnClickListener(null);
			button.setTag(null);
			// The price view is hidden here; setRoomPrice shows it again when a later bind
			// produces non-empty price text.
			holder.getView(R.id.price_tv).setVisibility(View.GONE);
			((LineBreakLayout)holder.getView(R.id.extra_line)).removeAllViews();
		}
	}
	
	
	private void initExtraLine(Room favRoom,LineBreakLayout layout,boolean hasLine){
		// Tags are added in a fixed order: the favorable room name, the description tags,
		// back-cash, room-number and payment-type text in yellow, and finally a fixed blue label.
		layout.removeAllViews();
		// A null room leaves the layout empty.
		if(favRoom ==null)return;
		layout.addView(createTagTv(favRoom.getFavRoomName()));
		RoomDescription description = favRoom.getDescription();
		if(description!=null){
			if (Util.getListSize(description.getTags()) > 0) {
				for (TagModel mTag : description.getTags()) { 
					layout.addView(createTagTv(mTag.getContent()));
				}
			}
			if (!TextUtils.isEmpty(description.getBackCash())) {
				layout.addView(createTagTv(description.getBackCash()));
			}
			if (!TextUtils.isEmpty(description.getRoomNumDesc())) {
				TextView textView = createTagTv(description.getRoomNumDesc());
				textView.setTextColor(context.getResources().getColor(R.color.yellowtext));
				layout.addView(textView);
			}
			if (!TextUtils.isEmpty(description.getPaymentType())) {
				TextView textView = createTagTv(description.getPaymentType());
				textView.setTextColor(context.getResources().getColor(R.color.yellowtext));
				layout.addView(textView);
			}
			// This fixed label is added whenever a description exists, regardless of its other
			// fields.
			TextView textView = createTagTv("团");
			textView.setTextColor(context.getResources().getColor(R.color.bluetext));
			layout.addView(textView);
		}
	}
	
	private TextView createTagTv(String text){
		TextView textView = new TextView(context);
		// setTextSize with a plain float uses scaled pixels, so the tags follow the user's font
		// scale.
		textView.setTextSize(12);
		textView.setTextColor(context.getResources().getColor(R.color.greytext));
		textView.setText(text);
		return textView;
	}

	
	
	private void setRoomPrice(RoomPrice price,TextView textView){
		// A null price leaves the TextView's text and visibility as they were.
		if(price == null)return;
		boolean hasPreText = !TextUtils.isEmpty(price.getSymbol());
		String preText =  price.getSymbol();
		String priceDesc =  price.getPriceDesc();
		String priceSuffix =  price.getPriceSuffix();
		// The spans below assume the symbol is the first character and the suffix is the tail of
		// the text.
		String text = Util.linkString(preText,priceDesc,priceSuffix);
		if(!TextUtils.isEmpty(text)){
			textView.setVisibility(View.VISIBLE);
			SpannableString spannableString=new SpannableString(text);
			// The symbol span covers only index 0 to 1, so only a one-character symbol is fully
			// styled.
			if(hasPreText)
			spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.fillbright_nor_color), null), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// start marks where the bold amount ends. For example, symbol "$", description "280"
			// and suffix "/nt" joined in order give a 7-character text: the suffix span covers 4
			// to 7, start becomes 4, and bold covers 1 to 4, which is "280".
			int start = 0;
			if(!TextUtils.isEmpty(price.getPriceSuffix())){
				spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.fillbright_nor_color), null), (text.length()-price.getPriceSuffix().length()), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = (text.length()-price.getPriceSuffix().length());
			}
			// With no suffix, start is still 0, so the bold span runs to the end of the text.
			if(start<=0){
				start = text.length();
			}
			spannableString.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size), ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.fillbright_nor_color), null), (hasPreText?1:0), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expanclick_view:
			// The tag is the Integer group position stored in getGroupView.
			int groupPosition = (Integer)v.getTag();
			if (listview.isGroupExpanded(groupPosition)) {
				listview.collapseGroup(groupPosition);
			} else {
				listview.expandGroup(groupPosition);
			}
			break;
		// Only enabled order buttons have this adapter as their listener; a disabled status gives
		// the button no listener at all.
		case R.id.order_btn:
			Room room = (Room) v.getTag();
			if(room!=null){
				if(mOrderClickEvent!=null){
					mOrderClickEvent.verifyOrder(room);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The room is read back through the clicked list's own adapter rather than this adapter's
		// fields.
		Room room = (Room) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		HotelDetailRoomPopupView.create(context, room, mOrderClickEvent, 1).show();
		// Returning true marks the child click as handled.
		return true;
	}
	
	
	/**
	 * Company rows are views nested inside a group row, not list children, so onChildClick never
	 * sees them; this listener opens the same popup for them.
	 */
	class ItemClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Room room = (Room) v.getTag();
			HotelDetailRoomPopupView.create(context, room, mOrderClickEvent, 1).show();
		}

	}
}

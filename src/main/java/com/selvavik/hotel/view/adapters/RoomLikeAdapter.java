/*
 * Turns one RoomGroup into a stack of room rows. Each row is inflated, filled and added straight
 * into the LinearLayout passed in, with no view recycling. The constructor calls build, which
 * clears the root and appends getView(i) for every room index. getView fills the row's header, its
 * image in small or large mode, its fold toggle, booking row, price spans and tag lines, and then
 * nested rows for any favorable sub-rooms. Rendering also changes the model: initActivityRoomTag
 * replaces the booking's activity tags, and initFavorableRoom copies parent descriptions and the
 * room image into each favorable room. Taps on a booking row or order button reach this class's
 * onClick, which reads the Room from the view tag and opens a HotelDetailRoomPopupView or calls
 * mOrderClickEvent.verifyOrder.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.TagModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult.ActivityTag;
import com.selvavik.hotel.protocol.model.HotelDetailResult.PostScript;
import com.selvavik.hotel.protocol.model.HotelDetailResult.Room;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomBooking;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomDesc;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomDescription;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomPrice;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelDetailRoomPopupView;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.CustomPromptDialog;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 房间列表adapter
 */
public class RoomLikeAdapter implements OnClickListener{
	
	View.OnClickListener onItemClick;
	public OnClickListener getOnItemClick() {
		return onItemClick;
	}
    
	public void setOnItemClick(OnClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}
	
	Context context;
	RoomGroup roomGroup;
	LinearLayout root;
	OrderClickEvent mOrderClickEvent;
    Hotel hotel;
    
	/**
	 * Rendering happens inside the constructor, so every field, hotel included, must be assigned
	 * before build runs. isLargeLogo reads hotel while rows are built, so a hotel set later
	 * through setHotel does not change rows that already exist.
	 */
	public RoomLikeAdapter(Context context,RoomGroup roomGroup,Hotel hotel,OrderClickEvent mOrderClickEvent,LinearLayout root){
		this.context=context;
		this.roomGroup=roomGroup;
		this.hotel =  hotel;
		this.mOrderClickEvent = mOrderClickEvent;
		this.root=root;
		build();
	}
	
    /**
     * No bounds check is done here. build only passes indices from 0 to size minus 1, and getView
     * casts the result to Room.
     */
    public Object getItem(int position) {
        return roomGroup.getHdRooms().get(position);
    }
    
    /**
     * If root, the group, or its room list is null or empty, nothing happens and any old children
     * of root stay in place. Otherwise root is cleared first, so building again does not add the
     * rows a second time.
     */
    private void build() {
    	if(root!=null && roomGroup!=null && roomGroup.getHdRooms()!=null && !roomGroup.getHdRooms().isEmpty()){
        	root.removeAllViews();
        	for (int i = 0; i < roomGroup.getHdRooms().size(); i++) {
        		root.addView(getView(i));
			}
    	}
	}

	/**
	 * Holds the views of one row, found once in getView. The fold listener captures them, so it
	 * can toggle visibility later without searching the view tree again.
	 */
	class ViewHolder {
    	TextView roomname_tv,sub_roomname_tv, price_tv, market_price_tv, order_btn, order_desc_btn;
    	TextView roomtype_tv;
    	ViewGroup favorableroomview; 
    	View favroomsepline,main_room;
    	LineBreakLayout extra_line,extra_line2;
        View fline;
        TextView top_price_tv;
        ImageView top_arrow;

        View roomView;
        RemoteImageView roomImgs;
        View groupLine;

        RemoteImageView iv_help;
        View iv_score;

        RemoteImageView iv_largeImg;
        RelativeLayout ll_infoContainer;
        LinearLayout ll_info;
        View ll_infoShadow;

    }
    
    /**
     * A wrapper held in a final local variable, so the anonymous fold listener can reach this
     * row's holder.
     */
    class ParentViewHolder {
        ViewHolder holder;
    }
	
	/**
	 * Each call inflates a new row with a null parent, so the layout params from the XML root are
	 * not applied until the row is added. Rows are never reused, so every field is set from
	 * scratch from the Room at this position.
	 */
	public View getView(int position) {
        final ParentViewHolder parentHolder = new ParentViewHolder();
        parentHolder.holder = new ViewHolder();
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View convertView = inflater.inflate(R.layout.hoteldetail_roomlist_item, null);
    	//房型
		parentHolder.holder.roomname_tv = (TextView) convertView.findViewById(R.id.roomname_tv);
		//房间
		parentHolder.holder.sub_roomname_tv = (TextView) convertView.findViewById(R.id.name_tv);
		//房间类型
		parentHolder.holder.roomtype_tv = (TextView) convertView.findViewById(R.id.roomtype_tv);
		//优惠房
		parentHolder.holder.favorableroomview = (ViewGroup) convertView.findViewById(R.id.favorableroomview);
		//分割线
		parentHolder.holder.favroomsepline = (View) convertView.findViewById(R.id.favroomsepline);
        //主房间
        parentHolder.holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
        parentHolder.holder.market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
        parentHolder.holder.order_btn = (TextView) convertView.findViewById(R.id.order_btn);
        parentHolder.holder.order_desc_btn = (TextView) convertView.findViewById(R.id.order_desc_btn);
        parentHolder.holder.extra_line = (LineBreakLayout) convertView.findViewById(R.id.extra_line);
        parentHolder.holder.extra_line2 = (LineBreakLayout) convertView.findViewById(R.id.extra_line2);
        parentHolder.holder.main_room = convertView.findViewById(R.id.main_room);

        //每个条目的标注线
        parentHolder.holder.fline = convertView.findViewById(R.id.fline);
        //售价
        parentHolder.holder.top_price_tv = (TextView) convertView.findViewById(R.id.top_price_tv);
        //显示隐藏箭头
        parentHolder.holder.top_arrow = (ImageView) convertView.findViewById(R.id.top_arrow);
        //房间信息的layout
        parentHolder.holder.roomView  = convertView.findViewById(R.id.roomView);
        //房图片
        parentHolder.holder.roomImgs = (RemoteImageView) convertView.findViewById(R.id.roomImgs);
        //折叠时显示的分割线
        parentHolder.holder.groupLine = convertView.findViewById(R.id.groupLine);
        //提示信息图标
        parentHolder.holder.iv_help = (RemoteImageView) convertView.findViewById(R.id.iv_help);
        //赚积分小标志
        parentHolder.holder.iv_score = convertView.findViewById(R.id.iv_score);

        parentHolder.holder.iv_largeImg = (RemoteImageView) convertView.findViewById(R.id.iv_largeImg);
        parentHolder.holder.ll_infoContainer = (RelativeLayout) convertView.findViewById(R.id.ll_infoContainer);
        parentHolder.holder.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
        parentHolder.holder.ll_infoShadow = convertView.findViewById(R.id.ll_infoShadow);

        // The tag is set before the null-room check, so even an empty row carries its holder.
        convertView.setTag(parentHolder.holder);
    	Room room = (Room) getItem(position);
    	// A null room gives the raw inflated layout with its XML defaults, and no listeners are
    	// attached.
    	if(room==null){
    		return convertView;
    	}
    	
		// The header text is filled only when the room has a booking or at least one favorable
		// room. Otherwise the fold strip is hidden and the room name is never set on roomname_tv.
		if(room.getBooking() ==null&& Util.getListSize(room.getFavorableRooms()) <=0){
			//如果没有预订按钮
			parentHolder.holder.fline.setVisibility(View.GONE);
		}else{
			parentHolder.holder.fline.setVisibility(View.VISIBLE);
            //显示房型名称
            parentHolder.holder.roomname_tv.setText(room.getRoomName() );
            //显示房间简介
            RoomDescription des = room.getDescription();
            if (des!=null) {
                //房间类型
                if(!TextUtils.isEmpty(des.getBasicInfo())){
                    parentHolder.holder.roomtype_tv.setVisibility(View.VISIBLE);
                    parentHolder.holder.roomtype_tv.setText(des.getBasicInfo());
                }else{
                    parentHolder.holder.roomtype_tv.setVisibility(View.GONE);
                }

            }else{
                parentHolder.holder.roomtype_tv.setVisibility(View.GONE);
            }
        }

        //房间图片
        boolean isLargeImg;
        // The image mode is chosen from two values: hasImg needs a non-empty image list, and large
        // mode also needs the hotel's logo size to be exactly LARGE.
        boolean hasImg =room.getRoomImgs()!= null&& !room.getRoomImgs().isEmpty();
        isLargeImg = hasImg && isLargeLogo();
        // Large mode shows the first image in iv_largeImg. The info container is forced to 120dp
        // tall, the info block is pinned to its bottom with 16dp padding, the texts turn white
        // over a shadow overlay, and the thumbnail and arrow are hidden.
        if (isLargeImg) {
            parentHolder.holder.roomImgs.setVisibility(View.GONE);
            parentHolder.holder.iv_largeImg.setImageUrl(room.getRoomImgs().get(0));
            parentHolder.holder.iv_largeImg.setFrameRadius(-2);
            ViewGroup.LayoutParams params =parentHolder.holder.ll_infoContainer.getLayoutParams();
            params.height = UIUtils.dip2px(context,120);
            parentHolder.holder.ll_infoContainer.setLayoutParams(params);

            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) parentHolder.holder.ll_info.getLayoutParams();
            // addRule changes the existing RelativeLayout params in place, and setLayoutParams
            // below applies them again so the new rule is honored.
            lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parentHolder.holder.ll_info.setPadding(UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 16));
            parentHolder.holder.ll_info.setLayoutParams(lparams);


            parentHolder.holder.roomname_tv.setTextColor(Color.parseColor("#ffffff"));
            parentHolder.holder.roomtype_tv.setTextColor(Color.parseColor("#ffffff"));
            parentHolder.holder.top_arrow.setVisibility(View.GONE);
            parentHolder.holder.ll_infoShadow.setVisibility(View.VISIBLE);

        } else {
            // Small mode always shows the thumbnail: the first image URL if there is one,
            // otherwise the bundled default drawable. The arrow stays visible here so the fold
            // state can be seen.
            if(hasImg){
                parentHolder.holder.roomImgs.setFrameRadius(-2);
                parentHolder.holder.roomImgs.setImageUrl(room.getRoomImgs().get(0));
            } else {
                parentHolder.holder.roomImgs.setFrameRadius(-2);
                parentHolder.holder.roomImgs.setImageResource(R.drawable.hoteldetail_defaultimg);
            }
            parentHolder.holder.roomImgs.setVisibility(View.VISIBLE);
            parentHolder.holder.top_arrow.setVisibility(View.VISIBLE);
        }
        // The starting fold state comes only from the room's folding flag. The string 1 means
        // collapsed; any other value, null included, means expanded. The arrow icon is set even in
        // large mode, where the arrow is hidden.
        if ("1".equals(room.getFolding())) {
            parentHolder.holder.roomView.setVisibility(View.GONE);
            parentHolder.holder.top_arrow.setImageResource(R.drawable.icon_arrow_down_gray);
            parentHolder.holder.groupLine.setVisibility(View.VISIBLE);
        } else {
            parentHolder.holder.roomView.setVisibility(View.VISIBLE);
            parentHolder.holder.top_arrow.setImageResource(R.drawable.icon_arrow_up_gray);
            parentHolder.holder.groupLine.setVisibility(View.GONE);
        }
    	//设置折叠监听事件
    	parentHolder.holder.fline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle reads the current visibility of roomView, not room.getFolding(), so
				// the model's folding flag is never updated by taps. Each tap flips the row and
				// swaps the arrow and group line to match.
				if(parentHolder.holder.roomView.getVisibility()==View.VISIBLE){
					parentHolder.holder.roomView.setVisibility(View.GONE);
					parentHolder.holder.top_arrow.setImageResource(R.drawable.icon_arrow_down_gray);
					parentHolder.holder.groupLine.setVisibility(View.VISIBLE);
				}else{
					parentHolder.holder.roomView.setVisibility(View.VISIBLE);
					parentHolder.holder.top_arrow.setImageResource(R.drawable.icon_arrow_up_gray);
					parentHolder.holder.groupLine.setVisibility(View.GONE);
				}
			}
		});
    	
    	RoomBooking booking = room.getBooking();
    	
    	// A booking is needed for the main bookable row. Without one, only the header, image, top
    	// price and favorable rooms can show.
    	if(booking!=null){
    		parentHolder.holder.main_room.setVisibility(View.VISIBLE);
    		//设置标签布局文字
    		initExtraLine2(room,parentHolder.holder.extra_line);
    		//九折等特殊标签
    		initExtraLine3(room,parentHolder.holder.extra_line2);
            //活动标签图标
            initActivityRoomTag(room, parentHolder.holder.extra_line, roomGroup.getActivityTag(),roomGroup.getRoomTag());
            //显示房型中的大房间名称

            RoomDescription des = room.getDescription();
            if (des!=null && !TextUtils.isEmpty(des.getRoomName())) {
                parentHolder.holder.sub_roomname_tv.setVisibility(View.VISIBLE);
                parentHolder.holder.sub_roomname_tv.setText(des.getRoomName());
            }else{
                parentHolder.holder.sub_roomname_tv.setVisibility(View.GONE);
            }

            // The help icon appears only when the description has a postscript. The dialog reads
            // p.getContent() at click time, not while binding.
            if(des == null || des.getPostscript() == null){
                parentHolder.holder.iv_help.setVisibility(View.GONE);
            }else {
                parentHolder.holder.iv_help.setVisibility(View.VISIBLE);
                final PostScript p = des.getPostscript();
                parentHolder.holder.iv_help.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomPromptDialog dialog = new CustomPromptDialog(context);
                        dialog.setTitle(p.getContent().getTitle());
                        dialog.setMessage(p.getContent().getText());
                        dialog.show();
                    }
                });
                parentHolder.holder.iv_help.setImageUrl(p.getImage());
            }
            //预定按钮
    		buildOrderBtn(parentHolder.holder.order_btn,parentHolder.holder.order_desc_btn, room);
    		parentHolder.holder.main_room.setTag(room);
    		parentHolder.holder.main_room.setOnClickListener(this);
    		//设置价格
    	    RoomPrice sp = booking.getRoomPrice();
			if(sp!=null){

                //如果首日是积分，不显示积分
                setRoomPrice(sp, parentHolder.holder.price_tv,parentHolder.holder.iv_score);

                // The market price is shown only when it is non-empty and its text differs from
                // getPrice, not from the priceDesc that is displayed. If it is not shown,
                // market_price_tv keeps its layout text.
                if(!TextUtils.isEmpty(booking.getRoomPrice().getPriceMarket())&&!TextUtils.equals(booking.getRoomPrice().getPrice(), booking.getRoomPrice().getPriceMarket())){
                    parentHolder.holder.market_price_tv.setText("￥"+ booking.getRoomPrice().getPriceMarket());
                }
			}		
    	}else{
    		// Both the price and the whole main row are hidden when there is no booking.
    		parentHolder.holder.price_tv.setVisibility(View.GONE);
    		parentHolder.holder.main_room.setVisibility(View.GONE);
    	}
    	
        //如果设置了售价，就显示
        RoomDesc desc = room.getRoomDesc();
        // The top price line does not depend on the booking. Passing isLargeImg switches its
        // colors to white so it can be read over the large image.
        if(desc!=null){
            setTopRoomPrice(desc,parentHolder.holder.top_price_tv,isLargeImg);
        }
    	//初始化优惠房间
    	initFavorableRoom(parentHolder.holder, room);
    	return convertView;
	}

    /**
     * 房态标签
     * @param room
     * @param layout
     * @param activityTags
     * @param roomIdWithTagTypeMap 房间 id 与标签类型 map
     */
    public void initActivityRoomTag (Room room, LineBreakLayout layout,ArrayList<ActivityTag> activityTags, HashMap<String,String> roomIdWithTagTypeMap){
        // Does anything only when both the activity tags and the map are non-empty and the booking
        // has a room id that is a key in the map. The map value is a comma-separated list of tag
        // types. For each type, in list order, the first ActivityTag with that tagType is
        // collected, and a logo icon is added if it has one. Example: value "b,a" with tags [a, b]
        // collects [b, a].
        if(Util.getListSize(activityTags)>0&&roomIdWithTagTypeMap!=null&&roomIdWithTagTypeMap.size()>0){
            RoomBooking booking =room.getBooking();
            ArrayList<ActivityTag> activityTags2= new ArrayList<ActivityTag>();
            if(booking!=null&&!TextUtils.isEmpty(booking.getRoomId())){
                String id = booking.getRoomId();
                if(roomIdWithTagTypeMap.containsKey(id)){
                    String tagTypes=roomIdWithTagTypeMap.get(id);
                    if(!TextUtils.isEmpty(tagTypes)){
                        String[] tagTypeArray = tagTypes.split(",");
                        // The split can give an empty array: a value of "," splits into zero
                        // parts, because String.split drops trailing empty strings. In that case
                        // the booking's tags are left unchanged.
                        if(tagTypeArray.length>0){
                            for (String tagType : tagTypeArray) {
                                for (ActivityTag activityTag : activityTags) {
                                    if(TextUtils.equals(activityTag.tagType, tagType)){
                                        activityTags2.add(activityTag);
                                        if(!TextUtils.isEmpty(activityTag.activityLogo)){
                                            View view =LayoutInflater.from(context).inflate(R.layout.imageview, null);
                                            RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.remoteImageView);
                                            icon.setImageUrl(activityTag.activityLogo);
                                            layout.addView(view);
                                        }
                                        // The break keeps one match per listed type, even if
                                        // several ActivityTags share that tagType. A type listed
                                        // twice in the value is collected twice.
                                        break;
                                    }
                                }
                            }
                            // This replaces the booking's tag list with the filtered subset,
                            // possibly an empty one, whenever at least one type was parsed. The
                            // booking is known to be non-null from the check above.
                            room.getBooking().setActivityTags(activityTags2);
                        }
                    }
                }
            }
        }
    }


    /**
     * The spans are placed as if value were prefix, then middle, then suffix joined with nothing
     * between them. Example: "￥", "299", "起" gives spans over [0,1), [1,4) and [4,5). The prefix
     * gets the tag size in color1 and the middle the small size in color1. The suffix gets the tag
     * size in color1, or, when it stands alone, the middle size in color2.
     */
    private void setTopRoomPrice(RoomDesc roomDesc, TextView tv,boolean isdetail) {
        String preffix=TextUtils.isEmpty(roomDesc.getPreffix())? "" : roomDesc.getPreffix();
        String middle = TextUtils.isEmpty(roomDesc.getMiddle())? "" : roomDesc.getMiddle();
        String suffix =TextUtils.isEmpty(roomDesc.getSuffix()) ? "" : roomDesc.getSuffix();

        ColorStateList color1 = isdetail ? ThemeUtility.getColorStateList(context, "white", R.color.white) : ThemeUtility.getColorStateList(context, "v5_gold", R.color.v5_gold);
        ColorStateList color2= isdetail ? ThemeUtility.getColorStateList(context, "white", R.color.white) : ThemeUtility.getColorStateList(context, "v5_txt_light_gray", R.color.v5_txt_light_gray);

        String value =Util.linkString(preffix,middle,suffix);
        // When all three parts are empty, the view is hidden and its old text is left as it was.
        if (!TextUtils.isEmpty(value)) {
            tv.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(value);
            if (!TextUtils.isEmpty(preffix)) {
                // 前面的标识性文字，如￥
                ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size), color1, null), 0, preffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            boolean shouldDoSuffix = false;

            if (!TextUtils.isEmpty(middle)) {

                // The middle span runs from the end of the prefix to the start of the suffix. This
                // is correct only if linkString adds no separators.
                ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size_small), color1, null), preffix.length(), value.length()-suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!TextUtils.isEmpty(suffix)) {
                if(TextUtils.isEmpty(preffix)&&TextUtils.isEmpty(middle)){
                    shouldDoSuffix = true;
                }
                int size = shouldDoSuffix?  R.dimen.inn_union_hotel_detail_room_rates_middle : R.dimen.inn_union_hotel_detail_room_rates_tag_size;
                ColorStateList color = shouldDoSuffix ?  color2 : color1 ;
                ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(size), color, null), value.length()-suffix.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(ss);
        }else{
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Treats a non-empty symbol as exactly one character, so only index 0 gets the symbol style.
     * When the suffix is the points word, the points icon view is shown and the suffix is left out
     * of the text; otherwise the icon is hidden and the suffix is appended.
     */
    private void setRoomPrice(RoomPrice sp, TextView price_tv, View isShowIcon) {
        boolean isPoint =false;
        int start = !TextUtils.isEmpty(sp.getSymbol()) ? 1 : 0;

        String value ;
        if("积分".equals(sp.getPriceSuffix())){
            //如果首日是积分，不显示积分
            isPoint = true;
            isShowIcon.setVisibility(View.VISIBLE);
            value = Util.linkString(sp.getSymbol(), sp.getPriceDesc());
        }else{
            isPoint = false;
            isShowIcon.setVisibility(View.GONE);
            value = Util.linkString(sp.getSymbol(), sp.getPriceDesc(), sp.getPriceSuffix());
        }

        if (!TextUtils.isEmpty(value)) {
            price_tv.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(value);
            if (start > 0) {
                ss.setSpan(new TextAppearanceSpan(null, 0,
                        context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size),
                        ThemeUtility.getColorStateList(context, "v5_gold", R.color.v5_gold), null), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int end = 0;
            // Example: symbol "￥", desc "199", suffix "起" makes "￥199起". The gray suffix span
            // covers [4,5), so end becomes 4.
            if (!isPoint && !TextUtils.isEmpty(sp.getPriceSuffix())) {
                ss.setSpan(
                        new TextAppearanceSpan(null, 0,
                                context.getResources().getDimensionPixelSize(
                                        R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility
                                        .getColorStateList(context, "v5_txt_light_gray", R.color.v5_txt_light_gray),
                                null), value.length() - sp.getPriceSuffix().length(), value.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = value.length() - sp.getPriceSuffix().length();
            }
            // end stays 0 when there is no suffix, in points mode, or when the text is only the
            // suffix. In those cases it falls back to the full length, so the big gold span runs
            // from start to the end of the text.
            end = end > 0 ? end : value.length();

            ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size), ThemeUtility.getColorStateList(context, "v5_gold", R.color.v5_gold), null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            price_tv.setText(ss);
        }else{
            price_tv.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置优惠房的view样式
     * @param parentHolder 
     * @param room
     */
    private void initFavorableRoom(ViewHolder parentHolder,Room room) {
    	int length;
    	Room bookingRoom;
    	View convertView;
    	ArrayList<Room> favorableRooms= room.getFavorableRooms();
        // With no favorable rooms, both the container and its separator are hidden and nothing
        // else runs.
        if (Util.getListSize(favorableRooms) <= 0) {
        	parentHolder.favorableroomview.setVisibility(View.GONE);
        	parentHolder.favroomsepline.setVisibility(View.GONE);
        	return ;
        }else{
        	parentHolder.favorableroomview.setVisibility(View.VISIBLE);
        	parentHolder.favroomsepline.setVisibility(View.VISIBLE);
        }
        parentHolder.favorableroomview.removeAllViews();
        length = Util.getListSize(favorableRooms);
        for (int i = 0; i < length; i++) {
        	bookingRoom = favorableRooms.get(i);
        	// The parent's roomDescriptions list is copied onto the favorable room, and so is the
        	// parent's room image below. This changes the favorable Room objects, so anything that
        	// later reads them sees the parent's values.
        	if(bookingRoom.getDescription() != null &&room.getDescription() != null){
        		bookingRoom.getDescription().setRoomDescriptions(room.getDescription().getRoomDescriptions());//保留父的描述
        	}
        	bookingRoom.setRoomImg(room.getRoomImg());
        	RoomDescription description = bookingRoom.getDescription();
        	RoomBooking booking = bookingRoom.getBooking();
        	if(description != null && booking != null){
        		// Inflating with the container as parent but attach set to false lets the XML
        		// layout params resolve. The row is added below with explicit MATCH_PARENT and
        		// WRAP_CONTENT params.
        		convertView = LayoutInflater.from(context).inflate(
        				R.layout.hoteldetail_favorableroomlist_item, parentHolder.favorableroomview,false);
        		TextView o_btn = (TextView) convertView.findViewById(R.id.order_btn);
        		TextView o_desc_btn = (TextView) convertView.findViewById(R.id.order_desc_btn);
                // buildOrderBtn tags this button with the favorable room, so a tap books that
                // sub-room and not the parent.
                buildOrderBtn(o_btn, o_desc_btn,bookingRoom);
                LineBreakLayout extra_line = (LineBreakLayout) convertView.findViewById(R.id.extra_line);
            	//设置标签布局文字
            	initExtraLine2(bookingRoom,extra_line);
            	//九折等特殊标签
            	LineBreakLayout extra_line2 = (LineBreakLayout) convertView.findViewById(R.id.extra_line2);
            	initExtraLine3(bookingRoom,extra_line2);
                //初始化房型名称
                TextView fav_roomname_tv = (TextView) convertView.findViewById(R.id.name_tv);
                // Favorable rows show getFavRoomName rather than the description's room name.
                if(!TextUtils.isEmpty(bookingRoom.getFavRoomName())){
                    fav_roomname_tv.setVisibility(View.VISIBLE);
                    fav_roomname_tv.setText(bookingRoom.getFavRoomName()); //优惠房显示优惠房名称
                }else {
                    //房间名称为空时隐藏views
                    fav_roomname_tv.setVisibility(View.GONE);
                }


                // Same help-icon pattern as the main row: hidden without a postscript; otherwise
                // tapping opens a prompt dialog with the postscript's title and text.
                RemoteImageView imageView = (RemoteImageView) convertView.findViewById(R.id.iv_help);
                if(description.getPostscript() == null || description.getPostscript() == null){
                    imageView.setVisibility(View.GONE);
                }else {
                    imageView.setVisibility(View.VISIBLE);
                    final PostScript p = description.getPostscript();
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomPromptDialog dialog = new CustomPromptDialog(context);
                            dialog.setTitle(p.getContent().getTitle());
                            dialog.setMessage(p.getContent().getText());
                            dialog.show();
                        }
                    });
                    imageView.setImageUrl(p.getImage());
                }
                
        		RoomPrice sp = booking.getRoomPrice();
    			if(sp!=null){

                    // The price and the points icon are found inside this nested row, so
                    // setRoomPrice styles it just as it styles the main row.
                    setRoomPrice(sp, (TextView)convertView.findViewById(R.id.price_tv), convertView.findViewById(R.id.iv_score));

                    if(!TextUtils.isEmpty(booking.getRoomPrice().getPriceMarket())&&!TextUtils.equals(booking.getRoomPrice().getPrice(), booking.getRoomPrice().getPriceMarket())){
                        TextView market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
                        market_price_tv.setText("￥"+ booking.getRoomPrice().getPriceMarket());
                    }
    			}		
        		parentHolder.favorableroomview.addView(convertView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        		// The separator is hidden by list index, not by count of added rows. Only the row
        		// built for the final favorable room loses its separator.
        		if(i==length-1){
        			convertView.findViewById(R.id.fsepline).setVisibility(View.GONE);
        		}
        	}
        }
    }
	
    /*
     * 构建预定按钮
     * @param obtn
     * @param room
     */
    private void buildOrderBtn(TextView obtn,TextView o_desc_btn,Room room) {
    	
        // Callers must pass a room with a non-null booking, because getStatus is called without a
        // check. Status 0 disables the button and removes its listener; any other status enables
        // it with this adapter as the listener. The Room tag is set in both cases.
        RoomBooking roomBooking = room.getBooking();
        if (roomBooking.getStatus() == 0) {
        	obtn.setEnabled(false);
        	obtn.setOnClickListener(null); 
        } else {
        	obtn.setEnabled(true);
        	obtn.setOnClickListener(this);       	
        }
        obtn.setText(roomBooking.getButton());
        obtn.setTag(room);
        // 两行
        if (roomBooking.getStatus() != 0 && !TextUtils.isEmpty(roomBooking.getPaymentTypeDesc())) {
        	o_desc_btn.setVisibility(View.VISIBLE);
        	o_desc_btn.setText(roomBooking.getPaymentTypeDesc());
        	obtn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "bg_hotel_detail_order_top", R.drawable.bg_hotel_detail_order_top));
            obtn.setPadding(0, UIUtils.dip2px(context, 2), 0, UIUtils.dip2px(context, 2));
        } else {
        	o_desc_btn.setVisibility(View.GONE);
        	obtn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "btn_blue_corner", R.drawable.btn_blue_corner));
            obtn.setPadding(0, UIUtils.dip2px(context, 10), 0, UIUtils.dip2px(context, 10));
        }
    }

    /**
     * 创建标签提示信息Item
     * @return
     */
    private TextView createTagTv(String text) {
    	
        // Plain 12sp light-gray text, used for payment type and similar text labels.
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(context.getResources().getColor(R.color.v5_txt_light_gray));
        tv.setText(text);
        return tv;
    }
    
    
    /**
     * 创建标签提示信息Item
     * @return
     */
    private TextView createTagTv(TagModel tagModel) {
		// A small 9sp white label on the hoteldetail_tag_bg background, with 6dp horizontal and
		// 2px vertical padding.
		TextView tv = new TextView(context);
        tv.setText(tagModel.getContent());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(9);
        tv.setGravity(Gravity.CENTER);
        int padding = ViewUtility.dip2pixel(context, 6);
        tv.setPadding(padding, 2, padding, 2);
        tv.setBackgroundResource(R.drawable.hoteldetail_tag_bg);
        return tv;
	}
    
    /**
     * Builds a white rounded badge whose 1px border and text both use the tag's colour.
     * Color.parseColor throws on a colour string it cannot parse, so each TagModel needs a valid
     * colour.
     */
    private TextView createTagTvWithShape(TagModel tagModel) {
    	TextView tv = new TextView(context);
    	GradientDrawable shape =  new GradientDrawable(); 
    	shape.setColor(Color.parseColor("#ffffff")); 
    	shape.setCornerRadius(UIUtils.dip2px(context, 2));
    	shape.setStroke(1, Color.parseColor(tagModel.getColour()));

        tv.setTextSize(10);
        tv.setTextColor(Color.parseColor(tagModel.getColour()));
        tv.setText(tagModel.getContent());
        tv.setGravity(Gravity.CENTER);
        int padding =  ViewUtility.dip2pixel(context, 1);
        // The padding is built from a 1dp unit: 8dp horizontal and 2dp vertical.
        tv.setPadding(8*padding, 2*padding, 8*padding, 2*padding);
        tv.setBackgroundDrawable(shape);
        return tv;
	}
    
    
    /**
     * 12sp text in the tag's own colour with no background, used for description tags in
     * initExtraLine2.
     */
    private TextView createTagView(TagModel tagModel) {
    	TextView tv = new TextView(context);
    		tv.setTextSize(12);
            tv.setTextColor(Color.parseColor(tagModel.getColour()));
    	tv.setText(tagModel.getContent());
        return tv;
	}
    

    
    /**
     * 11sp text in the tag's colour on the coupon background, with 5dp horizontal and 1dp vertical
     * padding.
     */
    private TextView createOtherTagView(TagModel tagModel) {
    	TextView tv = new TextView(context);
    	tv.setTextSize(11);
        tv.setTextColor(Color.parseColor(tagModel.getColour()));
        tv.setText(tagModel.getContent());
        int padding =  ViewUtility.dip2pixel(context, 1);
        tv.setBackgroundDrawable(ThemeUtility.getDrawable(context,"bg_hotel_detail_coupon",R.drawable.bg_hotel_detail_coupon));
        tv.setPadding(5*padding, 1*padding, 5*padding, padding);
        return tv;
	}
    
	/**
	 * 设置房间的标签
	 * @param room
	 * @param tl
	 */
	private void initExtraLine2(Room room, LineBreakLayout tl) {
		// The layout is cleared before the null check, so a null room still leaves it empty. Items
		// are added in a fixed order: the red room-count text with 5dp right padding, then each
		// description tag, then the payment type.
		tl.removeAllViews();
        if (room == null) {
            return;
        }
        RoomDescription description = room.getDescription();
        if(description!=null){
            if (!TextUtils.isEmpty(description.getRoomNumDesc())) {
                TextView tv_tag = new TextView(context);
                tv_tag.setTextSize(12);
                tv_tag.setTextColor(Color.parseColor("#EE3322"));
                tv_tag.setText(description.getRoomNumDesc());
                tv_tag.setPadding(0, 0, ViewUtility.dip2pixel(context, 5), 0);
                tl.addView(tv_tag);
            }

            if(Util.getListSize(description.getTags())>0){
                ArrayList<TagModel> els = description.getTags();
                for (TagModel tagModel : els) {
                	tl.addView(createTagView(tagModel));
                }
            }
            if (!TextUtils.isEmpty(description.getPaymentType())) {
                tl.addView(createTagTv(description.getPaymentType()));
            }
        }
	}
	/**
	 * 设置房间的标签
	 * @param room
	 * @param tl
	 */
	private void initExtraLine3(Room room, LineBreakLayout tl) {
		// Clears the layout, then adds one coupon-styled view per otherTags entry. A null room or
		// description leaves it empty.
		tl.removeAllViews();
        if (room == null) {
            return;
        }
        RoomDescription description = room.getDescription();
        if(description!=null){
            if(Util.getListSize(description.getOtherTags())>0){
                ArrayList<TagModel> els = description.getOtherTags();
                for (TagModel tagModel : els) {
                	tl.addView(createOtherTagView(tagModel));
                }
            }
        }
	}
	

	/**
	 * Splits content across two layouts: text items go into ll_extra and shaped tags into tl. Only
	 * tl is cleared, so each call appends more views to ll_extra. With hasBooking, the favorable
	 * room name is added first.
	 */
	private void initExtraLine(Room room, LineBreakLayout tl, LineBreakLayout ll_extra, boolean hasBooking) {
        tl.removeAllViews();
        if (room == null) {
            return;
        }
        if(hasBooking){
            ll_extra.addView(createTagTv(room.getFavRoomName()));
        }

        RoomDescription description = room.getDescription();
        if(description!=null){
            if (!TextUtils.isEmpty(description.getBackCash())) {
                ll_extra.addView(createTagTv(description.getBackCash()));
            }

            if (!TextUtils.isEmpty(description.getPaymentType())) {
                TextView tagview = createTagTv(description.getPaymentType());
                tagview.setTextColor(context.getResources().getColor(R.color.textgray33));
                ll_extra.addView(tagview);
            }
            if(Util.getListSize(description.getTags())>0){
                ArrayList<TagModel> els = description.getTags();
                for (TagModel tagModel : els) {
                    tl.addView(createTagTvWithShape(tagModel));
                }
            }
            if(description.getPostscript() != null && description.getPostscript() != null){
                final PostScript p = description.getPostscript();
                // The help icon is inflated from its own layout and added to ll_extra after the
                // text items, so it sits at the end of that line.
                View v1 = LayoutInflater.from(context).inflate(R.layout.hoteldetail_help_icon, null);
                RemoteImageView icon = (RemoteImageView) v1.findViewById(R.id.icon);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomPromptDialog dialog = new CustomPromptDialog(context);
                        dialog.setTitle(p.getContent().getTitle());
                        dialog.setMessage(p.getContent().getText());
                        dialog.show();
                    }
                });
                icon.setImageUrl(p.getImage());
                ll_extra.addView(v1);
            }
        }

    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.extra_line:
		case R.id.main_room:
		case R.id.price_tv: {
			Room room = (Room) v.getTag();
			if(room==null){
				return;
			}
			//如果没有价格就不应该跳转预定的dialog界面
			if(room.getBooking() ==null||room.getBooking().getRoomPrice()==null|| TextUtils.isEmpty(room.getBooking().getRoomPrice().getSymbol())){
				return;
			}
			//如果代入进来的orderclickevent不为null 
			if (mOrderClickEvent!=null) {
				// With a handler present, the four-argument create is used with the handler and 0;
				// without one, the two-argument create is used.
				HotelDetailRoomPopupView.create(context, room,mOrderClickEvent,0).show();
			}else{
				HotelDetailRoomPopupView.create(context, room).show();
			}
			break;
		}
		case R.id.order_btn: {
			// The event is logged before the tag and handler checks, so it is recorded even when
			// nothing else happens.
			MA.onEventLabel("hoteldetail.orderBtn","酒店详情-预订按钮");
			Room room = (Room) v.getTag();
			// With no OrderClickEvent passed to the constructor, the order button does nothing
			// beyond the event logged above.
			if(room!=null && mOrderClickEvent!=null){
				mOrderClickEvent.verifyOrder(room);
			}
			break;
		}
		default:
			break;
		}
	}
	
    
    private boolean isLargeLogo() {
        // The match is exact and case-sensitive, and a null hotel or logo size gives small mode.
        return hotel != null && "LARGE".equals(hotel.getLogoSize());
    }



    public Hotel getHotel() {
        return hotel;
    }

    /**
     * This only replaces the field; rows already built keep their image mode until build runs
     * again.
     */
    public void setHotel(Hotel hotel) {
        this.hotel = hotel;
    }


    public interface OnHeightChangedListener{
        public void change();
    }



}

/*
 * A dialog that shows one hotel room's details: its name, an optional second name, a picture, a
 * row of price columns, a row of description columns and a booking control at the bottom. The
 * static create methods inflate the layout and pass it to the constructor. The constructor injects
 * the annotated views, fills them from the Room and then sets the layout as content. The mode and
 * the presence of an OrderClickEvent decide between a bottom bar with a separate next button
 * (MODE_STAR), a single order button that shows price and label (MODE_FAST), or a disabled button
 * marked full. A booking click logs an analytics event, hands the room to the callback and
 * dismisses the dialog.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.OrderClickEvent;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * (酒店详情页的view弹框)
 */
public class HotelDetailRoomPopupView extends Dialog{
    /**
     * Compared with mode when the booking control is chosen; any other mode value falls through to
     * the disabled full-room branch.
     */
    public static final int MODE_FAST = 0;
    public static final int MODE_STAR = 1;

    /**
     * Receives verifyOrder(room) when a booking button is clicked; when null, neither booking
     * branch is taken, whatever the mode.
     */
    OrderClickEvent mOrderClickEvent;
    int mode;
    HotelDetailResult.Room room;

    /**
     * Passes a null callback and mode 0, so even though 0 equals MODE_FAST the booking branches
     * are skipped and the order button ends up disabled with the full-room text.
     */
    public static HotelDetailRoomPopupView create(Context mContext, HotelDetailResult.Room room) {
        return create(mContext,room, null, 0);
    }

    public static HotelDetailRoomPopupView create(Context mContext, HotelDetailResult.Room room, OrderClickEvent mOrderClickEvent, int mode) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the view is attached only later, through setContentView
        // in the constructor.
        View view = mLayoutInflater.inflate(R.layout.hoteldetail_roompopup_view, null);
        return new HotelDetailRoomPopupView(mContext, view, room, mOrderClickEvent, mode);
    }

    
    @ViewInject(id = R.id.backpage) View backpage;
    @ViewInject(id = R.id.scrollview) View scrollview;
    @ViewInject(id = R.id.close) View close;
	
	@ViewInject(id = R.id.roompic) RemoteImageView roompic;
	@ViewInject(id = R.id.roomname_tv) TextView roomname_tv;
	@ViewInject(id = R.id.priceView) LinearLayout priceView;
	@ViewInject(id = R.id.roomtype_tv) TextView roomtype_tv;
	
	@ViewInject(id = R.id.serviceview) LinearLayout serviceview;
	
	@ViewInject(id = R.id.orderBtnView) View orderBtnView;
	@ViewInject(id = R.id.next_btn) TextView next_btn;
	
	@ViewInject(id = R.id.pricelable_tv) TextView pricelable_tv;
	@ViewInject(id = R.id.btmprice_tv) TextView btmprice_tv;
	
	@ViewInject(id = R.id.order_btn) InnTextView order_btn;

    
    public HotelDetailRoomPopupView(Context mContext, View view, HotelDetailResult.Room room, OrderClickEvent mOrderClickEvent, int mode) {
        super(mContext, R.style.fullscreenDialog);
        this.mOrderClickEvent = mOrderClickEvent;
        this.mode = mode;
        this.room = room;
        
        if(room!=null) {
            // Injection has to come before any field access below, because every listener and
            // setter works on the views it looks up in the inflated layout.
            InjectHelper.inject(this, view, 0);
            
            // Both the back area and the close view simply dismiss the dialog.
            backpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            
            roomname_tv.setText(room.getRoomName());
            if (!TextUtils.isEmpty(room.getFavRoomName())) {
                roomtype_tv.setVisibility(View.VISIBLE);
                roomtype_tv.setText(room.getFavRoomName());
            } else {
                roomtype_tv.setVisibility(View.GONE);
            }

            // Everything from here on, including the picture, the description row and the bottom
            // booking control, is filled only when both booking and room price exist; otherwise
            // those views keep whatever the layout XML gives them.
            if (room.getBooking() != null
                    && room.getBooking().getRoomPrice() != null) {

                final HotelDetailResult.RoomPrice roomPrice = room.getBooking().getRoomPrice();

                ArrayList<HotelDetailResult.MemberPrice> memberPrices = new ArrayList<HotelDetailResult.MemberPrice>();

                // A single member label replaces the server list: one MemberPrice is built from
                // the member text and the price description. Without that label, the list from the
                // room price is used as it is.
                if (!TextUtils.isEmpty(roomPrice.getMember())) {
                    HotelDetailResult.MemberPrice memberPrice = new HotelDetailResult.MemberPrice();
                    memberPrice.setMember(roomPrice.getMember());
                    memberPrice.setPrice(roomPrice.getPriceDesc());
                    memberPrices.add(memberPrice);
                } else {
                    memberPrices = roomPrice.getMemberPrices();
                }

                // The size check guards the loop below; when it is zero the whole price row is
                // hidden.
                if (Util.getListSize(memberPrices) > 0) {
                    priceView.setVisibility(View.VISIBLE);
                    // Old columns are removed first so the row holds only the columns built here.
                    priceView.removeAllViews();

                    // Zero width with weight 1 makes every column share the row equally, e.g. a
                    // market price plus two member prices gives three columns of one third each.
                    LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params0.weight = 1;

                    // params1 and params2 are built the same way (centred, 2dp top and bottom
                    // margin) and are reused for the label and price text of every column.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params1.gravity = Gravity.CENTER;
                    params1.setMargins(0, ViewUtility.dip2pixel(mContext, 2), 0, ViewUtility.dip2pixel(mContext, 2));

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.gravity = Gravity.CENTER;
                    params2.setMargins(0, ViewUtility.dip2pixel(mContext, 2), 0, ViewUtility.dip2pixel(mContext, 2));

                    // 展示市场价
                    if (!TextUtils.isEmpty(roomPrice.getPriceMarket())) {
                        // The market price column, when present, comes first and is always
                        // followed by a divider, because at least one member column is sure to
                        // come after it.
                        LinearLayout ainnerview = new LinearLayout(mContext);
                        ainnerview.setOrientation(LinearLayout.VERTICAL);
                        ainnerview.setPadding(ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 2),
                                ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 2));
                        TextView apricelabel_tv = new TextView(mContext);
                        apricelabel_tv.setTextSize(12);
                        apricelabel_tv.setTextColor(mContext.getResources()
                                .getColor(R.color.textgrayb9));
                        apricelabel_tv.setText("门市价");
                        ainnerview.addView(apricelabel_tv, params1);
                        TextView aprice_tv = new TextView(mContext);
                        aprice_tv.setTextSize(12);
                        aprice_tv.setTextColor(mContext.getResources()
                                .getColor(R.color.textgrayb9));
                        // The currency symbol is prefixed to the market price, e.g. symbol "￥" and
                        // "399" give "￥399".
                        aprice_tv.setText(roomPrice.getSymbol()
                                + roomPrice.getPriceMarket());
                        ainnerview.addView(aprice_tv, params2);
                        priceView.addView(ainnerview, params0);

                        // Vertical divider 1dp wide and 15dp tall, centred against the columns.
                        View aheightline = new View(mContext);
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                ViewUtility.dip2pixel(mContext, 1),
                                ViewUtility.dip2pixel(mContext, 15));
                        params3.gravity = Gravity.CENTER_VERTICAL;
                        aheightline.setBackgroundColor(mContext.getResources()
                                .getColor(R.color.borderline_ee));

                        priceView.addView(aheightline, params3);
                    }

                    // i counts the columns added so far; a divider is added only while i < size,
                    // so none follows the last column. With size 2, the first pass gives i=1 and a
                    // divider, the second gives i=2 and none.
                    int size = Util.getListSize(memberPrices);
                    int i = 0;
                    for (HotelDetailResult.MemberPrice memberPrice : memberPrices) {
                        LinearLayout innerview = new LinearLayout(mContext);
                        innerview.setOrientation(LinearLayout.VERTICAL);
                        innerview.setPadding(ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 2),
                                ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 2));

                        TextView topinfo_tv = new TextView(mContext);
                        topinfo_tv.setTextSize(12);
                        topinfo_tv.setTextColor(mContext.getResources().getColor(
                                R.color.textgrayb9));
                        topinfo_tv.setText(memberPrice.getMember());
                        innerview.addView(topinfo_tv, params1);

                        TextView aprice_tv = new TextView(mContext);
                        aprice_tv.setTextSize(12);
                        aprice_tv.setTextColor(mContext.getResources().getColor(
                                R.color.textgrayb9));
                        // A price that already contains "￥" is shown as it is; any other price
                        // gets the room's symbol in front, so "299" with symbol "￥" becomes
                        // "￥299".
                        aprice_tv.setText(memberPrice.getPrice().contains("￥") ? memberPrice
                                .getPrice() : roomPrice.getSymbol()
                                + memberPrice.getPrice());
                        innerview.addView(aprice_tv, params2);

                        priceView.addView(innerview, params0);
                        i++;
                        if (i < size) {
                            View heightline = new View(mContext);
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                    ViewUtility.dip2pixel(mContext, 1),
                                    ViewUtility.dip2pixel(mContext, 15));
                            params3.gravity = Gravity.CENTER_VERTICAL;
                            heightline.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.borderline_ee));

                            priceView.addView(heightline, params3);
                        }
                    }
                }
                else {
                    priceView.setVisibility(View.GONE);
                }

                roompic.setFrameRadius(-2);
                // With no image URL a bundled scene drawable is shown in its place.
                if (!TextUtils.isEmpty(room.getRoomImg())) {
                    roompic.setImageUrl(room.getRoomImg());
                } else {
                    roompic.setImageResource(R.drawable.scene_bg);
                }
                // setElevation exists only from Android API 21, hence the check before the call.
                if (Util.hasLollipop())
                    roompic.setElevation(ViewUtility.dip2pixel(getContext(), 2));

                // The description row uses the same equal-weight column layout as the price row,
                // each column showing a key above its value.
                if (room.getDescription() != null
                        && Util.getListSize(room.getDescription().getRoomDescriptions()) > 0) {
                    serviceview.setVisibility(View.VISIBLE);
                    serviceview.removeAllViews();
                    ArrayList<KeyValueModel> roomdes = room.getDescription().getRoomDescriptions();
                    int size = roomdes.size();
                    LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params0.weight = 1;

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params1.gravity = Gravity.CENTER;
                    params1.setMargins(0, ViewUtility.dip2pixel(mContext, 2), 0, ViewUtility.dip2pixel(mContext, 2));

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.gravity = Gravity.CENTER;
                    params2.setMargins(0, ViewUtility.dip2pixel(mContext, 2), 0, ViewUtility.dip2pixel(mContext, 2));
                    // Here the divider test is i < size - 1 on the loop index, which also leaves
                    // out a trailing divider; these dividers are 20dp tall instead of 15dp.
                    for (int i = 0; i < size; i++) {
                        KeyValueModel model = roomdes.get(i);
                        LinearLayout innerview = new LinearLayout(mContext);
                        innerview.setOrientation(LinearLayout.VERTICAL);
                        innerview.setPadding(ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 6),
                                ViewUtility.dip2pixel(mContext, 6));
                        // Keys are shown at 14sp in black text colour and values at 12sp in grey,
                        // so the key reads as the heading of each column.
                        TextView topinfo_tv = new TextView(mContext);
                        topinfo_tv.setTextSize(14);
                        topinfo_tv.setTextColor(mContext.getResources().getColor(
                                R.color.blacktext));
                        topinfo_tv.setText(model.getKey());
                        innerview.addView(topinfo_tv, params1);

                        TextView aprice_tv = new TextView(mContext);
                        aprice_tv.setTextSize(12);
                        aprice_tv.setTextColor(mContext.getResources().getColor(
                                R.color.textgrayb9));
                        aprice_tv.setText(model.getValue());
                        innerview.addView(aprice_tv, params2);

                        serviceview.addView(innerview, params0);
                        if (i < size - 1) {
                            View heightline = new View(mContext);
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                    ViewUtility.dip2pixel(mContext, 1),
                                    ViewUtility.dip2pixel(mContext, 20));
                            params3.gravity = Gravity.CENTER_VERTICAL;
                            heightline.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.borderline_ee));

                            serviceview.addView(heightline, params3);
                        }
                    }

                } else {
                    serviceview.setVisibility(View.GONE);
                }

                // The button background and the two price colours each come from ThemeUtility,
                // given a theme key name and a default resource from the app.
                next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(
                        mContext,
                        "inn_union_order_confirm_btm_btn_selector",
                        R.drawable.inn_union_order_confirm_btm_btn_selector));

                pricelable_tv.setTextColor(ThemeUtility.getColor(mContext,
                        "order_pricelable_nor_color", R.color.order_pricelable_nor_color));

                btmprice_tv.setTextColor(ThemeUtility.getColor(mContext,
                        "order_btmprice_nor_color", R.color.order_btmprice_nor_color));

                // MODE_STAR needs a non-zero booking status and a callback. It shows the bottom
                // bar with the price and the next button, and hides the single order button.
                if (mode == MODE_STAR
                        && room.getBooking().getStatus() != 0
                        && mOrderClickEvent != null) {
                    order_btn.setVisibility(View.GONE);
                    orderBtnView.setVisibility(View.VISIBLE);

                    // The bottom price is built from symbol plus price, e.g. "￥" and "299" give
                    // "￥299".
                    btmprice_tv.setText(roomPrice.getSymbol() + roomPrice.getPrice());

                    // The click sends the analytics event, passes the room to the callback and
                    // then closes the dialog, so the popup is gone once the order flow starts.
                    next_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MA.onEventLabel("hoteldetail.orderBtn", "房型详情-预订按钮");
                            mOrderClickEvent.verifyOrder(room);
                            dismiss();
                        }
                    });
                }
                else if (mode == MODE_FAST
                        && room.getBooking().getStatus() != 0
                        && mOrderClickEvent != null) {
                    orderBtnView.setVisibility(View.GONE);
                    order_btn.setVisibility(View.VISIBLE);

                    // With symbol "￥" and price "299" the button reads "￥299 | 预订".
                    String str = roomPrice.getSymbol()
                            + roomPrice.getPrice() + " | " + "预订";
                    order_btn.setText(str);
                    order_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MA.onEventLabel("hoteldetail.orderBtn", "房型详情-预订按钮");
                            mOrderClickEvent.verifyOrder(room);
                            dismiss();
                        }
                    });
                } else {
                    // Reached when the status is 0, the callback is null or the mode is neither
                    // constant. The bar is hidden, any listener is cleared and the button is
                    // disabled and labelled "满房"; its visibility is left as the layout sets it.
                    orderBtnView.setVisibility(View.GONE);
                    order_btn.setOnClickListener(null);
                    order_btn.setText("满房");
                    order_btn.setEnabled(false);
                }
            }
        }
        
        // Runs whether or not room is null, so the dialog always has the inflated layout as
        // content, filled or not.
        setContentView(view);
	}

}

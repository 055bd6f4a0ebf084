/*
 * Binds a list of Order objects to list rows. Each row layout is inflated once and then reused
 * through a ViewHolder kept as the view's tag. getView fills in the hotel name, room type, stay
 * summary, logo, price and status. It then rebuilds the row's option buttons from the order's
 * options on every call. The stay summary comes from the order's booking when one is present;
 * otherwise it is computed from the check-in and check-out strings. The orders list comes from a
 * constructor or setOrders. Taps on reBooking option buttons go to the registered
 * OnOptionClickListener together with the row's order.
 */
package com.selvavik.hotel.order;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Stays null when the one-argument constructor is used and setOrders is not called; getCount
     * then reports zero rows, so getView is never asked to read it.
     */
    ArrayList<Order> orders;
    Context context;
    LayoutInflater inflater;
    OnCommentClickListener orderClick;
    OnDeleteClickListener deleteClick;
    OnOptionClickListener optionClick;

    public OrderListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public OrderListAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.orderClick = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClick = listener;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.optionClick = listener;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the list redraws
     * only when the caller triggers it.
     */
    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list makes ArrayList.get throw; null is returned only when no
        // list has been set.
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.order_list_item, null);

            holder = new ViewHolder();
            holder.hotelName_tv = (TextView) view.findViewById(R.id.hotelName_tv);
            holder.checkInDate_tv = (TextView) view.findViewById(R.id.checkInDate_tv);
            holder.orderStats_tv = (TextView) view.findViewById(R.id.orderStats_tv);
            holder.roomtype_tv = (TextView) view.findViewById(R.id.roomtype_tv);
            holder.days_tv = (TextView) view.findViewById(R.id.days_tv);
            holder.price_tv = (TextView) view.findViewById(R.id.price_tv);
            holder.root = view.findViewById(R.id.root);
            holder.lay_option = (LinearLayout) view.findViewById(R.id.lay_option);
            holder.logo = (RemoteImageView) view.findViewById(R.id.logo);

            // The holder travels with the view, so when the view is recycled the else branch gets
            // the child views back without calling findViewById again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final Order order = orders.get(position);

        if (!TextUtils.isEmpty(order.getHotelName())) {
            SpannableString ss = new SpannableString(order.getHotelName());
            holder.hotelName_tv.setText(ss);
        } else {
            holder.hotelName_tv.setText("");
        }
        holder.roomtype_tv.setText(order.getRoomTypeName());
        // With a booking, the server-supplied text is used as is; the days line is the booking
        // description, then "/", the room count and "间". For example, a room count of 2 gives
        // "<desc>/2间".
        if (null != order.getBooking()) {
            holder.checkInDate_tv.setText(order.getBooking().getText());
            holder.days_tv.setText(order.getBooking().getDesc() + "/" + order.getRoomNum() + "间");
        } else {
            String checkInDate = order.getCheckIn();
            String checkDate = order.getCheckOut();
            // Builds "M/D-M/D" from the two dates. Calendar months are zero-based, hence the +1: a
            // check-in with month index 2 and day 5 contributes "3/5-".
            StringBuffer sb = new StringBuffer();
            Calendar calendar = Calendar.getInstance();
            try {
                if (!TextUtils.isEmpty(checkInDate)) {
                    // Slashes are turned into dashes so that both separator styles parse with the
                    // single yyyy-MM-dd pattern; the normalized strings are reused by daysBetween
                    // below.
                    checkInDate = checkInDate.replace("/", "-");
                    Date date = TimeUtil.parseString2Date(checkInDate, "yyyy-MM-dd");
                    calendar.setTime(date);
                    sb.append(calendar.get(Calendar.MONTH) + 1);
                    sb.append("/");
                    sb.append(calendar.get(Calendar.DAY_OF_MONTH));
                    // The dash is appended even when check-out is empty, which leaves text such as
                    // "3/5-".
                    sb.append("-");
                }
                if (!TextUtils.isEmpty(checkDate)) {
                    checkDate = checkDate.replace("/", "-");
                    Date date = TimeUtil.parseString2Date(checkDate, "yyyy-MM-dd");
                    calendar.setTime(date);
                    sb.append(calendar.get(Calendar.MONTH) + 1);
                    sb.append("/");
                    sb.append(calendar.get(Calendar.DAY_OF_MONTH));
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            holder.checkInDate_tv.setText(sb.toString());
            try {
                // The night count plus "晚" is joined with the room count plus "间". If daysBetween
                // throws, the exception is swallowed and days_tv is left as it was.
                String days = TimeUtil.daysBetween(checkInDate, checkDate, "yyyy-MM-dd") + "晚";
                holder.days_tv.setText(days + "/" + order.getRoomNum() + "间");
            } catch (Exception ex) {
            }
        }

        // The default drawable in the else branch means a recycled row never keeps another order's
        // logo.
        if (!TextUtils.isEmpty(order.getLogo())) {
            holder.logo.setFrameRadius(-2);
            holder.logo.setImageUrl(order.getLogo());
        } else {
            holder.logo.setImageResource(R.drawable.hotellist_hotellogo_default);
        }

        // Price and status are shown only for orders with an empty outOid; other rows clear them.
        if (TextUtils.isEmpty(order.getOutOid())) {

            holder.price_tv.setText(order.getTotalPrice());
            holder.orderStats_tv.setVisibility(View.VISIBLE);
            holder.orderStats_tv.setText(String.format("· %s", order.getStatusDesc()));


            // An empty color string leaves the current text color on the TextView. A non-empty
            // string that Color.parseColor cannot read throws, and nothing in this method catches
            // it.
            if (!TextUtils.isEmpty(order.getStatusDescColor())) {
                holder.orderStats_tv.setTextColor(Color.parseColor(order.getStatusDescColor()));
            }
        } else {
            holder.price_tv.setText("");
            holder.orderStats_tv.setVisibility(View.GONE);
        }
        // The option buttons are cleared first because a recycled view may still hold the buttons
        // of a different order.
        holder.lay_option.removeAllViews();
        if (order.getOptions() != null) {
            List<OrderComment> options = order.getOptions();
            // Sorts the order's own options list in place. A null or empty sort key counts as "",
            // so such options come first. The comparison is by string, so "10" sorts before "9".
            Collections.sort(options, new Comparator<OrderComment>() {
                @Override
                public int compare(OrderComment s1, OrderComment s2) {
                    String string1 = TextUtils.isEmpty(s1.getSort()) ? "" : s1.getSort();
                    String string2 = TextUtils.isEmpty(s2.getSort()) ? "" : s2.getSort();
                    return string1.compareTo(string2);
                }
            });
            for (OrderComment option : options) {
                // A fresh option view is inflated for each option on every bind; none are reused.
                View view_ = LayoutInflater.from(context).inflate(R.layout.order_list_option_item, null);
                TextView btn = (TextView) view_.findViewById(R.id.btn);
                // The option is kept on the button so the click handler can read it back from the
                // view it receives.
                btn.setTag(option);
                // only the re-booking option is clickable
                if ("reBooking".equals(option.getType())) {
                    // The anonymous listener captures the final order, so the callback gets the
                    // order that was bound when the button was created.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                OrderComment comment = (OrderComment) v.getTag();
                                if (optionClick != null) {
                                    optionClick.onClick(order, comment);
                                }
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(option.getNote())) {
                    btn.setText(option.getNote());
                    if (!TextUtils.isEmpty(option.getNotecolor())) {
                        btn.setTextColor(Color.parseColor(option.getNotecolor()));
                    }
                }

                if (!TextUtils.isEmpty(option.getButton())) {
                    // Visibility is only ever set to VISIBLE here, so an option without button
                    // text keeps the visibility defined in the layout.
                    btn.setVisibility(View.VISIBLE);
                    btn.setText(option.getButton());
                    // A border value of "1" selects an outlined background with a 4dp corner
                    // radius and a 1dp stroke. Any other value gets a filled rounded background
                    // with white text. Both fall back to darkcyancolor when no button color is
                    // given.
                    if ("1".equals(option.getBorde())) {
                        try {
                            int color = 0;
                            if (!TextUtils.isEmpty(option.getButtoncolor())) {
                                color = Color.parseColor(option.getButtoncolor());
                            } else {
                                color = context.getResources().getColor(R.color.darkcyancolor);
                            }
                            UIUtils.keepViewPaddingAfterSetBackground(btn, UIUtils.createBorderDrawableWithCorner(context, UIUtils.dip2px(context, 4), UIUtils.dip2px(context, 1), color));
                            // The text takes the server's button color. The background has already
                            // been applied by this point, so an exception here only skips the text
                            // color, and the catch below logs it.
                            btn.setTextColor(Color.parseColor(option.getButtoncolor()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            int color = 0;
                            if (!TextUtils.isEmpty(option.getButtoncolor())) {
                                color = Color.parseColor(option.getButtoncolor());
                            } else {
                                color = context.getResources().getColor(R.color.darkcyancolor);
                            }
                            UIUtils.keepViewPaddingAfterSetBackground(btn, UIUtils.createDrawableWithCorner(context, 4, color));
                            btn.setTextColor(Color.parseColor("#ffffff"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                holder.lay_option.addView(view_);
            }
        }
        return view;
    }


    public interface OnDeleteClickListener {
        void onClick(Order order);
    }

    public interface OnCommentClickListener {
        void onClick(Order order);
    }

    /**
     * Receives the order bound to the row and the option whose button was tapped; in this adapter,
     * only reBooking buttons have a click listener.
     */
    public interface OnOptionClickListener {
        void onClick(Order order, OrderComment comment);
    }

    /**
     * Holds the child views looked up once for each inflated order_list_item layout.
     */
    class ViewHolder {
        TextView hotelName_tv;
        TextView checkInDate_tv;
        TextView orderStats_tv;
        TextView roomtype_tv;
        TextView days_tv;
        TextView price_tv;
        View root;
        LinearLayout lay_option;
        RemoteImageView logo;
    }
}

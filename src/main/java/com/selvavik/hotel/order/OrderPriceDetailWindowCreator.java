/*
 * Shows a bottom dialog with a room price breakdown for an order. createView decodes two encoded
 * strings, price_list and coupon_list, into three-field rows for a ListView backed by
 * PriceItemAdapter. An entry whose first field contains "总额" is taken out of the list and fills
 * the summary line instead, with a ￥ prefix and two text spans. onCreate installs that view as the
 * dialog's content and makes the backpg view dismiss the dialog. The static show method builds and
 * shows a new dialog on each call.
 */
package com.selvavik.hotel.order;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;

import java.util.ArrayList;

public class OrderPriceDetailWindowCreator   extends Dialog {
  
    private Order order;
    
    private String coupon_list;
    
    private String price_list;

    public OrderPriceDetailWindowCreator(Context context, Order order,String price_list,String coupon_list) {
        super(context, R.style.customBottomDialog);
        this.order = order;
        this.coupon_list = coupon_list;
        this.price_list = price_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView(getContext(), order,price_list,coupon_list));
        // The content layout must contain a backpg view; otherwise findViewById returns null and
        // this line throws.
        findViewById(R.id.backpg).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public static void show(View v,boolean isDetail,Context context, Order order,String price_list,String coupon_list){
        OrderPriceDetailWindowCreator creator = new OrderPriceDetailWindowCreator(context, order,price_list,coupon_list);
        creator.show();
    }

    public static View createView(final Context context, final Order order,String price_list,String coupon_list) {
        View v = LayoutInflater.from(context).inflate(R.layout.order_price_summery, null);
        TextView title = (TextView) v.findViewById(R.id.popup_title);
        title.setText("房费明细");
        TextView roomtype = (TextView) v.findViewById(R.id.popup_roomtype);
        roomtype.setText(order.getRoomTypeName());
        ListView priceList = (ListView) v.findViewById(R.id.price_list);
        priceList.setSelector(R.color.transparent);
        String[] tmp = null;
        ArrayList<String[]> listData = new ArrayList<String[]>(5);
        String[] content;
        // entries are separated by "###", each entry holds three fields separated by "`"
        if (!TextUtils.isEmpty(price_list)) {
            // For example, "a`b`c###d`e`f" yields the rows [a,b,c] and [d,e,f]. Entries without a
            // backtick, or that do not split into exactly three fields, are dropped. Because split
            // discards trailing empty strings, "a`b`" gives two fields and is dropped.
            content = price_list.split("###");
            if (content != null) {
                for (String s : content) {
                    if (!TextUtils.isEmpty(s)) {
                        if (s.contains("`")) {
                            String[] items = s.split("`");
                            if (items != null && items.length == 3) {
                                // Only the most recent matching entry is kept as the summary.
                                // Coupon entries are parsed after price entries, so a coupon total
                                // replaces a price total.
                                if (items[0].contains("总额")) {
                                    tmp = items;
                                } else {
                                    listData.add(items);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Coupon rows use the same format and are appended after all price rows.
        if(!TextUtils.isEmpty(coupon_list)) {
            content = coupon_list.split("###");
            if (content != null) {
                for (String s : content) {
                    if (!TextUtils.isEmpty(s)) {
                        if (s.contains("`")) {
                            String[] items = s.split("`");
                            if (items != null && items.length == 3) {
                                if (items[0].contains("总额")) {
                                    tmp = items;
                                } else {
                                    listData.add(items);
                                }
                            }
                        }
                    }
                }
            }
        }

        PriceItemAdapter adapter = new PriceItemAdapter(context, listData);
        priceList.setAdapter(adapter);
        // Opaque ARGB color for the total text; the spans set below carry their own color over the
        // whole string.
        int color = 0xFFFF5004;
        // Without a total entry, the summary views keep the text from the layout.
        if (tmp != null) {
            ((TextView)v.findViewById(R.id.left_tv)).setText(tmp[0]);
            TextView total = (TextView)v.findViewById(R.id.right_tv);
            total.setTextColor(color);
            TextView middle = (TextView) v.findViewById(R.id.middle_tv);
            if(middle != null) {
                middle.setText(tmp[1]);
            }
            String price=tmp[2];
            if (!TextUtils.isEmpty(price)) {
                // For example, "268" becomes "￥268". The first span styles the symbol at index 0
                // in normal weight; the second styles indexes 1 to the end in bold at the larger
                // dimension.
                if (!price.startsWith("￥")) {
                    price = "￥" + price;
                }
                SpannableString ss = new SpannableString(price);
                TextAppearanceSpan tag = null;
                TextAppearanceSpan value = null;
                tag = new TextAppearanceSpan(null, Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context,"fillbright_nor_color", R.color.fillbright_nor_color),null);
                value = new TextAppearanceSpan(null, Typeface.BOLD, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size), ThemeUtility.getColorStateList(context,"fillbright_nor_color", R.color.fillbright_nor_color), null);
                ss.setSpan(tag, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(value, 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                total.setText(ss);
            }
        }

        return v;
    }

    /**
     * Serves the three-string rows built by createView. Each row view is inflated once and reused
     * through a ViewHolder whose fields are filled by InjectHelper.
     */
    static class PriceItemAdapter extends BaseAdapter {

        public PriceItemAdapter(Context context, ArrayList<String[]> listData) {
            this.context = context;
            this.kvs = listData;
        }

        private ArrayList<String[]> kvs = null;
        Context context;

        @Override
        public int getCount() {
            return Util.getListSize(kvs);
        }

        @Override
        public Object getItem(int i) {
            return kvs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Passing the parent with false applies the item layout's parameters without
                // attaching the view; the ListView adds it itself.
                convertView = inflater.inflate(R.layout.order_price_summery_item, viewGroup, false);
                holder = new ViewHolder();
                // The holder's fields carry @ViewInject ids with injectType 1, matching the 1
                // passed here.
                InjectHelper.inject(holder, convertView, 1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] str = (String[]) getItem(i);
            // The rows come only from createView, which keeps arrays of exactly three fields, so
            // indexes 0 to 2 are in range.
            if (str != null){
                holder.left_tv.setText(str[0]);
                holder.middle_tv.setText(str[1]);
                holder.right_tv.setText(str[2]);
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(id = R.id.left_tv, injectType = 1)
            TextView left_tv;

            @ViewInject(id = R.id.middle_tv, injectType = 1)
            TextView middle_tv;

            @ViewInject(id = R.id.right_tv, injectType = 1)
            TextView right_tv;

        }
    }
}

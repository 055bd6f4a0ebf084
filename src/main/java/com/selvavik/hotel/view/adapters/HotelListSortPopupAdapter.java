/*
 * Supplies the rows of a sort-choice popup list, where each row shows one label from the supplied
 * array and an icon picked by that label. The label matching currentSel gets the active icon and
 * enabled text, and every other row gets the dimmed icon and disabled text. currentSel falls back
 * to AUTO when the constructor gets an empty or null value. setCurrentSel does not notify the
 * list, so rows already drawn keep their old state until the list redraws.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

public class HotelListSortPopupAdapter extends BaseAdapter {

    /**
     * These labels are both the text shown and the keys matched in getView's switch, so editing
     * one changes which icon its row gets.
     */
    public static final String AUTO = "智能排序";
    public static final String DIS = "距离优先";
    public static final String PRICE_AESC = "低价优先";
    public static final String PRICE_DESC = "高价优先";
    public static final String RATE = "好评优先";
    String currentSel;

    public String getCurrentSel() {
        return currentSel;
    }

    public void setCurrentSel(String currentSel) {
        this.currentSel = currentSel;
    }

    /**
     * Holds four of the five labels; RATE is left out, so a rating row appears only if the
     * caller's array contains it.
     */
    public static final String[] SORT_ITEMS = new String[] { AUTO, DIS, PRICE_AESC, PRICE_DESC };
    String[] data;
    Context             context;

    public HotelListSortPopupAdapter(Context ctx, String[] src, String sel) {
        this.data = src;
        if (TextUtils.isEmpty(sel)) {
            this.currentSel = AUTO;
        } else {
            this.currentSel = sel;
        }
        context = ctx;
    }

    @Override
    public int getCount() {
        return Util.getArrayLength(data);
    }

    @Override
    public Object getItem(int position) {
        // Indexes the array directly, so position must be within the supplied array.
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.inn_hotelseach_sort_item, null);

            viewholder = new ViewHolder();
            viewholder.sort_type_tv = (TextView) convertView.findViewById(R.id.sort_type_tv);
            viewholder.sort_img = (RemoteImageView) convertView.findViewById(R.id.sort_img);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        String item = (String) getItem(position);
        viewholder.sort_type_tv.setText(item);
        // Text starts disabled and is set again by the selection check below, so a recycled row
        // never keeps a stale enabled state.
        viewholder.sort_type_tv.setEnabled(false);
        boolean selected = TextUtils.equals(currentSel, item);
        // item must be non-null here, since a switch on a null String throws NullPointerException.
        switch (item){
            case AUTO:
                viewholder.sort_img.setImageResource(selected?R.drawable.sort_check : R.drawable.sort_check_dis);
                break;
            case DIS:
                viewholder.sort_img.setImageResource(selected?R.drawable.sort_distance : R.drawable.sort_distance_dis);
                break;
            case PRICE_AESC:
                viewholder.sort_img.setImageResource(selected?R.drawable.sort_up : R.drawable.sort_up_dis);
                break;
            case PRICE_DESC:
                viewholder.sort_img.setImageResource(selected?R.drawable.sort_down : R.drawable.sort_down_dis);
                break;
            case RATE:
                viewholder.sort_img.setImageResource(selected?R.drawable.sort_rate : R.drawable.sort_rate_dis);
                break;
            default:
                viewholder.sort_img.setVisibility(View.GONE);
                break;
        }
        // Text is enabled only for the row whose label equals a non-empty currentSel; for example,
        // with currentSel DIS only the DIS row is enabled.
        if (!TextUtils.isEmpty(currentSel)) {
            if (TextUtils.equals(currentSel, item)) {
                viewholder.sort_type_tv.setEnabled(true);
            } else {
                viewholder.sort_type_tv.setEnabled(false);
            }
        } else {
            viewholder.sort_type_tv.setEnabled(false);
        }
        return convertView;
    }

    class ViewHolder {
        TextView sort_type_tv;
        RemoteImageView sort_img;

    }
}

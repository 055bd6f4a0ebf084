/*
 * Renders map markers to bitmaps. Each method inflates a layout, measures it without size limits,
 * lays it out at its measured size and draws it through the view's drawing cache. The hotel marker
 * also fills in the price and a brand label, picks its artwork from the hotel's status and id
 * prefix, and applies a colour filter for selection. The location, destination and keyword markers
 * render fixed layouts.
 */
package com.selvavik.hotel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.widget.RemoteImageView;

public class MarkerCreater {

    public static final int HOTEL_DISTANCE_DEFAULT = 1200;
    public static final int HOTEL_DISTANCE_LONG = 2800;
    public static final int HOTEL_DISTANCE_FAR = 4500;
    public static final int HOTEL_DISTANCE_ADD_FAR = 15000;

    public static final int MARKERCREATER_HOTEL_DEFAULT = 10;

    /**
     * 创建酒店位置标示覆盖物
     *
     * @param context
     * @param hotel
     * @param hasSelected
     * @return
     */
    public static Bitmap createHotelMarker(Context context, Hotel hotel, boolean hasSelected) {
        // Returns null for a null hotel; the layout is inflated without a parent, so its size
        // comes only from the measure pass below.
        if (hotel == null)
            return null;
        View view = LayoutInflater.from(context).inflate(R.layout.mapoverlay, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        TextView tvPrice = (TextView) view.findViewById(R.id.price);
        TextView tvHotelType = (TextView) view.findViewById(R.id.tv_hotelType);
        ImageView proIcon = (ImageView) view.findViewById(R.id.proIcon);
        RemoteImageView marker_dot = (RemoteImageView) view.findViewById(R.id.marker_dot);
        View content = view.findViewById(R.id.content);

        // The price description must be non-empty, since its first and last characters are read.
        String priceStr = hotel.getMinPriceDesc();
        SpannableString priceSpannable = new SpannableString(priceStr);
        // A leading U+FFE5 character and a trailing '起' each get their own text appearance,
        // applied to that single character only.
        if (priceStr.charAt(0) == '\uffe5') {
            priceSpannable.setSpan(new TextAppearanceSpan(context, R.style.mapoverlay_rmb_text), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (priceStr.charAt(priceStr.length() - 1) == '起') {
            priceSpannable.setSpan(new TextAppearanceSpan(context, R.style.mapoverlay_qi_text), priceStr.length() - 1, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvPrice.setText(priceSpannable);

        String brandName = hotel.getBrand();
        // 当前是否满房
        if (hotel.getStatus() == 1) {
            // Status 1 path: the hid prefix "003" or "020" selects the fallback label, background
            // and dot, and a non-empty brand name replaces the fallback label. Other prefixes keep
            // the layout's own label, background and dot.
            if (hotel.getHid().startsWith("003")) {
                if (!TextUtils.isEmpty(brandName)) {
                    tvHotelType.setText(brandName);
                } else {
                    tvHotelType.setText("云栖酒店");
                }
                content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_jinjiang));
                marker_dot.setImageResource(R.drawable.marker_jinjiang_dot);
            } else if (hotel.getHid().startsWith("020")) {
                if (!TextUtils.isEmpty(brandName)) {
                    tvHotelType.setText(brandName);
                } else {
                    tvHotelType.setText("悦途酒店");
                }
                content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_baishikuaijie));
                marker_dot.setImageResource(R.drawable.marker_baishikuaijie_dot);
            }

            // Sizes are read as pixels and set with COMPLEX_UNIT_PX so they are not scaled a
            // second time.
            float pricetextSize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_pricetext);
            float hoteltypeSize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_hoteltype);

            tvPrice.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pricetextSize);
            tvHotelType.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, hoteltypeSize);

            tvHotelType.setTextColor(0xffffffff);
        } else {
            // Any other status: the same prefix rules choose the label and dot, but the background
            // is always the themed "map_hotel_full" drawable with the bundled one as fallback, and
            // the price uses the full-state size.
            if (hotel.getHid().startsWith("003")) {
                if (!TextUtils.isEmpty(brandName)) {
                    tvHotelType.setText(brandName);
                } else {
                    tvHotelType.setText("云栖酒店");
                }
                marker_dot.setImageResource(R.drawable.marker_jinjiang_dot);
            } else if (hotel.getHid().startsWith("020")) {
                if (!TextUtils.isEmpty(brandName)) {
                    tvHotelType.setText(brandName);
                } else {
                    tvHotelType.setText("悦途酒店");
                }
                marker_dot.setImageResource(R.drawable.marker_baishikuaijie_dot);
            }

            content.setBackgroundDrawable(ThemeUtility.getDrawable(context, "map_hotel_full", R.drawable
                    .map_location_full_bg));

            float pricetextSize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_full_pricetext);
            tvPrice.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pricetextSize);

            tvHotelType.setTextColor(0xffffffff);
            float hoteltypeSize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_hoteltype);
            tvHotelType.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, hoteltypeSize);
        }

        // Selection only changes the colour matrix on the current background drawable; the label
        // and price text are not touched.
        if (hasSelected) {
            Drawable localDrawable = content.getBackground();
            localDrawable.setColorFilter(new ColorMatrixColorFilter(FocusChangedUtils.BT_SELECTED));
            content.setBackgroundDrawable(localDrawable);
        } else {
            Drawable localDrawable = content.getBackground();
            localDrawable.setColorFilter(new ColorMatrixColorFilter(FocusChangedUtils.BT_NOT_SELECTED));
            content.setBackgroundDrawable(localDrawable);
        }
        // UNSPECIFIED specs let the view take its natural size, which layout then applies from the
        // origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The cache is copied into an immutable ARGB_8888 bitmap before destroyDrawingCache, so
        // the returned bitmap stays valid after the cache is freed.
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 创建位置覆盖物
     *
     * @param context
     * @param innLocation
     * @return
     */
    public static Bitmap createLocationMarker(Context context, InnLocation innLocation) {
        // Unlike the hotel marker, the drawing cache bitmap itself is returned without a copy, and
        // the cache is kept.
        View view = View.inflate(context, R.layout.layout_marker_location, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();

    }

    /**
     * 创建目的地覆盖物
     *
     * @param context
     * @param innLocation
     * @return
     */
    public static Bitmap createDestinationMarker(Context context, InnLocation innLocation) {
        // Same steps as createLocationMarker, using the destination layout.
        View view = View.inflate(context, R.layout.layout_marker_destination, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    /**
     * 搜索关键字
     *
     * @param context
     * @param innLocation
     * @return
     */
    public static Bitmap createKeywordMarker(Context context, InnLocation innLocation) {
        // Renders the destination layout as well, so keyword and destination markers look the
        // same.
        View view = View.inflate(context, R.layout.layout_marker_destination, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


}

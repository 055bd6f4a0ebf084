/*
 * Fills one hotel list row from a Hotel record: on the first call the row is inflated and its
 * subviews are cached in a ViewHolder, and later calls rebind those same views. A caller passes
 * null to get a new row, or passes the holder taken from a returned row's tag to refill that row;
 * the holder's root field points back at the row. On every call each section sets its view's
 * visibility from the record, and both tag containers are emptied and rebuilt, so a reused row
 * does not keep the previous hotel's tags or badges. The thumbnail loads through Glide, and the
 * logo and price badge load through RemoteImageView. The final block switches the row between a
 * wide-image arrangement and a side-image arrangement.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.RemoteImageView;

import java.text.NumberFormat;

/**
 * Holds only the static binder and keeps no state between calls; everything that belongs to a row
 * lives in the ViewHolder attached to that row.
 */
public class HotelListView {
    /**
     * Returns the bound row view and never reads position. The holder parameter is reassigned
     * locally, so a holder created here reaches the caller only through getTag on the returned
     * view.
     */
    public static View generateItem(Context context, Hotel item, ViewHolder holder, int position) {
        View convertView = null;
        if (holder == null) {
            // Inflating without a parent leaves the root element's layout_ attributes unapplied,
            // so the row's outer size comes from the container it is later added to.
            convertView = LayoutInflater.from(context).inflate(R.layout.hotel_list_item, null);
            holder = new ViewHolder();

            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.rack_price_tv = (TextView) convertView.findViewById(R.id.rack_price_tv);
            holder.dis_tv = (TextView) convertView.findViewById(R.id.dis_tv);
            holder.logo_img = (RemoteImageView) convertView.findViewById(R.id.logo_img);
            holder.fav_tag = (RemoteImageView) convertView.findViewById(R.id.fav_tag);
            holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.layout_tags = (LineBreakLayout) convertView.findViewById(R.id.layout_tags);
            holder.layout_actions = (LinearLayout) convertView.findViewById(R.id.layout_actions);

            holder.topic = convertView.findViewById(R.id.topic);
            holder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
            holder.hot_tags = (RemoteImageView) convertView.findViewById(R.id.hot_tags);
            holder.newhotel_tag = convertView.findViewById(R.id.newhotel_tag);

            holder.tag_view = convertView.findViewById(R.id.tag_view);

            holder.ll_score = convertView.findViewById(R.id.ll_score);
            holder.textview_score = (TextView) convertView.findViewById(R.id.textview_score);
            holder.textview_scoreDesc = (TextView) convertView.findViewById(R.id.textview_scoreDesc);
            holder.textview_gradeDesc = (TextView) convertView.findViewById(R.id.textview_gradeDesc);

            holder.textview_goodComments = (TextView) convertView.findViewById(R.id.textview_goodComments);
            holder.textview_commentDesc = (TextView) convertView.findViewById(R.id.textview_commentDesc);
            holder.textview_hotelActivityDesc = (TextView) convertView.findViewById(R.id.textview_hotelActivityDesc);
            holder.last_order = (TextView) convertView.findViewById(R.id.last_order);
            holder.img_thumbnai = (ImageView) convertView.findViewById(R.id.img_thumbnai);
            holder.business = (TextView) convertView.findViewById(R.id.business);
            holder.business_divider = (TextView) convertView.findViewById(R.id.business_divider);

            holder.img_fullRoom = (ImageView) convertView.findViewById(R.id.img_fullRoom);

            holder.price_discount_tv = (TextView) convertView.findViewById(R.id.price_discount_tv);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
            holder.ll_textInfo = (LinearLayout) convertView.findViewById(R.id.ll_textInfo);
            // Set once at creation because the same flow layout is cleared and refilled on every
            // later binding.
            holder.layout_tags.setGravity(Gravity.LEFT);
            // The holder points to its row through root, and the row points to its holder through
            // its tag; the reuse branch below relies on both links.
            holder.root = convertView;
            convertView.setTag(holder);

        } else {
            // On reuse the row comes from holder.root and the holder is re-read from that row's
            // tag, which is the same object when the holder was created by this method.
            convertView = holder.root;
            holder = (ViewHolder) convertView.getTag();
        }

        //最近预订
        if (!TextUtils.isEmpty(item.getDisplayDesc())) {
            holder.last_order.setVisibility(View.VISIBLE);
            holder.last_order.setText(item.getDisplayDesc());
        } else {
            holder.last_order.setVisibility(View.GONE);
        }

        //缩略图
        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            holder.img_thumbnai.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getThumbnailUrl()).into(holder.img_thumbnai);
        } else {
            // Hiding the view leaves any image from an earlier binding attached to it, but that
            // image is not shown.
            holder.img_thumbnai.setVisibility(View.GONE);
        }

        //商圈
        if (!TextUtils.isEmpty(item.getBusinessCircle())) {
            holder.business.setVisibility(View.VISIBLE);
            // The divider follows the business-circle text, so a separator never shows without a
            // business-circle name beside it.
            holder.business_divider.setVisibility(View.VISIBLE);
            holder.business.setText(item.getBusinessCircle());
        } else {
            holder.business.setVisibility(View.GONE);
            holder.business_divider.setVisibility(View.GONE);
        }

        // The topic block is hidden on every binding, whatever the record holds.
        holder.topic.setVisibility(View.GONE);

        // The bundled default image is set before any URL load, so a reused row shows the
        // placeholder instead of the previous hotel's logo while loading, and keeps the
        // placeholder when the record has no logo.
        holder.logo_img.setImageResource(R.drawable.hotellist_hotellogo_default);
        holder.logo_img.setFrameRadius(-2);
        if (!TextUtils.isEmpty(item.getLogo())) {
            holder.logo_img.setImageUrl(item.getLogo());
        }

        //热门
        if (!TextUtils.isEmpty(item.getHot()) && TextUtils.equals(item.getHot(), "1")) {
            holder.hot_tags.setVisibility(View.VISIBLE);
        } else {
            holder.hot_tags.setVisibility(View.GONE);
        }

        //评分
        if (!TextUtils.isEmpty(item.getScore())) {
            // The container shows whenever a score string exists. The parsed float then chooses
            // between the descriptive texts and the plain score view, and only one of the two
            // groups is visible.
            holder.ll_score.setVisibility(View.VISIBLE);

            float fs = TypeUtils.StringToFloat(item.getScore());
            // A positive score shows the nc and ncn texts and hides the plain score view.
            if(fs > 0){
                if (!TextUtils.isEmpty(item.getNc())) {
                    holder.textview_scoreDesc.setVisibility(View.VISIBLE);
                    // replaceAll removes every occurrence of the character, not only the trailing
                    // one, so "4.8分" becomes "4.8".
                    if(item.getNc().endsWith("分")){
                        holder.textview_scoreDesc.setText(item.getNc().replaceAll("分",""));
                    }else{
                        holder.textview_scoreDesc.setText(item.getNc());
                    }
                } else {
                    holder.textview_scoreDesc.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(item.getNcn())){
                    holder.textview_commentDesc.setVisibility(View.VISIBLE);
                    holder.textview_commentDesc.setText(item.getNcn());
                }else{
                    holder.textview_commentDesc.setVisibility(View.GONE);
                }

                holder.textview_score.setVisibility(View.GONE);
            }else{
                holder.textview_commentDesc.setVisibility(View.GONE);
                holder.textview_scoreDesc.setVisibility(View.GONE);
                holder.textview_score.setVisibility(View.VISIBLE);

                if(fs == 0){
                    holder.textview_score.setText("暂无评分");
                }else{
                    holder.textview_score.setText(item.getScore());
                }
            }

            // The grade and good-comment lines depend only on their own fields, whatever the score
            // value, as long as a score string exists.
            if (!TextUtils.isEmpty(item.getGradeDesc())) {
                holder.textview_gradeDesc.setVisibility(View.VISIBLE);
                holder.textview_gradeDesc.setText(item.getGradeDesc());
            } else {
                holder.textview_gradeDesc.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getGoodComments())) {
                holder.textview_goodComments.setVisibility(View.VISIBLE);
                holder.textview_goodComments.setText(item.getGoodComments());
            } else {
                holder.textview_goodComments.setVisibility(View.GONE);
            }

        } else {
            holder.ll_score.setVisibility(View.GONE);
            holder.textview_score.setVisibility(View.GONE);
        }

        //新店
        if (!TextUtils.isEmpty(item.getPc()) && TextUtils.equals(item.getPc(), "1")) {
            // As with the hot badge, only the exact string "1" marks a new hotel.
            holder.newhotel_tag.setVisibility(View.VISIBLE);
        } else {
            holder.newhotel_tag.setVisibility(View.GONE);
        }

        //促销活动
        if (!TextUtils.isEmpty(item.getHotelActivityDesc())) {
            holder.textview_hotelActivityDesc.setVisibility(View.VISIBLE);
            holder.textview_hotelActivityDesc.setText(item.getHotelActivityDesc());
        } else {
            holder.textview_hotelActivityDesc.setVisibility(View.GONE);
        }

        /* 酒店名字 */
        String hotelName = item.getName();
        if (!TextUtils.isEmpty(hotelName)) {
            holder.name_tv.setText(hotelName);
        }

        /* 价格标签 */
        if (!TextUtils.isEmpty(item.getTejiaimg_list())) {
            // The badge image is fetched from the URL held in the record; without a URL the badge
            // is removed from the layout.
            holder.fav_tag.setImageUrl(item.getTejiaimg_list());
            holder.fav_tag.setVisibility(View.VISIBLE);
        } else {
            holder.fav_tag.setVisibility(View.GONE);
        }

        /* 酒店价格 */
        String hotelPrice = item.getMinPriceDesc();
        if (!TextUtils.isEmpty(hotelPrice)) {
            holder.price_tv.setVisibility(View.VISIBLE);

            // The price text is styled in up to three spans. For "￥128起" (length 5), the symbol
            // gets [0,1) and the trailing character gets [4,5), both in the small tag size, and
            // the bold large span covers [1,4), which is "128". All three spans use the same
            // themed gold colour.
            SpannableString ss = new SpannableString(hotelPrice);
            int firstYuan = -1, flagQi = -1;
            // Reading charAt(0) and the last character is safe here because empty strings were
            // excluded above.
            if (hotelPrice.charAt(0) == '￥') {
                ss.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL,
                        context.getResources().getDimensionPixelSize(
                                R.dimen.inn_union_hotel_list_room_rates_tag_size), ThemeUtility.getColorStateList(context, "goldcolor", R.color.goldcolor), null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstYuan = 1;
            }
            if (hotelPrice.charAt(hotelPrice.length() - 1) == '起') {
                ss.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL,
                        context.getResources().getDimensionPixelSize(
                                R.dimen.inn_union_hotel_list_room_rates_tag_size), ThemeUtility.getColorStateList(context, "goldcolor", R.color.goldcolor), null),
                        hotelPrice.length() - 1, hotelPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                flagQi = hotelPrice.length() - 1;
            }
            // The bold span is added only when the string starts with the currency symbol. It ends
            // before the trailing marker, or at the end of the string when there is no marker, so
            // "￥128" bolds [1,4). A price without the symbol gets no large styling at all.
            if (firstYuan > 0) {
                if (flagQi < 0)
                    flagQi = hotelPrice.length();
                ss.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                                context.getResources().getDimensionPixelSize(
                                        R.dimen.inn_union_hotel_list_room_rates_size),
                        ThemeUtility.getColorStateList(context, "goldcolor", R.color.goldcolor), null), firstYuan, flagQi,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.price_tv.setText(ss);

        } else {
            holder.price_tv.setVisibility(View.GONE);
        }

        /* 门市价 */
        if (!TextUtils.isEmpty(item.getRackPrice())) {
            // The rack price is hidden when it equals the minimum price, either as it is or with
            // its first character dropped. For example, rack "￥300" and minimum "300" gives
            // INVISIBLE. INVISIBLE rather than GONE keeps the view's space, so the row height
            // stays the same.
            if (TextUtils.equals(item.getRackPrice(), item.getMinPrice()) || TextUtils.equals(item.getMinPrice(), item.getRackPrice().substring(1, item.getRackPrice().length()))) {
                holder.rack_price_tv.setVisibility(View.INVISIBLE);
            } else {
                SpannableString spannableString = new SpannableString(item.getRackPrice());
                // The strikethrough covers the whole rack-price string, symbol included.
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.rack_price_tv.setVisibility(View.VISIBLE);
                holder.rack_price_tv.setText(spannableString);

            }

        } else {
            holder.rack_price_tv.setVisibility(View.INVISIBLE);
        }

        //服务特色
        if ((item.getTags() != null && item.getTags().size() > 0) || !TextUtils.isEmpty(item.getCouponDesc())) {
            // The container is emptied before refilling so that tags from earlier bindings do not
            // pile up.
            holder.layout_tags.removeAllViews();
            holder.layout_tags.setVisibility(View.VISIBLE);

            // The coupon tag is added before the loop, so it always comes first in the flow.
            if (!TextUtils.isEmpty(item.getCouponDesc())) {
                TextView textview = new TextView(context);
                textview.setTextColor(context.getResources().getColor(R.color.textYellowff7c1b));
                textview.setTextSize(10);
                textview.setText(item.getCouponDesc());
                textview.setGravity(Gravity.CENTER);
                textview.setSingleLine();
                textview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hotellist_coupon_tag));
                // The padding is 16dp on the left and 4dp on the right, converted to pixels for
                // the coupon background drawable.
                textview.setPadding(ViewUtility.dip2pixel(context, 16), 0, ViewUtility.dip2pixel(context, 4), 0);
                holder.layout_tags.addView(textview);
            }

            if (item.getTags() != null && item.getTags().size() > 0) {

                for (Hotel.HotelTag hotelTags : item.getTags()) {
                    // Tags with empty content are skipped entirely and add no view.
                    if (!TextUtils.isEmpty(hotelTags.getContent())) {

                        // The try block covers one tag. A failing colour parse drops only that
                        // tag, and tags added before it stay in the layout.
                        try {

                            int textColor = 0, bgColor = 0;

                            // With no colour, the tag uses themed dark cyan text on a white
                            // background.
                            if (TextUtils.isEmpty(hotelTags.getColour())) {
                                textColor = context.getResources().getColor(R.color.darkcyancolor);
                            } else {
                                textColor = Color.parseColor(hotelTags.getColour());
                            }

                            if (TextUtils.isEmpty(hotelTags.getColour())) {
                                bgColor = context.getResources().getColor(R.color.white);
                            } else {
                                // The tag colour is prefixed with alpha 0x30 (48 of 255, about 19
                                // percent): "#FF6600" becomes "#30FF6600", a faint version of the
                                // same hue. A colour that already carries alpha, such as
                                // "#80FF6600", yields ten hex digits; parseColor then throws
                                // IllegalArgumentException and the catch skips the tag.
                                bgColor = Color.parseColor(String.format("#30%s", hotelTags.getColour().replace("#", "")));
                            }


                            GradientDrawable gdNormal = new GradientDrawable();
                            // The 2dp corner radius is converted to pixels before use.
                            gdNormal.setCornerRadius(UIUtils.dip2px(context, 2));
                            gdNormal.setColor(bgColor);


                            TextView textview = new TextView(context);
                            textview.setTextColor(textColor);
                            textview.setTextSize(10);
                            textview.setIncludeFontPadding(false);
                            textview.setText(hotelTags.getContent());
                            textview.setGravity(Gravity.CENTER);
                            textview.setBackgroundDrawable(gdNormal);
                            // One dp in pixels times six gives about 6dp of horizontal padding;
                            // the vertical padding is 1 raw pixel.
                            int padding = ViewUtility.dip2pixel(context, 1);
                            int paddingLeft = padding * 6;
                            textview.setPadding(paddingLeft, 1, paddingLeft, 1);
                            holder.layout_tags.addView(textview);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else {
            holder.layout_tags.removeAllViews();
            holder.layout_tags.setVisibility(View.GONE);
        }

        /* 酒店标签 */
        if (item.getTagsRight() != null && item.getTagsRight().size() > 0) {
            // The right-hand tags are rebuilt the same way, emptied first, in their own container.
            holder.layout_actions.removeAllViews();
            holder.layout_actions.setVisibility(View.VISIBLE);
            for (Hotel.HotelTag hotelTags : item.getTagsRight()) {
                if (!TextUtils.isEmpty(hotelTags.getContent())) {

                    try {
                        TextView textview = new TextView(context);

                        int color;
                        if (TextUtils.isEmpty(hotelTags.getColour())) {
                            color = context.getResources().getColor(
                                    R.color.darkcyancolor);
                        } else {
                            color = Color.parseColor(hotelTags.getColour());
                        }

                        // One colour drives both the text and the background; drawable alpha 25 of
                        // 255 (about 10 percent) tints the background. The corner radius here is
                        // given directly as 2 pixels.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(color);
                        gd.setCornerRadius(2);
                        gd.setAlpha(25);
                        textview.setBackgroundDrawable(gd);

                        textview.setText(hotelTags.getContent());
                        textview.setTextColor(color);
                        textview.setTextSize(11);
                        textview.setGravity(Gravity.CENTER);
                        // The padding is about 6dp horizontally and 1dp vertically.
                        int padding = ViewUtility.dip2pixel(context, 1);
                        int paddingLR = padding * 6;
                        textview.setPadding(paddingLR, padding, paddingLR, padding);
                        holder.layout_actions.addView(textview);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            holder.layout_actions.removeAllViews();
            holder.layout_actions.setVisibility(View.GONE);
        }

        /* 酒店距离 */
        if (item.getDistance() >= 0) {
            // The distance is divided by 1000 before the "km" suffix and formatted with at most
            // one fraction digit and none forced: 2000 gives "2", 1500 gives "1.5" and 2345 gives
            // "2.3". Grouping and the decimal mark follow the default locale.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            nf.setMinimumFractionDigits(0);
            String distance = "距市中心"
                    + nf.format(item.getDistance() / 1000.0F)
                    + "km";

            holder.dis_tv.setVisibility(View.VISIBLE);
            holder.dis_tv.setText(distance);
        } else {
            holder.dis_tv.setVisibility(View.INVISIBLE);
        }

        //满房标签
        holder.img_fullRoom.setVisibility(TextUtils.equals(item.getSt(), "0") ? View.VISIBLE : View.GONE);


        //打折，打几折
        if (!TextUtils.isEmpty(item.getDiscountRate())) {
            // The discount text is shown exactly as the record supplies it.
            holder.price_discount_tv.setVisibility(View.VISIBLE);
            holder.price_discount_tv.setText(item.getDiscountRate());
        } else {
            holder.price_discount_tv.setVisibility(View.GONE);
        }


        // Comparing from the literal means a null logo size falls into the compact branch. Both
        // branches set orientations, margins, size and corners, so a reused row switches cleanly
        // between the two arrangements.
        if ("LARGE".equals(item.getLogoSize())) {
            holder.ll_container.setOrientation(LinearLayout.VERTICAL);
            holder.layout_content.setOrientation(LinearLayout.HORIZONTAL);
            // The cast requires the logo's parent to be a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.logo_img.getLayoutParams();
            rlp.leftMargin = 0;
            rlp.topMargin = 0;
            // In the large arrangement the image spans the full width at 160dp high, with the text
            // stacked below because ll_container is vertical.
            rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlp.height = UIUtils.dip2px(context, 160);
            holder.logo_img.setLayoutParams(rlp);
            holder.logo_img.setCorners(3);
            holder.logo_img.setCornerRadius(UIUtils.dip2px(context, 8));

            // A width of 0 with weight 100 makes the text column take the leftover horizontal
            // space inside the horizontal layout_content.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.ll_textInfo.getLayoutParams();
            llp.width = 0;
            llp.weight = 100;
            holder.ll_textInfo.setLayoutParams(llp);

        } else {
            // In the compact arrangement a 110 by 170dp image with 5dp top and left margins sits
            // beside a vertical text column.
            holder.ll_container.setOrientation(LinearLayout.HORIZONTAL);
            holder.layout_content.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.logo_img.getLayoutParams();
            rlp.leftMargin = UIUtils.dip2px(context, 5);
            rlp.topMargin = UIUtils.dip2px(context, 5);
            rlp.width = UIUtils.dip2px(context, 110);
            rlp.height = UIUtils.dip2px(context, 170);
            holder.logo_img.setLayoutParams(rlp);
            holder.logo_img.setCorners(15);
            holder.logo_img.setCornerRadius(UIUtils.dip2px(context, 4));

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.ll_textInfo.getLayoutParams();
            // The text column fills its parent's width because layout_content is vertical in this
            // arrangement.
            llp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            holder.ll_textInfo.setLayoutParams(llp);
        }

        // The caller should keep this view, since its tag holds the holder needed to rebind it
        // later.
        return convertView;
    }



    /**
     * Caches one row's subview references. The references are filled once in the inflate branch
     * and stored as the row's tag, which avoids repeated findViewById lookups on rebinding.
     */
    static class ViewHolder {
        public TextView tv_brand;
        public TextView name_tv;
        public TextView rack_price_tv;
        public TextView dis_tv;
        public RemoteImageView logo_img;
        public RemoteImageView fav_tag;
        public TextView price_tv;
        public LineBreakLayout layout_tags;
        public LinearLayout layout_actions;
        /**
         * Views held as plain View only have their visibility changed by the binder.
         */
        public View topic;
        public TextView topic_title;
        public RemoteImageView hot_tags;
        public View newhotel_tag;
        public View tag_view;
        public View ll_score;
        public TextView textview_score;
        public TextView textview_scoreDesc;
        public TextView textview_gradeDesc;
        public TextView textview_goodComments;
        public TextView textview_commentDesc;
        public TextView textview_hotelActivityDesc;
        public TextView last_order;
        public ImageView img_thumbnai;
        public TextView business;
        public TextView business_divider;
        public ImageView img_fullRoom;
        public TextView price_discount_tv;
        public LinearLayout ll_container;
        public LinearLayout layout_content;
        public LinearLayout ll_textInfo;
        /**
         * The inflated row this holder belongs to; rebinding returns this view instead of creating
         * a new one.
         */
        public View root;
    }
}

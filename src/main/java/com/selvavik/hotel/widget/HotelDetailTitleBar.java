/*
 * Builds the hotel detail title bar. init inflates the bar layout into this view and caches its
 * back, collect, share, zhuanpiao and title views. The chained setters each return this, so a
 * caller can wire buttons in one expression. Extra views can be layered on top with centered or
 * right-aligned rules, or setView can replace everything. The collect state and the dark mode flag
 * both feed updateOptionDarkMode, which tints the share and collect icons, so it runs after either
 * one changes.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;

public class HotelDetailTitleBar extends RelativeLayout {

    private LinearLayout ll_back;

    private ImageView iv_back;

    private ImageView iv_collect;

    private ImageView iv_share;

    private ImageView iv_zhuanpiao;

    private TextView center_title;

    private boolean isCollected = false; // 记录收藏状态

    private View titlebarcontent;

    public HotelDetailTitleBar(Context context) {
        super(context);
        init(context);
    }

    public HotelDetailTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelDetailTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this as parent but not attached gives the root RelativeLayout params
        // before it is added.
        ViewGroup parent = (ViewGroup) mInflater.inflate(R.layout.titlebar_view_hoteldetail, this, false);
        titlebarcontent = (View) parent.findViewById(R.id.titlebarcontent);
        iv_collect = (ImageView) parent.findViewById(R.id.iv_collect);
        iv_zhuanpiao = (ImageView) parent.findViewById(R.id.iv_zhuanpiao);
        ll_back = (LinearLayout) parent.findViewById(R.id.left_view);
        center_title = (TextView) parent.findViewById(R.id.center_title);
        iv_back = (ImageView) parent.findViewById(R.id.iv_back);
        iv_share = (ImageView) parent.findViewById(R.id.iv_share);
        addView(parent);
    }

    /**
     * 添加标题栏中间布局
     *
     * @param view 中间UI控件
     * @return titleBar
     */
    public HotelDetailTitleBar addCenterView(View view) {
        LayoutParams newParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout uses for a true rule, here centering the view in the bar.
        // The view is added after the inflated content, so it draws above it.
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.setLayoutParams(newParams);
        addView(view);
        return this;
    }

    /**
     * 添加标题栏右边布局
     *
     * @param id 布局资源
     * @return titleBar
     */
    public HotelDetailTitleBar addRightView(int id) {
        return addRightView(LayoutInflater.from(getContext()).inflate(id, this, false));
    }

    /**
     * 添加标题栏右边控件
     *
     * @param view 右上角UI控件
     * @return titleBar
     */
    public HotelDetailTitleBar addRightView(View view) {
        LayoutParams newParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every right view gets the same rules, so several of them sit at the same spot, 7 dp from
        // the right edge.
        newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        newParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        newParams.rightMargin = ViewUtility.dip2pixel(getContext(), 7);
        view.setLayoutParams(newParams);
        addView(view);
        return this;
    }

    /**
     * 自定义标题栏
     *
     * @param view 替换全部内容的控件
     */
    public void setView(View view) {
        // All children are removed, so the cached button and title fields afterwards point at
        // views no longer shown in the bar.
        removeAllViews();
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 给标题添加返回按钮
     *
     * @param listener 返回按钮事件
     * @return titleBar
     */
    public HotelDetailTitleBar leftReturnButton(OnClickListener listener) {
        ll_back.setOnClickListener(listener);
        // The back area's touch target is widened by 50 dp on each of the four sides.
        FocusChangedUtils.expandTouchArea(ll_back, ViewUtility.dip2pixel(getContext(), 50), ViewUtility.dip2pixel(getContext(), 50), ViewUtility.dip2pixel(getContext(), 50), ViewUtility.dip2pixel(getContext(), 50));
        return this;
    }

    public HotelDetailTitleBar leftButtonImg(int src) {
        iv_back.setImageResource(src);
        return this;
    }

    private boolean darkMode = false;

    /**
     * The flag is stored so a later setCollected, which swaps the collect drawable, can tint the
     * new image the same way.
     */
    public void rightOptionDarkMode(boolean dark) {
        this.darkMode = dark;
        updateOptionDarkMode();
    }

    private void updateOptionDarkMode() {
        // MULTIPLY keeps the icon's shape and multiplies its colors by v5_txt_black in dark mode
        // or by white otherwise; white leaves them unchanged.
        iv_share.getDrawable().setColorFilter(getResources().getColor((darkMode ? R.color.v5_txt_black : R.color.white)), PorterDuff.Mode.MULTIPLY);
        iv_collect.getDrawable().setColorFilter(getResources().getColor((darkMode ? R.color.v5_txt_black : R.color.white)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each button setter also makes its image visible, so the icon shows once it has a handler,
     * unless the layout already shows it.
     */
    public HotelDetailTitleBar collectButton(OnClickListener listener) {
        iv_collect.setVisibility(View.VISIBLE);
        iv_collect.setOnClickListener(listener);
        return this;
    }

    public HotelDetailTitleBar shareButton(OnClickListener listener) {
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setOnClickListener(listener);
        return this;
    }

    public HotelDetailTitleBar zhuanpiaoButton(OnClickListener listener) {
        iv_zhuanpiao.setVisibility(View.VISIBLE);
        iv_zhuanpiao.setOnClickListener(listener);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE, which can hide the image after
     * zhuanpiaoButton showed it.
     */
    public HotelDetailTitleBar zhuanpiaoVisibility(int visibility) {
        iv_zhuanpiao.setVisibility(visibility);
        return this;
    }

    public HotelDetailTitleBar zhuanpiaoImgResource(int resId) {
        iv_zhuanpiao.setImageResource(resId);
        return this;
    }

    /**
     * 设置标题中间文字
     *
     * @param title 中间文字
     */
    public void centerContent(String title) {
        center_title.setText(title);
    }

    /**
     * 设置收藏按钮
     *
     * @param isCollected 是否被收藏
     */
    public void setCollected(boolean isCollected) {
        // The stored flag only mirrors the last call here. Taps on the icon do not change it, so
        // the click handler has to call setCollected to keep isCollected in step.
        if (isCollected) {
            iv_collect.setImageResource(R.drawable.titlebar_hoteldetail_collected);
            this.isCollected = true;
        } else {
            iv_collect.setImageResource(R.drawable.titlebar_hoteldetail_collect);
            this.isCollected = false;
        }
        // The new drawable has no color filter, so the current dark mode tint is applied again.
        updateOptionDarkMode();
    }


    public boolean isCollected() {
        return this.isCollected;
    }

    /**
     * The three background setters act on the inflated content view, not on this outer layout.
     */
    public void setBg(int id) {
        titlebarcontent.setBackgroundResource(id);
    }

    public void setBgDrawable(Drawable drawable) {
        titlebarcontent.setBackgroundDrawable(drawable);
    }

    public void setBgColor(int color) {
        titlebarcontent.setBackgroundColor(color);
    }


}

/*
 * Pages advertisement images in a ViewPager, each drawn with rounded corners, and falls back to
 * one built-in background page when the ad list is empty or null. setHpPics stores the list, sets
 * showHpPic and notifies the pager. getCount and instantiateItem branch on that flag, so assigning
 * hpPics directly bypasses it. Each page sends its clicks to one optional listener.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.protocol.model.UserCenterResult;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * 个人中心的广告pager
 */
public class PicAdAdapter extends PagerAdapter implements View.OnClickListener {

    private OnItemClickListener _onItemClickListener;

    public interface OnItemClickListener {
        public void OnClick(View v);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this._onItemClickListener = onItemClickListener;
    }

    Context               context;

    /**
     * Only index 0 is reachable, since fallback mode reports a single page.
     */
    static final int[]    defaultRes = new int[] { R.drawable.scene_bg, R.drawable.scene_bg, R.drawable.scene_bg };
    public ArrayList<UserCenterResult.Ad> hpPics;

    boolean               showHpPic;

    public PicAdAdapter(Context contx) {
        context = contx;
    }

    public void setHpPics(ArrayList<UserCenterResult.Ad> hpPics) {
        this.hpPics = hpPics;
        if (Util.getListSize(this.hpPics) > 0) {
            showHpPic = true;
        } else {
            showHpPic = false;
        }
        // Makes the pager ask getCount again and rebuild pages for the new ads or fallback.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        if (showHpPic) {
            return Util.getListSize(hpPics);
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RemoteImageView imageView = new RemoteImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(this);
        // 四个角都做圆角
        imageView.setCorners(15);
        // The radius is 8dp, converted to pixels for the screen density.
        imageView.setCornerRadius(UIUtils.dip2px(context, 8.0F));
        imageView.setFrameRadius(-2);
        if (showHpPic) {
            // A position outside the list leaves the page blank but still adds it, so the page
            // count stays consistent.
            if (hpPics != null && position >= 0 && position < hpPics.size()) {
                // Only the ad's imageUrl is used; no other ad field reaches the page.
                imageView.setImageUrl(hpPics.get(position).imageUrl);
            }
        } else {
            imageView.setImageResource(defaultRes[position]);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);//删除页卡
    }

    @Override
    public void onClick(View v) {
        // The listener receives only the clicked view, not the ad or its position.
        if (_onItemClickListener != null) {
            _onItemClickListener.OnClick(v);
        }
    }

}

/*
 * Pages a list of image URLs in a ViewPager and falls back to one built-in background page when
 * the list is empty or null. setImageUrls stores the list, sets showHpPic and notifies the pager.
 * getCount and instantiateItem both branch on that flag, so assigning the public pics field
 * directly bypasses it. Each page sends its clicks to one optional listener.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.List;

public class ImageAdapter extends PagerAdapter implements View.OnClickListener {

    private OnItemClickListener _onItemClickListener;

    public interface OnItemClickListener {
        public void OnClick(View v);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this._onItemClickListener = onItemClickListener;
    }

    Context               context;

    /**
     * Three entries, but in fallback mode getCount returns 1, so only index 0 is ever loaded.
     */
    static final int[]    defaultRes = new int[] { R.drawable.scene_bg, R.drawable.scene_bg, R.drawable.scene_bg };
    public List<String> pics;

    boolean               showHpPic;

    public ImageAdapter(Context contx) {
        context = contx;
    }

    public void setImageUrls(List<String> urls) {
        pics = urls;
        if (Util.getListSize(pics) > 0) {
            showHpPic = true;
        } else {
            showHpPic = false;
        }
        // Makes the pager ask getCount again and rebuild its pages for the new list or fallback.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (showHpPic) {
            return Util.getListSize(pics);
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // The page key is the image view itself, as returned by instantiateItem.
        return v == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RemoteImageView imageView = new RemoteImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(this);
        if (showHpPic) {
            // A position outside the list leaves the page blank, but the view is still added so
            // the pager keeps a page there.
            if (pics != null && position >= 0 && position < pics.size()) {
                imageView.setImageUrl(pics.get(position));
            }
        } else {
            imageView.setImageResource(defaultRes[position]);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);//删除页卡
    }

    @Override
    public void onClick(View v) {
        // The listener is optional and receives only the clicked image view, not its position.
        if (_onItemClickListener != null) {
            _onItemClickListener.OnClick(v);
        }
    }

}

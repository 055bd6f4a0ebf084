/*
 * A ViewPager page transformer that shrinks each page and pulls it toward the middle the farther
 * its center is from the pager's center. The distance is measured from the page's actual layout
 * and scroll position, not from the position argument.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**画廊翻页缩放平移效果*/
public class CustPagerTransformer implements ViewPager.PageTransformer {

    private int maxTranslateOffsetX;
    private ViewPager viewPager;

    public CustPagerTransformer(Context context) {
        // The largest shift, 180dp in pixels; the actual shift is this value times the offset
        // rate.
        maxTranslateOffsetX = dp2px(context, 180);//可更改平移幅度
    }

    private int dp2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 180dp at density 2 gives 360.5, which is cast to 360.
        return (int) (dip * density + 0.5f);
    }

    @Override
    public void transformPage(View view, float position) {
        if (viewPager == null) {
            // The parent is cached on the first call, so each page must be a direct child of the
            // ViewPager.
            viewPager = (ViewPager) view.getParent();
        }

        //修正view的平移偏移
        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        /** 设置：控制页面的缩小大小 */
        float offsetRate = (float) offsetX * 0.15f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);
        // The scale stays positive unless the page center is about 6.7 pager widths away or more;
        // beyond that the page is left untouched.
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }
    }
}

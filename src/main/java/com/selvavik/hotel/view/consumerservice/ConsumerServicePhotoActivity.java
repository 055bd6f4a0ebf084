/*
 * Shows the passed list of chat messages as full-screen pictures in a ViewPager built in code,
 * starting at the passed position. Each page is a RemoteImageView made when the pager asks for it
 * and removed when it leaves. A tap on any picture closes the activity.
 */
package com.selvavik.hotel.view.consumerservice;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * 客服会话中的图片浏览：左右翻看会话里的图片消息，从点开的那张开始，点图片关闭。
 */
public class ConsumerServicePhotoActivity extends InnActivity {

    ArrayList<ConsumerServiceMsgModel> list;

    @Override
    protected String getPageName() {
        return "ConsumerServicePhotoActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list arrives as a Serializable extra. A missing extra becomes an empty list, so the
        // pager shows no pages instead of failing in getCount.
        list = (ArrayList<ConsumerServiceMsgModel>) getIntent().getSerializableExtra("INTENT_EXTRA_MODEL_ARRAYLIST");
        if (list == null) {
            list = new ArrayList<ConsumerServiceMsgModel>();
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PhotoAdapter());
        // Set after the adapter, because the pager needs the page count to go to this position;
        // ViewPager clamps a position that is out of range.
        pager.setCurrentItem(getIntent().getIntExtra("INTENT_EXTRA_MODEL_ARRAYLIST_POSITION", 0));
        setContentView(pager);
    }

    class PhotoAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's own view is the key returned by instantiateItem, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ConsumerServiceMsgModel model = list.get(position);
            RemoteImageView image = new RemoteImageView(ConsumerServicePhotoActivity.this);
            image.setScaleType(ScaleType.FIT_CENTER);
            // Prefers the full image url and falls back to the thumbnail when it is empty.
            image.setImageUrl(TextUtils.isEmpty(model.getImgurl()) ? model.getThumb() : model.getImgurl());
            image.setOnClickListener(this);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}

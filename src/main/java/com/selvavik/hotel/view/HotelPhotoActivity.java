/*
 * Shows a hotel's photos as an expandable list grouped by image type, with each type's label as a
 * group header above that type's photos. The photo list arrives as the serializable "imgs" extra
 * that launch puts on the Intent. onCreate shows a toast and finishes when that list is missing or
 * empty. Otherwise it wraps the inner grouping adapter, sets it on the floating-group list, blocks
 * header clicks and expands every group so all photos stay visible. The inner adapter buckets the
 * photos by type once in its constructor and answers every later query from those buckets.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.protocol.model.HotelDetailResult.HotelImgItem;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelPhotoActivity extends InnActivity {

    
    TitleBar titlebar;
    
    private FloatingGroupExpandableListView  mViewPager;
    ArrayList<HotelImgItem> hotelImgInfos;

    
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelphoto_activity);
		// Unchecked cast; launch stores an ArrayList under this same key, so the cast holds for
		// screens opened through launch.
		hotelImgInfos = (ArrayList<HotelImgItem>) getIntent().getSerializableExtra("imgs");
		
		// The return after mFinish is required so the rest of setup never runs with a null or
		// empty list.
		if(hotelImgInfos == null || hotelImgInfos.size()<=0){
		    MyToast.makeText(this, "暂时没有图片~", MyToast.LENGTH_LONG).show();
		    mFinish();
            return;
        }
		
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle("酒店图片");
        titlebar.leftReturnButton(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        
        mViewPager = (FloatingGroupExpandableListView) findViewById(R.id.photo_page);
        // Returning true consumes every header click, so a group can never be collapsed by the
        // user.
        mViewPager.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
        
        // The group count used in the loop below is read from the wrapper, not from the inner
        // adapter.
        WrapperExpandableListAdapter adapter = new WrapperExpandableListAdapter(new SamplePagerAdapter(hotelImgInfos));
        mViewPager.setAdapter(adapter);

        // Groups start collapsed in an ExpandableListView, and header clicks are blocked above, so
        // each one is expanded here once.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mViewPager.expandGroup(i);
        }
	}

    /**
     * Groups are the items that share the same non-empty type, ordered by first appearance; items
     * whose type is null or empty are dropped. Example: types A, B, A, "" become groups [A, A] and
     * [B], and the fourth item is not shown.
     */
    class SamplePagerAdapter extends BaseExpandableListAdapter {

        private List<HotelImgItem> mList;
        private List<List<HotelImgItem>> imgmap;
        
        public SamplePagerAdapter(List<HotelImgItem> list) {
            mList = list;
            
            // When the size check fails, imgmap stays null and every accessor below falls back to
            // 0 or null.
            if(Util.getListSize(mList) > 0){
                imgmap = new ArrayList<List<HotelImgItem>>(5);
                // The map only finds an existing bucket by type; imgmap holds the same lists in
                // insertion order, which a HashMap would not keep.
                Map<String, List<HotelImgItem>> map = new HashMap<String, List<HotelImgItem>>(5);
                for(HotelImgItem item : mList){
                    String type = item.getType();
                    if(!TextUtils.isEmpty(type)){
                        List<HotelImgItem> l = map.get(type);
                        if(l == null){
                            l = new ArrayList<HotelImgItem>(5);
                            map.put(type, l);
                            // The same list object goes into both structures, so the add below is
                            // visible through imgmap too.
                            imgmap.add(l);
                        }
                        l.add(item);
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            return imgmap != null ? imgmap.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return imgmap != null ? Util.getListSize(imgmap.get(groupPosition)) : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return imgmap != null ? imgmap.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null only when there are no groups or the group is empty; childPosition
            // itself is passed straight to get.
            return imgmap != null && Util.getListSize(imgmap.get(groupPosition))>0 ? imgmap.get(groupPosition).get(childPosition) : null;
        }

        /**
         * Ids are a constant 0, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(getActivity());
                convertView = tv;
                tv.setTextSize(16);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(ViewUtility.dip2pixel(getActivity(), 12), ViewUtility.dip2pixel(getActivity(), 10),
                        ViewUtility.dip2pixel(getActivity(), 12), ViewUtility.dip2pixel(getActivity(), 10));
            } else {
                tv = (TextView) convertView;
            }
            // The group list carries no label of its own; every child in it shares one type, so
            // the first child's type serves as the header text.
            HotelImgItem item = (HotelImgItem) getChild(groupPosition, 0);
            if (item != null) {
                tv.setText(item.getType());
            }
            return tv;
        }

        /**
         * Each row is a LinearLayout whose only child, at index 0, is a 220 dp tall image with a
         * 12 dp bottom margin; the recycled branch depends on that layout.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            RemoteImageView photoView;
            if (convertView == null) {
                LinearLayout ll = new LinearLayout(getActivity());
                convertView = ll;
                photoView = new RemoteImageView(getActivity());
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtility.dip2pixel(getActivity(), 220));
                lp.bottomMargin = ViewUtility.dip2pixel(getActivity(), 12);
                ll.addView(photoView, lp);
            }else{
            	photoView = (RemoteImageView) ((ViewGroup)convertView).getChildAt(0);
            }

            HotelImgItem item = (HotelImgItem) getChild(groupPosition,childPosition);
            // The placeholder is set first so that a recycled row does not keep showing the
            // previous photo while the new URL loads.
            photoView.setImageResource(R.drawable.hoteldetail_defaultimg);
            photoView.setImgMaxWidth(720);
            // Passes the group and child positions and the list view along with the URL.
            photoView.setImageUrl(item.getUrl(), groupPosition, childPosition,mViewPager);
            
            return convertView;
        }

        /**
         * Rows are not selectable, and areAllItemsEnabled below also reports false.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

    }

	/**
	 * Falls back to the fixed title when index is outside the list or the item at it is null.
	 */
	private String buildTitle(int index) {
		String title = "房型图片";
		if(index >= 0 && index < hotelImgInfos.size()){
			HotelImgItem item = hotelImgInfos.get(index);
			if(item != null){
				title = item.getName();
			}
		}
		return title;
	}

	//退出动画
	@Override
	protected void mFinish(){
	    super.mFinish();
	    ActivityAnimate.finishActivity(this);
	}
	
	 public final static void launch(Context ctx, ArrayList<HotelImgItem> imginfos) {
        Intent launch = new Intent(ctx, HotelPhotoActivity.class);
        // The key must stay "imgs" to match what onCreate reads.
        launch.putExtra("imgs", imginfos);
        ctx.startActivity(launch);
        
        /* 页面跳转动画 */
        ActivityAnimate.showActivity(ctx);
    }

    @Override
    protected boolean needGestureClose() {
        return false;
    }

    /**
     * The name this screen reports to the base activity.
     */
    @Override
    protected String getPageName() {
        return "hotelphotoview";
    }
    
}

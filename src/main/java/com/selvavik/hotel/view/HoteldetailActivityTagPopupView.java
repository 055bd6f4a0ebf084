/*
 * Full-screen dialog that describes a hotel's promotion tags, built from one inflated layout in
 * either of two modes. The single-tag constructor fills the fixed icon, title, theme and time rows
 * and hides each row whose data is empty. The list constructor hides those rows and instead
 * inflates one item row per tag into activity_content under a header. Both constructors bind the
 * layout's fields through InjectHelper and make the back and close views dismiss the dialog. The
 * static create methods inflate the layout and pass it to the matching constructor.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.protocol.model.HotelDetailResult.ActivityTag;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

public class HoteldetailActivityTagPopupView extends Dialog{

	@ViewInject(id=R.id.tag_icon)
	RemoteImageView tag_icon;
    @ViewInject(id = R.id.tag_title)
    TextView tag_title;
    @ViewInject(id = R.id.activity_content)
    LinearLayout activity_content;
    
    @ViewInject(id=R.id.actvity_title)
    TextView actvity_title;
    @ViewInject(id=R.id.actvity_theme)
    TextView actvity_theme;
    @ViewInject(id=R.id.actvity_time)
    TextView actvity_time;

    @ViewInject(id = R.id.actvity_title_ll)
    View actvity_title_ll;
    @ViewInject(id = R.id.actvity_theme_ll)
    View actvity_theme_ll;
    @ViewInject(id = R.id.actvity_time_ll)
    View actvity_time_ll;
    
    @ViewInject(id=R.id.backpage)
    View backpage;
    @ViewInject(id=R.id.close)
    View close;
    
    public static HoteldetailActivityTagPopupView create(Context context, ActivityTag activity){
        View view = LayoutInflater.from(context).inflate(R.layout.hoteldetail_activitytagpopup_view, null);
        return new HoteldetailActivityTagPopupView(context, view, activity);
    }
    
    public static HoteldetailActivityTagPopupView create(Context context, ArrayList<ActivityTag> activities,String output){
        View view = LayoutInflater.from(context).inflate(R.layout.hoteldetail_activitytagpopup_view, null);
        return new HoteldetailActivityTagPopupView(context, view, activities,output);
    }
    
    
	public HoteldetailActivityTagPopupView(Context context) {
		super(context);
	}

    /**
     * When the tag is null, nothing is bound or filled, but the raw layout is still set as
     * content.
     */
    public HoteldetailActivityTagPopupView(Context context, View view, ActivityTag activity) {
        super(context, R.style.fullscreenDialog);
        
        if (activity != null) {
            InjectHelper.inject(this, view, 0);
            
            backpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            
            // The container is used only in list mode, so it is hidden for a single tag.
            activity_content.setVisibility(View.GONE);
            
            if(!TextUtils.isEmpty(activity.activityLogo)){
                tag_icon.setVisibility(View.VISIBLE);
                tag_icon.setImageUrl(activity.activityLogo);
            }else{
                tag_icon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(activity.tag)) {
                tag_title.setVisibility(View.VISIBLE);
                tag_title.setText(activity.tag);
            } else {
                tag_title.setVisibility(View.GONE);
            }
            
            if(!TextUtils.isEmpty(activity.title)){
                actvity_title_ll.setVisibility(View.VISIBLE);
                actvity_title.setText(activity.title);
            }else{
                actvity_title_ll.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(activity.theme)){
                actvity_theme_ll.setVisibility(View.VISIBLE);
                // Carriage returns become newlines so line breaks show in the TextView; "a\rb" is
                // displayed on two lines.
                actvity_theme.setText(activity.theme.replaceAll("\r", "\n"));
            }else{
                actvity_theme_ll.setVisibility(View.GONE);
            }
            // The time row needs both the start and the end; they are joined with " 至 " between
            // them, so "X" and "Y" read "X 至 Y".
            if(!TextUtils.isEmpty(activity.onlineStr) && !TextUtils.isEmpty(activity.offlineStr)){
                actvity_time_ll.setVisibility(View.VISIBLE);
                actvity_time.setText(Util.linkString(activity.onlineStr, " 至 ", activity.offlineStr));
            }else{
                actvity_time_ll.setVisibility(View.GONE);
            }
        }
        setContentView(view);
    }
    
    /**
     * With a null or empty list nothing is bound, and unlike the single-tag constructor,
     * setContentView is never called either.
     */
    public HoteldetailActivityTagPopupView(Context context, View view, ArrayList<ActivityTag> activities,String output) {
        super(context, R.style.fullscreenDialog);
        
        final int length = Util.getListSize(activities);
        if(length > 0){
            InjectHelper.inject(this, view, 0);

            backpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            
            // Every row used by single-tag mode is hidden, leaving only the header and the item
            // list.
            actvity_time_ll.setVisibility(View.GONE);
            actvity_theme_ll.setVisibility(View.GONE);
            actvity_title_ll.setVisibility(View.GONE);
            tag_icon.setVisibility(View.GONE);
            
            activity_content.setVisibility(View.VISIBLE);
            
            // An empty output falls back to the fixed header text.
            tag_title.setText(TextUtils.isEmpty(output) ? "入住福利" : output);
            tag_title.setVisibility(View.VISIBLE);
            
            // Clears whatever the inflated layout already holds in the container before the item
            // rows are added.
            activity_content.removeAllViews();
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // i counts rows so that the last one can hide its divider. With 3 tags, rows 0 and 1
            // show the line and row 2 hides it.
            int i = 0;
            for(ActivityTag activity : activities){
                View v = LayoutInflater.from(context).inflate(R.layout.activitytag_popup_item, null);
                // These locals shadow the fields with similar names; they belong to the newly
                // inflated item row, not to the dialog's layout.
                TextView actvity_title = (TextView) v.findViewById(R.id.activity_item_title);
                TextView actvity_content = (TextView) v.findViewById(R.id.activity_item_content);
                TextView actvity_time = (TextView) v.findViewById(R.id.activity_item_time);
                RemoteImageView actvity_icon = (RemoteImageView) v.findViewById(R.id.activity_item_icon);
                View bootomLine = v.findViewById(R.id.bottom_line);
                
                actvity_icon.setImageUrl(activity.activityLogo);
                if(!TextUtils.isEmpty(activity.theme)){
                    actvity_content.setVisibility(View.VISIBLE);
                    actvity_content.setText(activity.theme);
                }else{
                    actvity_content.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(activity.onlineStr) && !TextUtils.isEmpty(activity.offlineStr)){
                    actvity_time.setVisibility(View.VISIBLE);
                    actvity_time.setText(Util.linkString(activity.onlineStr, " 至 ", activity.offlineStr));
                }else{
                    actvity_time.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(activity.tag)){
                    actvity_title.setVisibility(View.VISIBLE);
                    actvity_title.setText(activity.tag);
                }else{
                    actvity_title.setVisibility(View.GONE);
                }
                if(i == length - 1){
                    bootomLine.setVisibility(View.GONE);
                }else{
                    bootomLine.setVisibility(View.VISIBLE);
                }

                // Every row shares one LayoutParams instance: full width, height wrapping the
                // content.
                activity_content.addView(v, lp);
                i++;
            }
            setContentView(view);
        }
    }
}

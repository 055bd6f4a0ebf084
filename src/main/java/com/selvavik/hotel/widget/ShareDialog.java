/*
 * Full-screen dialog listing share targets two per row in a white panel pinned to the bottom over
 * a transparent backdrop. Tapping the backdrop dismisses it. Tapping a target passes that target's
 * index to the listener given to setItems. The views are built once, in onCreate, from the static
 * item list, so setItems has to run before the dialog is first shown. Icons are picked by exact
 * label text.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;

public class ShareDialog extends Dialog implements View.OnClickListener {
    DialogInterface.OnClickListener onClickListener;
    /**
     * Static, so the latest setItems call on any instance replaces the list that every ShareDialog
     * builds from.
     */
    public static String[] items;
    public ShareDialog(Context context){
        super(context, R.style.fullscreenDialog);
    }

    /**
     * The listener receives this dialog and the tapped item's position in the array.
     */
    public void setItems(String[] items,DialogInterface.OnClickListener onClickListener){
        ShareDialog.items = items;
        this.onClickListener = onClickListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the item count is not positive, no content view is set and the dialog shows
        // nothing.
        if(Util.getArrayLength(items)>0){
            FrameLayout fl = new FrameLayout(getContext());
            fl.setBackgroundResource(R.color.transparent);
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog.this.dismiss();
                }
            });
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);
            ll.setPadding(0,ViewUtility.dip2pixel(getContext(),10),0,ViewUtility.dip2pixel(getContext(),10));

            // two share items per row; an odd last item is padded with an empty cell
            int i=0;
            // For three items, row one holds indices 0 and 1. Row two holds index 2 and a blank
            // cell tagged -1, after which i is 4 and the loop ends.
            while (i<items.length){
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(createTv(items[i],i));
                i++;
                if(i<items.length){
                    row.addView(createTv(items[i],i));
                }else{
                    row.addView(createTv("",-1));
                }
                i++;
                ll.addView(row, ViewUtility.fillwidth_wrapheight_param());
            }

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            // BOTTOM gravity with a wrap-content height keeps the white panel at the bottom edge,
            // leaving the transparent area above it to catch dismiss taps.
            flp.gravity = Gravity.BOTTOM;
            fl.addView(ll,flp);
            setContentView(fl);
        }
    }
    /**
     * pos becomes the view's tag and is read back in onClick. A value of -1 marks a padding cell,
     * which gets no click listener.
     */
    private TextView createTv(String txt,int pos){
        TextView tv = new TextView(getContext());
        Drawable image = null;
        // Only these four exact labels get an icon; any other text shows without one.
        if(TextUtils.equals("新浪微博",txt)){
            image = getContext().getResources().getDrawable(R.drawable.share_sina);
        }else if(TextUtils.equals("短信",txt)){
            image = getContext().getResources().getDrawable(R.drawable.share_sms);
        }else if(TextUtils.equals("微信好友",txt)){
            image = getContext().getResources().getDrawable(R.drawable.share_weixin);
        }else if(TextUtils.equals("微信朋友圈",txt)){
            image = getContext().getResources().getDrawable(R.drawable.share_pyq);
        }
        if(image!=null){
            // setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
            // intrinsic dimensions.
            image.setBounds(0, 0, image.getIntrinsicWidth(),image.getIntrinsicHeight());
        }

        tv.setCompoundDrawables(null,image,null,null);
        tv.setTextColor(getContext().getResources().getColor(R.color.blacktext));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawablePadding(ViewUtility.dip2pixel(getContext(),10));
        tv.setPadding(0,ViewUtility.dip2pixel(getContext(),10),0,ViewUtility.dip2pixel(getContext(),10));
        tv.setTag(pos);
        tv.setText(txt);
        if(pos>-1) {
            tv.setOnClickListener(this);
        }

        // -2 is WRAP_CONTENT. A weight of 1 on both cells shares the spare row width evenly
        // between them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2);
        lp.weight = 1;
        tv.setLayoutParams(lp);
        return tv;
    }

    @Override
    public void onClick(View v) {
        if(v!=null && onClickListener!=null){
            // The tag was stored as an Integer, so toString followed by valueOf recovers the item
            // index.
            onClickListener.onClick(this,Integer.valueOf(v.getTag().toString()));
        }
    }
}

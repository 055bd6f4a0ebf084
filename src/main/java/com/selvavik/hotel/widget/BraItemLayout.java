/*
 * A checkable frame that inflates a remote image and a check mark. It sets the image from an
 * optional XML attribute. It copies its checked state to the check mark only while the mark is
 * visible.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.app.photo.view.CheckableFrameLayout;
import com.selvavik.hotel.app.photo.view.CheckableImageView;
import com.selvavik.hotel.view.Styleables;

public class BraItemLayout extends CheckableFrameLayout {
    private final CheckableRemoteImageView image;
    private final CheckableImageView checkImage;

    public BraItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_radio_inn_brand, this);
        image = (CheckableRemoteImageView) findViewById(R.id.iv_ch_remoteImg);
        checkImage = (CheckableImageView) findViewById(R.id.civ_btn_checkImg);
        if (attrs != null) {
            // Index 0 of BRA_ITEM_LAYOUT supplies the default image. Transparent is used when it
            // is unset. The array is recycled after the read.
            TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.BRA_ITEM_LAYOUT, 0, 0);
            image.setImageResource(array.getResourceId(0, android.R.color.transparent));
            array.recycle();
        }
    }

    public final CheckableRemoteImageView getImage() {
        return image;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A hidden check mark keeps its old state. It will not match this layout if it is shown
        // later without another setChecked call.
        if (checkImage.getVisibility() == View.VISIBLE){
            checkImage.setChecked(checked);
        }
    }
}

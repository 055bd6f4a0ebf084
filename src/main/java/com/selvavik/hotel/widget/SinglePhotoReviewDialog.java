/*
 * Dialog that shows one photo loaded by Glide, scaled to fit and given rounded corners. It closes
 * through the close view or an outside touch. A tap on the root view also closes it, but only
 * after setCancelable(true). show and dismiss log exceptions instead of throwing them, so callers
 * can invoke them without guarding.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;

public class  SinglePhotoReviewDialog extends Dialog implements View.OnClickListener {

    private String _photo;
    private ImageView _imageView;
    private View _rootView;
    private View _closeView;
    public SinglePhotoReviewDialog(Context context) {
        super(context, R.style.commonDialog);

        View dv = LayoutInflater.from(context).inflate(R.layout.single_photo_review_dialog, null);
        _imageView = (ImageView) dv.findViewById(R.id.image);
        _rootView = dv.findViewById(R.id.root);
        _closeView = dv.findViewById(R.id.close);
        _closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinglePhotoReviewDialog.this.dismiss();
            }
        });
        setContentView(dv);
        setCanceledOnTouchOutside(true);
    }



    @Override
    public void setCancelable(boolean cancelable) {
        // The base Dialog's cancel flag is always set false, whatever the argument. The argument
        // only decides whether a tap on the root view dismisses the dialog through onClick.
        super.setCancelable(false);
        if(cancelable) {
            _rootView.setOnClickListener(this);
        } else {
            _rootView.setOnClickListener(null);
        }
    }

    public void setPhoto(String photo) {

        this._photo = photo;
        // The default image is set before the network request is started.
        _imageView.setImageResource(R.drawable.hoteldetail_defaultimg);

        // Transforms run in order: FitCenter scales the bitmap to the view, then the rounded
        // transform applies corners of 4 to the scaled result.
        Glide.with(getContext()).load(_photo)
                .apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(4.0F, 4.0F, 4.0F, 4.0F)))
                .into(_imageView);

    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void show() {
        try {
            // Exceptions thrown while showing are logged under a fixed tag, and the dialog simply
            // does not appear.
            super.show();
        } catch (Exception e) {
            Debug.error("CustomAlertDialog", e.toString());
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.error("CustomAlertDialog", e.toString());
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onClick(View v) {
        // This listener is attached to the root only when setCancelable(true) was called.
        if(v.getId() == R.id.root) {
            dismiss();
        }
    }
}

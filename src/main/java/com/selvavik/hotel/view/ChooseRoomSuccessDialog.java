/*
 * Shows a blocking confirmation dialog with a number and a description, and reports a submit tap
 * through OnDialogClick. setText must be called before the dialog is first shown, because onCreate
 * copies the two strings into the views once.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ChooseRoomSuccessDialog extends Dialog {

    private OnDialogClick _clickListener;

    public interface OnDialogClick {
        public void click(boolean result);
    }

    public void setOnDialogClick(OnDialogClick listener) {
        this._clickListener = listener;
    }

    public ChooseRoomSuccessDialog(Context context) {
        super(context, R.style.agreement_window_style);
    }

    private String _number;
    private String _desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.choose_room_success_window_view);
        // Outside taps and the back key cannot close it, so leaving the dialog is up to the
        // listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ((TextView) findViewById(R.id.number)).setText(_number);

        ((TextView) findViewById(R.id.desc)).setText(_desc);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and the dialog does not dismiss itself
                // in either case.
                if (_clickListener != null) {
                    _clickListener.click(true);
                }
            }
        });
    }

    public void setText(String number,String desc)
    {
        _number = number;
        _desc = desc;
    }
}

/*
 * Shows a prompt dialog with an optional title and message that closes when the background view or
 * the close image is tapped. Both routes go through onClick to dismiss. The constructor inflates
 * the layout, caches its views and wires both listeners. setCancelable later only toggles the
 * background listener. show and dismiss log any exception instead of throwing it.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;

public class CustomPromptDialog extends Dialog implements View.OnClickListener {

    TextView title_tv;

    ViewGroup content_view;

    TextView content_tv;

    View btn_view;

    ImageView btn_close;

    /**
     * 对话框样式模式-普通
     */
    public final static int SHOW_MODE_NORMAL = 0;
    /**
     * 对话框样式模式-位于底部
     */
    public final static int SHOW_MODE_BOTTOM = 1;
    int showMode;

    View backbg;


    public CustomPromptDialog(Context context) {
        super(context, R.style.customDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_prompt_dialog_view, null);

        title_tv = (TextView) view.findViewById(R.id.title_tv);
        // The title can scroll inside its own bounds when its text is longer than the view allows.
        title_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        content_view = (ViewGroup) view.findViewById(R.id.content_view);
        content_tv = (TextView) view.findViewById(R.id.content_tv);
        btn_view = view.findViewById(R.id.btn_view);
        btn_close = (ImageView) view.findViewById(R.id.img_close);

        backbg = view.findViewById(R.id.backbg);
        // Background taps dismiss from the start, and setCancelable(false) is the only shown way
        // to remove this listener.
        backbg.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        setContentView(view);

        setCanceledOnTouchOutside(true);
    }


    /**
     * Framework cancelling is always turned off, whatever flag says. The flag only decides whether
     * a tap on the background view still dismisses, and the close image keeps its listener either
     * way.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
        if (flag) {
            backbg.setOnClickListener(this);
        } else {
            backbg.setOnClickListener(null);
        }
    }

    @Override
    public void setTitle(int titleId) {
        title_tv.setText(getContext().getText(titleId));
        title_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        title_tv.setText(title);
        title_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text is set as is. Otherwise each "###" becomes a line break, so "a###b" shows
     * as two lines. The content area is made visible in both cases.
     */
    public void setMessage(String message) {

        if(!TextUtils.isEmpty(message)){
            message = message.replaceAll("###","\n");
        }

        content_view.setVisibility(View.VISIBLE);
        content_tv.setText(message);
    }

    public void setMessage(int resId){
        setMessage(getContext().getString(resId));
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * Any exception from the framework is logged under the CustomAlertDialog tag and swallowed, so
     * the caller gets no sign that the dialog did not appear.
     */
    @Override
    public void show() {
        try{
            super.show();
        }catch (Exception e){
            Debug.error("CustomAlertDialog", e.toString());
        }
    }

    @Override
    public void dismiss() {
        try{
            super.dismiss();
        }catch (Exception e){
            Debug.error("CustomAlertDialog", e.toString());
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backbg || id == R.id.img_close) {
            dismiss();
        }
    }
}

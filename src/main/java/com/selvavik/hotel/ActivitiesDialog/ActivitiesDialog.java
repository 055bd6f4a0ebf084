/*
 * A dialog with a message, an action button and a close icon, all inflated from one layout. A mode
 * of 0 picks the centered style and any other value picks the bottom style. After construction the
 * caller fills the text with setMsg and wires the button with setBt. The close icon dismisses the
 * dialog.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;

public class ActivitiesDialog extends Dialog{
	private RelativeLayout rl_content;
	private TextView tv_msg;
	private TextView tv_bt;
	private ImageView iv_close;

	public static final int MODE_NORMAL = 0;

	public ActivitiesDialog(Context context) {
		this(context, MODE_NORMAL);
	}
	public ActivitiesDialog(Context context, int mode) {
		// Any mode other than MODE_NORMAL, for example 1, falls through to the bottom style; no
		// other mode value is checked.
		super(context, mode==MODE_NORMAL? R.style.customDialog : R.style.customBottomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is inflated with a null parent, so the root's own layout attributes are not
		// applied until setContentView attaches it.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_activities_notification, null);
		tv_msg = (TextView)view.findViewById(R.id.dialog_tv_msg);
		tv_bt = (TextView)view.findViewById(R.id.dialog_tv_bt);
		iv_close = (ImageView) view.findViewById(R.id.dialog_iv_close);
		rl_content = (RelativeLayout) view.findViewById(R.id.dialog_rl_content);

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		setCancelable(false);
		setContentView(view);
		setCanceledOnTouchOutside(true);

	}
	
	public void setMsg(String msg){
		tv_msg.setText(msg);
	}
	
	/**
	 * Replaces both the button's text and its click listener, so calling it again overrides the
	 * earlier listener.
	 */
	public void setBt(String str,View.OnClickListener listener){
		tv_bt.setText(str);
		tv_bt.setOnClickListener(listener);
	}
	
	/**
	 * Only forwards to setCancelable.
	 */
	public void setCanclable(boolean canclable){
		setCancelable(canclable);
	}

}

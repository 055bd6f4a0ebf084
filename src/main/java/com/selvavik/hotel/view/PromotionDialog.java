/*
 * Popup that shows a promotion layout with one themed button, dismissible by touching outside it;
 * pressing the button posts a PromotionGetClick event on the default EventBus and closes the
 * dialog, leaving the follow-up work to whichever subscriber handles that event.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selvavik.hotel.theme.reflect.ThemeUtility;

import de.greenrobot.event.EventBus;

public class PromotionDialog extends Dialog implements android.view.View.OnClickListener{

	View get_btn;

	public PromotionDialog(Context context) {
		super(context, R.style.promotion_window_style);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.promotion_window_view);
		setCanceledOnTouchOutside(true);
		
		get_btn = findViewById(R.id.get_btn);
		// The background is looked up through ThemeUtility by drawable name, with the bundled
		// selector's resource id passed alongside.
		get_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		get_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.get_btn:
			EventBus.getDefault().post(new PromotionGetClick());
			dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Empty marker event; SceneActivity's banner also posts it when it has no home pictures.
	 */
	public static class PromotionGetClick {}
}

/*
 * Shows the JSON-built form full screen, filling BaseFormActivity's hooks from the hotel_form_view
 * layout and sliding the content in and out. launch puts type, query and inputui into the intent.
 * onCreate inflates through the overridden setContentView, which builds the form, and about 100 ms
 * later starts the slide-in. The back control and mFinish play the slide-out and only then run the
 * base close.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import java.util.HashMap;

public class HotelLoginActivity extends BaseFormActivity implements View.OnClickListener {
	
	@ViewInject(id=R.id.content_view)
	View content_view;
	@ViewInject(id=R.id.backpage)
	View backpage;
	
	public final static int MODE_ORDER = 0;
	
	private int mode = MODE_ORDER;
	int from = 0;
	
	@Override
	protected void setFormJsonKey() {
	}

	@Override
	protected void setFormView() {
		// inputView and submit_btn must be set here because initInputForm uses both right after
		// these hooks return.
		inputView = (ViewGroup) findViewById(R.id.inputView);
	}

	@Override
	protected void setSubmitView() {
		submit_btn = (InnTextView) findViewById(R.id.submit_btn);
		submit_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("mode", MODE_ORDER);
		from = getIntent().getIntExtra("from", 0);
		ensureUI();
		// The slide-in is posted with a 100 ms delay instead of running during onCreate.
		InnmallAppContext.getInstance().postDelay(new Runnable() {
			
			@Override
			public void run() {
				content_view.setVisibility(View.VISIBLE);
				content_view.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.activity_top2ori));
			}
		}, 100);
	}
	
	private void ensureUI() {
		// This goes through BaseFormActivity.setContentView, so the form fields exist once it
		// returns.
		setContentView(R.layout.hotel_form_view);
		backpage.setOnClickListener(this);
	}
	
	@Override
	protected void mFinish() {
		// The base mFinish, which also marks the lock closed, runs only when the slide-out
		// animation ends, and the content is hidden at that moment.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_ori2top);
		animation.setAnimationListener(new SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				content_view.setVisibility(View.INVISIBLE);
				HotelLoginActivity.super.mFinish();
			}
		});
		content_view.startAnimation(animation);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * onCreate reads the UILock from the app object cache under BaseFormActivity.class, so the
	 * caller puts it there before launching. "mode" and "from" are not set here, so they keep
	 * their defaults of 0.
	 */
	public final static void launch(Context context, int type, HashMap<String, Object> query, String formUI) {
		Intent intent = new Intent(context, HotelLoginActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("query", query);
		intent.putExtra("inputui", formUI);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
		case R.id.backpage:
			mFinish();
			break;
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
}

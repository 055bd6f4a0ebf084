/*
 * Screen for logging in with a phone code: onCreate inflates its layout, sets a fixed title and a
 * left-button handler, and launch and mFinish pair opening and closing with ActivityAnimate
 * transitions.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvavik.hotel.utility.ActivityAnimate;

public class PhoneLoginVerifyCodeActivity extends InnBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_verifycode);
		setTitle("动态码登录");
		setLeftClick(null);
		initUI();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, PhoneLoginVerifyCodeActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		// Runs the closing animation after the base class has done its own finish handling.
		ActivityAnimate.finishActivity(this);
	}

	private void initUI() {// 初始化界面操作

	}

	@Override
	protected String getPageName() {
		return null;
	}

}

/*
 * Lets the user request a password reset with a phone number and a registered name. onClick checks
 * both fields and only then calls retrievePassword. That method runs UserForgetPasswordTask
 * through TaskManager, and the task's onTaskLoading sends the two values through
 * InmallProtocol.userModifyPassword. The listener turns the returned BaseModel into a toast: a
 * stat of 1 closes the screen, any other stat shows the server's message, and a null result shows
 * a generic error.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

public class UserRetrievePwActivity extends InnBaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.txt_retrieve_phone)
	EditText txt_retrieve_phone;
	@ViewInject(id = R.id.txt_retrieve_name)
	EditText txt_retrieve_name;
	@ViewInject(id = R.id.txt_retrieve_next)
	InnTextView txt_retrieve_next;
	@ViewInject(id = R.id.iv_back)
	ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_retrievepwd);
		initTitle();
		initUI();
	}

	private void initTitle() {
		dismissTitleBar();
	}

	private void initUI() {
		// The button background is looked up by name through ThemeUtility, and the bundled
		// selector drawable is passed as the fallback resource.
		txt_retrieve_next.setBackgroundDrawable(ThemeUtility.getDrawable(
				getSelfContext(), "inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));
		txt_retrieve_next.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void retrievePassword(String phone, String name) {
		UserForgetPasswordTask task = new UserForgetPasswordTask(this, phone,
				name);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task,
					Exception e) {
				// The inherited container's error view is cleared on every outcome, before the
				// toast is chosen.
				mNetBaseContainer.dismissErrorView();
				if (result != null) {
					if (result.getStat() == 1) {
						MyToast.makeText(getSelfContext(), "密码修改完成,请留言短信提示~",
								Toast.LENGTH_SHORT).show();
						// Only a stat of 1 counts as success, and only then does the screen close
						// through mFinish.
						mFinish();
					} else
						MyToast.makeText(getSelfContext(), result.getMsg(),
								Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(getSelfContext(), "服务器出了点小错,请重试~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	private class UserForgetPasswordTask extends InnmallTask<BaseModel> {
		private String phone;
		private String name;

		public UserForgetPasswordTask(Context context, String phone,
				String name) {
			// The string passed to the base constructor is the message shown while the task runs.
			super(context, "正在提交~");
			this.phone = phone;
			this.name = name;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			BaseModel result = null;
			// Exceptions from the request are logged and swallowed. A failed call therefore
			// returns null, and the listener takes its generic-error branch instead of receiving
			// the exception.
			try {
				result = InmallProtocol.userModifyPassword(phone, name);
			} catch (Exception e) {
				Debug.log("e:", "" + e);
			}
			return result;
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks on disabled views are ignored.
		if (!v.isEnabled())
			return;
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_back:
			mFinish();
			break;
		case R.id.txt_retrieve_next:
			// Both fields are trimmed, so input made only of spaces counts as empty.
			String phone = txt_retrieve_phone.getText().toString().trim();
			String name = txt_retrieve_name.getText().toString().trim();
			// The checks run in order: phone empty, then phone format through
			// RegexVerify.checkMobile, then name empty. The first failure shows a toast and
			// returns, so at most one message appears and no request is sent.
			if (TextUtils.isEmpty(phone)) {
				MyToast.makeText(getSelfContext(), "输入手机号码~", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				if (!RegexVerify.checkMobile(phone)) {
					MyToast.makeText(getSelfContext(), "输入有效手机号码~",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(name)) {
				MyToast.makeText(getSelfContext(), "输入注册姓名~",
						Toast.LENGTH_SHORT).show();
				return;
			}
			retrievePassword(phone, name);
			break;
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserRetrievePwActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected String getPageName() {
		return null;
	}
}

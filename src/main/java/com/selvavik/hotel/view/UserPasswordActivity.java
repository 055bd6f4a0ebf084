/*
 * Lets the user change the password of the card number passed in the "cardno" extra. onClick
 * checks that both fields are non-empty after trimming and that the new one passes
 * RegexVerify.checkPassword, then summitPassword runs UserPasswordTask through TaskManager. On
 * stat 1 it returns the new password to the caller and finishes. logout then clears the stored
 * login, cookies, web session and cached hotel details, and restarts at the login screen. Any
 * other outcome shows a toast and leaves the screen open.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selvavik.hotel.R;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

public class UserPasswordActivity extends InnActivity implements OnClickListener {

	private TitleBar userpassword_title;
	private EditText txt_old_password;
	private EditText txt_new_password;
	private InnTextView txt_password_commit;
	private String cardno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		
		// When this extra is missing or empty, a valid submit does nothing and shows no message.
		cardno = getIntent().getStringExtra("cardno");
		userpassword_title = (TitleBar) findViewById(R.id.userpassword_title);
		userpassword_title.setTitle("修改密码");
		userpassword_title.leftReturnButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserPasswordActivity.this.mFinish();
			}
		});
		
		txt_old_password = (EditText) findViewById(R.id.txt_old_password);
		txt_new_password = (EditText) findViewById(R.id.txt_new_password);
		txt_password_commit = (InnTextView) findViewById(R.id.txt_password_commit);
		// The themed background is looked up by name, with the bundled drawable id passed as well.
		txt_password_commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		txt_password_commit.setOnClickListener(this);		
	}
	
	private void summitPassword(final String cardno, final String oldpwd, final String newpwd) {

		UserPasswordTask omtask = new UserPasswordTask(this, cardno, oldpwd, newpwd);
		omtask.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>() {

			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception) {
				if (result != null) {
					if(result.getStat() == 1){
						MyToast.makeText(getSelfContext(), "密码修改完成，请重新登录", 0).show();
						Intent intent = new Intent(UserPasswordActivity.this, UserInfoActivity.class);
						// The new password goes back to the caller under the "password" extra
						// along with RESULT_OK.
						intent.putExtra("password", newpwd);
						setResult(RESULT_OK, intent);
						finish();
						logout();
					}else {
						// Non-success replies show the server's own message.
						MyToast.makeText(InnmallAppContext.context, result.getMsg(), 0).show();
					}

				} else {
					MyToast.makeText(InnmallAppContext.context, "服务器出了点小错,请重试~", 0).show();
					
				}

			}
		});
		TaskManager.getInstance().executeTask(omtask);
	}
	/**
	 * Clears local login state and caches, then queues AuthDeviceTask and closes every activity.
	 * MainActivity is started before PhoneLoginCommitActivity, so the login screen opens on top of
	 * the main screen.
	 */
	private void logout(){
		Preferences.logout(getSelfContext());
		TaskManager.getInstance().executeTask(new AuthDeviceTask(UserPasswordActivity.this));
		PersistentCookieStore.clearAllCookies(getSelfContext());
		WebSession.clearAll(getSelfContext());
		HotelDetailDBUtil.clearAllHotelDetailInfos();
		HotelDetailDBUtil.clearAllHotelDetailRooms();
		finishAllActivity();
		MainActivity.launch(getSelfContext());
		PhoneLoginCommitActivity.launch(getSelfContext());
	}
	
	private class UserPasswordTask extends InnmallTask<BaseModel> {

		private String cardno;
		private String oldpwd;
		private String newpwd;
		public UserPasswordTask(Context context, String cardno, String oldpwd, String newpwd) {
			super(context, "正在提交");
			this.cardno = cardno;
			this.oldpwd = oldpwd;
			this.newpwd = newpwd;
			}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			// Any exception from the request is logged and swallowed, so null is returned. The
			// listener then shows the generic server-error toast, not the exception.
			BaseModel baseModel = null;
			try{
				baseModel = InmallProtocol.userChangePassword(cardno, oldpwd, newpwd);
			}catch(Exception ex){
				Debug.log("e:", ex+"");
			}
			return baseModel;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_password_commit:
			// Both values are trimmed, so input of spaces alone counts as empty.
			String oldPwd = txt_old_password.getText().toString().trim();
			String newPwd = txt_new_password.getText().toString().trim();
			
			if(TextUtils.isEmpty(oldPwd)){
				MyToast.makeText(getSelfContext(), "输入原密码~", 0).show();
				return;
			}
			if(TextUtils.isEmpty(newPwd)){
				MyToast.makeText(getSelfContext(), "输入新密码~", 0).show();
				return;
			}
			if(!RegexVerify.checkPassword(txt_new_password.getText().toString())){
				MyToast.makeText(getSelfContext(), "新密码格式错误~", 0).show();
				return;
			}
			if(!TextUtils.isEmpty(cardno)){
				summitPassword(cardno, oldPwd, newPwd);
			}
			break;
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
}

/*
 * Runs a login screen where the user enters a phone number or account with either an SMS code or a
 * password, must tick the agreement box, and signs in through AuthPhoneTask. WeChat sign-in
 * returns its code as an EventBus event, which then runs AuthWeixinNewTask. Login results go to
 * result handlers that store the token, post LoginFinishEvent and finish. The activity registers
 * on EventBus in onCreate and unregisters in onDestroy, so an instance receiving a successful
 * LoginFinishEvent closes itself. Registration and password recovery come back through
 * onActivityResult and trigger an automatic password login, while the SMS resend countdown shares
 * secondTime between a scheduled executor and a main-thread Handler.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.view.wxapi.WXEntryActivity;
import com.selvavik.hotel.common.Commons;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.pay.AliPayLoginResult;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.AlipayLoginSignTask;
import com.selvavik.hotel.task.AlipayLoginTask;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.AuthWeixinNewTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.SendpwdTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhoneLoginCommitActivity extends InnActivity implements View.OnClickListener,InnmallTask.OnTaskFinishedListener<UserAuthResult>, View.OnFocusChangeListener {

//@formatter:off
public static final void launch(Context context){context.startActivity(new Intent(context,PhoneLoginCommitActivity.class));ActivityAnimate.showActivity(context);}
// @formatter:on

	public static final void launch(Context context, int type) {
		// The type argument is ignored, so both overloads open the same screen.
		launch(context);
	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; value 3 is
	 * used by the BindMobileActivity launch for stat 10001.
	 */
	public final int ACTIVITY_RESULT_REGISTER = 1;// 注册返回
	public final int ACTIVITY_RESULT_RETRIEVEPW = 2;// 找回密码返回
	public final int ACTIVITY_RESULT_BIND_MOBILE = 3;// 绑定手机返回

	/**
	 * Values of loginFlag; they are sent with AuthPhoneTask, saved as "loginType" on success, and
	 * choose which empty-username hint is shown.
	 */
	public static final int LOGIN_TYPE_PERSON = 0;
	public static final int LOGIN_TYPE_COMPANY = 1;
	@ViewInject(id = R.id.iv_back)
	ImageView iv_back;
	@ViewInject(id = R.id.cb_agreement)
	ImageView cb_agreement;
	@ViewInject(id = R.id.username_tv)
	EditText username_tv;// 用户名
	@ViewInject(id = R.id.password_tv)
	EditText password_tv;// 密码
	@ViewInject(id = R.id.smscode_et)
	EditText smscode_et;// 短信验证码
	@ViewInject(id = R.id.login_tv)
	View login_tv; // 登录按钮
	@ViewInject(id = R.id.register_tv)
	TextView register_tv; // 注册按钮
	@ViewInject(id = R.id.btn_forget_password)
	TextView btn_super_fp; // 忘记密码
	@ViewInject(id = R.id.btn_user_sms)
	TextView smsCode_login; // 验证码登录
	@ViewInject(id = R.id.btn_get_sms_code)
	TextView smsCode_btn; // 获取验证码
	@ViewInject(id = R.id.problem_tv)
	View problem_tv;
	@ViewInject(id = R.id.lay_pwd)
	View password_container;
	@ViewInject(id = R.id.tv_user_register_desc)
	TextView tv_user_register_desc;
	@ViewInject(id = R.id.lay_sms)
	View smsCode_container;
	@ViewInject(id = R.id.tv_loginWX)
	TextView tv_loginWX;
	@ViewInject(id = R.id.tv_agreement)
	TextView tv_agreement;
	RelativeLayout.LayoutParams layoutParams;
	/**
	 * Values compared against _loginMode; the screen starts in SMS mode.
	 */
	private final int MODE_SMS = 1;
	private final int MODE_PWD = 2;
	private int oldIndex = MODE_SMS;
	private float nativeLocation = 0;
	private int distance = 0;
	int loginFlag = LOGIN_TYPE_PERSON;
	DisplayMetrics metrics = new DisplayMetrics();
	WXEntryActivity.GetWeixinCodeEvent event;
	/**
	 * Both start empty and are filled by the Alipay auth callback in alipayBind; every
	 * AuthPhoneTask built here passes them, so a later phone login carries the Alipay identity if
	 * one was obtained.
	 */
	String aliPayAuthCode = "";
	String aliPayUserId = "";
	/**
	 * Starts as 1, the same value as MODE_SMS, so the SMS code layout is shown first.
	 */
	int _loginMode = 1;
	boolean focus = false;

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for both onEventMainThread handlers; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		// initUI calls setContentView, so it must run before the update methods that touch view
		// fields.
		initUI();
		updateLoginMode();
		updateRegisterDesc();
		updateWxLogin();
		initAgreement();
	}

	private void updateRegisterDesc() {
		// Reads the "config" preferences; a missing or empty value leaves the layout's own text in
		// place.
		String register_title = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("vCodeLandPageRegisterContent", "");
		if (!TextUtils.isEmpty(register_title)) {
			tv_user_register_desc.setText(register_title);
		}
	}

	/**
	 * 界面初始化
	 */
	@SuppressWarnings("deprecation")
	private void initUI() {
		setContentView(R.layout.login_activity);
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		btn_super_fp.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		problem_tv.setOnClickListener(this);
		username_tv.setOnFocusChangeListener(this);
		password_tv.setOnFocusChangeListener(this);
		smsCode_login.setOnClickListener(this);
		smsCode_btn.setOnClickListener(this);
		tv_loginWX.setOnClickListener(this);
	}

	private void updateWxLogin() {
		String wxLogin = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("isShowWxLogin", "");
		// The WeChat button is shown only when the stored flag is exactly "1"; a missing value
		// hides it.
		if ("1".equals(wxLogin)) {
			tv_loginWX.setVisibility(View.VISIBLE);
		} else {
			tv_loginWX.setVisibility(View.GONE);
		}
	}

	private void initAgreement() {
		// The tag holds the checked state and starts false, so login is refused until the user
		// taps the box.
		cb_agreement.setTag(false);
		cb_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current state is read back from the tag text. For example, tag true
				// (checked) shows the uncheck icon and stores false.
				boolean showPassword = Boolean.parseBoolean(view.getTag().toString());
				cb_agreement.setImageDrawable(getResources().getDrawable(showPassword ? R.drawable.icon_uncheck : R.drawable.icon_check));
				cb_agreement.setTag(!showPassword);
			}
		});

		SpannableString yhxy = new SpannableString("《示例酒店会员用户协议》");
		// The span covers the whole title, so a tap anywhere on it opens that page in
		// WebViewActivity through MyClickSpan.
		yhxy.setSpan(new MyClickSpan("http://union.hotel.example/activity2/brand/user_agreement/index.html"), 0, yhxy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString yssm = new SpannableString("《示例酒店隐私声明》");
		yssm.setSpan(new MyClickSpan("http://union.hotel.example/activity2/brand/privacy_statement/index.html"), 0, yssm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_agreement.append("");
		tv_agreement.append("我已阅读并同意");
		tv_agreement.append(yhxy);
		tv_agreement.append("和");
		tv_agreement.append(yssm);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private class MyClickSpan extends ClickableSpan {

		private String link;

		public MyClickSpan(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			WebViewActivity.launch(getActivity(), link);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getActivity().getResources().getColor(R.color.darkcyancolor));
		}
	}

	private void updateViewSkin() {
		// Each view is null-checked before the theme color or drawable is applied.
		if (register_tv != null) {
			register_tv.setTextColor(ThemeUtility.getColor(getActivity(), "fillbright_nor_color", R.color.fillbright_nor_color));
		}

		if (login_tv != null) {
			login_tv.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		}

	}

	/**
	 * Called by EventBus on the main thread. A non-empty WeChat code is exchanged by
	 * AuthWeixinNewTask behind a dialog that cannot be cancelled. The result goes to
	 * handleLoginFinished with an empty username, so "loginPhone" is stored as empty.
	 */
	public void onEventMainThread(WXEntryActivity.GetWeixinCodeEvent event) {
		if (event != null && !TextUtils.isEmpty(event.code)) {
			AuthWeixinNewTask task = new AuthWeixinNewTask(this, event.code, Commons.WEIXIN_APPID);
			task.setShowDialog(true);
			task.setDialogCancelable(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {

				@Override
				public void onTaskFinish(UserAuthResult entity, InnmallTask task, Exception exception) {
					if (entity != null) {
						handleLoginFinished(entity, "", exception);
					} else {
						MyToast.makeText(PhoneLoginCommitActivity.this, "授权失败~", Toast.LENGTH_SHORT).show();
					}
				}
			});
			TaskManager.getInstance().executeTask(task);

		} else {
			MyToast.makeText(PhoneLoginCommitActivity.this, "授权失败~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared outcome handler for phone and WeChat logins, chosen by stat. Example: stat 1 with a
	 * token saves the phone and loginFlag, posts LoginFinishEvent(true) and finishes. Stat 1 with
	 * an empty token gives no visible response. Stat 10001 opens BindMobileActivity. Other stats
	 * show the server message, and a null result shows a toast for the exception.
	 */
	private void handleLoginFinished(UserAuthResult userAuthResult, String username, Exception exception) {
		if (userAuthResult != null) {
			// The token is kept only for stat 1, 9 and 10, and only when it is non-empty, before
			// the event is posted. Stat 10001 and failure codes never replace the stored token.
			boolean savetoken = userAuthResult.getStat() == 1 || userAuthResult.getStat() == 9 || userAuthResult.getStat() == 10;
			if (savetoken && !TextUtils.isEmpty(userAuthResult.getToken())) {
				Constants.setToken(userAuthResult.getToken());
			}
			if (userAuthResult.getStat() == 1) {
				savetoken = true;
				if (!TextUtils.isEmpty(userAuthResult.getToken())) {
					Preferences.saveString(InnmallAppContext.context, "loginPhone", username);
					Preferences.saveInt(InnmallAppContext.context, "loginType", loginFlag);
					EventBus.getDefault().post(new LoginFinishEvent(true));
					finish();
				}
			} else if (userAuthResult.getStat() == 9) { // 弹出合并页面
				savetoken = true;
				// Stat 9 leaves this screen open beneath the launched merge page.
				JJMergeAccount.launch(getActivity(), username);
			} else if (userAuthResult.getStat() == 10) { // 弹出选择绑定会员号
				savetoken = true;
				if (!TextUtils.isEmpty(userAuthResult.getToken())) {
					Preferences.saveString(InnmallAppContext.context, "loginPhone", username);
					Preferences.saveInt(InnmallAppContext.context, "loginType", loginFlag);
					EventBus.getDefault().post(new LoginFinishEvent(true));
					finish();
				}
				// The member card selection screen is launched even when finish() was just called
				// above.
				MemberCardSelectionActivity.Companion.launch(PhoneLoginCommitActivity.this);
			} else if (userAuthResult.getStat() == 10001) {
				BindMobileActivity.launch(PhoneLoginCommitActivity.this, userAuthResult.getOpenId(), ACTIVITY_RESULT_BIND_MOBILE);
			} else {
				MyToast.showLoadFailText(getActivity(), userAuthResult.getMsg());
			}
		} else {
			ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				mFinish();
				break;
			case R.id.problem_tv:
				CustomAlertDialog mAlertDialog = new CustomAlertDialog(getActivity());
				mAlertDialog.setTitle("温馨提示");
				mAlertDialog.setMessage("如您确认输入的帐号密码无误但是仍然登录失败，请联系客服进行处理");
				mAlertDialog.setNegativeButton("联系客服", new CustomAlertDialog.MDialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtility.goTelView(getActivity(), getString(R.string.tel400));
						dialog.dismiss();
					}
				});
				mAlertDialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mAlertDialog.show();
				break;
			case R.id.login_tv:
				MA.onEvent("phonelogin.btn");
				// Checks run in order: username, then the credential for the current mode, then
				// the agreement. The first failure shows a toast and returns.
				final String username = username_tv.getText().toString();
				if (TextUtils.isEmpty(username)) {
					// For any other loginFlag value no hint is shown, but the click still stops
					// here.
					if (loginFlag == LOGIN_TYPE_PERSON) {
						MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputphone), MyToast.LENGTH_SHORT).show();
					} else if (loginFlag == LOGIN_TYPE_COMPANY) {
						MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputcardnum), MyToast.LENGTH_SHORT).show();
					}
					return;
				}
				String code = "";
				String mode = "";
				// The mode picks which field is sent as the code and the label passed with it:
				// "password" or "authcode".
				if (_loginMode == MODE_PWD) {
					code = password_tv.getText().toString();
					if (TextUtils.isEmpty(code)) {
						MyToast.makeText(getActivity(), "请输入密码", MyToast.LENGTH_SHORT).show();
						return;
					}
					mode = "password";
				} else {
					code = smscode_et.getText().toString();
					if (TextUtils.isEmpty(code)) {
						MyToast.makeText(getActivity(), "请输入短信验证码", MyToast.LENGTH_SHORT).show();
						return;
					}
					mode = "authcode";
				}

				// The agreement is checked last, so missing input is reported before the agreement
				// prompt.
				boolean agree = Boolean.parseBoolean(cb_agreement.getTag().toString());
				if (!agree) {
					MyToast.makeText(this, "请先阅读并同意用户协议和隐私申明", MyToast.LENGTH_LONG).show();
					return;
				}
				// username is final so the callback can save it as "loginPhone" on success.
				AuthPhoneTask authPhoneTask = new AuthPhoneTask(getActivity(), username, code, loginFlag, mode, aliPayAuthCode, aliPayUserId);
				authPhoneTask.addOnTaskFinishedListener(new OnTaskFinishedListener<UserAuthResult>() {
					@Override
					public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception exception) {
						handleLoginFinished(result, username, exception);
					}
				});
				TaskManager.getInstance().executeTask(authPhoneTask);
				break;
			case R.id.register_tv:
				// The registration result is handled under ACTIVITY_RESULT_REGISTER in
				// onActivityResult.
				startActivityForResult(new Intent(this, UserRegisterActivity.class), ACTIVITY_RESULT_REGISTER);
				ActivityAnimate.showActivity(this);
				break;
			case R.id.btn_forget_password:
				startActivityForResult(new Intent(this, UserRetrievePwActivity.class), ACTIVITY_RESULT_RETRIEVEPW);
				ActivityAnimate.showActivity(this);
				break;
			case R.id.btn_user_sms:
				// Only switches from SMS to password mode. In password mode updateLoginMode hides
				// this toggle, so the screen cannot switch back.
				if (_loginMode == MODE_SMS) {
					_loginMode = MODE_PWD;
				}
				updateLoginMode();
				break;
			case R.id.btn_get_sms_code:
				getSmsCode();
				break;
			case R.id.tv_loginWX:
				MyToast.makeText(this, "启动微信中...", Toast.LENGTH_SHORT).show();
				// The WeChat code comes back later as a GetWeixinCodeEvent, handled by
				// onEventMainThread.
				event = new WXEntryActivity.GetWeixinCodeEvent();
				WeixinManager.authWeixin(this);
			default:
				break;
		}
	}

	private void updateLoginMode() {
		// The two containers are shown one at a time, and the username hint changes because
		// password mode also accepts card and ID numbers.
		if (_loginMode == MODE_SMS) {
			password_container.setVisibility(View.GONE);
			smsCode_container.setVisibility(View.VISIBLE);
			smsCode_login.setText("账号密码登录");
			username_tv.setHint("请输入手机号");
		} else {
			password_container.setVisibility(View.VISIBLE);
			smsCode_container.setVisibility(View.GONE);
			smsCode_login.setText("短信验证码登录");
			smsCode_login.setVisibility(View.GONE);
			username_tv.setHint("手机号/会员卡号/身份证号");
		}
	}

	@Override
	protected void mFinish() {
		// Posts LoginFinishEvent(false). This activity's own handler ignores false, so only other
		// subscribers act on it.
		super.mFinish();
		EventBus.getDefault().post(new LoginFinishEvent(false));
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Carries the login outcome through EventBus; only success == true makes subscribers here
	 * record the login and finish.
	 */
	public static class LoginFinishEvent {
		public boolean success;

		public LoginFinishEvent(boolean success) {
			this.success = success;
		}

	}

	/**
	 * This instance also receives the events it posts itself, so a successful login sets "logined"
	 * here, and finish() may run twice without harm.
	 */
	public void onEventMainThread(LoginFinishEvent event) {
		if (event.success) {
			Preferences.saveBoolean(PhoneLoginCommitActivity.this, "logined", true);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		if (arg1 == Activity.RESULT_OK) {
			switch (arg0) {
				case ACTIVITY_RESULT_REGISTER: // 注册返回
					if (data != null) {
						final String username = data.getStringExtra("username");
						final String password = data.getStringExtra("password");
						// Registration must return a username. The password is optional: without
						// it the fields are filled but no automatic login happens.
						if (TextUtils.isEmpty(username)) {
							MyToast.makeText(getActivity(), "注册异常!~", MyToast.LENGTH_SHORT).show();
							return;
						} else {
							username_tv.setText(username);
							password_tv.setText(password);
						}

						if (!TextUtils.isEmpty(password)) {
							// This constructor takes no mode argument. This handler neither calls
							// Constants.setToken nor saves "loginPhone", and it acts only on stats
							// 1 and 10.
							AuthPhoneTask authPhoneTask = new AuthPhoneTask(getActivity(), username, password, LOGIN_TYPE_PERSON, aliPayAuthCode, aliPayUserId);
							authPhoneTask.addOnTaskFinishedListener(new OnTaskFinishedListener<UserAuthResult>() {

								@Override
								public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception exception) {
									if (result != null) {
										if (result.getStat() == 1) {
											if (!TextUtils.isEmpty(result.getToken())) {
												EventBus.getDefault().post(new LoginFinishEvent(true));
												finish();
											}
										} else if (result.getStat() == 10) { // 弹出选择绑定会员号
											MemberCardSelectionActivity.Companion.launch(PhoneLoginCommitActivity.this);
										} else {
											MyToast.showLoadFailText(getActivity(), result.getMsg());
										}
									} else {
										ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
									}
								}
							});
							TaskManager.getInstance().executeTask(authPhoneTask);
						}
					}
					break;
				case ACTIVITY_RESULT_RETRIEVEPW: // 找回密码返回

					if (data != null) {
						final String phone = data.getStringExtra("phone");
						final String password = data.getStringExtra("password");
						// Password recovery needs both values returned before it logs in again.
						if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
							MyToast.makeText(getActivity(), "密码找回异常!~", MyToast.LENGTH_SHORT).show();
							return;
						}
						AuthPhoneTask authPhoneTask = new AuthPhoneTask(getActivity(), phone, password, LOGIN_TYPE_PERSON, aliPayAuthCode, aliPayUserId);
						authPhoneTask.addOnTaskFinishedListener(new OnTaskFinishedListener<UserAuthResult>() {

							@Override
							public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception exception) {
								if (result != null) {
									if (result.getStat() == 1) {
										if (!TextUtils.isEmpty(result.getToken())) {
											EventBus.getDefault().post(new LoginFinishEvent(true));
											finish();
										}
									} else {
										MyToast.showLoadFailText(getActivity(), result.getMsg());
									}
								} else {
									ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
								}
							}
						});
						TaskManager.getInstance().executeTask(authPhoneTask);
					}
					break;
				case ACTIVITY_RESULT_BIND_MOBILE:
					// A successful phone binding closes this screen.
					finish();
					break;
			}
		}
	}

	@Override
	public void onTaskFinish(UserAuthResult userAuthResult, InnmallTask task, Exception exception) {

	}

	/**
	 * Starts Alipay authorization with the server-signed content. The callback stores the auth
	 * code and user id, then runs AlipayLoginTask. Login succeeds only when stat is 1,
	 * isBindAliPay is 1 and a token is present; otherwise a bind prompt or the server message is
	 * shown.
	 */
	public void alipayBind(String content, String sign) {
		Alipay alipay = new Alipay(getActivity(), "", new Alipay.OnPayed() {

			@Override
			public void onPay(boolean status) {
			}

			@Override
			public void returnAlipayUserId(final AliPayLoginResult result) {
				aliPayAuthCode = result.getAuth_code();
				aliPayUserId = result.getAlipay_user_id();
				Debug.log("ALIPAY-------------", "getAuth_code received");
				Debug.log("ALIPAY-------------", "getAlipay_user_id " + result.getAlipay_user_id());

				AlipayLoginTask alipayLoginTask = new AlipayLoginTask(getActivity(), result.getAlipay_user_id(), result.getAuth_code());
				alipayLoginTask.setShowDialog(true);
				alipayLoginTask.addOnTaskFinishedListener(new OnTaskFinishedListener<AlipayAuthResult>() {

					@Override
					public void onTaskFinish(AlipayAuthResult entity, InnmallTask task, Exception exception) {
						if (entity != null) {
							if (entity.getStat() == 1) {
								if (entity.getIsBindAliPay() == 1 && !TextUtils.isEmpty(entity.getToken())) {
									EventBus.getDefault().post(new LoginFinishEvent(true));
									finish();
								} else {
									MyToast.showLoadFailText(getActivity(), "该支付宝尚未绑定，请登陆或者绑定");

								}
							} else {
								MyToast.showLoadFailText(getActivity(), entity.getMsg());
							}
						} else {
							ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
						}
					}
				});
				TaskManager.getInstance().executeTask(alipayLoginTask);
			}
		});
		alipay.auth(content, "");
	}

	/**
	 * First step of the Alipay flow: fetch the signed content from the server, then pass it to
	 * alipayBind when stat is 1.
	 */
	public void alipayLogin() {
		AlipayLoginSignTask task = new AlipayLoginSignTask(getActivity());
		task.setShowDialog(true);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<AlipayLoginSignResult>() {
			@Override
			public void onTaskFinish(AlipayLoginSignResult entity, InnmallTask task, Exception exception) {
				if (entity != null) {
					if (entity.getStat() == 1) {
						alipayBind(entity.content, "");
					} else {
						MyToast.showLoadFailText(getActivity(), entity.getMsg());
					}
				} else {
					ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
				}

				// Runs after every outcome, so the dialog flag is cleared whether the request
				// succeeded or failed.
				task.setShowDialog(false);
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Seconds left before a new code can be requested. It is set to 60 in getSmsCode, read by
	 * TimeTask on the executor thread and decremented in the Handler on the main thread.
	 */
	private int secondTime;
	/**
	 * Created with no Looper argument during construction, so it handles messages on the main
	 * thread. Message 0 is a countdown tick and 1 ends the countdown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					smsCode_btn.setEnabled(false);
					smsCode_btn.setTextColor(getResources().getColor(R.color.special_phoneverify_textcolor));
					// Example: the first tick shows 60 and lowers secondTime to 59. After about 60
					// ticks it reaches 0, and the next TimeTask run sends message 1.
					smsCode_btn.setText(String.format(getString(R.string.send_repeat_validCode, secondTime)));
					secondTime--;
					break;
				case 1:
					smsCode_btn.setEnabled(true);
					smsCode_btn.setTextColor(getResources().getColor(R.color.darkcyancolor));
					smsCode_btn.setText(getString(R.string.send_validCode));
					if (scheduledExecutorService != null) {
						// Stops further ticks. The field keeps the stopped executor until stopTask
						// clears it.
						scheduledExecutorService.shutdown();
					}
					break;
			}
		}
	};


	private void getSmsCode() {
		final String phone = username_tv.getText().toString();
		// Uses the same empty-input hints as the login button.
		if (TextUtils.isEmpty(phone)) {
			if (loginFlag == LOGIN_TYPE_PERSON) {
				MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputphone), MyToast.LENGTH_SHORT).show();
			} else if (loginFlag == LOGIN_TYPE_COMPANY) {
				MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputcardnum), MyToast.LENGTH_SHORT).show();
			}
			return;
		}
		SendpwdTask task = new SendpwdTask(getActivity(), "获取中", phone, "5");
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception) {
				if (result != null) {
					if (result.getStat() == 1) {
						// On success the countdown that is already running continues.
						Toast.makeText(getActivity(), "验证码已经发送，请留意手机。", Toast.LENGTH_SHORT).show();
					} else {
						// A refused request resets the button at once instead of waiting out the
						// countdown.
						stopTask();
						MyToast.showLoadFailText(getSelfContext(), result.getMsg());
					}
				} else {
					ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
				}
				task.setShowDialog(false);
			}
		});

		TaskManager.getInstance().executeTask(task);
		// The countdown starts as soon as the request is queued, before the server replies.
		secondTime = 60;
		startTask();
	}

	/**
	 * 定时器
	 */
	private class TimeTask implements Runnable {

		@Override
		public void run() {
			// Runs off the main thread, so it only posts messages and leaves view changes to the
			// Handler.
			if (secondTime <= 0) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 开启定时器
	 */
	private void startTask() {
		// A new executor is created on each call. The first tick runs with no delay and disables
		// the button, so further taps cannot start another timer.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(//
			new TimeTask(), 0, 1, TimeUnit.SECONDS//
		);
	}

	/**
	 * 关闭定时器
	 */
	private void stopTask() {
		// Resets the button only when a timer exists. With no timer it just clears the field.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			smsCode_btn.setEnabled(true);
			smsCode_btn.setTextColor(getResources().getColor(R.color.darkcyancolor));
			smsCode_btn.setText(getString(R.string.send_validCode));
		}
		scheduledExecutorService = null;
	}
}

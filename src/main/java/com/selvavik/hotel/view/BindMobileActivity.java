/*
 * Links a phone number to the openId value passed in by launch, using an SMS code. getSmsCode
 * requests the code with SendpwdTask and starts a 60-second countdown on the code button. A
 * single-thread scheduler drives the countdown by posting messages to a main-thread Handler. The
 * login button sends phone and code through AuthPhoneTask, and handleLoginFinished acts on the
 * result's stat. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 * LoginFinishEvent is posted on success and from mFinish, and onEventMainThread records the
 * logged-in flag.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.SendpwdTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BindMobileActivity extends InnActivity implements View.OnClickListener, View.OnFocusChangeListener,
        InnmallTask.OnTaskFinishedListener<UserAuthResult> {

    /**
     * Possible values of loginFlag. Nothing here reassigns loginFlag, so it stays
     * LOGIN_TYPE_PERSON; it picks the empty-field hint, is sent to AuthPhoneTask and is saved as
     * "loginType".
     */
    public static final int LOGIN_TYPE_PERSON = 0x0;
    public static final int LOGIN_TYPE_COMPANY = 0x1;
    // 登录页面大部分点击事件的按钮
    @ViewInject(id = R.id.lay_sms)
    View smsCode_container;
    @ViewInject(id = R.id.username_tv)
    EditText username_tv;
    @ViewInject(id = R.id.login_tv)
    View login_tv;
    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;
    @ViewInject(id = R.id.btn_get_sms_code)
    TextView smsCode_btn;
    @ViewInject(id = R.id.smscode_et)
    EditText smscode_et; //短信验证码

    private final int MODE_SMS = 1;
    private final int MODE_PWD = 2;
    private int oldIndex = 1;
    //默认向上距离位置
    private float nativeLocation = 0;
    private int distance = 0;

    int loginFlag = 0;//登录的方式：0和1

    int _loginMode = MODE_SMS;//1是短信验证码  2密码

    /**
     * Replaced by the "openId" extra in onCreate, which is null if the extra is absent.
     */
    String _openId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            _openId = getIntent().getStringExtra("openId");
        }

        initUI();

    }

    /**
     * 初始化页面
     */
    private void initUI() {
        setContentView(R.layout.bind_mobile_activity);
        titlebar.setTitle("与示例账号绑定");
        titlebar.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls finish() directly, so unlike mFinish no LoginFinishEvent(false) is posted.
                finish();
            }
        }, "");
        login_tv.setOnClickListener(this);
        username_tv.setOnFocusChangeListener(this);
        smsCode_btn.setOnClickListener(this);
    }

    boolean focus = false;

    @Override
    public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception e) {
    }

    /**
     * Acts on the auth result by stat. For stats 1, 9 and 10, a non-empty token is also stored
     * globally through Constants.setToken.
     */
    private void handleLoginFinished(UserAuthResult result, String phone, Exception e) {
        boolean needToken = true;
        if (null != result) {
            // Success completes only when a token is present. The phone and loginType are saved, a
            // success event is posted, and RESULT_OK is returned.
            if (result.getStat() == 1) {
                if (!TextUtils.isEmpty(result.getToken())) {
                    Preferences.saveString(InnmallAppContext.context, "loginPhone", phone);
                    Preferences.saveInt(InnmallAppContext.context, "loginType", loginFlag);
                    EventBus.getDefault().post(new LoginFinishEvent(true));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else if (result.getStat() == 9) {
                // Opens the merge screen for this phone and leaves this activity open.
                JJMergeAccount.launch(getActivity(), phone);
            } else if (result.getStat() == 10) {
                if (!TextUtils.isEmpty(result.getToken())) {
                    Preferences.saveString(InnmallAppContext.context, "loginPhone", phone);
                    Preferences.saveInt(InnmallAppContext.context, "loginType", loginFlag);
                    EventBus.getDefault().post(new LoginFinishEvent(true));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // Same completion as stat 1, and then the member card selection screen is launched
                // as well.
                MemberCardSelectionActivity.Companion.launch(this);
            } else {
                // Any other stat stores no token. Stat 10001 fails without showing a message.
                if (result.getStat() != 10001)
                    MyToast.showLoadFailText(getActivity(), result.getMsg());
                needToken = false;
            }
            if (needToken) {// 保持当前token
                if (!TextUtils.isEmpty(result.getToken())) {
                    Constants.setToken(result.getToken());
                }
            }
        } else {
            // A null result means the task failed; the exception, or a generic message, is shown.
            ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:    //返回
                mFinish();
                break;
            case R.id.btn_get_sms_code: //获取验证码
                getSmsCode();
                break;
            case R.id.btn_user_sms:   //短信验证码登陆点击
                if (_loginMode == MODE_SMS) {
                    _loginMode = MODE_PWD;
                }
                break;
            case R.id.login_tv:

                MA.onEvent("phonelogin.btn");

                // An empty number stops the login with a hint chosen by loginFlag.
                final String username = username_tv.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    if (loginFlag == LOGIN_TYPE_PERSON) {
                        MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputphone),
                                MyToast.LENGTH_SHORT).show();
                    } else if (loginFlag == LOGIN_TYPE_COMPANY) {
                        MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputcardnum),
                                MyToast.LENGTH_SHORT).show();
                    }
                    return;
                }

                final String authcode = smscode_et.getText().toString();
                if (TextUtils.isEmpty(authcode)) {
                    MyToast.makeText(getActivity(), "请输入短信验证码", MyToast.LENGTH_SHORT).show();
                    return;
                }

                AuthPhoneTask task;
                // The literal "authcode" is passed together with the openId and loginFlag.
                task = new AuthPhoneTask(getActivity(), username, authcode, "authcode", _openId, loginFlag);

                task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                    @Override
                    public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception e) {
                        // Uses the captured username, so the phone saved on success is the one
                        // submitted even if the field changed meanwhile.
                        handleLoginFinished(result, username, e);
                    }
                });
                TaskManager.getInstance().executeTask(task);

                break;
            case R.id.problem_tv:

                // The negative button dials the tel400 number; the positive button only closes the
                // dialog.
                CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.setTitle("温馨提示");
                dialog.setMessage("如您确认输入的帐号密码无误但是仍然登录失败，请联系客服进行处理");
                dialog.setNegativeButton("联系客服", new CustomAlertDialog.MDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 拨打电话
                        ViewUtility.goTelView(getActivity(), getString(R.string.tel400));
                        arg0.dismiss();
                    }
                });
                dialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * 获取手机验证码，对应界面sms登录部分的中获取验证码
     */
    private void getSmsCode() {
        // Same empty-field check as login, so no code is requested without a number.
        final String username = username_tv.getText().toString();
        if (TextUtils.isEmpty(username)) {
            if (loginFlag == LOGIN_TYPE_PERSON) {
                MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputphone),
                        MyToast.LENGTH_SHORT).show();
            } else if (loginFlag == LOGIN_TYPE_COMPANY) {
                MyToast.makeText(getActivity(), getResources().getString(R.string.hint_inputcardnum),
                        MyToast.LENGTH_SHORT).show();
            }
            return;
        }
        //获取一个状态为，获取中
        SendpwdTask task = new SendpwdTask(getActivity(), "获取中", username, "5");
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
            @Override
            public void onTaskFinish(BaseModel result, InnmallTask task, Exception e) {
                // On success only a toast is shown and the countdown keeps running. A non-1 stat
                // stops it at once so the button can be used again.
                if (null != result) {
                    if (result.getStat() == 1) {
                        Toast.makeText(getActivity(), "验证码已经发送，请留意手机。", Toast.LENGTH_SHORT).show();
                    } else {
                        //失败,直接将状态改成获取验证码状态
                        stopTask();
                        MyToast.showLoadFailText(getSelfContext(), result.getMsg());
                    }
                } else {
                    ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
                }
                // Turns off the task's progress dialog after the result has been handled.
                task.setShowDialog(false);
            }
        });
        TaskManager.getInstance().executeTask(task);
        // The countdown starts right after the task is queued, without waiting for its result. The
        // button is disabled on the first tick, which blocks repeat taps.
        secondTime = 60;
        startTask();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {


    }

    @Override
    protected String getPageName() {
        return null;
    }


    /**
     * Unlike the title-bar back button, this path tells subscribers the login did not complete.
     */
    @Override
    protected void mFinish() {
        super.mFinish();
        // 通知登录未完成
        EventBus.getDefault().post(new LoginFinishEvent(false));
        ActivityAnimate.finishActivity(this);
    }

    /**
     * 启动绑定页面
     */
    public static final void launch(Activity context, String openId, int requestCode) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("openId", openId);
        context.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(context);
    }

    /**
     * 实现EventBus方法，订阅EventBus订阅者事件，即用户登录完成
     *
     * @param event
     */
    public void onEventMainThread(LoginFinishEvent event) {
        if (event.success) {
            Preferences.saveBoolean(this, "logined", true);
        }
    }

    public static class LoginFinishEvent {
        public boolean success;

        public LoginFinishEvent(boolean success) {
            this.success = success;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on the main thread, so its messages run where the button may be updated. Message 0
     * shows the remaining seconds and decrements; message 1 restores the button and shuts down the
     * scheduler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0:
                    smsCode_btn.setEnabled(false);
                    smsCode_btn.setTextColor(getResources().getColor(R.color.special_phoneverify_textcolor));
                    // With secondTime at 60 the first tick shows 60. Each later tick shows one
                    // less until a tick finds 0 and sends message 1.
                    smsCode_btn.setText(String.format(getString(R.string.send_repeat_validCode, secondTime)));
                    secondTime--;
                    break;
                case 0x1:
                    smsCode_btn.setEnabled(true);
                    smsCode_btn.setTextColor(getResources().getColor(R.color.darkcyancolor));
                    smsCode_btn.setText(getString(R.string.send_validCode));
                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdown();
                    }
                    break;
            }
        }
    };
    private ScheduledExecutorService scheduledExecutorService;
    private int secondTime;

    private void startTask() {
        // A new single-thread scheduler runs TimeTask immediately and then once per second.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new TimeTask(), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Shuts down the countdown and restores the button only when a scheduler exists; the field is
     * cleared in either case.
     */
    private void stopTask() {
        if (null != scheduledExecutorService) {
            scheduledExecutorService.shutdown();
            smsCode_btn.setEnabled(true);
            smsCode_btn.setTextColor(getResources().getColor(R.color.darkcyancolor));
            smsCode_btn.setText(getString(R.string.send_validCode));
        }
        scheduledExecutorService = null;
    }

    /**
     * Runs on the scheduler thread, so it only posts to the handler and never touches views
     * itself.
     */
    private class TimeTask implements Runnable {
        public void run() {
            if (secondTime <= 0) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }
}

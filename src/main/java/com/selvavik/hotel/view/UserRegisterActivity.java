/*
 * Registration screen that collects phone, SMS code, password and its confirmation, nickname,
 * invite code and ID number. onClick validates these fields and submits them as a Register through
 * UserRegisterTask. The send-code button starts Sendpwdmsgtask and, at the same time, a
 * single-thread scheduler that runs TimeTask every second. Each tick posts a message to handler,
 * which updates the button's countdown on the main thread and decrements secondTime. The agreement
 * checkbox keeps its state in its view tag, and submission is refused while that tag is false. A
 * successful registration returns the card number and password to the caller with RESULT_OK.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Register;
import com.selvavik.hotel.model.RegisterResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserRegisterActivity extends InnBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.txt_register_phone)
    EditText txt_register_phone;

    /**
     * 密码
     */
    @ViewInject(id = R.id.txt_register_password)
    EditText txt_register_password;

    /**
     * 确认密码
     */
    @ViewInject(id = R.id.txt_register_confirm)
    EditText txt_register_confirm;

    /**
     * 用户名
     */
    @ViewInject(id = R.id.txt_register_name)
    EditText txt_register_name;

    /**
     * 邀请码
     */
    @ViewInject(id = R.id.txt_register_invitecode)
    EditText txt_register_invitecode;

    /**
     * 短信验证码
     */
    @ViewInject(id = R.id.txt_register_code)
    EditText txt_register_code;

    /**
     * ID number; it is sent as the Register id, and nothing checks whether it is empty.
     */
    @ViewInject(id = R.id.txt_register_id)
    EditText txt_register_id;

    /**
     * Send-code button. The countdown handler drives its enabled state, colour and text, and
     * stopTask resets them.
     */
    @ViewInject(id = R.id.tv_smsCode)
    TextView tvbt_code_send;

    /**
     * Submit button; onClick matches it by reference.
     */
    @ViewInject(id = R.id.txt_user_register)
    View txt_user_register;

    @ViewInject(id = R.id.tv_user_register_desc)
    TextView tv_user_register_desc;

    @ViewInject(id = R.id.tv_register_desc)
    TextView tv_register_desc;

    /**
     * Agreement toggle. Its checked state lives in its tag as a Boolean and starts as false.
     */
    @ViewInject(id = R.id.cb_agreement)
    ImageView cb_agreement;

    @ViewInject(id = R.id.tv_agreement)
    TextView tv_agreement;

    @ViewInject(id = R.id.iv_back)
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI sets the content view before the remaining steps touch that layout's views.
        super.onCreate(savedInstanceState);
        initUI();
        dismissTitleBar();
        updateRegisterDesc();
        initAgreement();
    }

    private void initAgreement() {

        // 开始设置同意三方协议
        cb_agreement.setTag(false);
        // Each click reads the tag, shows the opposite icon and stores the negated value. For
        // example, a false tag shows the check icon and the tag becomes true.
        cb_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is always a Boolean here, because it is set before the listener is
                // attached and again after every click.
                boolean tag = Boolean.parseBoolean(view.getTag().toString());
                cb_agreement.setImageDrawable(getResources().getDrawable(tag ? R.drawable.icon_uncheck : R.drawable.icon_check));
                cb_agreement.setTag(!tag);
            }
        });
        // Each bracketed title becomes one clickable span over its full length, which opens its
        // page in WebViewActivity.
        SpannableString sp1 = new SpannableString("《示例酒店会员用户协议》");
        sp1.setSpan(new MyClickSpan("http://union.hotel.example/activity2/sample/user_agreement/index.html"), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString("《示例酒店隐私声明》");
        sp2.setSpan(new MyClickSpan("http://union.hotel.example/activity2/sample/privacy_statement/index.html"), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_agreement.append("");
        tv_agreement.append("我已阅读并同意");
        tv_agreement.append(sp1);
        tv_agreement.append("和");
        tv_agreement.append(sp2);
        // Without LinkMovementMethod, the clickable spans inside the appended text would not react
        // to taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Uses the same span pattern for the ID-information notice shown in tv_register_desc.
        SpannableString sp3 = new SpannableString("《身份证件信息授权使用协议书》");
        sp3.setSpan(new MyClickSpan("https://union.hotel.example/activity2/sample/user_agreement/phone_index.html"), 0, sp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_register_desc.append("");
        tv_register_desc.append("示例酒店获取您的身份证件信息，用于保障您能享受会员本人本卡权益。本人本卡权益涉及积分累计、积分消费、间夜累计等会员权益。请您在提供您的身份证件信息前，仔细阅读");
        tv_register_desc.append(sp3);
        tv_register_desc.append("。如有疑问，可致申联系客户服务中心电话4001234567");
        tv_register_desc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Span that opens its link in WebViewActivity. Overriding updateDrawState without calling
     * super drops ClickableSpan's default link colour and underline, so only darkcyancolor is
     * applied.
     */
    private class MyClickSpan extends ClickableSpan {
        private String link;

        public MyClickSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            // 处理点击后的操作
            WebViewActivity.launch(getActivity(), link);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            /** 修改文字颜色 */
            ds.setColor(getActivity().getResources().getColor(R.color.darkcyancolor));
        }
    }

    private void updateRegisterDesc() {

        // Reads optional description text from the private "config" preferences. If the value is
        // missing or empty, the layout's own text stays in place.
        SharedPreferences sp = getActivity().getSharedPreferences("config", MODE_PRIVATE);
        String registerContent = sp.getString("registerContent", "");
        if (!TextUtils.isEmpty(registerContent)) {
            tv_user_register_desc.setText(registerContent);
        }
    }

    private void initUI() {
        setContentView(R.layout.activity_register);
        updateViewSkin();

        txt_user_register.setOnClickListener(this);
        tvbt_code_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void updateViewSkin() {
        if (txt_user_register != null) {
            // The background is looked up by name through ThemeUtility, which is also given the
            // bundled selector resource id.
            txt_user_register.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        }
    }

    /**
     * Starts the screen and applies the enter animation on the caller's context.
     */
    public static final void launch(Context context) {
        context.startActivity(new Intent(context, UserRegisterActivity.class));
        ActivityAnimate.showActivity(context);
    }

    @Override
    public void onClick(View view) {

        // The back button is matched by id, while the other two buttons are matched by reference.
        if (view.getId() == R.id.iv_back) {
            mFinish();
        } else if (view == txt_user_register) {
            // 注册按钮
            String username = txt_register_phone.getText().toString().trim();
            String verifyCode = txt_register_code.getText().toString().trim();
            String password = txt_register_password.getText().toString().trim();
            String confirm = txt_register_confirm.getText().toString().trim();
            String nick = txt_register_name.getText().toString().trim();
            String inviteCode = txt_register_invitecode.getText().toString().trim();
            String iDcard = txt_register_id.getText().toString().trim();

            // The checks run in order and stop at the first failure with a toast: phone, code,
            // password, confirmation, then the two passwords matching. Nickname, invite code and
            // ID may be empty. Both passwords are compared after trimming, so "abc " and "abc"
            // count as equal.
            if (TextUtils.isEmpty(username)) {
                MyToast.makeText(getSelfContext(), "输入手机号码~", 0).show();
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                MyToast.makeText(getSelfContext(), "输入短信验证码~", 0).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                MyToast.makeText(getSelfContext(), "输入密码~", 0).show();
                return;
            }

            if (TextUtils.isEmpty(confirm)) {
                MyToast.makeText(getSelfContext(), "再次确认密码~", 0).show();
                return;
            }

            if (!confirm.equals(password)) {
                MyToast.makeText(getSelfContext(), "两次密码不一致~", 0).show();
                return;
            }

            // The agreement gate is checked only after all field checks have passed.
            boolean on = Boolean.parseBoolean(cb_agreement.getTag().toString());
            if (!on) {
                MyToast.makeText(this, "请先阅读并同意用户协议和隐私申明", MyToast.LENGTH_LONG).show();
                return;
            }
            Register register = new Register();
            register.setPhone(username);
            register.setPassword(password);
            register.setNick(nick);
            register.setInviteCode(inviteCode);
            register.setPhoneVerifyCode(verifyCode);
            register.setId(iDcard);

            // The "flag" extra chooses the submit path. A value of 1001 goes to
            // onRegisterFromActivities; any other value, including the default 0 when the extra is
            // absent, goes to onRegister.
            int flag = getIntent().getIntExtra("flag", 0);
            if (flag == 1001) {
                onRegisterFromActivities(register);
            } else {
                onRegister(register);
            }
        } else if (view == tvbt_code_send) {
            // 发送验证码按钮
            String phone = txt_register_phone.getText().toString();
            getCheckCode(60, phone);
        }

    }

    /**
     * Stat 1 with a card number puts username=cardno and the password into the result intent, sets
     * RESULT_OK and finishes. Stat 1 without a card number shows a generic failure toast. Stat 3
     * toasts the message and closes the screen, other stats only toast, and a null result reports
     * the exception.
     */
    private void onRegister(Register register) {

        if (register != null) {
            UserRegisterTask task = new UserRegisterTask(this, register);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<RegisterResult>() {

                @Override
                public void onTaskFinish(RegisterResult result, InnmallTask task, Exception exception) {
                    if (result != null && result.getStat() == 1) {
                        if (!TextUtils.isEmpty(result.cardno)) {
                            Intent intent = new Intent(UserRegisterActivity.this, PhoneLoginCommitActivity.class);
                            intent.putExtra("username", result.cardno);
                            intent.putExtra("password", result.password);
                            setResult(RESULT_OK, intent);
                            UserRegisterActivity.this.finish();
                        } else {
                            MyToast.showLoadFailText(getActivity(), "");
                        }
                    } else {
                        if (result != null) {
                            if (result.getStat() == 3) {
                                // 当注册失败时
                                MyToast.makeText(getSelfContext(), result.getMsg(),
                                        0).show();
                                finish();
                            }else {
                                MyToast.makeText(getSelfContext(), result.getMsg(),
                                        0).show();
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
                        }
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }


    /**
     * Handles the result the same way as onRegister, but turns the progress dialog on explicitly
     * before the run and clears that setting in the listener.
     */
    private void onRegisterFromActivities(Register register) {

        if (register != null) {
            UserRegisterTask task = new UserRegisterTask(this, register);
            task.setShowDialog(true);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<RegisterResult>() {

                @Override
                public void onTaskFinish(RegisterResult result, InnmallTask task, Exception exception) {
                    if (result != null && result.getStat() == 1) {
                        if (!TextUtils.isEmpty(result.cardno)) {
                            Intent intent = new Intent(UserRegisterActivity.this, PhoneLoginCommitActivity.class);
                            intent.putExtra("username", result.cardno);
                            intent.putExtra("password", result.password);
                            setResult(RESULT_OK, intent);
                            UserRegisterActivity.this.finish();
                        } else {
                            MyToast.showLoadFailText(getActivity(), "");
                        }
                    } else {
                        if (result != null) {
                            if (result.getStat() == 3) {
                                MyToast.makeText(getSelfContext(), result.getMsg(),
                                        0).show();
                                finish();
                            }else {
                                MyToast.makeText(getSelfContext(), result.getMsg(),
                                        0).show();
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
                        }
                    }

                    task.setShowDialog(false);
                }

            });
            TaskManager.getInstance().executeTask(task);
        }

    }

    /**
     * 请求验证码
     */
    private void getCheckCode(int delay, String phone) {
        // secondTime is set before the request and the timer start, so the first tick shows the
        // full count.
        this.secondTime = delay;
        Sendpwdmsgtask sendpwd = new Sendpwdmsgtask(getSelfContext(), "正在请求验证码", phone);
        sendpwd.setDialogCancelable(false);
        sendpwd.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

            @Override
            public void onTaskFinish(BaseModel data, InnmallTask task, Exception exception) {
                // The container's error view is dismissed whatever the outcome.
                mNetBaseContainer.dismissErrorView();
                if (data != null) {
                    if (data.getStat() == 1) {
                        Toast.makeText(getActivity(), "验证码已经发送，请留意手机。", Toast.LENGTH_SHORT).show();
                    } else {
                        // When the server rejects the send, the countdown is cancelled and the
                        // button is restored right away. With null data, the countdown keeps
                        // running.
                        stopTask();
                        MyToast.showLoadFailText(getSelfContext(), data.getMsg());
                    }
                } else {
                    ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
                }
            }
        });
        TaskManager.getInstance().executeTask(sendpwd);
        // The timer starts right after the task is queued, without waiting for the response, so
        // the button is disabled at once.
        startTask();
    }

    /**
     * 开始计时
     */
    private void startTask() {
        // Creates a new single-thread scheduler on each call; the first tick runs with no delay,
        // then one runs every second.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new TimeTask(), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Shuts the scheduler down and resets the button's text and colour. The field is nulled
     * afterwards, so handler's case 1 finds nothing to shut down.
     */
    private void stopTask() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            tvbt_code_send.setEnabled(true);
            tvbt_code_send.setTextColor(getResources().getColor(R.color.darkcyancolor));
            tvbt_code_send.setText(getString(R.string.send_validCode));
        }
        scheduledExecutorService = null;

    }

    private class TimeTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread, so it only posts messages, while handler changes the
            // views and secondTime on the main thread. Starting from 60, with each message handled
            // before the next tick, the button shows 60 down to 1 and the following tick posts 1.
            if (secondTime <= 0) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * 获取手机验证码
     */
    public class Sendpwdmsgtask extends InnmallTask<BaseModel> {
        String phone;

        public Sendpwdmsgtask(Context context, String dialog, String phone) {
            super(context, dialog);
            this.phone = phone;
        }

        @Override
        protected BaseModel onTaskLoading() throws Exception {
            // Runs on the task's background side and sends the SMS code request for phone; the
            // stat of the returned BaseModel drives the listener in getCheckCode.
            return InmallProtocol.sendPasswordMsg(phone);
        }

    }

    private class UserRegisterTask extends InnmallTask<RegisterResult> {

        Register register;

        public UserRegisterTask(Context context, Register register) {
            super(context, "正在注册");
            this.register = register;
        }

        @Override
        protected RegisterResult onTaskLoading() throws Exception {
            // Posts the collected Register through the protocol with true as the second argument,
            // while the task's dialog shows the text given in the constructor.
            return InmallProtocol.userRegister(register, true);
        }

    }

    @Override
    protected String getPageName() {
        // This screen reports no page name.
        return null;
    }

    /**
     * Countdown scheduler; it is null when no countdown has started or after stopTask.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Seconds left on the countdown. getCheckCode writes it, handler decrements it, and TimeTask
     * reads it.
     */
    private int secondTime;

    /**
     * Created in a field initializer, so its messages run on the thread that builds the activity.
     * Message 0 disables the button, shows the remaining seconds through send_repeat_validCode and
     * decrements the count. Message 1 re-enables the button, restores its text and colour, and
     * shuts the scheduler down.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    tvbt_code_send.setEnabled(false);
                    Object[] args = new Object[1];
                    args[0] = secondTime;
                    tvbt_code_send.setTextColor(getResources().getColor(R.color.special_phoneverify_textcolor));
                    tvbt_code_send.setText(String.format(getString(R.string.send_repeat_validCode, args)));
                    secondTime--;
                    break;
                case 1:
                    tvbt_code_send.setEnabled(true);
                    tvbt_code_send.setTextColor(getResources().getColor(R.color.darkcyancolor));
                    tvbt_code_send.setText(getString(R.string.send_validCode));
                    if (scheduledExecutorService != null)
                        scheduledExecutorService.shutdown();
                    break;
            }

        }
    };
}

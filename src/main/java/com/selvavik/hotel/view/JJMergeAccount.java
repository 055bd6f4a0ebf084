/*
 * Walks a user through merging several member accounts tied to one phone or account: name, new
 * password entered twice, phone, and an SMS code. The code button starts a countdown and sends
 * SendpwdTask. Submitting sends AuthPhoneTask, and on success posts LoginFinishEvent on the
 * default EventBus instead of closing directly. Because the activity registers on that bus, it
 * receives the event in onEventMainThread and finishes. InnmallApp gets the same event and clears
 * preloaded hotel data.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.SendpwdTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CountdownButton;
import com.selvavik.hotel.widget.InnEditText;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

//会员帐号合并
public class JJMergeAccount extends InnBaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.name_et)
    InnEditText name_et;
    @ViewInject(id = R.id.pwd_et)
    InnEditText pwd_et;
    @ViewInject(id = R.id.pwdagain_et)
    InnEditText pwdagain_et;
    @ViewInject(id = R.id.phone_et)
    InnEditText phone_et;
    @ViewInject(id = R.id.code_et)
    InnEditText code_et;
    @ViewInject(id = R.id.send_tv)
    View send_tv;
    @ViewInject(id = R.id.tip_tv)
    TextView tip_tv;

    @ViewInject(id = R.id.getCode_tv)
    CountdownButton getCode_tv;

    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This phone only shapes the tip text; the requests use what is typed into phone_et.
        phone = getIntent().getStringExtra("phone");
        initUI();
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        setContentView(R.layout.jjmergeaccount_activity);
        setTitle("账户合并");
        setLeftClick(null);
        // Input that passes RegexVerify.checkMobile is described as a phone number; anything else
        // is described as an account.
        if (RegexVerify.checkMobile(phone)) {
            tip_tv.setText("检测到手机号码" + phone + "下存在多个锦江之星会员帐号，需要重置密码后方可完成登录，请按照提示完成操作，谢谢！");
        } else {
            tip_tv.setText("检测到帐号" + this.phone + "下存在多个锦江之星会员帐号，需要重置密码后方可完成登录，请按照提示完成操作，谢谢！");
        }
        send_tv.setOnClickListener(this);
        getCode_tv.setMyOnClickListener(new CountdownButton.MyOnClickListener() {
            @Override
            public boolean onClick(View v) {
                try {
                    // If getInputOrThrow throws, the empty catch swallows it and getCheckCode is
                    // never called, so no countdown starts for bad input.
                    String phone = phone_et.getInputOrThrow("", "请填写正确的手机号");
                    getCheckCode(phone);
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        // Finishes on any successful LoginFinishEvent, whether this screen posted it or another
        // screen did.
        if (event.success) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_tv) {
            try {
                String name = name_et.getInputOrThrow("", "请填写正确的姓名");
                String pwd = pwd_et.getInputOrThrow("", "请填写正确的密码");
                String pwd2 = pwdagain_et.getInputOrThrow("", "请再次填写密码");
                // The mismatch check runs before phone and code are read, so a mismatch stops with
                // only this toast. Any getInputOrThrow failure ends the click silently through the
                // empty catch.
                if (!TextUtils.equals(pwd2, pwd)) {
                    MyToast.makeText(getActivity(), "两次输入的密码不一致", MyToast.LENGTH_SHORT).show();
                    return;
                }
                String phone = phone_et.getInputOrThrow("", "请填写正确的手机号");
                String code = code_et.getInputOrThrow("", "请填写验证码");

                // The same "9" literal is passed to SendpwdTask in getCheckCode.
                AuthPhoneTask task = new AuthPhoneTask(getActivity(), phone, pwd, "9", name, code);
                task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {

                    @Override
                    public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception executeException) {
                        // Stat 1 counts as success. On failure, a null result shows the task's
                        // exception, falling back to the unknown-exception string, and a non-null
                        // result shows the server's message.
                        if (result != null && result.getStat() == 1) {
                            EventBus.getDefault().post(new PhoneLoginCommitActivity.LoginFinishEvent(true));
                        } else {

                            if (result == null) {
                                ExceptionHandler.MyToastException(getActivity(), executeException, R.string.unknow_exception);
                            } else {
                                MyToast.showLoadFailText(getActivity(), result.getMsg());
                            }
                        }
                    }
                });

                TaskManager.getInstance().executeTask(task);
            } catch (Exception e) {
            }
        }
    }

    // 获取验证码
    private void getCheckCode(final String phone) {
        // The countdown starts before the request is sent, which blocks repeat taps. It is stopped
        // on either kind of failure, so the user can ask again at once.
        getCode_tv.startCountDown();
        SendpwdTask task = new SendpwdTask(getSelfContext(), "正在请求验证码", phone, "9");
        task.setDialogCancelable(false);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

            @Override
            public void onTaskFinish(BaseModel response, InnmallTask task, Exception executeException) {
                // The container's error view is dismissed on every outcome, including a null
                // response.
                mNetBaseContainer.dismissErrorView();
                if (response != null) {
                    if (response.getStat() == 1) {
                        MyToast.makeText(getActivity(), "验证码已经发送，请留意手机。", MyToast.LENGTH_SHORT).show();

                    } else {
                        getCode_tv.stopCoundDown();
                        MyToast.showLoadFailText(getSelfContext(), response.getMsg());
                    }

                } else {
                    getCode_tv.stopCoundDown();
                    ExceptionHandler.MyToastException(getSelfContext(), executeException, R.string.unknow_exception);
                }

            }

        });

        TaskManager.getInstance().executeTask(task);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Pairs startActivity with the entry animation, and passes the phone that the tip text shows.
     */
    public static final void launch(Context context, String phone) {
        Intent intent = new Intent(context, JJMergeAccount.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

}

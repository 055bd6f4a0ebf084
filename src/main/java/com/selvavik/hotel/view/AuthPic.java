/*
 * Runs the picture-captcha step of phone verification. It reads the phone number and an
 * UpDatePhone flag from the intent, loads a captcha image URL with GetAuthPicTask and enables the
 * commit button only while the trimmed input is exactly four characters long. Commit sends the
 * phone number and code through PhoneVerifytask. If validateCode is "1", the returned message is
 * shown and a new picture is loaded. Any other stat-1 result moves to PhoneLoginCommitActivity.
 * Task callbacks post to the handler, which alone updates the image, hides the progress bar and
 * shows error toasts.
 */
package com.selvavik.hotel.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selvavik.hotel.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.protocol.model.AuthPicUrl;
import com.selvavik.hotel.protocol.model.VarifyPhone;
import com.selvavik.hotel.task.GetAuthPicTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.InnmallTask.OnTaskLoadingListener;
import com.selvavik.hotel.task.PhoneVerifytask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.InnEditText;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

public class AuthPic extends InnActivity implements OnClickListener {
    String phoneNum;
    boolean upDatePhone;
    ProgressBar progressBar;
    private static final int HASURL = 0X001;
    private static final int ERROR = 0X002;
    TitleBar authpic_title;
    InnEditText picEdit;
    Button commit;
    RemoteImageView auth_pic;
    /**
     * The field is created while the activity is constructed on the main thread, so this
     * no-argument Handler runs its messages there. A HASURL message carries the image URL string,
     * and an ERROR message carries text to toast; an ERROR with null text is dropped.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HASURL:
                    // Logs only the screen size; it does not affect how the image is loaded.
                    Debug.log("SystemDis", "Height:" + getWindowManager().getDefaultDisplay().getHeight() + "Width" + getWindowManager().getDefaultDisplay().getWidth());
                    auth_pic.setImageUrl(msg.obj.toString(), false);
                    // Hides the spinner that a tap on the picture shows; only a successful load
                    // reaches this line.
                    progressBar.setVisibility(View.GONE);
                    break;
                case ERROR:
                    if (msg.obj != null) {
                        MyToast.makeText(AuthPic.this, msg.obj.toString(), 0)
                                .show();
                    }
                    break;
            }
        }
    };
    private boolean isGoToUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi must run before initAuthPic, because the handler message it produces uses
        // auth_pic and progressBar. phoneNum and upDatePhone from initIntent are read later, by
        // the commit handler.
        initIntent();
        initUi();
        initAuthPic();
    }

    private void initIntent() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        upDatePhone = intent.getBooleanExtra("UpDatePhone", false);
    }

    private void initAuthPic() {
        GetAuthPicTask aTask = new GetAuthPicTask(this);
        aTask.setShowDialog(false);
        aTask.addOnTaskLoadingListener(new OnTaskLoadingListener<AuthPicUrl>() {
            @Override
            public void onTaskLoading(AuthPicUrl authPicUrl,
                                      InnmallTask task, Exception e) {
                // With stat 1 but no result or an empty codeUrl, and with a failed stat and no
                // exception, no message is posted, so a spinner that is showing stays visible.
                if (authPicUrl != null && authPicUrl.getStat() == 1) {
                    if (authPicUrl.result != null && !TextUtils.isEmpty(authPicUrl.result.codeUrl)) {
                        Message.obtain(handler, HASURL, authPicUrl.result.codeUrl)
                                .sendToTarget();
                    }
                } else if (e != null) {
                    Message.obtain(handler, ERROR, e.getMessage()).sendToTarget();
                }

            }
        });
        TaskManager.getInstance().executeTask(aTask);
    }

    private void initUi() {
        setContentView(R.layout.activity_auth_pic);
        authpic_title = (TitleBar) findViewById(R.id.authpic_title);
        picEdit = (InnEditText) findViewById(R.id.code_et);
        auth_pic = (RemoteImageView) findViewById(R.id.auth_pic);
        commit = (Button) findViewById(R.id.commit);
        commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        progressBar = (ProgressBar) findViewById(R.id.auth_progress);

        authpic_title.setTitle("输入验证码");
        authpic_title.setBgAlpha(0);
        authpic_title.leftReturnButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        // The field normally starts empty, so the button starts disabled with the no-text
        // background. The watcher keeps both in step after that.
        if (TextUtils.isEmpty(picEdit.getText())) {
            commit.setEnabled(false);
            commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_notext_selector", R.drawable.inn_union_round_btn_fillstyle_notext_selector));
        }

        picEdit.addTextChangedListener(new MyTextChangeListener());
        commit.setOnClickListener(this);
        auth_pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap requests a new picture and shows the spinner until a HASURL message
                // hides it.
                initAuthPic();
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private class MyTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Only the ends are trimmed. For example, "1234 " counts as 4 and enables the button,
            // "123" disables it, and "12 3" counts its inner space and also enables it.
            if (s.toString().trim().length() == 4) {
                commit.setEnabled(true);
                commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
                commit.setTextColor(Color.WHITE);
            } else {
                commit.setEnabled(false);
                commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_notext_selector", R.drawable.inn_union_round_btn_fillstyle_notext_selector));
                commit.setTextColor(getResources().getColor(R.color.white_eight));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    public void onClick(View v) {
        // The code is trimmed in the same way as the length check, so the value sent is exactly
        // the four characters that enabled the button.
        PhoneVerifytask aTask = new PhoneVerifytask(getSelfContext(),
                "正在请求发送验证码", phoneNum, picEdit.getText().toString().trim());
        aTask.setDialogCancelable(false);
        aTask.addOnTaskFinishedListener(new OnTaskFinishedListener<VarifyPhone>() {

            @Override
            public void onTaskFinish(VarifyPhone result,
                                     InnmallTask task, Exception e) {
                if (result != null) {
                    if (result.getStat() == 1) {
                        if (result.validateCode != null && "1".equals(result.validateCode)) {
                            Message.obtain(handler, ERROR, result.getMsg())
                                    .sendToTarget();
                            // A fresh picture is fetched after the message, but the typed code is
                            // not cleared, so the button stays enabled.
                            initAuthPic();
                        } else {
                            Intent intent = new Intent(AuthPic.this,
                                    PhoneLoginCommitActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phoneNum);
                            // AuthPicRight is always true here, and it is passed together with the
                            // phone number and the UpDatePhone flag received by this screen.
                            bundle.putBoolean("AuthPicRight", true);
                            bundle.putBoolean("UpDatePhone", upDatePhone);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes the captcha screen from the back stack, so going
                            // back from the next screen skips it.
                            finish();
                            ActivityAnimate.showActivity(AuthPic.this);
                        }
                    } else {
                        MyToast.showLoadFailText(getSelfContext(),
                                result.getMsg());
                    }
                } else {
                    // A null result falls back to the shared exception toast, using the generic
                    // unknown-error string when the exception gives no text of its own.
                    ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
                }
            }
        });
        TaskManager.getInstance().executeTask(aTask);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}

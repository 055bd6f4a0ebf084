/*
 * Shows a centred, dimmed window that asks for a phone number to go with an invite code passed in
 * by launchForResult. Once the number is valid, the activity returns both values to the caller as
 * a RESULT_OK intent and finishes.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnEditText;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

public class InviteSendActivity extends InnActivity implements View.OnClickListener {

    @ViewInject(id = R.id.invite_confirm)
    InnTextView invite_confirm;
    @ViewInject(id = R.id.invite_mobile)
    InnEditText invite_mobile;
    String invite_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFinish does not return from onCreate, so the window and layout are still set up when
        // the code is missing. onClick checks invite_code again, so no result is sent back without
        // one.
        invite_code = getIntent().getStringExtra("invite_code");
        if (TextUtils.isEmpty(invite_code)) {
            mFinish();
        }

        setWindowAttrs();
        initUI();

    }

    protected void setWindowAttrs() {
        Window window = getWindow();
        /** 设置窗口显示的位置 */
        window.setGravity(Gravity.CENTER);
        /** 获取窗口管理器 */
        WindowManager wm = window.getWindowManager();
        /** 获取该设备的屏幕参数 */
        Display display = wm.getDefaultDisplay();
        /** 设置一些窗口的特征 */
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        // Dims whatever is behind this window by 60% and leaves the window itself fully opaque.
        params.dimAmount = 0.60f;
        /** 设置你自定义的窗口属性 */
        window.setAttributes(params);
    }

    private void initUI() {
        setContentView(R.layout.invitesend_activity);
        invite_confirm.setOnClickListener(this);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: an empty number gives one toast, a number that fails
        // RegexVerify.checkMobile gives another, and only a number that passes both is returned.
        if (v.getId() == R.id.invite_confirm) {
            String mobile = invite_mobile.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {

                MyToast.makeText(getActivity(), "请输入手机号码~", MyToast.LENGTH_LONG).show();

                return;
            }

            if (!RegexVerify.checkMobile(mobile)) {

                MyToast.makeText(getActivity(), "请输入有效手机号码~", MyToast.LENGTH_LONG).show();

                return;
            }

            if (!TextUtils.isEmpty(invite_code)) {
                Intent intent = new Intent();
                // The extra keys "mobile" and "invite_code" are what the caller's onActivityResult
                // reads.
                intent.putExtra("mobile", mobile);
                intent.putExtra("invite_code", invite_code);
                setResult(Activity.RESULT_OK, intent);
                mFinish();
            }

        }
    }

    /**
     * The result arrives in the caller's onActivityResult under requestCode.
     */
    public static final void launchForResult(Activity activity, String invite_code, int requestCode) {
        Intent intent = new Intent(activity, InviteSendActivity.class);
        intent.putExtra("invite_code", invite_code);
        activity.startActivityForResult(intent, requestCode);
    }

}

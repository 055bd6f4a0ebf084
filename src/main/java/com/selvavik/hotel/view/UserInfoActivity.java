/*
 * Shows the signed-in user's profile (name, ID card, email, hotel code and a read-only phone),
 * lets the user edit and submit it, and handles logout. onCreate fills the fields from the stored
 * User or from UserInfoTask, then MyTextWatcher marks each edited field by setting its view tag to
 * false. The commit button sends UserInFoTask only when some tag is false. onTaskFinish then
 * copies the submitted txt_* values into the static user and saves it. WeChat auth events arriving
 * through EventBus, and a RESULT_OK from the phone-change screen, reload the profile through the
 * same initTextData path.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.ActivitiesDialog.ActivitiesDialog;
import com.selvavik.hotel.ActivitiesDialog.ActivitiesStatus;
import com.selvavik.hotel.ActivitiesDialog.ActivitiesStatusEvent;
import com.selvavik.hotel.ActivitiesDialog.GetActivitiesStatusTask;
import com.selvavik.hotel.R;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.AuthWeixinTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UnBindWeiXinTask;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.wxapi.WXEntryActivity;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * Serves as the listener for two things: onTaskFinish handles the profile update task, and onClick
 * handles the "退出" view that onCreate adds to the title bar.
 */
public class UserInfoActivity extends InnActivity implements //
        InnmallTask.OnTaskFinishedListener, View.OnClickListener {
    public static final int STATUS_NO = 0;
    public static final int STATUS_YES = 1;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the password screen apart from the phone-change screen.
     */
    public final int ACTIVITY_RESULT_PASSWORD = 0x111;
    public final int ACTIVITY_RESULT_MODIFY_PHONE = 0x112;
    @ViewInject(id = R.id.userinfo_title)
    TitleBar userinfo_title;
    @ViewInject(id = R.id.ld_user_phone)
    View ld_modifyPhone;
    @ViewInject(id = R.id.txt_user_name)
    EditText txt_user_name;
    @ViewInject(id = R.id.txt_user_idcard)
    EditText txt_user_idcard;
    @ViewInject(id = R.id.txt_user_email)
    EditText txt_user_email;
    @ViewInject(id = R.id.user_hotel_code_view)
    View user_hotel_code_view;
    @ViewInject(id = R.id.txt_user_hotel_code)
    EditText txt_user_hotel_code;
    @ViewInject(id = R.id.txt_user_phone)
    TextView txt_user_phone;
    @ViewInject(id = R.id.ld_user_changepassword)
    View ld_user_changepassword;
    @ViewInject(id = R.id.commit)
    InnTextView commit;
    WXEntryActivity.GetWeixinCodeEvent event;
    /**
     * Read from the launching intent; when true, initText ignores the stored user and fetches the
     * profile from the server.
     */
    boolean isGoToUserInfo;
    /**
     * Filled only when commit is clicked and read back in onTaskFinish, so they describe what was
     * actually submitted rather than what the fields show later.
     */
    private String txt_phoneNumber;
    private String txt_name;
    private String txt_idcard;
    private String txt_hotel_code = "";
    private String txt_email;

    private static final int USERNAME_TAG = 0;
    private static final int PHONENUMBER_TAG = 1;
    private static final int IDCARD_TAG = 2;
    /**
     * Values from the last loaded profile; user_name and user_email seed the watchers, and
     * user_cardno is sent unchanged with every update.
     */
    private String user_name;
    private String user_cardno;
    private String user_mobile;
    private String user_email;
    private String user_idcard;
    /**
     * Static, so every instance of this activity in the process shares one User, and edits saved
     * by one remain visible to the next.
     */
    private static User user;
    /**
     * Set after a successful WeChat auth and cleared after a successful unbind; initText skips the
     * server fetch while it is true.
     */
    private boolean isWeiXinLogin;
    private ActivitiesDialog dialog_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Registration is what lets the two onEventMainThread methods receive events posted on the
        // default bus.
        EventBus.getDefault().register(this);

        user = Preferences.getUser();
        isGoToUserInfo = getIntent().getBooleanExtra("isGoToUserInfo", false);
        userinfo_title.setTitle("个人资料");
        userinfo_title.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        // Builds the focusable "退出" text view for the right side of the title bar; its click goes
        // to this activity's onClick, which opens the logout confirmation.
        TextView tv = new TextView(UserInfoActivity.this);
        tv.setFocusable(true);
        tv.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv.setTextColor(getResources().getColor(R.color.v5_txt_black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setText("退出");
        userinfo_title.addRightView(tv);
        tv.setOnClickListener(this);
        commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
                "inn_union_round_btn_fillstyle_selector", //
                R.drawable.inn_union_round_btn_fillstyle_selector));
        // Runs before any watcher is attached, so the setText calls made while filling the fields
        // do not change the tags.
        initText(user);
        ld_user_changepassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The password screen opens only when the account has a card number, and it
                // receives that number as the "cardno" extra.
                if (!TextUtils.isEmpty(user.getCardno())) {
                    Intent intent = new Intent(UserInfoActivity.this, UserPasswordActivity.class);
                    intent.putExtra("cardno", user.getCardno());
                    startActivityForResult(intent, ACTIVITY_RESULT_PASSWORD);
                }
            }
        });
        // Each watcher keeps its original value at this moment. user_name and user_email hold
        // values here only if initText filled the fields synchronously from the stored user;
        // otherwise they are still null. Hotel code and ID card are compared against "", so any
        // non-empty entry counts as changed.
        txt_user_name.addTextChangedListener(new MyTextWatcher(txt_user_name, user_name));
        txt_user_email.addTextChangedListener(new MyTextWatcher(txt_user_email, user_email));
        txt_user_hotel_code.addTextChangedListener(new MyTextWatcher(txt_user_hotel_code, ""));
        txt_user_idcard.addTextChangedListener(new MyTextWatcher(txt_user_idcard, ""));

        //设置控值
        txt_user_idcard.setTag(true);
        txt_user_name.setTag(true);
        txt_user_phone.setTag(true);
        txt_user_email.setTag(true);
        txt_user_hotel_code.setTag(true);

        ld_modifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ModifyPhoneActivity.class);
                startActivityForResult(intent, ACTIVITY_RESULT_MODIFY_PHONE);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_idcard = txt_user_idcard.getText().toString().trim();
                txt_name = txt_user_name.getText().toString().trim();
                txt_phoneNumber = txt_user_phone.getText().toString().trim();
                txt_email = txt_user_email.getText().toString().trim();
                // The hotel code is taken from the field only when the user has none yet or the
                // server allows changes (value 1); otherwise the stored code is resent as it is.
                if (TextUtils.isEmpty(user.getHotel_code()) || user.getCanModifyHotel_code() == 1) {
                    txt_hotel_code = txt_user_hotel_code.getText().toString().trim();
                } else {
                    txt_hotel_code = user.getHotel_code();
                }

                // 所有字段均未修改时直接关闭页面
                if (txt_user_name.getTag() != null && ((boolean) txt_user_name.getTag()) //
                        && txt_user_phone.getTag() != null && ((boolean) txt_user_phone.getTag()) //
                        && txt_user_email.getTag() != null && ((boolean) txt_user_email.getTag()) //
                        && txt_user_hotel_code.getTag() != null && ((boolean) txt_user_hotel_code.getTag())//
                        && txt_user_idcard.getTag() != null && ((boolean) txt_user_idcard.getTag())) {
                    mFinish();
                } else {
                    perUpdateTask();
                }
            }
        });
    }

    /**
     * 提交方法区
     */
    private void perUpdateTask() {
        // The arguments follow the constructor order (nick, mobile, cardno, email, register code,
        // ID card); the card number comes from the loaded profile, not from a field, and the hotel
        // code is sent as the register code.
        UserInFoTask userInFoTask = new UserInFoTask(UserInfoActivity.this, //
                txt_name, txt_phoneNumber, user_cardno, txt_email, txt_hotel_code, txt_idcard);
        userInFoTask.addOnTaskFinishedListener(UserInfoActivity.this);
        TaskManager.getInstance().executeTask(userInFoTask);
    }

    /**
     * Sends the edited profile to the server off the UI thread, showing a "正在修改中" progress message
     * while it runs.
     */
    class UserInFoTask extends InnmallTask {
        private String user_nick, user_cardno, register_code, user_mobile, user_email, idcard;

        public UserInFoTask(Context context, String user_nick, String user_mobile,
                            String user_cardno, String user_email, String register_code, String idcard) {
            super(context, "正在修改中");
            this.user_nick = user_nick;
            this.user_mobile = user_mobile;
            this.user_cardno = user_cardno;
            this.user_email = user_email;
            this.register_code = register_code;
            this.idcard = idcard;
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            BaseModel up = null;
            try {
                // Any exception is printed and swallowed, so the task returns null and
                // onTaskFinish shows the generic retry toast.
                up = InmallProtocol.upDateUserInfo(user_nick, user_mobile, user_cardno, user_email, //
                        register_code, idcard);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return up;
        }
    }

    /**
     * 退出方法区
     */
    private void logout() {
        // The result listener is attached after executeTask is called on the task.
        UserLogoutTask logouttask = new UserLogoutTask(this, "正在退出~");
        TaskManager.getInstance().executeTask(logouttask);
        logouttask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinish(Object obj, InnmallTask task, Exception ex) {
                BaseModel model = (BaseModel) obj;
                if (model != null) {
                    // Logout counts as successful only when stat is 1 and the message is exactly
                    // "success"; any other reply shows the server's message and leaves local state
                    // as it is.
                    if (model.getStat() == 1 && "success".equals(model.getMsg())) {
                        MyToast.makeText(getSelfContext(), "退出成功!", Toast.LENGTH_SHORT).show();
                        // Local login data is cleared first, then device auth is rerun, then
                        // cookies, web session and cached hotel details are wiped. Finally every
                        // activity is finished and MainActivity starts from a clean state.
                        Preferences.logout(getSelfContext());
                        TaskManager.getInstance().executeTask(new AuthDeviceTask(UserInfoActivity.this)); // 退出成功后重新进行设备认证
                        com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore.clearAllCookies(getSelfContext());
                        WebSession.clearAll(getSelfContext());
                        HotelDetailDBUtil.clearAllHotelDetailInfos();
                        HotelDetailDBUtil.clearAllHotelDetailRooms();
                        finishAllActivity();
                        MainActivity.launch(UserInfoActivity.this.getSelfContext());
                    } else {
                        MyToast.makeText(getSelfContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyToast.makeText(getSelfContext(), "服务器出了点小错,请重试~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        MA.onEvent("profile_Cancellation", MA.createMap("", ""));
    }

    private class UserLogoutTask extends InnmallTask {

        public UserLogoutTask(Context context, String resId) {
            super(context, resId);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            BaseModel result = null;
            try {
                // Errors are only logged, so a failed request yields null and the listener shows
                // the retry toast.
                result = InmallProtocol.userLogout();
            } catch (Exception e) {
                //TD 不需要处理
                Debug.log("e:", "" + e);
            }
            return result;
        }
    }

    @Override
    public void onClick(View v) {
        logoutDai();
    }

    @Override
    public void onTaskFinish(Object result, InnmallTask task, Exception e) {
        // Only UserInFoTask registers this activity as its listener, so the result here is the
        // update reply.
        BaseModel result1 = (BaseModel) result;
        if (result1 != null) {
            if (result1.getStat() == 1) {
                MyToast.makeText(getSelfContext(), "恭喜,修改成功!", Toast.LENGTH_SHORT).show();
                MA.onEvent("profile_Modifysuccess", MA.createMap("", ""));
                // The local copy is built from the submitted values, not from the server reply,
                // and is saved to Preferences before the page closes.
                user.setName(txt_name);
                user.setIdcard(txt_idcard);
                user.setPhone(txt_phoneNumber);
                user.setEmail(txt_email);
                user.setHotel_code(txt_hotel_code);
                Preferences.saveUser(user);
                mFinish();
            } else {
                MyToast.makeText(getSelfContext(), result1.getMsg(), Toast.LENGTH_SHORT).show();
                MA.onEvent("profile_Modifyfailure", MA.createMap("", ""));
            }
        } else {
            MyToast.makeText(getSelfContext(), "服务器出了点小错,请重试~", Toast.LENGTH_SHORT).show();
            MA.onEvent("profile_Modifyfailure", MA.createMap("", ""));
        }
    }

    private void initText(User user) {
        // A stored user is shown directly unless a refresh was requested through the intent.
        // Otherwise the profile is fetched, unless a WeChat login is in effect; at creation that
        // flag still holds its default of false.
        if (user != null && !isGoToUserInfo) {
            initTextData(user);
        } else if (!isWeiXinLogin) {
            UserInfo_UserInfoTask();
        }
    }

    private void UserInfo_UserInfoTask() {
        UserInfoTask task = new UserInfoTask(UserInfoActivity.this);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {
            @Override
            public void onTaskFinish(User result, InnmallTask task, Exception e) {
                if (result == null) {
                    return;
                }
                user = result;
                initTextData(user);
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    private void initTextData(User user) {
        // Name, card number and ID card become "" when empty, while phone and email are taken
        // exactly as returned, so they may be null.
        user_name = TextUtils.isEmpty(user.getName()) ? "" : user.getName();
        user_cardno = TextUtils.isEmpty(user.getCardno()) ? "" : user.getCardno();
        user_idcard = TextUtils.isEmpty(user.getIdcard()) ? "" : user.getIdcard();
        user_mobile = user.getPhone();
        user_email = user.getEmail();
        // canModifyHotel_code decides the hotel code row: 3 hides it, 1 shows an editable black
        // field, and any other value shows a greyed, disabled field.
        if (user.getCanModifyHotel_code() == 3) {
            user_hotel_code_view.setVisibility(View.GONE);
        } else {
            txt_user_hotel_code.setText(user.getHotel_code());
            if (user.getCanModifyHotel_code() == 1) {
                txt_user_hotel_code.setTextColor(getResources().getColor(R.color.blacktext));
                txt_user_hotel_code.setEnabled(true);
            } else {
                txt_user_hotel_code.setTextColor(Color.parseColor("#cccccc"));
                txt_user_hotel_code.setEnabled(false);
            }
        }
        txt_user_name.setText(user_name);
        txt_user_phone.setText(user_mobile);
        txt_user_idcard.setText(user_idcard);
        txt_user_email.setText(user_email);
        // The setText calls above fire the attached watchers, which mark a field changed when its
        // text differs from the watcher's original, for example a null original. These resets
        // treat the freshly loaded values as unchanged. The phone tag is not touched because that
        // view has no watcher.
        txt_user_name.setTag(true);
        txt_user_idcard.setTag(true);
        txt_user_email.setTag(true);
        txt_user_hotel_code.setTag(true);
    }

    /**
     * 微信解绑定。
     */
    private void tipsUnbind() {
        final CustomAlertDialog dialog1 = new CustomAlertDialog(this);
        dialog1.setTitle("微信解绑");
        dialog1.setMessage("您确认解绑微信吗？");
        dialog1.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog1.setPositiveButton("确认", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task starts only after the dialog is dismissed. A reply with stat 1 reloads
                // the profile and clears isWeiXinLogin, while a failure or null reply changes
                // nothing.
                UnBindWeiXinTask weiXinTask = new UnBindWeiXinTask(UserInfoActivity.this, "解绑中");
                weiXinTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                    @Override
                    public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception e) {
                        if (result != null) {
                            if (result.getStat() == 1) {
                                UserInfo_UserInfoTask();
                                isWeiXinLogin = false;
                            }
                        }
                    }
                });
                dialog.dismiss();
                TaskManager.getInstance().executeTask(weiXinTask);
            }
        });
        dialog1.show();
    }

    /**
     * Confirmation step for logout: cancel only dismisses the dialog, and confirm dismisses it
     * before starting logout().
     */
    private void logoutDai() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("退出登录");
        dialog.setMessage("您确认退出登录吗？");
        dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton("确认", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    public void onEventMainThread(WXEntryActivity.GetWeixinCodeEvent event) {
        // Only a non-empty authorization code starts AuthWeixinTask, which runs without a progress
        // dialog.
        if (event != null && !TextUtils.isEmpty(event.code)) {
            AuthWeixinTask weiXinTask = new AuthWeixinTask(this, event.code);
            weiXinTask.setShowDialog(false);
            weiXinTask.setDialogCancelable(false);
            weiXinTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                @Override
                public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception e) {
                    // Success requires stat 1 and a non-empty token; the flag is set before the
                    // profile reload so that a later initText will not fetch again.
                    if (result != null && result.getStat() == 1 && !TextUtils.isEmpty(result.getToken())) {
                        isWeiXinLogin = true;
                        if (event == null || !isWeiXinLogin) {
                            return;
                        }
                        if (TextUtils.isEmpty(event.code)) {
                            MyToast.makeText(UserInfoActivity.this, "授权失败~", Toast.LENGTH_SHORT).show();
                        } else {
                            UserInfo_UserInfoTask();
                        }
                    }
                }
            });
            TaskManager.getInstance().executeTask(weiXinTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a successful phone change the profile is fetched again and redisplayed;
                // with no break here, execution continues into the next case, whose break ends the
                // switch.
                case ACTIVITY_RESULT_MODIFY_PHONE: {
                    UserInfoTask task = new UserInfoTask(this);
                    task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {
                        @Override
                        public void onTaskFinish(User result, InnmallTask task, Exception e) {
                            if (result == null) {
                                return;
                            }
                            user = result;
                            initTextData(user);
                        }
                    });
                    TaskManager.getInstance().executeTask(task);
                }
                case ACTIVITY_RESULT_PASSWORD: {
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Static entry point that starts this screen from any Context and applies the shared open
     * animation.
     */
    public static final void launch(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
        ActivityAnimate.showActivity(context);
    }

    public void luckyMoneyActivitiesSwitch() {
        // The status is checked in the loading callback; only a reply with stat 1 is posted on the
        // bus as an ActivitiesStatusEvent, and any exception is silently ignored.
        GetActivitiesStatusTask activitiesStatusTask = new GetActivitiesStatusTask(getActivity());
        activitiesStatusTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<ActivitiesStatus>() {
            @Override
            public void onTaskLoading(ActivitiesStatus aLong, InnmallTask task, Exception e) {
                try {
                    if (aLong != null && aLong.getStat() == 1) {
                        EventBus.getDefault().post(new ActivitiesStatusEvent(aLong));
                    }
                } catch (Exception e1) {
                }

            }
        });
        TaskManager.getInstance().executeTask(activitiesStatusTask);
    }

    public void initMoneyActivities(final ActivitiesStatus activitiesStatus) {
        // The dialog is created once and reused on later calls.
        if (dialog_notification == null) {
            dialog_notification = new ActivitiesDialog(getActivity());
        }
        // The dialog appears only when isAlertMsg is 1; otherwise nothing is shown.
        if (activitiesStatus.getIsAlertMsg() == 1) {
            dialog_notification.setMsg(
                    activitiesStatus.getAlertMsg()
            );
            dialog_notification.setBt(activitiesStatus.getBtnText(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button opens the app with package "com.tencent.mm", copies the non-empty
                    // weixinId to the clipboard, shows a toast about it, and closes the dialog.
                    ViewUtility.launchApp(getActivity(), "com.tencent.mm");
                    if (!TextUtils.isEmpty(activitiesStatus.getWeixinId())) {
                        Util.copyText(activitiesStatus.getWeixinId());
                        Toast.makeText(UserInfoActivity.this.getActivity(), activitiesStatus.getWeixinId() + "已复制,快去关注公众号领红包吧！", Toast.LENGTH_LONG).show();
                    }
                    dialog_notification.dismiss();
                }
            });
            dialog_notification.show();
        }

    }

    private class MyCanChangeItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the phone view's id is handled. It opens PhoneLoginCommitActivity with
            // UpDatePhone set to true and finishes this screen before running the open animation.
            switch (v.getId()) {
                case R.id.txt_user_phone: {
                    MA.onEvent("profile_phone", MA.createMap("",""));
                    Intent intent = new Intent(UserInfoActivity.this,
                            PhoneLoginCommitActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("UpDatePhone", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    ActivityAnimate.showActivity(UserInfoActivity.this);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public void onEventMainThread(ActivitiesStatusEvent event) {
    }

    @Override
    protected String getPageName() {
        return "profile";
    }

    /**
     * Keeps a field's tag true while its text matches the original it was created with, and false
     * otherwise; commit reads these tags to decide whether anything changed.
     */
    private class MyTextWatcher implements android.text.TextWatcher {
        private View view;
        private String text;

        /**
         * edittext 绑定事件的时候记录原始值
         *
         * @param v
         * @param text
         */
        private MyTextWatcher(View v, String text) {
            view = v;
            this.text = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                //获取和处理输入的文本
                String txt = s.toString().trim();       // 当前输入的文本
                // 带星号的脱敏文本若首尾与原值一致，视为未修改
                if (!TextUtils.isEmpty(txt) && txt.contains("*") && this.text != null && txt.length() == text.length()) {
                    String[] ss = txt.split("\\*");
                    String indexed = ss[ss.length - 1];
                    if (txt.contains(ss[0]) && indexed.equals(this.text.substring(this.text.length() - 4, this.text.length()))) {
                        txt = this.text;
                    }
                }

                // TextUtils.equals treats two nulls as equal, but a null original compared with
                // any text gives false, so the field is marked changed.
                if (TextUtils.equals(txt, this.text)) {
                    view.setTag(true);
                } else {
                    view.setTag(false);
                }
            }
        }
    }
}

/*
 * Shows the user's account balance, lets them top it up through Alipay when the server offers that
 * way, and opens the balance detail screen when the balance area is tapped. Every load goes
 * through startLoading, which runs a BalanceTask that calls InmallProtocol.userBalance. On a stat
 * of 1 the listener stores the result in mUserBalance and calls setData to render it. A balance
 * that differs from the previous successful result is announced by posting MoneyChangeEvent on the
 * default EventBus. The same event is posted after an Alipay payment succeeds, followed by a
 * reload.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.event.MoneyChangeEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserBalance;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.pay.InputMoneyDialog;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.InnTextAppearanceSpan;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 用户余额查询
 * UserBalanceActivity
 */
public class UserBalanceActivity extends InnBaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.pullrefreshContent)
    PullToRefreshScrollView pullrefreshContent;
    @ViewInject(id = R.id.money_tv)
    TextView money_tv;
    @ViewInject(id = R.id.moneyview)
    View moneyview;
    @ViewInject(id = R.id.weixinpay_tv)
    TextView weixinpay_tv;
    @ViewInject(id = R.id.alipay_tv)
    TextView alipay_tv;
    @ViewInject(id = R.id.money_desc_tv)
    TextView money_desc_tv;

    /**
     * Last successful balance response, null until the first load succeeds; each new result is
     * compared against it to detect a balance change.
     */
    UserBalance mUserBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setTitle("账户余额");
        setLeftClick(null);
        // First load: the page-level loading state is shown with no dialog; an empty message
        // leaves the task's own message untouched.
        startLoading(true, false, "");

    }

    private void initUI() {
        setContentView(R.layout.userbalance_activity);
        pullrefreshContent.setRefreshingLabel("正在刷新");
        pullrefreshContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<InnScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<InnScrollView> refreshView) {
                // Pull-to-refresh reloads without the page loading state or a dialog, so errors
                // appear as toasts rather than the fail view.
                startLoading(false, false, null);
            }
        });
        // The background is looked up by name through ThemeUtility, with the bundled selector id
        // passed alongside; setButtonColor later recolours this drawable.
        alipay_tv.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        alipay_tv.setOnClickListener(new AlipayClick());
        // Tapping the balance area is handled by this activity's onClick, which opens the detail
        // screen.
        moneyview.setOnClickListener(this);
    }


    /**
     * Does nothing while mUserBalance is null, so it is only useful after a successful load.
     */
    private void setData() {
        if (mUserBalance != null) {
            money_desc_tv.setText(mUserBalance.balanceDesc);
            SpannableString span = new SpannableString(Util.linkString(mUserBalance.symbol, mUserBalance.balance));
            // With a non-empty symbol, the rmb_top style covers character 0 only. For example,
            // symbol "¥" and balance "120" give a span whose first character alone is restyled.
            if (!TextUtils.isEmpty(mUserBalance.symbol)) {
                span.setSpan(new InnTextAppearanceSpan(this, R.style.rmb_top), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            money_tv.setText(span);

            ArrayList<UserBalance.RechargeWays> rechargeWayslist = mUserBalance.rechargeWays;
            // Both buttons are hidden first so only ways listed in this response show; in this
            // code weixinpay_tv is only ever hidden.
            weixinpay_tv.setVisibility(View.GONE);
            alipay_tv.setVisibility(View.GONE);
            if (Util.getListSize(rechargeWayslist) > 0) {
                for (UserBalance.RechargeWays ways : rechargeWayslist) {
                    // Only a way equal to "alipay" is handled and other values are ignored; a
                    // non-empty description replaces the button text.
                    if (TextUtils.equals(ways.way, "alipay")) {  //支付宝
                        setButtonColor(alipay_tv, ways.color);
                        alipay_tv.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(ways.description)) {
                            alipay_tv.setText(ways.description);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any failure, such as a background that is not a GradientDrawable or a null or malformed
     * colour string, is swallowed and leaves the button unchanged.
     */
    private void setButtonColor(TextView textView, String color) {
        try {
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(color));
            textView.setBackgroundDrawable(drawable);
        } catch (Exception e) {
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Any Context can start the screen; ActivityAnimate applies the opening transition after
     * startActivity.
     */
    public static void launch(Context flightListActivity) {
        Intent intent = new Intent(flightListActivity, UserBalanceActivity.class);
        flightListActivity.startActivity(intent);
        ActivityAnimate.showActivity(flightListActivity);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    class OnGetMoney implements InputMoneyDialog.OnNumInput {

        int type;

        public OnGetMoney(int type) {
            this.type = type;
        }

        @Override
        public void onGetNum(String num) {

        }
    }

    /**
     * Flow: amount dialog, then an Alipay payment for the entered string. On success it posts
     * MoneyChangeEvent and reloads with a "正在刷新" dialog; on failure nothing happens.
     */
    class AlipayClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            InputMoneyDialog.show(getActivity(), new InputMoneyDialog.OnNumInput() {
                @Override
                public void onGetNum(String num) {
                    Alipay alipay = new Alipay(getActivity(), num, new Alipay.OnPayed() {
                        @Override
                        public void onPay(boolean success) {
                            if (success) {
                                EventBus.getDefault().post(new MoneyChangeEvent());
                                startLoading(false, true, "正在刷新");
                            }
                        }
                    });
                    alipay.pay();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        UserBalanceDetailActivity.launch(this);
    }

    /**
     * firstLoading chooses between the page fail view and a toast on error; showDialog and a
     * non-empty msg configure the task's dialog.
     */
    private void startLoading(final boolean firstLoading, boolean showDialog, String msg) {
        if (firstLoading) {
            showLoading();
        }
        BalanceTask task = new BalanceTask(getActivity());
        task.setShowDialog(showDialog);
        if (!TextUtils.isEmpty(msg)) {
            task.setMsg(msg);
        }
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserBalance>() {
            @Override
            public void onTaskFinish(UserBalance result, InnmallTask task, Exception e) {
                if (result != null) {
                    // A stat of 1 is treated as success; any other stat shows the server's
                    // message.
                    if (result.getStat() == 1) {
                        pullrefreshContent.onRefreshComplete(true);
                        // The balance strings are compared only when an earlier result exists, so
                        // the very first load never posts MoneyChangeEvent.
                        if (mUserBalance != null) {
                            if (!TextUtils.equals(mUserBalance.balance, result.balance)) {
                                //余额有变动
                                EventBus.getDefault().post(new MoneyChangeEvent());
                            }
                        }
                        mUserBalance = result;
                        showLoadSuccess();
                        setData();
                    } else {
                        pullrefreshContent.onRefreshComplete(false);
                        if (firstLoading) {
                            showLoadFail(result.getMsg());
                        } else {
                            MyToast.showLoadFailText(getActivity(), result.getMsg());
                        }
                    }
                } else {
                    // A null result means the task failed with e. On first load, the text returned
                    // by MyToastException is shown in the fail view.
                    pullrefreshContent.onRefreshComplete(false);
                    if (firstLoading) {
                        showLoadFail(ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false));
                    } else {
                        ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
                    }
                }
            }
        });

        TaskManager.getInstance().executeTask(task);
    }

    @Override
    protected void retryCLick() {
        // Retry repeats the first-load path, so the page loading state and fail view are used
        // again.
        startLoading(true, false, "");
    }


    static class BalanceTask extends InnmallTask<UserBalance> {
        public BalanceTask(Context context) {
            super(context, false);
        }

        @Override
        protected UserBalance onTaskLoading() throws Exception {
            return InmallProtocol.userBalance();
        }
    }
}

/*
 * Lets the user pick the bank card for a card payment and returns its number to the calling
 * screen. onCreate shows the amount from the "totalPay" extra, then startHistoryTask loads saved
 * cards in the background. The callback stores them in cards, preselects the first as curCard and
 * calls setData to label the picker row. Tapping that row opens AddBankActivity when no card is
 * selected, or otherwise SelectBankDialog, which writes its choice back into this activity's
 * curCard. A newly added card arrives through onActivityResult. Confirming returns the number
 * under "bankCardNum" with WAP_PAY_RESULT_CODE.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.task.GetBankCardHistoryTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

/**
 * 银联支付时,用户可以添加一张银行卡以供支付使用
 * 列表显示历史添加的银行卡
 */
public class BindBankCardActivity extends InnBaseActivity implements View.OnClickListener {
    /**
     * Request code given to AddBankActivity. onActivityResult only takes a card when this code
     * arrives together with RESULT_OK.
     */
    public static final int BINDCARD_REQUEST_CODE = 0x1;


    public static int WAP_PAY_REQUEST_CODE = 10001;
    /**
     * Result code passed to setResult when a card number is confirmed; it is used instead of
     * RESULT_OK.
     */
    public static int WAP_PAY_RESULT_CODE = 10002;
    //2 显示当前选择的银行卡
    @ViewInject(id = R.id.et_bankCardNum)
    TextView et_bankCardNum;

    //3 显示money
    @ViewInject(id = R.id.tv_money)
    TextView tv_money;

    @ViewInject(id = R.id.tvbt_ok)
    TextView tvbt_ok;

    @ViewInject(id = R.id.tv_notification)
    TextView tv_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        String totalpay = getIntent().getStringExtra("totalPay");
        initUI(getActivity().getString(R.string.item_unit) + totalpay);
        // The card row keeps its layout text until the history callback calls setData.
        startHistoryTask();
    }

    public void initUI(String totalpay) {

        tv_money.setText(totalpay);
        setTitle("银联支付");
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        tvbt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { // 跳转至订单界面
                // Confirming needs a selected card with a non-empty number. curCard is set only by
                // the history callback, by the dialog, or by a card returned from AddBankActivity.
                if (null == curCard || TextUtils.isEmpty(curCard.cardno)) {
                    MyToast.makeText(getActivity(), "请输入正确的卡号", MyToast.LENGTH_SHORT).show();

                } else {
                    String n = curCard.cardno;
                    if (!TextUtils.isEmpty(n)) {
                        // OrderPayActivity is never started here. The intent only carries the
                        // number back to the caller through setResult.
                        Intent it = new Intent(getActivity(), OrderPayActivity.class);
                        it.putExtra("bankCardNum", n);
                        setResult(WAP_PAY_RESULT_CODE, it);
                        mFinish();
                    } else {
                        Toast.makeText(getActivity(), "请输入储蓄卡/信用卡卡号", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        // The row's click is handled by this activity's onClick, which chooses between the add
        // screen and the dialog.
        et_bankCardNum.setOnClickListener(this);

        tv_notification.setText("提示信息：\n示例酒店承诺：所有信息均由加密通道传递给中国银联。\n本服务由银联在线提供技术支持。");
    }

    /**
     * Holds the last history response, or null if the task returned nothing.
     */
    BankCardResult cards;

    //当前选中的银行卡
    BankCardResult.BankCard curCard;

    /**
     * Labels the row as bank name plus the last four digits. For example, cardno
     * "6222000012345678" gives "(5678)". With an empty or missing history the row shows the
     * add-card text whatever curCard holds. A number shorter than four characters leaves the
     * previous text.
     */
    private void setData() {
        if (null != cards && Util.getListSize(cards.history) > 0) {
            if (null != curCard) {
                String n = curCard.cardno;
                if (!TextUtils.isEmpty(n) && n.length() >= 4) {
                    String last4 = n.substring(n.length() - 4);
                    et_bankCardNum.setText(curCard.bankname + "(" + last4 + ")");
                }
            }
        } else {
            et_bankCardNum.setText("添加银行卡");
        }
    }


    private void startHistoryTask() {
        // Shows the loading state and hides the content until the task reports back.
        mNetBaseContainer.startLoading();
        contentview.setVisibility(View.GONE);
        GetBankCardHistoryTask task = new GetBankCardHistoryTask(getActivity());
        task.setShowDialog(false);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BankCardResult>() {
            @Override
            public void onTaskFinish(BankCardResult result, InnmallTask task, Exception e) {
                // Runs whether or not an exception was passed. On a null result cards becomes
                // null, curCard keeps its value, and setData shows the add-card text.
                showLoadSuccess();
                cards = result;
                if (null != cards && Util.getListSize(cards.history) > 0) {
                    // The first history entry becomes the default selection.
                    curCard = cards.history.get(0);
                }
                setData();
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_bankCardNum) {

            // With no current card there is nothing to choose from, so the add screen opens
            // directly.
            if (null == curCard) {//没有银行卡时,直接跳转到添加银行卡界面
                AddBankActivity.launch(getActivity(), BINDCARD_REQUEST_CODE);
            } else {//弹出选择框
                new SelectBankDialog(getActivity(), cards, curCard).show();
            }

        }
    }

    /**
     * 选择银行卡对话框
     */
    public class SelectBankDialog extends Dialog implements View.OnClickListener {

        @ViewInject(id = R.id.banklistview)
        ViewGroup banklistview;

        @ViewInject(id = R.id.backbg)
        View backbg;

        @ViewInject(id = R.id.content)
        View content;

        /**
         * Copies handed in at construction. A tap on a card updates the outer activity's curCard,
         * not this field.
         */
        BankCardResult cards;

        //当前选中的银行卡
        BankCardResult.BankCard curCard;

        public SelectBankDialog(Context context, BankCardResult cards, BankCardResult.BankCard curCard) {
            super(context, R.style.fullscreenDialog);
            this.cards = cards;
            this.curCard = curCard;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_select_bank);
            InjectHelper.inject(this);
            // Builds one row per card whose number has at least four characters, each followed by
            // a separator line. Shorter numbers get no row at all.
            if (null != cards && Util.getListSize(cards.history) > 0) {
                for (BankCardResult.BankCard card : cards.history) {
                    TextView tvdetail = createTv();
                    String store = card.cardno;
                    if (!TextUtils.isEmpty(store) && store.length() >= 4) {
                        String last4 = store.substring(store.length() - 4);
                        tvdetail.setText(card.bankname + "(" + last4 + ")");
                        //设置选中标记
                        if (TextUtils.equals(curCard.cardno, card.cardno)) {
                            Drawable img = getResources().getDrawable(R.drawable.inn_hotelseach_sort_sel);
                            ViewUtility.setDrawableBounds(img);
                            tvdetail.setCompoundDrawables(null, null, img, null);
                        }
                        // The tag carries the card so onClick can recover which row was tapped.
                        tvdetail.setTag(card);
                        tvdetail.setOnClickListener(this);
                        banklistview.addView(tvdetail, ViewUtility.fillwidth_wrapheight_param());
                        banklistview.addView(ViewUtility.getSepLine(getActivity()), ViewUtility.fillwidth_wrapheight_param());
                    }
                }
            }

            // The add-card row is always appended last, after any card rows, with an arrow icon
            // and no separator.
            TextView tvdetail = createTv();
            tvdetail.setText("添加银行卡");
            Drawable img = getResources().getDrawable(R.drawable.arrow_lightblack);
            ViewUtility.setDrawableBounds(img);
            tvdetail.setCompoundDrawables(null, null, img, null);

            tvdetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launched from the activity with BINDCARD_REQUEST_CODE, the code
                    // onActivityResult checks; the dialog is then closed.
                    AddBankActivity.launch(getActivity(), BINDCARD_REQUEST_CODE);
                    dismiss();
                }
            });
            banklistview.addView(tvdetail, ViewUtility.fillwidth_wrapheight_param());

            // Tapping the dimmed background closes the dialog without changing the selection.
            backbg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        private TextView createTv() {
            TextView tvdetail = new TextView(getActivity());
            tvdetail.setTextColor(getResources().getColor(R.color.blacktext));
            tvdetail.setTextSize(14.0f);
            // Vertical padding is 12dp converted to pixels; horizontal padding comes from the
            // form_padding_left dimension.
            int vpad = ViewUtility.dip2pixel(getActivity(), 12.0f);
            int left_pad = (int) getResources().getDimension(R.dimen.form_padding_left);
            tvdetail.setPadding(left_pad, vpad, left_pad, vpad);
            return tvdetail;
        }

        @Override
        public void onClick(View v) {
            // Only card rows get this listener, and each has a BankCard tag; the add row has its
            // own listener.
            BankCardResult.BankCard card = (BankCardResult.BankCard) v.getTag();
            if (null != card) {
                // Writes the selection into the outer activity and refreshes its row label before
                // closing.
                BindBankCardActivity.this.curCard = card;
                setData();
                dismiss();
            }
        }

        Animation disanimation;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (BINDCARD_REQUEST_CODE == requestCode) {
                if (null != data) {
                    // The returned card replaces the selection but is not added to cards.history.
                    curCard = (BankCardResult.BankCard) data.getSerializableExtra("card");
                    setData();
                }
            }
        }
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

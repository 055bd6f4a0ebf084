/*
 * Confirms a payer's identity before payment, using a PayOptions and an Order passed as
 * Serializable intent extras. initUI prefills the ID number and name from the alix options and
 * shows its terms as a collapsible item. On confirm, the two fields and the order id go to a
 * SelectAlixTask. A stat of 1 with a non-empty transfer_url opens that page in WebViewActivity and
 * closes this screen. If either extra is missing, only a toast appears, and the title, terms and
 * form are not set up.
 */
package com.selvavik.hotel.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.PayOptions.Alix;
import com.selvavik.hotel.model.SelectAlix;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.SelectAlixTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.HashMap;
import java.util.Map;

public class AlixPayActivity extends InnBaseActivity implements OnClickListener {

    public static final String INTENT_EXTRA_RULES = "BindBankCardActivity.INTENT_EXTRA_RULES"; //是支付规则的intent的key
    public static final String INTENT_EXTRA_ORDER = "BindBankCardActivity.INTENT_EXTRA_ORDER"; //是order的intent的key

    @ViewInject(id = R.id.txt_card)
    EditText tv_card;
    @ViewInject(id = R.id.txt_name)
    EditText tv_name;
    @ViewInject(id = R.id.ll_provision)
    LinearLayout ll_provision;
    @ViewInject(id = R.id.btn_confirm)
    TextView btn_confirm;
    @ViewInject(id = R.id.img_name_edit_indicator)
    View img_name_edit_indicator;
    @ViewInject(id = R.id.img_card_edit_indicator)
    View img_card_edit_indicator;

    private PayOptions _payOptions;
    private Order _order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alix_pay);
        initUI();
    }

    public void initUI() {
        // A missing extra or one of another type makes these null or throws on the cast; null
        // sends initUI to the toast branch below.
        _payOptions = (PayOptions) getIntent().getSerializableExtra(INTENT_EXTRA_RULES);
        _order = (Order) getIntent().getSerializableExtra(INTENT_EXTRA_ORDER);
        if (_payOptions != null && _order != null) {

            setTitle("身份信息确认");
            setLeftClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFinish();
                }
            });
            initProvision();
            initForm();
        } else {
            MyToast.makeText(getActivity(), "数据加载失败，请返回重试", MyToast.LENGTH_LONG).show();
            return;
        }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm button is the only view given this listener, and that happens in
            // initForm only when alix is present.
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    //填充身份信息表单项
    private void initForm() {
        // Without alix no click listener is attached, so the confirm button does nothing.
        if (_payOptions.alix == null) return;
        Alix bank_card = _payOptions.alix;
        tv_card.setText(bank_card.idcard);
        tv_name.setText(bank_card.username);
        // Only the exact string "1" unlocks editing; any other value, including null, keeps the
        // server-supplied ID and name read-only and hides both edit indicators.
        if ("1".equals(bank_card.canModify)) {
            tv_card.setEnabled(true);
            tv_name.setEnabled(true);
            img_card_edit_indicator.setVisibility(View.VISIBLE);
            img_name_edit_indicator.setVisibility(View.VISIBLE);
        } else {
            tv_card.setEnabled(false);
            tv_name.setEnabled(false);
            img_card_edit_indicator.setVisibility(View.GONE);
            img_name_edit_indicator.setVisibility(View.GONE);
        }
        btn_confirm.setOnClickListener(this);
    }

    //填充使用条款信息
    private void initProvision() {
        if (_payOptions.alix == null) return;
        final Alix bank_card = _payOptions.alix;
        // Clearing first keeps repeated calls from stacking more than one terms item in the
        // container.
        ll_provision.removeAllViews();
        ll_provision.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_alix_provision, null);
        // This local shadows the field: it is the header row inside the inflated item, while the
        // field is the container that receives the item at the end.
        LinearLayout ll_provision = (LinearLayout) view.findViewById(R.id.ll_provision);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final RemoteImageView iv_switch = (RemoteImageView) view.findViewById(R.id.iv_switch);
        final View lineV = view.findViewById(R.id.borderline);
        final TextView contentV = (TextView) view.findViewById(R.id.content);
        contentV.setVisibility(View.VISIBLE);
        lineV.setVisibility(View.VISIBLE);
        iv_switch.setImageResource(R.drawable.orderpay_up);
        // The tag records the expanded state, and the header stores this image as its own tag, so
        // the click handler can find the state from the clicked view alone.
        iv_switch.setTag("on");
        //后台用###表示换行
        contentV.setText(bank_card.useRule.replaceAll("###", "\n"));
        title.setText(bank_card.title);
        ll_provision.setTag(iv_switch);
        ll_provision.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteImageView imgV = (RemoteImageView) v.getTag();
                String str = (String) imgV.getTag();
                // A press while the tag is "on" collapses the item: the arrow changes to down, the
                // tag becomes "off", and the content and divider are hidden. The next press
                // reverses each step.
                if (str.equals("on")) {
                    imgV.setImageResource(R.drawable.orderpay_down);
                    imgV.setTag("off");
                    contentV.setVisibility(View.GONE);
                    lineV.setVisibility(View.GONE);
                } else if (str.equals("off")) {
                    imgV.setImageResource(R.drawable.orderpay_up);
                    imgV.setTag("on");
                    contentV.setVisibility(View.VISIBLE);
                    lineV.setVisibility(View.VISIBLE);
                }
            }
        });

        this.ll_provision.addView(view);
    }

    private void submit() {
        String card = tv_card.getText().toString();
        String name = tv_name.getText().toString();
        // Only emptiness is checked and the text is not trimmed, so a value made only of spaces
        // passes.
        if (TextUtils.isEmpty(card)) {
            MyToast.makeText(getActivity(), "请输入证件号", MyToast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            MyToast.makeText(getActivity(), "请输入姓名", MyToast.LENGTH_LONG).show();
            return;
        }

        SelectAlixTask aTask = new SelectAlixTask(getActivity());
        Map<String, Object> param = new HashMap<>();
        param.put("idcard", card);
        param.put("username", name);
        // The order id goes to the server as innerId so the identity can be matched to this order.
        param.put("innerId", _order.getOrderId());
        aTask.setParamaters(param);
        aTask.addOnTaskFinishedListener(new OnTaskFinishedListener<SelectAlix>() {
            @Override
            public void onTaskFinish(SelectAlix selectAlix, InnmallTask task, Exception e) {
                // A null result, for example after a failed request, shows a generic toast; the
                // Exception argument is not used.
                if (selectAlix == null) {
                    MyToast.makeText(getActivity(), "数据加载失败，请返回重试", MyToast.LENGTH_LONG).show();
                    return;
                }
                if (selectAlix.getStat() == 1) {
                    // With stat 1 but an empty transfer_url, nothing happens and the user stays on
                    // this screen.
                    if (!TextUtils.isEmpty(selectAlix.transfer_url)) {
                        WebViewActivity.launch(getActivity(), selectAlix.transfer_url, true);
                        // Finishing after the launch takes this screen off the back stack, so
                        // going back from the web page does not return here.
                        finish();
                    }
                } else {
                    MyToast.showLoadFailText(getActivity(), selectAlix.getMsg());
                }
            }
        });
        TaskManager.getInstance().executeTask(aTask);
    }
}

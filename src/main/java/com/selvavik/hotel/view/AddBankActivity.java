/*
 * Screen for entering a bank card number. As digits are typed, the bank name is filled from a
 * local lookup or, failing that, a network lookup. The add button reads the validated number and
 * the shown bank name into a BankCard. It returns that card to the caller as the result and then
 * closes with an animation.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.R;
import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.BankInfo;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnEditText;

/**
 * 添加银行卡界面
 *
 */

public class AddBankActivity extends InnBaseActivity implements OnClickListener {
    @ViewInject(id = R.id.add_btn)
    View add_btn;
    @ViewInject(id = R.id.bank_id_tv)
    InnEditText bank_id_tv;
    @ViewInject(id = R.id.bank_name_tv)
    TextView bank_name_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

	}

    private void initUI() {
        // The layout is set before the listeners are attached, since the annotated views are used
        // right after it.
        setContentView(R.layout.activity_addbank);
        setTitle("添加银行卡");
        setLeftClick(null);

        add_btn.setOnClickListener(this);
        bank_id_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String bnid = bank_id_tv.getString();
                // Fewer than 6 digits clears the name, so a new lookup starts once the prefix is
                // long enough again.
                if(TextUtils.isEmpty(bnid) || bnid.length() < 6){
                    bank_name_tv.setText("");
                    return;
                }

                String value = bank_name_tv.getText().toString();
                // The name is looked up only while the label is empty; once filled it stays until
                // the number drops below 6 digits.
                if(TextUtils.isEmpty(value)) {
                    String name = BankInfo.getNameOfBank(bnid);
                    if (!TextUtils.isEmpty(name)) {
                        bank_name_tv.setText(name);
                    } else {
                        BankInfo.getBankNameByNet(getActivity(), bnid, new GetBanknameTaskListener(bnid));
                    }
                }
            }
        });


        // Opens the keyboard on the card field after 800 ms.
        bank_id_tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtility.showIMEFrame(getActivity(), bank_id_tv);
            }
        },800);
    }

    /**
     * Remembers the number the network lookup was made for.
     */
    class GetBanknameTaskListener implements InnmallTask.OnTaskFinishedListener<JSONObject> {
        String num;
        GetBanknameTaskListener(String num){
            this.num = num;
        }
        @Override
        public void onTaskFinish(JSONObject result, InnmallTask task, Exception error) {
            String value = bank_id_tv.getString();
            // Only applies the reply if the current input still starts with that number. A reply
            // for digits the user has since changed is then dropped. It also needs status 1 and a
            // data object.
            if(result != null && result.getIntValue("status")==1 && result.containsKey("data")
                    && !TextUtils.isEmpty(value) && value.startsWith(num)) {
                bank_name_tv.setText(result.getJSONObject("data").getString("bankname"));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_btn:
                try {
                    // getInputOrThrow throws with its message for an invalid number; the empty
                    // catch keeps the screen open without a result.
                    String id_num = bank_id_tv.getInputOrThrow("","请输入正确的卡号");
                    BankCardResult.BankCard bc = new BankCardResult.BankCard();
                    bc.cardno = id_num;
                    bc.bankname = bank_name_tv.getText().toString();
                    Intent data = new Intent();
                    // The caller reads the card from the "card" extra in onActivityResult when the
                    // result is RESULT_OK.
                    data.putExtra("card",bc);
                    setResult(Activity.RESULT_OK,data);
                    mFinish();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Opens the screen for a result under the given request code and plays the open animation.
	 */
	public final static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, AddBankActivity.class);
        activity.startActivityForResult(intent, requestCode);
		ActivityAnimate.showActivity(activity);
	}

	@Override
	protected String getPageName() {
		return null;
	}

}

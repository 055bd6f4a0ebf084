/*
 * Shows a bottom dialog with one numeric field. 确定 trims the text, closes the dialog and only then
 * calls onGetNum; 取消 just closes it.
 */
package com.selvavik.hotel.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.selvavik.hotel.widget.CustomAlertDialog;

/**
 * 输入充值金额的对话框，确认后把输入的金额交给 OnNumInput；金额为空时不回调。
 */
public class InputMoneyDialog {

    public interface OnNumInput {
        void onGetNum(String num);
    }

    public static void show(Activity activity, final OnNumInput onNumInput) {
        final EditText input = new EditText(activity);
        // Accepts digits and a decimal point, so an amount such as 12.5 can be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("请输入充值金额");
        final CustomAlertDialog dialog = new CustomAlertDialog(activity, CustomAlertDialog.SHOW_MODE_BOTTOM);
        dialog.setTitle("充值");
        dialog.setView(input);
        dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String num = input.getText().toString().trim();
                dialog.dismiss();
                if (!TextUtils.isEmpty(num)) {
                    // Only emptiness is checked, so " 0 " becomes "0" and is still passed on, and
                    // the receiver must validate the amount. onNumInput is called without a null
                    // check.
                    onNumInput.onGetNum(num);
                }
            }
        });
        dialog.show();
    }
}

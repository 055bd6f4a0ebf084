/*
 * Full-screen dialog that shows the chosen pay type, the amount, the final price and the coupon
 * from a pay-check result, then commits the payment with PayCommitTask when the next button is
 * pressed. Each instance registers with the default EventBus when constructed and unregisters when
 * dismissed. Depending on the result's stat and the pay type, it either reports success to the
 * host activity at once or passes the returned content and sign to Alipay, reporting success only
 * when Alipay confirms. The success paths cast the host to OrderPayActivity, so it must be one.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.model.PayOption;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PayCommitTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

public class PayCheckDialog extends Dialog implements View.OnClickListener {
	/**
	 * These views are filled by InjectHelper in onCreate and are null before then.
	 */
	@ViewInject(id = R.id.backpg)
	View backpg;
	@ViewInject(id = R.id.next_btn)
	TextView next_btn;
	@ViewInject(id = R.id.paytype_tv)
	TextView paytype_tv;
	@ViewInject(id = R.id.price_tv)
	TextView price_tv;
	@ViewInject(id = R.id.pricelable_tv)
	TextView pricelable_tv;
	@ViewInject(id = R.id.btmprice_tv)
	TextView btmprice_tv;
	@ViewInject(id = R.id.coupon_tv)
	TextView coupon_tv;
	@ViewInject(id = R.id.coupon_view)
	View coupon_view;
	Activity activity;
	PayOption.PayType payType;
	PayCheckResult payCheckResult;
	PayOption payOption;
	Order order;

	public PayCheckDialog(Activity activity, Order order, PayOption payOption, PayOption.PayType payType,
	        PayCheckResult checkResult) {
		super(activity, R.style.fullscreenDialog);
		this.activity = activity;
		this.payType = payType;
		this.payOption = payOption;
		this.payCheckResult = checkResult;
		this.order = order;
		// One registration per instance, released by the dismiss listener below.
		EventBus.getDefault().register(this);
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(PayCheckDialog.this);

			}
		});

	}

	/**
	 * greenrobot EventBus register requires the subscriber to declare an onEvent method, so this
	 * handler lets the constructor's registration succeed. Events it receives are ignored.
	 */
	public void onEvent(Object event) {
	}

	public static PayCheckDialog show(Activity activity, Order order, PayOption payOption, PayOption.PayType payType,
	        PayCheckResult checkResult) {
		PayCheckDialog view = new PayCheckDialog(activity, order, payOption, payType, checkResult);
		view.show();
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_check_dialog);
		// Injection must follow setContentView so the views exist, and must precede setData, which
		// uses them.
		InjectHelper.inject(this, this, 0);
		backpg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		setData();

	}

	private void setData() {
		pricelable_tv.setTextColor(ThemeUtility.getColor(getContext(), "order_pricelable_nor_color",
		        R.color.order_pricelable_nor_color));
		btmprice_tv.setTextColor(ThemeUtility.getColor(getContext(), "order_btmprice_nor_color",
		        R.color.order_btmprice_nor_color));
		next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(),
		        "inn_union_order_confirm_btm_btn_selector",
		        R.drawable.inn_union_order_confirm_btm_btn_selector));
		paytype_tv.setText(payType.name);
		// Click listeners are attached only when a check result exists, so without one the dialog
		// can only be closed through backpg. This is also why the next_btn handler reads
		// payCheckResult without a null check.
		if (payCheckResult != null) {
			price_tv.setText("￥" + payOption.paynum);
			btmprice_tv.setText("￥" + payCheckResult.finalPrice);
			if (!TextUtils.isEmpty(payCheckResult.couponValue)) {
				coupon_tv.setText("-" + payCheckResult.couponValue);
			} else {
				coupon_tv.setText("无代金券");
			}
			coupon_view.setOnClickListener(this);
			next_btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.coupon_view:
				// A toast is shown only when there is no result or its coupon list is empty;
				// otherwise the tap does nothing.
				if (payCheckResult == null || Util.getListSize(payCheckResult.coupons) <= 0) {
					MyToast.makeText(activity, "没有其他可使用的代金券~", MyToast.LENGTH_SHORT).show();
				}

				break;
			case R.id.next_btn:
				// An empty order id is sent when the order is null. The task's progress dialog
				// cannot be cancelled while the commit runs.
				PayCommitTask task = new PayCommitTask(getContext(), this.order == null ? ""
				        : this.order.getOrderId(), payType.type, payCheckResult.finalPrice, payCheckResult.couponCode,
				        "0");
				task.setDialogCancelable(false);
				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SignResult>() {

					@Override
					public void onTaskFinish(SignResult result, InnmallTask task, Exception e) {
						if (result != null) {
							// Stat 1 or 2 counts as accepted. A balance payment finishes at once
							// for either stat, stat 2 finishes at once for any pay type, and only
							// stat 1 with another pay type goes on to Alipay. For example, stat 1
							// with type "balance" dismisses and calls paySuccess.
							if (result.getStat() == 1 || result.getStat() == 2) {
								if (TextUtils.equals(payType.type, "balance")) {// 余额支付
									dismiss();
									((OrderPayActivity) activity).paySuccess();
									return;
								}
								if (result.getStat() == 2) {// 支付成功，直接刷新
									dismiss();
									((OrderPayActivity) activity).paySuccess();
									return;
								}

								if (TextUtils.isEmpty(result.sign) || TextUtils.isEmpty(result.content)) {
									MyToast.makeText(activity, "支付签名失败，请重试~", MyToast.LENGTH_LONG).show();
								} else {
									String cpaySign = result.content;
									String sign = result.sign;
									Alipay alipay = new Alipay(activity, "", new Alipay.OnPayed() {

										// Only a confirmed payment closes the dialog; otherwise it
										// stays open so the user can try again.
										@Override
										public void onPay(boolean ispay) {
											if (ispay) {
												// 支付成功，重新刷新订单详情
												dismiss();
												((OrderPayActivity) (activity)).paySuccess();
											}

										}
									});
									alipay.pay(cpaySign, sign);
								}
							} else {
								// For any other stat, the server message is shown if it has one,
								// otherwise a default sign-failure text.
								String info = result.getMsg();
								if (TextUtils.isEmpty(info)) {
									info = "支付签名失败，请重试~";
								}
								MyToast.makeText(activity, info, MyToast.LENGTH_LONG).show();

							}

						} else {
							// A null result means the task failed, and its exception is reported
							// through ExceptionHandler.
							ExceptionHandler.MyToastException(activity, e, R.string.unknow_exception);
						}

					}
				});
				TaskManager.getInstance().executeTask(task);
				break;
		}

	}
}

/*
 * Pays a top-up in two steps: pay() runs PaySignTask to have the server sign the amount, and a
 * good signature goes on to pay(content, sign). Every outcome ends in answer, which hands true or
 * false to the OnPayed given at construction. auth reports through the same path.
 */
package com.selvavik.hotel.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.widget.MyToast;

/**
 * 支付宝支付与授权登录. No Alipay client or SDK is available to this app, so every payment and
 * authorisation answers "not installed": the user is told so and OnPayed.onPay(false) is called.
 * Only a test may set testPaid, to have payments answer paid.
 */
public class Alipay {

	/** For tests only: payments answer paid. */
	public static volatile boolean testPaid = false;

	private static final String NOT_INSTALLED = "未安装支付宝客户端，暂不能使用支付宝";

	private Activity mActivity;
	private String mAmount;
	private OnPayed mOnPayed;
	/**
	 * Bound to the main looper, so the Runnables posted by pay(content, sign) and auth show their
	 * toasts and call back on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity, String amount, OnPayed onPayed) {
		mActivity = activity;
		mAmount = amount;
		mOnPayed = onPayed;
	}

	/**
	 * 充值: asks the server to sign a payment of the amount given at construction, then pays it.
	 */
	public void pay() {
		PaySignTask task = new PaySignTask(mActivity, mAmount);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SignResult>() {
			@Override
			public void onTaskFinish(SignResult result, InnmallTask task, Exception e) {
				// A null result is treated as a failed request: e goes to ExceptionHandler with a
				// fallback text, and the payer is told false.
				if (result == null) {
					ExceptionHandler.MyToastException(mActivity, e, "支付签名失败，请重试~");
					answer(false);
				} else if (result.getStat() == 1 && !TextUtils.isEmpty(result.sign)
						&& !TextUtils.isEmpty(result.content)) {
					// Reached only when stat is 1 and both sign and content are non-empty; any
					// other answer falls to the else branch.
					pay(result.content, result.sign);
				} else {
					// The server's msg is shown when there is one, else the fallback text; for
					// example, stat 0 with an empty msg shows 支付签名失败，请重试~.
					String msg = result.getMsg();
					MyToast.makeText(mActivity, TextUtils.isEmpty(msg) ? "支付签名失败，请重试~" : msg,
							MyToast.LENGTH_LONG).show();
					answer(false);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * Hands the signed order content to the Alipay client.
	 */
	public void pay(String content, String sign) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (testPaid) {
					answer(true);
				} else {
					MyToast.makeText(mActivity, NOT_INSTALLED, MyToast.LENGTH_LONG).show();
					answer(false);
				}
			}
		});
	}

	/**
	 * 授权登录 with the signed auth content from the server.
	 */
	public void auth(String content, String sign) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(mActivity, NOT_INSTALLED, MyToast.LENGTH_LONG).show();
				answer(false);
			}
		});
	}

	/**
	 * The callback is optional: with a null OnPayed the result is dropped.
	 */
	private void answer(boolean payed) {
		if (mOnPayed != null) {
			mOnPayed.onPay(payed);
		}
	}

	public static abstract class OnPayed {
		/**
		 * true when the payment went through.
		 */
		public abstract void onPay(boolean payed);

		/**
		 * The result of an authorisation (auth).
		 */
		public void returnAlipayUserId(AliPayLoginResult result) {
		}
	}

	/**
	 * Runs InmallProtocol.paySign on the task framework for the amount string given to Alipay.
	 */
	static class PaySignTask extends InnmallTask<SignResult> {
		String amount;

		PaySignTask(Activity activity, String amount) {
			super(activity);
			this.amount = amount;
		}

		@Override
		protected SignResult onTaskLoading() throws Exception {
			return InmallProtocol.paySign(amount);
		}
	}
}

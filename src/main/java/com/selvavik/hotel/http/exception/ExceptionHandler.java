/*
 * Turns an exception into a message for the user and, depending on its type, shows a toast, logs
 * the user out or registers the device again. The three shorter overloads resolve a string
 * resource or default toast to true. All of them delegate to the four-argument form, which returns
 * the message whether or not anything is shown.
 */
package com.selvavik.hotel.http.exception;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

public class ExceptionHandler {

	public static String MyToastException(Context mContext, Exception e, int id) {
		return MyToastException(mContext, e, mContext.getString(id));
	}

	public static String MyToastException(Context mContext, Exception e,
			String errorMessage) {
		return MyToastException(mContext, e, errorMessage, true);
	}

	public static String MyToastException(Context mContext, Exception e,
			int id, boolean toast) {
		return MyToastException(mContext, e, mContext.getString(id), toast);
	}

	public static String MyToastException(Context mContext, Exception e,
			String errorMessage, boolean toast) {
		String returnMes;
		// BadNetworkException extends HttpException, so it must be tested first; with the branches
		// swapped, network failures would get the generic message.
		if (e instanceof BadNetworkException) {
			returnMes = e.getMessage();
			if (toast)
				MyToast.makeText(mContext, e.getMessage(), MyToast.LENGTH_LONG).show();
		} else if (e instanceof WrongPWDException) {
			// Logout happens for every WrongPWDException, before any task or dialog and whatever
			// the toast flag.
			Preferences.logout(mContext);
			returnMes = "登录失效~";
			// Dialogs are shown only for an Activity context; other contexts get at most a toast.
			if (mContext instanceof Activity) {
				// Status 14 registers the device again with a progress dialog and shows no login
				// prompt.
				if (((WrongPWDException) e).status == 14) {
					AuthDeviceTask task = new AuthDeviceTask(mContext,
							"设备未注册，正在重新为您注册设备,请稍后");
					task.setShowDialog(true);
					TaskManager.getInstance().executeTask(task);
				} else {
					// For any other status the device is registered again without a dialog, and
					// the user is asked whether to open the phone login screen.
					AuthDeviceTask task = new AuthDeviceTask(mContext);
					TaskManager.getInstance().executeTask(task);
					CustomAlertDialog dialog = new CustomAlertDialog(mContext);
					dialog.setCancelable(true);
					dialog.setMessage("登录信息失效，请重新登录~");
					dialog.setPositiveButton(
							"确定",
							new CustomAlertDialog.MDialogClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PhoneLoginCommitActivity.launch(mContext);
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton(
							"取消",
							new CustomAlertDialog.MDialogClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			} else {
				if (toast)
					MyToast.makeText(mContext, "登录失效~", MyToast.LENGTH_LONG).show();
			}
		} else if (e instanceof HttpException) {
			returnMes = mContext.getString(R.string.unknow_exception);
			if (toast)
				MyToast.makeText(mContext, returnMes, MyToast.LENGTH_LONG).show();
		} else {
			// A null exception reaches this branch and gets the generic message. Exception text
			// containing "no such column", as SQLite reports for a missing column, gets the
			// reinstall message instead.
			returnMes = (e != null && e.toString().contains("no such column")) ? "数据库过时，请卸载客户端重新安装~"
					: mContext.getString(R.string.unknow_exception);
			if (toast)
				MyToast.makeText(mContext, returnMes, MyToast.LENGTH_LONG).show();
		}
		return returnMes;
	}

}

/*
 * Shows a modal loading dialog with a message and can cancel an InnmallTask when it closes. The
 * message is kept in resource and put into the layout only in onCreate, so setMessage before
 * showing is stored and applied later, while setMessage afterwards updates messageView directly.
 * When a task is set, show attaches a dismiss listener that removes the dialog from
 * ProgressdialogFactory and cancels the task. tempDismiss and tempShow hide and reveal backbg
 * without closing the window.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Debug;

/**
 * 全局等待加载对话框
 * 
 */
public class CustomProgressDialog extends Dialog implements View.OnClickListener {

	private final static String TAG = "CustomProgressDialog";

	private Context context;
	private String resource;

	TextView messageView;

	private InnmallTask task;

	public CustomProgressDialog(Context context) {
		// Uses R.string.loading as the message, with no task.
		this(context, R.string.loading, null);
	}

	public CustomProgressDialog(Context context, int messageResId, InnmallTask task) {
		this(context, context.getResources().getString(messageResId), task);
	}

	public CustomProgressDialog(Context context, String msg, InnmallTask task) {
		super(context, R.style.customDialog);
		this.context = context;
		this.resource = msg;
		this.task = task;

		// Back can cancel the dialog, but touches outside the window cannot.
		this.setCancelable(true);
		this.getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置你的进度对话框样式
		this.setContentView(R.layout.customprogressdialog);

		// backbg and messageView stay null until this runs, which is why the methods below check
		// for null.
		backbg = findViewById(R.id.backbg);
		messageView = (TextView) findViewById(R.id.progressContent);
		messageView.setText(resource);
	}

	public void setTask(InnmallTask task) {
		this.task = task;
	}

	View backbg, contentView;
	boolean cancelable = true;

	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		this.cancelable = cancelable;
	}

	public void setMessage(CharSequence message) {
		// A null message is stored as empty text. Before onCreate only resource changes, and
		// onCreate applies it later.
		resource = message != null ? message.toString() : "";
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void show() {
		try {
			super.show();
			// The listener is attached only if a task exists when show runs. setTask after show
			// adds no listener, but an attached listener reads the current task when the dialog is
			// dismissed.
			if (task != null) {
				this.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ProgressdialogFactory.removeDialog(CustomProgressDialog.this);
						if (task != null) {
							try {
								// Exceptions from cancel are ignored, as are exceptions from
								// showing below, which are not logged.
								task.cancel();
							}catch (Exception e){}
						}
					}
				});
			}
		} catch (Exception e) {
		}

	}

	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}
	}

	public void tempDismiss() {
		if (backbg != null) {
			// INVISIBLE keeps backbg's layout space, and the dialog window stays showing.
			backbg.setVisibility(View.INVISIBLE);
		}
	}

	public void tempShow() {
		if (backbg != null) {
			backbg.setVisibility(View.VISIBLE);
		}
	}

	public InnmallTask getTask() {
		return task;
	}

	@Override
	public void onClick(final View v) {

		v.getId();

	}

}

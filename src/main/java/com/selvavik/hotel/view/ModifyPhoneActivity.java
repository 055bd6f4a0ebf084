/*
 * Lets a user move the account to a new phone number by proving both the old and the new number
 * with SMS codes. onCreate starts InitModifyPhoneTask, and only a stat of 1 stores the result in
 * _data and lets initUI fill the header and wire the buttons. Each send-code tap runs
 * SendSmsCodeTask and, once the server accepts, starts a one-second countdown for that number. The
 * countdown ticks on an executor thread, which posts message codes to handler so the button
 * changes happen on the main thread. submit checks all four fields and sends them together in
 * ModifyPhoneTask.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.ActivitiesDialog.ActivitiesStatusEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.ModifyPhoneInitResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InitModifyPhoneTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ModifyPhoneActivity extends InnBaseActivity implements OnTaskFinishedListener, OnClickListener
{
	/**
	 * Set only after the init request reports stat 1; initUI returns early while it is null.
	 */
	private ModifyPhoneInitResult _data;

	@ViewInject(id=R.id.desc)
	TextView header_desc;
	
	@ViewInject(id=R.id.phone)
	TextView header_phone;
	
	@ViewInject(id=R.id.old_input)
	EditText et_old_input;
	@ViewInject(id=R.id.old_code)
	EditText et_old_code;
	@ViewInject(id=R.id.old_sms)
	TextView tv_old_sms;
	
	@ViewInject(id=R.id.new_input)
	EditText et_new_input;
	@ViewInject(id=R.id.new_code)
	EditText et_new_code;
	@ViewInject(id=R.id.new_sms)
	TextView tv_new_sms;
	
	@ViewInject(id=R.id.commit)
	InnTextView commit;
	
	/**
	 * Executor for the old-number countdown; it is replaced on each accepted send and shut down by
	 * message 1, stopTask and onDestroy.
	 */
	private ScheduledExecutorService _scheduledExecutorService;
	/**
	 * Executor for the new-number countdown; it is replaced on each accepted send and shut down by
	 * message 3 and onDestroy.
	 */
	private ScheduledExecutorService _newScheduledExecutorService;

	/**
	 * Seconds left on each countdown: getCheckCode sets them, handler lowers them by one per tick,
	 * and TimeTask reads them to pick the next message.
	 */
	private int _oldSecondTime, _newSecondTime;
	
	/**
	 * Codes 0 and 1 drive the old-number button and codes 2 and 3 the new one. An even code
	 * disables the button and shows the seconds left, while an odd code restores the send text and
	 * ends that countdown.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					tv_old_sms.setEnabled(false);
					tv_old_sms.setTextColor(getResources().getColor(R.color.darkcyancolor_50));
					// The value is shown before it is lowered. Starting from 60, the first tick
					// shows 60S and the sixtieth shows 1S, which leaves the counter at 0, so the
					// next tick sends the restore code.
					tv_old_sms.setText(String.format("%dS", _oldSecondTime));
					_oldSecondTime --;
					break;
				case 1:
					tv_old_sms.setEnabled(true);
					tv_old_sms.setTextColor(getResources().getColor(R.color.darkcyancolor));
					tv_old_sms.setText(getString(R.string.send_validCode));
					// Stops the old-phone executor; each countdown keeps its own field.
					if (_scheduledExecutorService != null)
						_scheduledExecutorService.shutdown();
					break;
				case 2:
					tv_new_sms.setEnabled(false);
					tv_new_sms.setTextColor(getResources().getColor(R.color.darkcyancolor_50));
					tv_new_sms.setText(String.format("%dS", _newSecondTime));
					_newSecondTime --;
					break;
				case 3:
					tv_new_sms.setEnabled(true);
					tv_new_sms.setTextColor(getResources().getColor(R.color.darkcyancolor));
					tv_new_sms.setText(getString(R.string.send_validCode));
					if (_newScheduledExecutorService != null)
						_newScheduledExecutorService.shutdown();
					break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		EventBus.getDefault().register(this);
		setTitle("修改手机号");
		setLeftClick(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The form stays inert until this request succeeds, because only initUI attaches the click
		// listeners.
		startOrderListTask();
		showLoading();
	}

	private void startOrderListTask()
	{
		InitModifyPhoneTask task = new InitModifyPhoneTask(this);
		task.setCareActivityDestroy(true);
		task.setShowDialog(false);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<ModifyPhoneInitResult>()
		{
			@Override
			public void onTaskFinish(ModifyPhoneInitResult result, InnmallTask task, Exception exception)
			{
				// A stat of 1 means success. Any other stat shows the server's message, and a null
				// result shows a generic load-failure text.
				if (result != null && result.getStat() == 1)
				{
					showLoadSuccess();
					ModifyPhoneActivity.this._data = result;
					initUI();
				}
				else
				{
					String msg;
					if (result != null)
						msg = result.getMsg();
					else
						msg = "加载失败";
					
					showLoadFail(msg);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	private void initUI()
	{
		if (_data == null)
			return;
		
		if (!TextUtils.isEmpty(_data.getTip_msg()))
		{
			header_desc.setVisibility(View.VISIBLE);
			// Each ### in the tip text becomes a line break.
			header_desc.setText(_data.getTip_msg().replaceAll("###", "\n"));
		}
		else
			header_desc.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(_data.getTip_phone()))
		{
			header_phone.setVisibility(View.VISIBLE);
			header_phone.setText(_data.getTip_phone());
		}
		else
			header_phone.setVisibility(View.GONE);
		
		// The old number is only prefilled, and the user can still edit it before asking for a
		// code.
		if (!TextUtils.isEmpty(_data.getOldPhone()))
		{
			et_old_input.setText(_data.getOldPhone());
		}
		
		tv_old_sms.setOnClickListener(this);
		tv_new_sms.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	
	/**
	 * Required by the interface; every task here reports to its own anonymous listener instead.
	 */
	@Override
	public void onTaskFinish(Object result, InnmallTask task, Exception exception) {}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.old_sms:
				String old = et_old_input.getText().toString();
				if (TextUtils.isEmpty(old))
				{
					Toast.makeText(getActivity(), "请输入旧手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Asks for a code for the old number with a 60-second resend lock; an empty field
				// is rejected before any request is made.
				getCheckCode(60, old,false);
				break;
			case R.id.new_sms:
				String _new = et_new_input.getText().toString();
				if (TextUtils.isEmpty(_new))
				{
					Toast.makeText(getActivity(), "请输入新手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				getCheckCode(60, _new,true);
				break;
			case R.id.commit:
				submit();
				break;
		}
	}
	
	private void getCheckCode(int seconds, String phone,final boolean isNewPhone)
	{
		// The counter is set before the request, so the first tick after success starts from the
		// full value. On failure the counter stays set, but no countdown runs.
		if(isNewPhone) _newSecondTime = seconds;
		else _oldSecondTime = seconds;
		
		SendSmsCodeTask task = new SendSmsCodeTask(getSelfContext(), "正在请求验证码", phone);
		task.setDialogCancelable(false);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>()
		{
			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception)
			{
				mNetBaseContainer.dismissErrorView();
				if (result != null)
				{
					if (result.getStat() != 1)
					{
						// stopTask resets only the old-number countdown and its button.
						stopTask();
						MyToast.showLoadFailText(getSelfContext(), result.getMsg());
					}
					else
					{
						// The countdown starts only once the server has accepted the send request.
						startTask(isNewPhone);
						Toast.makeText(getActivity(), "验证码已经发送，请留意手机。", Toast.LENGTH_SHORT).show();
					}
				}
				else
					ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
			}
			
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	/**
	 * Each call makes a new single-thread executor and replaces, after shutting down, the one kept
	 * for that number. The first tick runs at once, then one every second.
	 */
	private void startTask(final boolean isNewPhone)
	{
		// 每秒触发一次倒计时
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		if (isNewPhone)
		{
			if (_newScheduledExecutorService != null)
				_newScheduledExecutorService.shutdown();
			_newScheduledExecutorService = executor;
		}
		else
		{
			if (_scheduledExecutorService != null)
				_scheduledExecutorService.shutdown();
			_scheduledExecutorService = executor;
		}
        // TimeTask reads the shared counter on each tick, so the executor decides only when to
        // tick, not what to show.
        executor.scheduleAtFixedRate(new TimeTask(isNewPhone), 0, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Shuts down the old-number countdown and restores its button; the field is cleared to null
	 * either way.
	 */
	private void stopTask()
	{
		if (_scheduledExecutorService != null)
		{
			_scheduledExecutorService.shutdown();
			tv_old_sms.setEnabled(true);
			tv_old_sms.setTextColor(getResources().getColor(R.color.darkcyancolor));
			tv_old_sms.setText(getString(R.string.send_validCode));
		}
		_scheduledExecutorService = null;
	}
	
	/**
	 * Runs on the executor thread and touches no views. It only picks a message code for handler
	 * from the current counter, so a counter at or below 0 ends the countdown on that tick.
	 */
	private class TimeTask implements Runnable
	{
		private boolean isNewPhone;
		
		public TimeTask(boolean isNewPhone)
		{
			this.isNewPhone = isNewPhone;
		}

		@Override
		public void run()
        {
			if (isNewPhone)
			{
				if (_newSecondTime <= 0)
					handler.sendEmptyMessage(3);
				else
					handler.sendEmptyMessage(2);
			}
			else
			{
				if (_oldSecondTime <= 0)
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(0);
			}
        }
	}
	
	/**
	 * Checks the old number, old code, new number and new code in that order, and stops at the
	 * first empty one with a toast naming it. No format check is done here.
	 */
	private void submit()
	{
		String old = et_old_input.getText().toString();
		if (TextUtils.isEmpty(old))
		{
			Toast.makeText(getActivity(), "请填写旧手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String oldCode = et_old_code.getText().toString();
		if (TextUtils.isEmpty(oldCode))
		{
			Toast.makeText(getActivity(), "请填写旧手机号验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String _new = et_new_input.getText().toString();
		if (TextUtils.isEmpty(_new))
		{
			Toast.makeText(getActivity(), "请填写新手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String newCode = et_new_code.getText().toString();
		if (TextUtils.isEmpty(newCode))
		{
			Toast.makeText(getActivity(), "请填写新手机号验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ModifyPhoneTask task = new ModifyPhoneTask(this, old, oldCode, _new, newCode);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>()
		{
			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception)
			{
				if (result != null && result.getStat() == 1)
				{
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the calling screen that the number changed.
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					if (result != null)
					{
						// A stat of 3 shows the message and closes the screen; other failure stats
						// keep the form open for another try.
						if(result.getStat() == 3){
							MyToast.makeText(getSelfContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
							finish();
						}else{
							MyToast.makeText(getSelfContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					else
						ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	private class ModifyPhoneTask extends InnmallTask<BaseModel>
	{
		private String oldPhone, oldCode, newPhone, newCode;
		public ModifyPhoneTask(Context context, String oldPhone, String oldCode,
				String newPhone, String newCode)
		{
			super(context, "提交修改...");
			this.oldPhone = oldPhone;
			this.oldCode = oldCode;
			this.newPhone = newPhone;
			this.newCode = newCode;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception
		{
			return InmallProtocol.userModifyPhone(oldPhone, oldCode, newPhone, newCode);
		}
	}
	
	@Override
	protected String getPageName()
	{
		return "modifyPhone";
	}

	public void onEventMainThread(ActivitiesStatusEvent event)
	{
	}

	/**
	 * Shuts down both countdown executors so that no further ticks reach handler after the screen
	 * is gone.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (_scheduledExecutorService != null)
			_scheduledExecutorService.shutdown();
		if (_newScheduledExecutorService != null)
			_newScheduledExecutorService.shutdown();
	}
	
	/**
	 * Sends a code through sendPasswordMsg for whichever number it is given, old or new.
	 */
	public class SendSmsCodeTask extends InnmallTask<BaseModel>
	{
		String phone;
		public SendSmsCodeTask(Context context, String dialogMessage, String phone)
		{
			super(context, dialogMessage);
			this.phone = phone;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception
		{
			return InmallProtocol.sendPasswordMsg(phone);
		}
	}
}

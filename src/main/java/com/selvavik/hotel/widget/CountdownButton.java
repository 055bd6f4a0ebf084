/*
 * A TextView button that, once started, counts down in one-second steps, shows the remaining
 * seconds, and then restores its earlier text. startCountDown hands a new CountDownTask to
 * TaskManager. The task disables clicks, posts the current count to mHandler as message 1 and
 * sleeps a second, repeating until zero, and on normal completion posts message 0. mHandler
 * updates the text and informs the optional DistantTime listener of each tick. stopCoundDown and
 * detaching from the window both cancel the task.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;

/**
 * 带倒计时的按钮
 */
public class CountdownButton extends TextView{
	//默认60秒
	int interval=60;
	//剩余秒数
	public int surplus;
	
	/** 倒计时进行中,按钮文本，自定义设置  */
	String countintText = "\u63a5\u6536\u77ed\u4fe1\u5927\u6982\u9700\u8981";
	/** 倒计时结束后,按钮文本，自定义设置 */
	String compleText;
	/**
	 * Text captured when a countdown starts, and restored when it ends or is stopped.
	 */
	String orignalText;
	CountDownTask countTask;
	MyOnClickListener mMyOnClickListener;
	
	
	public interface MyOnClickListener {
		public boolean onClick(View v);
	}
	
	public interface DistantTime {
		/**返回剩余时间
		 * @param time 剩余时间
		 *  */
		public void currentTime(int time);
	}
	public DistantTime distantTime;
	
	public void setDistantTime(DistantTime distantTime){
		this.distantTime=distantTime;
	}

	/**
	 * 设置剩余时间
	 * @param surplus : 剩余时间:单位/秒
	 */
	public void setSurplus(int surplus) {
		// A nonzero value makes the next start count from it instead of interval. The task
		// decrements this field, so it is 0 after a full run, while a cancelled run leaves the
		// remaining seconds for the next start.
		this.surplus=surplus;
	}
	
	public CountdownButton(Context context) {
		super(context);
		init() ;
	}

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init() ;
	}

	public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init() ;
	}
	
	private void init(){
		setGravity( Gravity.CENTER);//居中
	}
	
	/**
	 * 倒计时总长度，单位/秒; 默认60秒
	 * @param interval 单位/秒
	 */
	public void setInterval(int interval){
		this.interval=interval;
	}
	
	/**
	 * 按钮点击时触发
	 * @param listener void
	 */
	public void setMyOnClickListener(MyOnClickListener listener){
		if(!isClickable()){
			setClickable(true);
		}
		mMyOnClickListener=listener;
	}
	
	@Override
	public boolean performClick() {
		// Returns true only when the button is clickable and a listener is set; during a countdown
		// clicks are off, so the listener is not called.
		if (isClickable()) {
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			if(mMyOnClickListener!=null){
				playSoundEffect(SoundEffectConstants.CLICK);
				mMyOnClickListener.onClick(this);
				return true;
			}	
		}
		return false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 尝试强行移除倒计时任务
		if(countTask != null&& countTask.getStatus()!= 2){
			try {
				countTask.cancel();
			} catch (Exception e) {
				Debug.log("CountdownButton", e.toString());
			}
		}
	}
	
	/**
	 * 执行倒计时,倒计时长默认60秒,可通过 setInterval()设置倒计时长
	 */
	public void startCountDown() {
		countTask = new CountDownTask();
		TaskManager.getInstance().executeTask(countTask);
	}
	/**
	 * 停止倒计时
	 */
	public void stopCoundDown(){
		// 停止倒计时任务
		if(countTask != null&& countTask.getStatus()!= 2){
			try {
				countTask.cancel();
				// 移除尚未处理的倒计时更新消息
				mHandler.removeMessages(1);
			} catch (Exception e) {
				Debug.log("CountdownButton", e.toString());
			}
		}
		// Restores the pre-countdown text and re-enables clicks even when no task was running.
		setText(orignalText);
		setClickable(true);
	}
	/**
	 * 设置倒计时过程中的按钮提示文本
	 */
	public void setCountingText(String str){
		countintText = str;
	}
	/**
	 * 设置倒计时结束后的按钮提示文本
	 */
	public void setCompleText(String str){
		compleText = str;
	}
	
	/**
	 * 倒计时
	 *
	 */
	class CountDownTask extends BaseTask<Void> {
			@Override
			protected void onPreExecute(){
				setClickable(false);
				// Captured before any tick replaces the text.
				orignalText = getText().toString();
				if(surplus == 0){
					surplus = interval;
				}
			}

			@Override
			protected Void doInBackground() {
				while (surplus > 0) {
					// Checked once per pass, so a cancel takes effect within about one second.
					if(isCancelled()){
						return null;
					}
					Message msg = mHandler.obtainMessage(1);
					msg.what=1;
					// Posts the current value, then decrements: starting from 60, the ticks carry
					// 60, 59 … 1, and the loop ends with surplus at 0.
					msg.obj=surplus--;
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setClickable(true);
				// Clicks come back either way, but a cancelled run skips restoring the text
				// because stopCoundDown sets it itself.
				if(isCancelled()){
					return ;
				}
				// Drops any queued tick so it cannot overwrite the text that message 0 restores.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(0);
			}
	}
	

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructs the
	 * button.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setText(orignalText);//恢复文本
				break;
			case 1:
				String str = TextUtils.isEmpty(countintText) ? orignalText : (countintText);
				// Unboxes the Integer that doInBackground placed in msg.obj.
				int mCoundDown=(Integer) msg.obj;
				setText(mCoundDown+"\u79d2\u540e\u91cd\u65b0\u83b7\u53d6");
				if(distantTime!=null){
					distantTime.currentTime(mCoundDown);
				}
				break;
			default:
				break;
			}
		};
	};
}

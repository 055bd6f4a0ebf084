/*
 * Watches an input field for whole-text command words typed by the user and runs debug actions for
 * each. Two commands work only in a debuggable build: one opens popupWindow to switch the server
 * host, and the other turns on Constants.DEBUG and sets Function.CLOSE_ENCRYPT. The cache-clearing
 * and uid commands run in any build. Changing the host clears the token and starts AuthDeviceTask,
 * so the device authenticates again against the new host.
 */
package com.selvavik.hotel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.MyToast;

public class GreedIsGood {
	private static final String PWD = "@kjjd";
	private static final String DEBUGPWD = "@greedisgood";
	private static final String CLEARCACHE = "@clearcache";
	private static final String SHOWUID = "@uids";
	private static final String PATCH = "@patch";
	/**
	 * 监听输入框中输入的隐藏指令
	 */
	public static void littleSecret(final EditText etf) {
		etf.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The whole field must equal a command, ignoring case; partial text does nothing.
				// Each branch clears the field first. That setText("") fires this watcher again
				// with empty text, which matches no command, so the recursion ends there.
				if(etf.getText() == null)
					return;
				String pwd = etf.getText().toString();
				if(PWD.equalsIgnoreCase(pwd) && isDebuggable(etf.getContext())) {
					etf.setText("");
					GreedIsGood.popupWindow(etf.getContext());
				} 
				else if(DEBUGPWD.equalsIgnoreCase(pwd) && isDebuggable(etf.getContext())) {
					etf.setText("");
					Constants.DEBUG = true;
					Function.CLOSE_ENCRYPT = true;
					MyToast.makeText(etf.getContext(), "调试开关打开\n协议加密关闭", MyToast.LENGTH_LONG).show();
				}
				else if(CLEARCACHE.equalsIgnoreCase(pwd)) {
					etf.setText("");
					PersistentCookieStore.clearAllCookies(etf.getContext());
					WebSession.clearAll(etf.getContext());
					HotelDetailDBUtil.clearAllHotelDetailInfos();
					HotelDetailDBUtil.clearAllHotelDetailRooms();
					// Writing null removes the stored cityVersion value.
					InnmallAppContext.context.getSharedPreferences("cityVersion", Context.MODE_PRIVATE).edit().putString("cityVersion", null).apply();

					Preferences.saveInt(InnmallAppContext.context, "DIALOG_SHOW_TIMES", 0);

					MyToast.makeText(etf.getContext(), "已清除缓存~", 1).show();
				}
				else if(SHOWUID.equalsIgnoreCase(pwd)) {
					etf.setText("");
					if(!TextUtils.isEmpty(Constants.uid)) {
						Toast.makeText(etf.getContext(), "uid: "+Constants.uid, Toast.LENGTH_SHORT).show();
					}
				}else if(PATCH.equalsIgnoreCase(pwd)) {
					etf.setText("");
				}
			}
		});
	}
	
	private static boolean isDebuggable(Context context) {
		// Reads the debuggable flag from the application's manifest info.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void popupWindow(Context context) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The width scales with screen density but the 200 height is in raw pixels.
		layout.setLayoutParams(new ViewGroup.LayoutParams((int)(400*Constants.density), 200));
		
		final AutoCompleteTextView et = new AutoCompleteTextView(context);
		et.setLayoutParams(new ViewGroup.LayoutParams((int)(400*Constants.density), ViewGroup.LayoutParams.WRAP_CONTENT));
		String[] hints = new String[]{"http://dev.api.example","http://api.example"};
		et.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, hints));
		et.setText("http://");
		et.setSelection(et.getText().length());
		
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(context);
		ok.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is used as the host exactly as typed, with no checking. It is also
				// saved under debugHost in preferences.
				Constants.HOST = et.getText().toString();
				Toast.makeText(InnmallAppContext.context, "host changed:"+Constants.HOST, Toast.LENGTH_LONG).show();
				Preferences.saveString(et.getContext(), "debugHost", Constants.HOST);
				// The token is cleared before AuthDeviceTask runs, so requests authenticate again
				// against the new host.
				Constants.setToken("");
				TaskManager.getInstance().executeTask(new AuthDeviceTask(InnmallAppContext.context));
				ad.dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		layout2.addView(ok);
		layout2.addView(cancel);
		
		layout.addView(et);
		layout.addView(layout2);
		ad.setView(layout);
		// The title shows the host and source in effect when the dialog opened; it is not updated
		// after a change.
		ad.setTitle("当前HOST:"+Constants.HOST+"\n当前渠道:"+Constants.SOURCE);
		ad.show();
	}
}

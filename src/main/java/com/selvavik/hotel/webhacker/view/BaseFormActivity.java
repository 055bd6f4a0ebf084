/*
 * Builds a form at runtime from a JSON description, picked by the intent's "type" and "inputui"
 * extras, then sends the entered values as an HttpTask and reports the outcome through a shared
 * HttpTask.UILock. Subclasses supply the field container and the submit button in setFormView and
 * setSubmitView. setContentView calls both after inflating the layout and before initInputForm
 * reads the config. inputJsonMap keeps the JSON of each input and select field, and each row
 * carries that same object as its view tag, so getQueryParam can find the row again to read and
 * check its text. The lock is fetched from the app object cache in onCreate. finish wakes its
 * waiters, and the submit handler and mFinish leave the result in its fields.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.HttpTaskConfigManager;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseFormActivity extends InnActivity {
	
	String inputui;
	int type;
	/**
	 * Maps field name to its JSON spec and is filled only for "input" and "select" entries in
	 * initInputForm; getQueryParam() walks these keys when building a request.
	 */
	Map<String, JSONObject> inputJsonMap;
	ViewGroup inputView;
	HashMap<String, Object> _query;
	JSONObject config;
	InnTextView submit_btn;
	PasscodeView passcodeView;
	boolean showLabel;
	/**
	 * Substrings that needSave looks for inside field names; setSavekeys replaces the whole list.
	 */
	private String[] savekeys = {"name", "passw", "mobile", "phone", "idcard"};
	/**
	 * Substrings that, when found anywhere in a field name, make needSet refuse to pre-fill that
	 * field; while null, every field may be pre-filled.
	 */
	private String[] dntSetKeys;
	
	/**
	 * Shared with whoever started this form. On success it receives the response in params with
	 * executeNext false, mFinish sets close, and finish calls notifyAll on it.
	 */
	HttpTask.UILock lock;
	
	protected abstract void setFormJsonKey();
	protected abstract void setFormView();
	protected abstract void setSubmitView();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance (non-null saved state) is closed at once, and none of the lookups
		// below run for it.
		if(savedInstanceState != null) {
			try {
				finish();
			} catch(Exception e) {}
			return ;
		}
		// The caller is expected to have cached the UILock under this class as key before the
		// activity starts.
		lock = (HttpTask.UILock) InnmallAppContext.getInstance().getObjCache(BaseFormActivity.class);
		type = getIntent().getIntExtra("type", -1);
		inputui = getIntent().getStringExtra("inputui");
		_query = (HashMap<String, Object>) getIntent().getSerializableExtra("query");
		config = HttpTaskConfigManager.getInstance(this).getHTTPConfig(type);
		if(config == null) {
			MyToast.makeText(this, "读取配置文件出错~", MyToast.LENGTH_LONG).show();
			finish();
		}
	}	
	
	@Override
	public void setContentView(int layoutResID) {
		// Order matters: setShowLabel and setFormJsonKey run before the layout exists, the two
		// view hooks need the inflated views for findViewById, and initInputForm needs both
		// inputView and submit_btn already assigned.
		setShowLabel();
		setFormJsonKey();
		super.setContentView(layoutResID);
		setSubmitView();
		setFormView();
		initInputForm();
	}
	
	protected void setShowLabel() {
		showLabel = false;
	}
	
	protected void initInputForm() {
		try {
			// Path in the config is settings.input_fields.<inputui>; its form.input_fields array
			// lists the entries in display order, and its "action" names the submit request.
			JSONObject nowUi = config.getJSONObject("settings")
					.getJSONObject("input_fields")
					.getJSONObject(inputui);
			JSONObject form = nowUi.getJSONObject("form");
			// Clearing first keeps rows from doubling if the form is built again.
			inputView.removeAllViews();
			JSONArray formArray = form.getJSONArray("input_fields");
			inputJsonMap = new HashMap<String, JSONObject>(formArray.size());
			for(int i=0;i < formArray.size();i++) {
				JSONObject formIteam = formArray.getJSONObject(i);
				String formType = formIteam.getString("type");
				String formName = formIteam.getString("name");
				if(TextUtils.equals("input", formType)) {
					inputJsonMap.put(formName, formIteam);
					ViewGroup inputViewIteam = (ViewGroup) getLayoutInflater().inflate(R.layout.hotellogin_input_item, inputView, false);
					final EditText inputDF = (EditText) inputViewIteam.findViewById(R.id.inputET);
					if(formIteam.containsKey("include")) {
						final JSONObject includeJson = formIteam.getJSONObject("include");
						ViewGroup rightView = (ViewGroup) inputViewIteam.findViewById(R.id.rightView);
						String includeType = includeJson.getString("type");
						// A PasscodeView beside the field fetches a code with the include's
						// action; when the fetch ends it writes the code (or "" for null) into
						// this field and brings up the keyboard.
						if(TextUtils.equals(includeType, "verifycode")) {
							passcodeView = new PasscodeView(this);
							passcodeView.setLayoutParams(new ViewGroup.LayoutParams(
									(int) getResources().getDimension(R.dimen.hotellogin_passcode_width),
									(int) getResources().getDimension(R.dimen.hotellogin_passcode_height)));
							passcodeView.setOnPasscodeListener(new PasscodeView.OnPasscodeListener() {

								@Override
								public void OnFetchFinish(boolean success, String passcode) {
									inputDF.setText(Util.notNullStr(passcode));
									ViewUtility.showIMEFrame(getSelfContext(), inputDF);
								}
							});
							rightView.addView(passcodeView);
							rightView.setVisibility(View.VISIBLE);
							passcodeView.setType(type);
							passcodeView.setAction(includeJson.getString("action"));
						} else if(TextUtils.equals(includeType, "button")) {
							TextView includeBtn = new TextView(this);
							includeBtn.setText(includeJson.getString("label"));
							includeBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									try {
										// Sends the include's action without touching the form. A
										// "params" object limits the sent values to its keys, and
										// an empty one sends every field. A null map means
										// validation already showed a toast, so the click does
										// nothing. A result other than 1 clears this field and
										// shows the error.
										HttpTask task = HttpTask.createInstance(getSelfContext(), includeJson.getString("action"), type);
										if(includeJson.containsKey("params")) {
											Map<String, Object> queryParam = getQueryParam(includeJson.getJSONObject("params"));
											if(queryParam == null)
												return;
											if(queryParam.size() > 0)
												task.putAllParameter(queryParam);
										}
										task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

											@Override
											public void onFininshed(Map<String, Object> outputData, InnmallTask task, int result, String error) {
												if(result != 1) {
													inputDF.setText("");
													MyToast.makeText(getSelfContext(), error, MyToast.LENGTH_LONG).show();
												}
											}
										});
										TaskManager.getInstance().executeTask(task);
									} catch(Exception e) {}
								}
							});
							includeBtn.setTextSize(13.0f);
							includeBtn.setTextColor(0xff000000);
							int padding = (int) getResources().getDimension(R.dimen.hotellogin_input_btn_padding);
							includeBtn.setPadding(padding, padding, padding, padding);
							includeBtn.setGravity(Gravity.CENTER);
							includeBtn.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT));
							LinearLayout sepline = new LinearLayout(this);
							sepline.setBackgroundResource(R.drawable.sepline_vertical);
							sepline.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 
									ViewGroup.LayoutParams.MATCH_PARENT));
							sepline.setPadding(0, ViewUtility.dip2pixel(this, 3.0f), 0, ViewUtility.dip2pixel(this, 3.0f));
							rightView.addView(sepline);
							rightView.addView(includeBtn);
							rightView.setVisibility(View.VISIBLE);
						}
					}
					if(formIteam.containsKey("hint")) {
						inputDF.setHint(formIteam.getString("hint"));
					}
					if(formIteam.containsKey("keyboard")) {
						String keyboard = formIteam.getString("keyboard");
						// "pwd" only masks the text and keeps the layout's input type, while "num"
						// replaces the input type with a numeric keyboard.
						if(TextUtils.equals(keyboard, "pwd")) {
							inputDF.setTransformationMethod(PasswordTransformationMethod.getInstance());
						} else if(TextUtils.equals(keyboard, "num")) {
							inputDF.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					}
					// Pre-fill lookup order: the value stored under the field's own name, then
					// "session.mobile" or "session.username" for fields named exactly "mobile" or
					// "username".
					String localValue = WebSession.getInstance(this, type).getLocalValue(formName);
					// fall back to the session-wide values when nothing is stored for this field
					if(TextUtils.isEmpty(localValue)) {
						if(TextUtils.equals("mobile", formName)) {
							localValue = WebSession.getInstance(this, type).getLocalValue("session.mobile");
						} else if(TextUtils.equals("username", formName)) {
							localValue = WebSession.getInstance(this, type).getLocalValue("session.username");
						}
					}
					// Fields matched by dntSetKeys are always shown empty, whatever was stored.
					if(!needSet(formName)) {
						localValue = "";
					}
					// With a "regular" pattern, the stored value is shown only when
					// Utils.findMatch returns a non-empty match, so a value the pattern rejects
					// leaves the field blank.
					if(formIteam.containsKey("regular")) {
						if(!TextUtils.isEmpty(Utils.findMatch(localValue, formIteam.getString("regular")))) {
							inputDF.setText(localValue);
						}
					} else {
						inputDF.setText(localValue);
					}
					
					// The tag is the JSON object itself, which is how getQueryParam later finds
					// this row with findViewWithTag.
					inputViewIteam.setTag(formIteam);
					inputView.addView(inputViewIteam, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT));
					
					LinearLayout sepline = new LinearLayout(getSelfContext());
					sepline.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					sepline.setBackgroundResource(R.drawable.sepline_horizon_grey);
					inputView.addView(sepline);
				} else if(TextUtils.equals(formType, "submit")) {
					submit_btn.setVisibility(View.VISIBLE);
					String submitTxt = formIteam.getString("value");
					if(TextUtils.isEmpty(submitTxt)) {
						submitTxt = "提交";
					}
					submit_btn.setText(submitTxt);
					// "params" maps request keys to value expressions that getValue resolves at
					// click time.
					final JSONObject paramsJArray = formIteam.getJSONObject("params");
					final String action = nowUi.getString("action");
					// With no action in the config, the button is shown but has no click handler.
					if(!TextUtils.isEmpty(action)) {
						submit_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								HttpTask task = HttpTask.createInstance(getSelfContext(), action, type);
								// Values are merged in three layers (config params, then _query,
								// then the typed fields), and a later putAll overwrites an earlier
								// key. Example: if params gives "mobile" and the user typed into a
								// "mobile" field, the typed text is sent.
								Map<String, Object> context = new HashMap<String, Object>(5);
								if(paramsJArray != null) {
									for(Map.Entry<String, Object> entry: paramsJArray.entrySet()) {
										if(entry != null && entry.getValue() != null) {
											context.put(entry.getKey(), getValue(entry.getValue().toString()));
										}
									}
								}
								if(_query != null)
									context.putAll(_query);
								try {
									Map<String, Object> fieldParams = getQueryParam();
									// Null means a field failed its pattern and a toast was shown,
									// so nothing is sent.
									if(fieldParams == null)
										return;
									context.putAll(fieldParams);
								} catch(Exception e) {}
								task.putAllParameter(context);
								task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

									@Override
									public void onFininshed(Map<String, Object> outputData, InnmallTask task, int result, String error) {
										// On failure the passcode view is updated before the error
										// shows. On success the response is handed to the lock and
										// finish() wakes the waiting side.
										if(result != 1) {
											if(passcodeView != null)
												passcodeView.update();
											MyToast.showLoadFailText(getSelfContext(), error);
										} else {
											lock.params = (HashMap<String, Object>) outputData;
											lock.executeNext = false;
											finish();
										}
									}
								});
								TaskManager.getInstance().executeTask(task);
							}
						});
					}
				} else if(TextUtils.equals(formType, "select")) {
					inputJsonMap.put(formName, formIteam);
					String v = formIteam.getString("value");
					ViewGroup selectView = (ViewGroup) getLayoutInflater().inflate(R.layout.hotellogin_input_item, inputView, false);
					EditText selectDF = (EditText) selectView.findViewById(R.id.inputET);
					selectDF.setVisibility(View.GONE);
					
					final TextView selectTV = (TextView) selectView.findViewById(R.id.inputTV);
					Drawable drawable = getResources().getDrawable(R.drawable.arrow_lightblack);
			        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			        selectTV.setCompoundDrawables(null, null, drawable, null);
					selectTV.setVisibility(View.VISIBLE);
					// The shown text goes through getValue, so it may be a literal ("@…") or a
					// value from the query or session.
					selectTV.setText(getValue(v));
					
					final JSONArray optionsArray = formIteam.getJSONArray("options");
					// Only a select with a non-empty options array reacts to taps.
					if(optionsArray != null && optionsArray.size() > 0) {
						selectTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), 1);
								alertDialog.setItems(new CustomAlertDialog.TextAdapter() {

									@Override
									public String getText(int which) {
										// Each option's "context" string is the row text in the
										// dialog.
										JSONObject obj = optionsArray.getJSONObject(which);
										if(obj != null)
											return obj.getString("context");
										return "";
									}

									@Override
									public int getCount() {
										return optionsArray.size();
									}
									
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										JSONObject obj = optionsArray.getJSONObject(which);
										if(obj != null) {
											// An option's "ui" names another config entry, and its
											// link and control list open a WebViewActivity.
											// Options without "ui" do nothing.
											String more_ui = obj.getString("ui");
											if(!TextUtils.isEmpty(more_ui)) {
												try {
													JSONObject settings_format = config
													.getJSONObject("settings")
													.getJSONObject("input_fields")
													.getJSONObject(more_ui);
													String link = settings_format.getString("link");
													ArrayList<WebViewActivity.WebController> webControls = HttpTask.parseWebControl(settings_format.getJSONArray("control"));
													// The lock is handed to the web view under its own
													// cache key and cleared here, so the finish() below
													// does not notify it.
													InnmallAppContext.getInstance().setObjCache(lock, WebViewActivity.class);
													lock = null;
													WebViewActivity.launch(getActivity(), 
															link, 
															webControls, 
															_query, 
															type, 
															webControls!=null?3:0);
													finish();
												} catch(Exception e) {}
											}
										}
									}
									
								});
								alertDialog.show();
							}
							
						});
					}
					
					selectView.setTag(formIteam);
					inputView.addView(selectView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT));
					
					LinearLayout e = new LinearLayout(getSelfContext());
					e.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					e.setBackgroundResource(R.drawable.sepline_horizon_grey);
					inputView.addView(e);
					
				}
			}
		} catch (Exception e) {
			// Any failure while building the form closes the screen through mFinish, which also
			// marks the lock closed.
			mFinish();
			MyToast.makeText(BaseFormActivity.this, "程序出错~", MyToast.LENGTH_LONG).show();
			Debug.error("BaseFormActivity", "========initInputView===\n"+e.toString());
		}
	}
	
	protected String getValue(String value) {
		if(TextUtils.isEmpty(value))
			return "";
		if(value.startsWith("@"))
			return value.substring(1);
		String temp = "";
		if(_query != null) {
			temp = Util.getStrInMap(_query, value);
		} 
		if(TextUtils.isEmpty(temp)) {
			temp = WebSession.getInstance(this, type).getLocalValue(value);
		}
		return temp;
	}
	
	protected void setLableText(TextView lableTV, String value) {
		if(lableTV != null && !TextUtils.isEmpty(value)) {
			lableTV.setText(value);
		}
	}
	
	/**
	 * A non-empty params object restricts collection to its keys, which are looked up in
	 * inputJsonMap; null or empty collects every field.
	 */
	protected Map<String, Object> getQueryParam(JSONObject key) throws Exception {
		if(key != null && key.size() > 0)
			return getQueryParam(key.keySet().iterator());
		else 
			return getQueryParam();
					
	}
	
	protected Map<String, Object> getQueryParam() throws Exception {
		return getQueryParam(inputJsonMap.keySet().iterator());
	}
	
	/**
	 * For each field name, "string" and "select" entries add their resolved "value", and "input"
	 * entries add the text typed into their tagged row. The first input whose "regular" pattern
	 * does not match shows its "error" and makes the method return null. A field without "error"
	 * is sent unchecked.
	 */
	protected Map<String, Object> getQueryParam(Iterator iterator) throws Exception {
		Map<String, Object> context = new HashMap<String, Object>(6);
		if(inputJsonMap != null) {
			while(iterator.hasNext()) {
				JSONObject e = inputJsonMap.get(iterator.next());
				String formType = e.getString("type");
				String formName = e.getString("name");
				if(TextUtils.equals("string", formType) || TextUtils.equals("select", formType)) {
					if(e.containsKey("value")) {
						String v = e.getString("value");
						context.put(formName, getValue(v));
					}
				} else if(TextUtils.equals("input", formType)) {
					ViewGroup inputViewIteam = (ViewGroup) inputView.findViewWithTag(e);
					EditText inputDF = (EditText) inputViewIteam.findViewById(R.id.inputET);
					if(inputDF != null) {
						String value = inputDF.getText().toString();
						if(e.containsKey("regular") && e.containsKey("error")) {
							String error = e.getString("error");
							String regular = e.getString("regular");
							// An empty pattern skips the check, and so does a field that has a
							// pattern but no "error" key.
							if(!TextUtils.isEmpty(regular) && TextUtils.isEmpty(Utils.findMatch(value, regular))) {
								MyToast.makeText(BaseFormActivity.this, error, MyToast.LENGTH_LONG).show();
								return null;
							}
						}
						context.put(formName, value);
					}
				}
			}
		}
		return context;
	}
	
	protected void setSavekeys(String[] keys) {
		savekeys = keys;
	}
	
	protected void setDntSetKey(String[] keys) {
		dntSetKeys = keys;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * notifyAll must run while holding the lock's monitor, hence the synchronized block; a null
	 * lock, as after handing it to the web view, is skipped.
	 */
	@Override
	public void finish() {
		super.finish();
		if(lock != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	};
	
	/**
	 * Marks the lock closed after the base close, in contrast to the submit path, which sets
	 * params and executeNext instead.
	 */
	@Override
	protected void mFinish() {
		super.mFinish();
		if(lock != null) 
			lock.close = true;
	}
	
	/**
	 * Substring test. Example: with the default keys, "contact_mobile" contains "mobile" and
	 * returns true. An empty name or an empty key list returns false.
	 */
	private boolean needSave(String formName) {
		if(savekeys!= null && savekeys.length > 0) {
			if(!TextUtils.isEmpty(formName)) {
				for(int i=0;i<savekeys.length;i++) {
					if(formName.contains(savekeys[i]))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Substring test. Example: with dntSetKeys {"pass"}, a field named "passw" returns false and
	 * is not pre-filled.
	 */
	private boolean needSet(String formName) {
		if(dntSetKeys != null && dntSetKeys.length > 0) {
			for(int i=0;i<dntSetKeys.length;i++) {
				if(formName.contains(dntSetKeys[i]))
					return false;
			}
		}
		return true;
	}

}

/*
 * Modal dialog that asks for a name and an ID number, submits them through UserInfoModifyTask and
 * reports the outcome to an optional OnDialogClick listener. It cannot be cancelled by the back
 * key or an outside tap, so only its two buttons close it. "unagree" reports false and closes at
 * once. "agree" checks both fields and reports true only after the task returns a model whose stat
 * is 1. The listener is read when a button is clicked, so it can be set at any time before then.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UserInfoModifyTask;
import com.selvavik.hotel.widget.MyToast;

public class IdentityVerifyDialog extends Dialog{

	
	public IdentityVerifyDialog(Context context) {
		super(context, R.style.agreement_window_style);
	}
	
	 /**
	  * Receives false when the user declines and true after a successful submit; it may be null.
	  */
	 private OnDialogClick _clickListener;
	 
	 public static interface OnDialogClick{
		 public void click(boolean agree);
	 }
	 public void setOnDialogClick(OnDialogClick listener){
		 _clickListener = listener;
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.identity_verify_window_view);
		
		// Both cancel paths are turned off so that the listener always hears the result through a
		// button.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		findViewById(R.id.unagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_clickListener!=null)
					_clickListener.click(false);
				dismiss();
			}
		});
		
		findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et_name = (EditText) findViewById(R.id.et_name);
				EditText et_id = (EditText) findViewById(R.id.et_id);
				String name  = et_name.getText().toString();
				String id = et_id.getText().toString();
				
				// TextUtils.isEmpty rejects only null or zero-length text; a name made only of
				// spaces passes.
				if(TextUtils.isEmpty(name)){
				    MyToast.makeText(getContext(), "请输入姓名", MyToast.LENGTH_SHORT).show();
				    return;
				}
				
				if(TextUtils.isEmpty(id)){
                    MyToast.makeText(getContext(), "请输入证件号", MyToast.LENGTH_SHORT).show();
                    return;
                }
				
				UserInfoModifyTask task = new UserInfoModifyTask(getContext(), name, id);
				task.setShowDialog(true);
				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
                    @Override
                    public void onTaskFinish(BaseModel model, InnmallTask task, Exception ex) {
                        // A null model leaves the dialog open with no message, so the user can
                        // retry.
                        if(model == null){
                            return;
                        }
                        // Any stat other than 1 shows the server's message and keeps the dialog
                        // open.
                        if(model.getStat() != 1){
                            MyToast.makeText(getContext(), model.getMsg(), MyToast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // The dialog is dismissed before the listener hears true, so the listener
                        // runs after it has closed.
                        dismiss();
                        if(_clickListener!=null)
                            _clickListener.click(true);
                    }
                });
				TaskManager.getInstance().executeTask(task);
			}
		});
	};
	
	/**
	 * A link span that opens its URL in WebViewActivity. updateDrawState does not call super, so
	 * the default underline is not drawn and only the main color is applied.
	 */
	private class MyClickSpan extends ClickableSpan{
		private String link;

		public MyClickSpan(String link) {
			super();
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			WebViewActivity.launch(getContext(), link);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getContext().getResources().getColor(R.color.main_color));
		}
	}
}

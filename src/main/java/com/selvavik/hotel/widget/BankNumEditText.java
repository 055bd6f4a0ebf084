/*
 * Keeps the field's text grouped as blocks of four non-space characters separated by single
 * spaces. A change that breaks this grouping rebuilds the whole string and moves the cursor to the
 * end. getString returns the text with the spaces removed.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.selvavik.hotel.webhacker.Utils;

public class BankNumEditText extends InnEditText{

	public BankNumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BankNumEditText(Context mContext, AttributeSet attr) {
		super(mContext, attr);
	}
	
	public BankNumEditText(Context mContext) {
		super(mContext);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if(text != null){
			//如果字符串长度大于4且不符合正则，那么re-format字符串
			if(getText().length() > 4 && TextUtils.isEmpty(Utils.findMatch(text.toString(), "^([^\\s]{4}\\s)+[^\\s]{1,4}$"))){
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for(int i=0; i<text.length(); i++){
					char c = text.charAt(i);
					if(c != ' '){
						sb.append(c);
						count++;
						if(count % 4 == 0){//每4位添加一个空格
							sb.append(" ");
						}
					}
				}
				// A length that is a multiple of four leaves a trailing space, so "12345678" first
				// becomes "1234 5678 ". Removing that space lets the result match the pattern.
				if(sb.length() > 0 && sb.charAt(sb.length() - 1) == ' '){
					sb.deleteCharAt(sb.length() - 1);
				}
				setText(sb);
				setSelection(getText().length());
			}
		}
	}
	
	@Override
	public String getString() {
		String reslut=super.getString();
		if(!TextUtils.isEmpty(reslut)){
			return reslut.replace(" ", "");
		}
		return reslut;
	}
}

/*
 * Shows a modal notice that mixes plain text with four tappable agreement titles and reports which
 * of its two buttons the user pressed through one callback. Each title is a MyClickSpan that opens
 * its web page in SimpleWebViewActivity and is drawn in the app's main colour. The buttons only
 * report the choice and never dismiss the dialog, so closing it is left to the OnDialogClick
 * listener.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.R;

public class AgreementDialog extends Dialog {

	/**
	 * Read at tap time, so it may be set before or after show(); while it is null, taps on either
	 * button do nothing.
	 */
	private OnDialogClick _clickListener;

	public void setOnDialogClick(OnDialogClick _clickListener) {
		this._clickListener = _clickListener;
	}

	public interface OnDialogClick {
		void click(boolean agree);
	}

	public AgreementDialog(Context context) {
		super(context, R.style.agreement_window_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.agreement_window_view);
		// Together with setCancelable(false), outside touches and the back key are ignored, so a
		// button is the only way to answer.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		TextView contentV = findViewById(R.id.agree_content);
		// Each appended title gets its own span covering the whole string, from 0 to length(), so
		// every character of it is tappable.
		SpannableString styleStr1 = new SpannableString("《晨光假日会员用户协议》");
		styleStr1.setSpan(new MyClickSpan("http://agreement.example/user_agreement/index.html"), 0, styleStr1.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString styleStr2 = new SpannableString("《晨光假日隐私声明》");
		styleStr2.setSpan(new MyClickSpan("http://agreement.example/privacy_statement/index.html"), 0, styleStr2.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString styleStr3 = new SpannableString("《晨光假日会员用户协议》");
		styleStr3.setSpan(new MyClickSpan("http://agreement.example/user_agreement/index.html"), 0, styleStr3.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString styleStr4 = new SpannableString("《晨光假日隐私声明》");
		styleStr4.setSpan(new MyClickSpan("http://agreement.example/privacy_statement/index.html"), 0, styleStr4.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentV.append("      尊敬的会员，感谢您信任并使用晨光假日管理公司的服务，依据最新的法律要求，我们更新了");
		contentV.append(styleStr1);
		contentV.append("，并发布了");
		contentV.append(styleStr2);
		contentV.append(" ，为说明晨光假日相关服务中如何收集、使用和存储和保护您的个人信息。");
		contentV.append("\n      请您抽几分钟时间仔细阅读，并确认了解我们对您的个人信息处理规则。如您已阅读并同意");
		contentV.append(styleStr3);
		contentV.append(" 和 ");
		contentV.append(styleStr4);
		contentV.append("个人信息。如您“不同意”，纵使我们有很多舍不得，为尊重您的个人意愿，依法我们将无法为您提供服务，请见谅。");
		// Without LinkMovementMethod the TextView passes no taps to the ClickableSpans, and the
		// titles would not open their pages.
		contentV.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.unagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_clickListener != null) {
					_clickListener.click(false);
				}
			}
		});
		findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_clickListener != null) {
					_clickListener.click(true);
				}
			}
		});
	}

	/**
	 * updateDrawState does not call super, so only the colour is applied, and the framework's
	 * default link styling, such as the underline, is not drawn.
	 */
	private class MyClickSpan extends ClickableSpan {
		private String link;

		public MyClickSpan(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			SimpleWebViewActivity.launch(getContext(), link);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getContext().getResources().getColor(R.color.main_color));
		}
	}
}

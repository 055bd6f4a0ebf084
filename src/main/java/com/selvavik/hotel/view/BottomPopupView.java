/*
 * Full-screen dialog that shows a title and a body text, closed by the close view or by tapping
 * backpage. create inflates bottom_popup_view and hands it to the constructor. The constructor
 * sets the content and wires the views at once, so the dialog is ready as soon as it is built.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.inject.ViewInject;

public class BottomPopupView extends Dialog{
	
	@ViewInject(id = R.id.scrollview)
	View scrollview;
	
	View close;
	TextView tv_title, tv_content;
	View backpage;
	HotelDetailResult.Room room;
	
	public static BottomPopupView create(Context context, String title, String content ){
		View contentview = LayoutInflater.from(context).inflate(R.layout.bottom_popup_view, null);
		BottomPopupView view = new BottomPopupView(context, contentview, title, content);
		return view;
	}
	
	public BottomPopupView(Context context, View contentview, String title, String content  ) {
		super(context, R.style.fullscreenDialog);
		// The content must be set first, because the findViewById calls below search this view.
		setContentView(contentview);
		close = findViewById(R.id.close);
		tv_title = (TextView)findViewById(com.jyinns.hotel.view.R.id.tv_title);
		tv_content = (TextView)findViewById(R.id.tv_content);
		backpage = findViewById(R.id.backpage);
		backpage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_title.setText(title);
		tv_content.setText(content);
	}
	

}

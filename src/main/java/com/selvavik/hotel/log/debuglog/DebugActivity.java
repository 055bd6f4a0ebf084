/*
 * Debug screen with a single text item that opens LogActivity to browse the network log; launch
 * and mFinish pair the start and finish of the activity with ActivityAnimate transitions.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.widget.InnTextItem;

public class DebugActivity extends InnBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.content_view)
    ViewGroup content_view;

    @Override
    protected String getPageName() {
        // No page name is reported for this screen.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        setTitle("调试");
        // Runs after setContentView so that the debug_activity layout holding content_view is
        // already in place.
        initUI();
    }

    private void initUI() {
        InnTextItem logInfo = new InnTextItem(this);
        logInfo.setText("查看网络日志");
        logInfo.setOnClickListener(this);
        // The item fills the container's width and wraps its height.
        content_view.addView(logInfo, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The only view with this listener is the single item, so the view id is not checked.
        LogActivity.launch(this);
    }

    public static final void launch(Context context) {
        context.startActivity(new Intent(context, DebugActivity.class));
        // The transition call comes right after startActivity.
        ActivityAnimate.showActivity(context);
    }
    
    @Override
    protected void mFinish() {
      super.mFinish();
      ActivityAnimate.finishActivity(this);
    }

}

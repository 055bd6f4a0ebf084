/*
 * Screen that shows the shared network log source in a LogView. onCreate sets the log_activity
 * layout first and then hands logview the source, which makes the view open today's file and show
 * its first page. launch starts the screen with an ActivityAnimate transition.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnActivity;

public class LogActivity extends InnActivity {

    @ViewInject(id = R.id.logview)
    LogView logview;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Runs after initUI has set the layout that holds logview.
        logview.setLogSource(LogSourceFactory.createNetLogSource());
    }

    private void initUI() {
        setContentView(R.layout.log_activity);
    }

    public static final void launch(Context context) {
        context.startActivity(new Intent(context, LogActivity.class));
        ActivityAnimate.showActivity(context);
    }

}

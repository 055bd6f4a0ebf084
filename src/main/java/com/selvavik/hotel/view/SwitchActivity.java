/*
 * Passes the data URI of the launching intent to InnerUrlNavigator and then finishes at once, so
 * no screen of its own stays open. With no URI it only finishes.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvavik.hotel.utility.InnerUrlNavigator;

public class SwitchActivity extends Activity {
    private static final String TAG = "SwitchActivity";
    boolean isAppRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();

        isAppRunning = getIntent().getBooleanExtra("isAppRunning", false);
        parseUri(uri);
        finish();
    }

    private void parseUri(Uri uri) {
        if (uri == null) return;
        InnerUrlNavigator.launch(this, uri);
    }
}

/*
 * A clickable text span that draws its text in a fixed color with no underline and, when tapped,
 * routes its link by scheme prefix. The routing sits in the static linkAction, so other code can
 * send a link through it without a span.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.Utils;

public class MyClickableSpan extends ClickableSpan {
    String link;

    public MyClickableSpan(String link) {
        this.link = link;
    }

    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFF079CE5);
        ds.setUnderlineText(false); // 去掉下划线
    }

    @Override
    public void onClick(View widget) {
        linkAction(widget.getContext(), link);
    }

    public static void linkAction(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("kjgj://")) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                i.putExtra("isAppRunning", true);
                context.startActivity(i);
            } else if (link.startsWith("sendmsg://")) {
                String msg = Utils.findMatch(link, ".*msg=([^&]*).*", 1);
                Intent i = new Intent("com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity.sendmsg");
                i.putExtra("msg", msg);
                context.sendBroadcast(i);
            } else if (link.startsWith("tel:")) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
            } else {
                WebViewActivity.launch(context, link);
            }
        }
    }
}

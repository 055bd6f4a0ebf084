/*
 * Handles messages delivered by the MiPush SDK by turning each message's extras into a view URI
 * for the app's own scheme. If the SDK already displayed the message, the URI is opened at once.
 * Otherwise the receiver posts its own notification, and tapping it opens that URI. The other
 * callbacks only log or defer to the SDK base class.
 */
package com.selvavik.hotel.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 1.This receiver from mipush
 * */
public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context,MiPushMessage miPushMessage) {
		if (miPushMessage==null) {
			return;
		}
		Debug.log("push",miPushMessage.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append(context.getResources().getString(R.string.scheme)).append("://").append(context.getResources().getString(R.string.scheme)).append("?");
		// Despite its name, this becomes true after the first pair is written, so every later pair
		// is preceded by an ampersand. Entries with an empty key or value are skipped, and only
		// values are URL-encoded. Extras {hid:"12", q:"a b"} give
		// <scheme>://<scheme>?hid=12&q=a+b, in the map's iteration order.
		boolean isFirst = false;
		if (miPushMessage.getExtra() != null) {
			for (Map.Entry<String, String> entry : miPushMessage.getExtra().entrySet()) {
				if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
					if (isFirst) {
						sb.append("&");
					}
					sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
					isFirst = true;
				}
			}
		} else {
			Debug.log("push", "miPushMessage.getExtra() == null");
		}
		String url = sb.toString();
		Debug.log("push", "build message:" + url);
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A message the SDK already notified is opened directly; any other message becomes
				// a local notification.
				if (miPushMessage.isNotified()) {
					context.startActivity(intent);
				} else {
					Debug.log("push","message, title:"+ miPushMessage.getTitle()+ ", content:"+ miPushMessage.getContent());
					NotificationManager notificationManager = (NotificationManager) InnmallAppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
					// FLAG_ONE_SHOT lets the pending intent fire only once.
					PendingIntent pendingIntent = PendingIntent.getActivity(InnmallAppContext.context, 0, intent,PendingIntent.FLAG_ONE_SHOT);
					Notification notification = null;
					String description = miPushMessage.getDescription();
					String title = miPushMessage.getTitle();
					
					// An empty title falls back to the app name, and an empty description falls
					// back to the message content.
					if (TextUtils.isEmpty(title)) {
						title = InnmallAppContext.context.getString(R.string.app_name);
					}
					if (TextUtils.isEmpty(description)) {
						description = miPushMessage.getContent();
					}
					// Below API 16 the older getNotification call is used; from API 21 on, the
					// dedicated notification icon replaces the logo.
					if (Build.VERSION.SDK_INT < 16) {
						Notification.Builder builder4Old = new Notification.Builder(context);
						builder4Old.setWhen(System.currentTimeMillis())
												.setSmallIcon(R.drawable.logo)
												.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
												.setTicker(description)
												.setContentText(description)
												.setContentTitle(title)
												.setContentIntent(pendingIntent);
						notification = builder4Old.getNotification();
					} else {
						Notification.Builder builder4New = new Notification.Builder(context);
						builder4New.setWhen(System.currentTimeMillis())	
								.setSmallIcon(Build.VERSION.SDK_INT>=21?R.drawable.notification_icon:R.drawable.logo);
						builder4New.setTicker(description)
								.setContentTitle(title)
								.setContentIntent(pendingIntent)
								.setPriority(Notification.PRIORITY_HIGH)
								.setDefaults(Notification.DEFAULT_ALL)
								.setStyle(new Notification.BigTextStyle().bigText(description))
								.setContentText(description)
								.setAutoCancel(true);
						
						notification =  builder4New.build();
					}
					// Using the current time as the id keeps each notification separate instead of
					// replacing the previous one; the int cast truncates the millisecond value.
					notificationManager.notify((int) System.currentTimeMillis(),notification);
				}
			} catch (Exception e) {
			}
		}
		// Runs for every non-null message after the open or notify attempt; exceptions from that
		// attempt are swallowed above, so this call is still reached.
		MiPushClient.reportMessageClicked(context, miPushMessage.getMessageId());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
		Debug.log("push",commandMessage != null ? commandMessage.toString() : "");
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		super.onReceivePassThroughMessage(context, message);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
	}
	
	
	
}

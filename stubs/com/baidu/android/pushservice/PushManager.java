// Stand-in for the Baidu Cloud Push SDK's entry point (com.baidu.android.pushservice.PushManager),
// an outside push service. startWork binds this device: it keeps one channel id (made on the
// first bind) and tells the app's receiver through onBind, with error 10001 when no network is
// up. stopWork unbinds (onUnbind). While bound, deliverMessage and deliverNotification play the
// service handing a push to the app: a message goes to onMessage; a notification goes to
// onNotificationArrived and is posted to the status bar, and tapping it calls
// onNotificationClicked. The app's receiver is the manifest's receiver that extends
// PushMessageReceiver, reached by explicit broadcasts. The state is kept in the preferences
// file "baidu_pushservice".
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class PushManager {

	private static final Random random = new Random();
	private static int notificationId = 0;

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences state = state(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		Intent intent = event(PushMessageReceiver.EVENT_BIND);
		intent.putExtra("request_id", Long.toString(random.nextLong() & Long.MAX_VALUE));
		if (network == null || !network.isConnected()) {
			intent.putExtra("error_code", 10001);
		} else if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra("error_code", 30602);
		} else {
			String channelId = state.getString("channel_id", "");
			if (channelId.length() == 0) {
				channelId = Long.toString(random.nextLong() & Long.MAX_VALUE);
			}
			String appId = String.valueOf(Math.abs(apiKey.hashCode()) % 10000000);
			String userId = String.valueOf(Math.abs((apiKey + channelId).hashCode()));
			state.edit().putString("channel_id", channelId).putBoolean("enabled", true).commit();
			intent.putExtra("app_id", appId);
			intent.putExtra("user_id", userId);
			intent.putExtra("channel_id", channelId);
		}
		send(context, intent);
	}

	public static void stopWork(Context context) {
		state(context).edit().putBoolean("enabled", false).commit();
		Intent intent = event(PushMessageReceiver.EVENT_UNBIND);
		intent.putExtra("request_id", Long.toString(random.nextLong() & Long.MAX_VALUE));
		send(context, intent);
	}

	public static boolean isPushEnabled(Context context) {
		return state(context).getBoolean("enabled", false);
	}

	/** Plays the push server sending a pass-through message; nothing arrives unless bound. */
	public static void deliverMessage(Context context, String message, String customContent) {
		if (!isPushEnabled(context)) {
			return;
		}
		Intent intent = event(PushMessageReceiver.EVENT_MESSAGE);
		intent.putExtra("message", message);
		intent.putExtra("custom_content", customContent);
		send(context, intent);
	}

	/** Plays the push server sending a notification; nothing arrives unless bound. */
	public static void deliverNotification(Context context, String title, String description,
			String customContent) {
		if (!isPushEnabled(context)) {
			return;
		}
		Intent arrived = event(PushMessageReceiver.EVENT_NOTIFICATION_ARRIVED);
		arrived.putExtra("title", title);
		arrived.putExtra("description", description);
		arrived.putExtra("custom_content", customContent);
		Intent clicked = new Intent(arrived).putExtra("event", PushMessageReceiver.EVENT_NOTIFICATION_CLICKED);
		String receiver = receiverClass(context);
		if (receiver == null) {
			return;
		}
		clicked.setClassName(context, receiver);
		int id = ++notificationId;
		PendingIntent tap = PendingIntent.getBroadcast(context, id, clicked,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(description)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		send(context, arrived);
	}

	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
	}

	private static Intent event(String event) {
		return new Intent(PushMessageReceiver.ACTION).putExtra("event", event);
	}

	private static void send(Context context, Intent intent) {
		String receiver = receiverClass(context);
		if (receiver != null) {
			intent.setClassName(context, receiver);
			context.sendBroadcast(intent);
		}
	}

	/** The app's receiver declared in the manifest that extends PushMessageReceiver. */
	private static String receiverClass(Context context) {
		try {
			ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS).receivers;
			if (receivers == null) {
				return null;
			}
			for (ActivityInfo info : receivers) {
				try {
					if (PushMessageReceiver.class.isAssignableFrom(Class.forName(info.name))) {
						return info.name;
					}
				} catch (ClassNotFoundException e) {
					// not this one
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no package info
		}
		return null;
	}
}

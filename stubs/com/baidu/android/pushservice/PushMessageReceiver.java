// Stand-in for the Baidu Cloud Push SDK's receiver base (com.baidu.android.pushservice).
// The push service (PushManager here) reaches the app's subclass, declared as a receiver in the
// manifest, with explicit broadcasts; onReceive turns them into these calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION = "com.baidu.android.pushservice.action.PUSH_EVENT";
	static final String EVENT_BIND = "bind";
	static final String EVENT_UNBIND = "unbind";
	static final String EVENT_MESSAGE = "message";
	static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
	static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("event");
		int errorCode = intent.getIntExtra("error_code", 0);
		String title = intent.getStringExtra("title");
		String description = intent.getStringExtra("description");
		String customContent = intent.getStringExtra("custom_content");
		if (EVENT_BIND.equals(event)) {
			onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
		} else if (EVENT_UNBIND.equals(event)) {
			onUnbind(context, errorCode, intent.getStringExtra("request_id"));
		} else if (EVENT_MESSAGE.equals(event)) {
			onMessage(context, intent.getStringExtra("message"), customContent);
		} else if (EVENT_NOTIFICATION_ARRIVED.equals(event)) {
			onNotificationArrived(context, title, description, customContent);
		} else if (EVENT_NOTIFICATION_CLICKED.equals(event)) {
			onNotificationClicked(context, title, description, customContent);
		}
	}

	/** errorCode 0: bound, channelId identifies this device to the push server. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	/** A pass-through message, shown by no notification. */
	public abstract void onMessage(Context context, String message, String customContent);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContent);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContent);
}

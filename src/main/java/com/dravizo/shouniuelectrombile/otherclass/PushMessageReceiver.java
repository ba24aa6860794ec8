/*
 * Handles the Baidu push SDK's callbacks. A successful bind stores the channelId in the
 * "sysconfig" preferences. Each message and each arrived notification is added as a timestamped
 * line to the push log kept by BaiDuPushUtil. A tapped notification opens PushDisplayActivity. On
 * every entry the whole log is read, extended and written back, both to preferences and to
 * BaiDuPushUtil.logStringCache.
 */
package com.dravizo.shouniuelectrombile.otherclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravizo.shouniuelectrombile.PushDisplayActivity;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 百度推送消息接收：保存绑定的 channelId，记录推送消息，点击通知打开推送消息界面。
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

	private static final String TAG = PushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		Log.d(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId);
		// Error code 0 means the bind succeeded; any other code goes through
		// ParseCode.parseBaiDuCode and is shown in a toast for 3000 ms.
		if (errorCode == 0) {
			// 登录、退出时把 channelId 发给服务器
			SharedPreferences.Editor editor = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit();
			editor.putString("BaiDuPush_ChannelID", channelId);
			editor.putBoolean("FirstReceive_Push", false);
			editor.commit();
		} else {
			ToastUtil.showToast(context, "推送绑定失败：" + ParseCode.parseBaiDuCode(errorCode), 3000);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.d(TAG, "onUnbind errorCode=" + errorCode + " requestId=" + requestId);
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		Log.d(TAG, "onMessage " + message + " customContent=" + customContent);
		addLog(context, message);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContent) {
		Log.d(TAG, "onNotificationArrived " + title + " customContent=" + customContent);
		addLog(context, title + "：" + description);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContent) {
		Log.d(TAG, "onNotificationClicked " + title + " customContent=" + customContent);
		Intent intent = new Intent(context, PushDisplayActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 每条消息一行：时间 内容
	private void addLog(Context context, String content) {
		String logText = BaiDuPushUtil.getLogText(context);
		// A newline is added only when text already exists, so the first entry has no blank line
		// before it; an empty log becomes "<time> hello", and a second message adds "\n<time>
		// bye".
		if (!logText.equals("")) {
			logText += "\n";
		}
		logText += new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()) + " " + content;
		// Both copies get the whole text, not just the new line.
		BaiDuPushUtil.logStringCache = logText;
		BaiDuPushUtil.setLogText(context, logText);
	}
}

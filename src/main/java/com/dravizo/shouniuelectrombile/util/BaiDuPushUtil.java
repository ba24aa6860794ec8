package com.dravizo.shouniuelectrombile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送：开启、关闭推送服务，并保存推送消息记录。
 * The push log is one text, a line per message, kept in "sysconfig" under "push_log" so it stays
 * across restarts; logStringCache is its copy in memory.
 */
public class BaiDuPushUtil {

	public static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	public static String logStringCache = "";

	// 开启推送，绑定结果由 PushMessageReceiver.onBind 收到
	public static void startReceivePush(Context context) {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
	}

	// 关闭推送
	public static void stopReceivePush(Context context) {
		PushManager.stopWork(context);
	}

	public static String getLogText(Context context) {
		return context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).getString("push_log", "");
	}

	public static void setLogText(Context context, String text) {
		SharedPreferences.Editor editor = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit();
		editor.putString("push_log", text);
		editor.commit();
	}
}

/*
 * Holds the static flag isrun true from onCreate until onDestroy, so other code can check it;
 * onBind returns null, so the service is started, not bound.
 */
package com.dravizo.shouniuelectrombile.otherclass;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 公共后台服务；isrun标记服务是否在运行，退出登录时清除。
 */
public class PubService extends Service {

	public static boolean isrun = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isrun = true;
	}

	@Override
	public void onDestroy() {
		isrun = false;
		super.onDestroy();
	}
}

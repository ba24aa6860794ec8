package com.dravizo.shouniuelectrombile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

	/**
	 * The versionName of this app, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}

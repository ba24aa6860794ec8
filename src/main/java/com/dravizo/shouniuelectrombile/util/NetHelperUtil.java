/*
 * Reads the active network from ConnectivityManager. IsHaveInternet says whether it is connected,
 * and getNetworkType maps it to a NETTYPE code. Both treat a missing manager or network as not
 * connected.
 */
package com.dravizo.shouniuelectrombile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetHelperUtil {
	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;
	public static final int NETTYPE_OTHER = 3;

	public static boolean IsHaveInternet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * NETTYPE_NONE (0) when no network is connected, else its kind.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that exists but is still connecting counts as none.
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETTYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETTYPE_MOBILE;
		// Any other connected type, such as ethernet, is NETTYPE_OTHER (3).
		default:
			return NETTYPE_OTHER;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}

/*
 * Lazily creates one Handler on the main looper and returns that same instance; synchronized stops
 * two threads each creating one.
 */
package com.dravizo.shouniuelectrombile.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
	private static Handler mMainHandler;

	/**
	 * A Handler on the main thread.
	 */
	public static synchronized Handler getMainHandler() {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return mMainHandler;
	}
}

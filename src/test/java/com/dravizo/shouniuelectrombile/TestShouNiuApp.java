package com.dravizo.shouniuelectrombile;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * ShouNiuApp for the tests: Robolectric calls onTerminate after every test, which a device never
 * does, and ShouNiuApp.onTerminate ends in System.exit(0). Only that exit is left out here.
 * Robolectric's device starts with its card removed; a phone has it mounted, so it is mounted
 * before ShouNiuApp.onCreate runs.
 */
public class TestShouNiuApp extends ShouNiuApp {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
	}
}

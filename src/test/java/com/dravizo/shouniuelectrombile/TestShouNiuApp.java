package com.dravizo.shouniuelectrombile;

/**
 * ShouNiuApp for the tests: Robolectric calls onTerminate after every test, which a device never
 * does, and ShouNiuApp.onTerminate ends in System.exit(0). Only that exit is left out here.
 */
public class TestShouNiuApp extends ShouNiuApp {

	@Override
	public void onTerminate() {
	}
}

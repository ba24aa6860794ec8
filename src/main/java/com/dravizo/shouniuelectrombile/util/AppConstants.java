package com.dravizo.shouniuelectrombile.util;

/**
 * Broadcast actions of the app.
 */
public class AppConstants {
	/** The log entries fetched from the server (extras logNum, createTime<i>, content<i>). */
	public static final String LOG_DATA_RECEIVER = "com.dravizo.shouniuelectrombile.LOG_DATA";
	/** The car's running data fetched by RefreshDataService. */
	public static final String RUN_DATA_RECEIVER = "com.dravizo.shouniuelectrombile.RUN_DATA";
}

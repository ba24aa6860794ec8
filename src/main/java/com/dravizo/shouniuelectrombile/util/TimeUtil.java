package com.dravizo.shouniuelectrombile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * The current time as hours and minutes, e.g. "14:35".
	 */
	public static String getCurrentTimeHM() {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}
}

package com.dravizo.shouniuelectrombile.util;

import android.os.Environment;

import java.io.File;

/**
 * The first card is the system's external storage; a second card is the first folder named in
 * the SECONDARY_STORAGE variable, where the system sets one.
 */
public class SDCardUtil {

	public static boolean isFirstSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFirstExterPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSecondSDcardMounted() {
		String path = getSecondExterPath();
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite();
	}

	/**
	 * The second card's folder, or null when there is none.
	 */
	public static String getSecondExterPath() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null || secondary.trim().length() == 0) {
			return null;
		}
		return secondary.split(File.pathSeparator)[0];
	}
}

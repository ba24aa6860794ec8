package com.dravizo.shouniuelectrombile.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class OtherUtil {
	private static final String TAG = "OtherUtil";
	private static final int THUMBNAIL_SIZE = 400;

	/** The message that toastMessage shows last. */
	private static Toast mToast;

	/**
	 * The picture dir/name, or null when there is none.
	 */
	public static Bitmap readBitmap(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * "A1FF.." to its bytes, two hex digits a byte.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	/**
	 * The picture dir/name read at a reduced size (about THUMBNAIL_SIZE pixels on its longer
	 * side), or null when there is none.
	 */
	public static Bitmap createImageThumbnail(String dir, String name) {
		String path = new File(dir, name).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void toastMessage(final Activity activity, final String message) {
		toastMessage(activity, message, null);
	}

	/**
	 * Shows the message on the screen's thread; type "e" also logs it as an error.
	 */
	public static void toastMessage(final Activity activity, final String message, String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		} else {
			Log.d(TAG, message);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * Closes the message that toastMessage shows.
	 */
	public static void dismissDialog() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * Closes the message and lets go of it (and of its screen).
	 */
	public static void release() {
		dismissDialog();
		mToast = null;
	}
}

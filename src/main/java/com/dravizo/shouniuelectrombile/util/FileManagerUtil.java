package com.dravizo.shouniuelectrombile.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files of the app under the ShouNiuYunKong folder of the first card.
 */
public class FileManagerUtil {
	private static final String TAG = "FileManagerUtil";

	private static String rootPath() {
		return SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong";
	}

	private static String backgroundPath() {
		return rootPath() + "/Background";
	}

	/**
	 * Saves the picture as PNG in the Background folder under this name.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String name) {
		return saveBitmap(bitmap, backgroundPath(), name);
	}

	/**
	 * Saves the picture as PNG in the Resource/Icon folder under this name.
	 */
	public static boolean saveIcon(Bitmap bitmap, String name) {
		return saveBitmap(bitmap, rootPath() + "/Resource/Icon", name);
	}

	private static boolean saveBitmap(Bitmap bitmap, String path, String name) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + name, e);
			return false;
		}
	}

	/**
	 * Makes the user's folders: Users/<phone> for the car pictures, Users/<phone>/HeadIcon for
	 * the head picture.
	 */
	public static void creatUserFile(String phone) {
		File dir = new File(rootPath() + "/Users/" + phone + "/HeadIcon");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public void downloadFile(String url, String path) {
		downloadFile(url, path, null);
	}

	/**
	 * Fetches url in a background thread into the file path (its folders are made); a failed
	 * fetch leaves the file as it was. Once the file is complete, done (if given) gets message 2
	 * with the file.
	 */
	public void downloadFile(final String url, final String path, final Handler done) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.w(TAG, "download " + url + ": " + conn.getResponseCode());
						return;
					}
					File file = new File(path);
					file.getParentFile().mkdirs();
					File temp = new File(path + ".tmp");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					file.delete();
					temp.renameTo(file);
					if (done != null) {
						done.obtainMessage(2, file).sendToTarget();
					}
				} catch (IOException e) {
					Log.e(TAG, "download " + url, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}

	/**
	 * Renames a file of the Background folder; false when there is no such file.
	 */
	public static boolean renameFile(String oldName, String newName) {
		File oldFile = new File(backgroundPath(), oldName);
		return oldFile.exists() && oldFile.renameTo(new File(backgroundPath(), newName));
	}
}

/*
 * Compresses a bitmap losslessly to PNG in memory; the quality of 100 has no effect on PNG.
 */
package com.dravizo.shouniuelectrombile.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * The picture as PNG bytes.
	 */
	public static byte[] bitmap2byte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}

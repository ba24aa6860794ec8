/*
 * Encodes a bitmap as text: lossless PNG into memory, then Base64 with DEFAULT flags, which wrap
 * the output in lines.
 */
package com.dravizo.shouniuelectrombile.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapString {

	/**
	 * The picture as PNG, in Base64 text.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}

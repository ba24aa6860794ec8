/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptorFactory).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Both factories ignore their argument, so descriptors carry no image.
 */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}

/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker's picture,
 * kept as the bitmap or the drawable resource it was made from.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** The bitmap, or null for a descriptor made from a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}

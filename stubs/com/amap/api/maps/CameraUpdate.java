/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.CameraUpdate): one camera move, applied by
 * AMap.moveCamera on the Web Mercator plane that Projection uses.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final LatLng target;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
		this.target = target;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition from, int width, int height) {
		if (bounds == null) {
			return new CameraPosition(target, from.zoom);
		}
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		// the span at zoom 0, then the zoom at which it fills the room left inside the padding
		double dx = Projection.worldX(ne.longitude, 0) - Projection.worldX(sw.longitude, 0);
		double dy = Projection.worldY(sw.latitude, 0) - Projection.worldY(ne.latitude, 0);
		double zoom = Math.min(log2(Math.max(width - 2 * padding, 1) / dx),
				log2(Math.max(height - 2 * padding, 1) / dy));
		return new CameraPosition(center, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}

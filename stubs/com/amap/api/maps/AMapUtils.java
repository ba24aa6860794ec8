/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.AMapUtils): the distance between two points,
 * computed for real as the great-circle distance on a sphere of the earth's mean radius.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
	private static final double EARTH_RADIUS = 6371008.8;

	/** Metres between the two points; NaN when a point is missing (no distance can be measured). */
	public static float calculateLineDistance(LatLng start, LatLng end) {
		if (start == null || end == null) {
			return Float.NaN;
		}
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}

package com.dravizo.shouniuelectrombile.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Turns AMap's search points into map points.
 */
public class AMapUtil {
	/** The map point, or null while there is no point (no fix yet). */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		if (latLonPoint == null) {
			return null;
		}
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}

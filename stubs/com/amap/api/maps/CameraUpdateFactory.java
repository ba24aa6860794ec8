/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.CameraUpdateFactory): the camera moves that
 * the app asks for.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	/** Centres the map on the point, keeping the zoom. */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null, 0);
	}

	/** Centres and zooms the map so the bounds fit inside the view less the padding (px). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds, padding);
	}
}

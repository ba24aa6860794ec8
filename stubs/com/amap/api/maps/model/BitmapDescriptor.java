/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker's picture.
 * The plain map draws markers as dots, so it keeps nothing.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

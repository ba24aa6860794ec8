/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.AMapOptions): the renderer is not here,
 * a plain stand-in. Only the positions of the logo and the zoom buttons that the app sets.
 */
package com.amap.api.maps;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
	public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
}

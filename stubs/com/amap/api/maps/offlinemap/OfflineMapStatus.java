/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.offlinemap.OfflineMapStatus): the states of a
 * city's offline map.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
	public static final int LOADING = 0;
	public static final int WAITING = 2;
	public static final int SUCCESS = 4;
	/** Not downloading: no download yet. */
	public static final int STOP = 5;
}

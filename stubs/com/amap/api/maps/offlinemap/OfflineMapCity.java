/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.offlinemap.OfflineMapCity): one city's offline
 * map, its size in bytes, its state and how much of it is downloaded (percent).
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final String code;
	private final long size;
	private int state = OfflineMapStatus.STOP;
	private int completeCode;

	public OfflineMapCity(String city, String code, long size) {
		this.city = city;
		this.code = code;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}
}

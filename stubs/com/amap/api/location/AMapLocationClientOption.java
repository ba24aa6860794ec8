/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption): how the
 * client locates. The mode picks Android's providers: GPS, network, or both.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private long interval = 2000;
	private boolean onceLocation;
	private boolean needAddress = true;
	private boolean wifiActiveScan = true;
	private boolean mockEnable;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	/** The least time between two fixes, in ms. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	/**
	 * Stored but never read in this stub, while AMap's client uses it to request active Wi-Fi
	 * scans when locating.
	 */
	public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
		return this;
	}
}

/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient): AMap's location
 * service is not here, a plain stand-in. It hands on the positions of Android's LocationManager
 * (GPS and network providers, as the mode says), the last known one first, as AMapLocation fixes
 * on the main thread, with the address from Android's Geocoder when one is asked for.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final LocationListener providerListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		Location last = null;
		try {
			for (String provider : providers()) {
				if (!locationManager.getAllProviders().contains(provider)) {
					continue;
				}
				// Only Android's GPS and network providers are asked here, while AMap's client
				// also uses its own Wi-Fi and cell positioning; with neither provider present, no
				// fix ever arrives.
				locationManager.requestLocationUpdates(provider, option.getInterval(), 0, providerListener, Looper.getMainLooper());
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
		} catch (SecurityException e) {
			AMapLocation error = new AMapLocation("");
			error.setErrorCode(12);
			error.setErrorInfo("缺少定位权限");
			post(error);
			return;
		}
		if (last != null) {
			post(last);
		}
	}

	public void stopLocation() {
		started = false;
		locationManager.removeUpdates(providerListener);
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	/** Fixes reach the listener later on the main thread, never inside startLocation. */
	private void post(final Location location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(Location location) {
		if (!started || listener == null) {
			return;
		}
		// Coordinates pass through as Android's providers give them (WGS-84), whereas AMap's
		// client reports GCJ-02 coordinates for places in China, so stub fixes can be offset from
		// AMap's map data.
		AMapLocation fix = location instanceof AMapLocation ? (AMapLocation) location : new AMapLocation(location);
		if (fix.getErrorCode() == 0 && option.isNeedAddress()) {
			fix.setAddress(address(fix));
		}
		if (option.isOnceLocation()) {
			stopLocation();
		}
		listener.onLocationChanged(fix);
	}

	private String address(Location location) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return "";
			}
			StringBuilder line = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				line.append(found.get(0).getAddressLine(i));
			}
			return line.toString();
		} catch (IOException | IllegalArgumentException e) {
			return "";
		}
	}
}

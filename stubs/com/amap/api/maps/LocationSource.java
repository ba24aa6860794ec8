/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.LocationSource): the source of "my location"
 * that the map activates while its my-location layer is on.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}

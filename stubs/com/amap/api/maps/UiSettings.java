/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.UiSettings): the renderer's controls and
 * gestures are not here, a plain stand-in that keeps what it is set to.
 */
package com.amap.api.maps;

/**
 * Only stored and never read, so no controls show and gestures stay as they are, unlike AMap,
 * whose map shows these controls and toggles these gestures.
 */
public class UiSettings {
	private boolean myLocationButtonEnabled, zoomControlsEnabled, scaleControlsEnabled, compassEnabled;
	private boolean scrollGesturesEnabled = true, zoomGesturesEnabled = true, tiltGesturesEnabled = true, rotateGesturesEnabled = true;
	private int logoPosition, zoomPosition;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}

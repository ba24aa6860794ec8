/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.PolylineOptions): what a new line gets.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10;
	private int color = 0xff000000;

	public PolylineOptions add(LatLng... latLngs) {
		Collections.addAll(points, latLngs);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** The plain map draws every line solid and straight. */
	public PolylineOptions setDottedLine(boolean dottedLine) {
		return this;
	}

	/**
	 * The flag is ignored here, while AMap draws a geodesic line curved along the great circle.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}

/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.Projection): turns points into screen pixels
 * and back with the Web Mercator projection at the map's camera (256 px tiles).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double longitude, float zoom) {
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	static double worldY(double latitude, float zoom) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	/**
	 * With no bearing or tilt here, this maps onto a flat north-up plane; AMap's own projection
	 * also follows the camera's rotation and tilt.
	 */
	public Point toScreenLocation(LatLng latLng) {
		float zoom = camera.zoom;
		double x = worldX(latLng.longitude, zoom) - worldX(camera.target.longitude, zoom) + width / 2.0;
		double y = worldY(latLng.latitude, zoom) - worldY(camera.target.latitude, zoom) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		float zoom = camera.zoom;
		double size = worldSize(zoom);
		double x = worldX(camera.target.longitude, zoom) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude, zoom) + point.y - height / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}
}

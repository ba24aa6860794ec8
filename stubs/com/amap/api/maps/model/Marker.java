/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.Marker): a marker that AMap keeps until
 * it is destroyed or the map is cleared.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final String title, snippet;
	private LatLng position;
	private boolean visible = true;

	/** Made by AMap.addMarker; owner is the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The plain map shows no info window. */
	public void showInfoWindow() {
	}

	/** Takes the marker off its map. */
	public void destroy() {
		owner.remove(this);
	}
}

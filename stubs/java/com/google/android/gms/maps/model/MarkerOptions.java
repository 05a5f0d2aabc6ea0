// Stand-in for the Google Maps Android API, which the registries here do not serve: only what
// MapsActivity calls. See README.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;

	/**
	 * Kept but never read; no getPosition here.
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
}

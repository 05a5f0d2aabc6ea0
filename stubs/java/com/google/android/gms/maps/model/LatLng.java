// Stand-in for the Google Maps Android API, which the registries here do not serve: only what
// MapsActivity calls. See README.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Stores values unclamped, unlike the real LatLng.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

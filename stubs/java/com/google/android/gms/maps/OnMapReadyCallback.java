// Stand-in for the Google Maps Android API, which the registries here do not serve: only what
// MapsActivity calls. See README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}

// Stand-in for the Google Maps Android API, which the registries here do not serve: only what
// MapsActivity calls. The fragment shows the stand-in map's view. See README.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private GoogleMap map;

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return map().view;
	}

	/**
	 * Calls back synchronously, even before onCreateView, unlike the real asynchronous call.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map());
	}
}

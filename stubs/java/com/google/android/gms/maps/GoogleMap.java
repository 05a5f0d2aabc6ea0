// Stand-in for the Google Maps Android API, which the registries here do not serve: only what
// MapsActivity calls. It draws no map: its view lists each marker's title as a label, and a tap
// on a label fires the info-window listener for that marker. See README.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final LinearLayout view;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Ignores the position, and a null title still gives a tappable label, while the real map
	 * shows no info window without title or snippet.
	 */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker();
		TextView label = new TextView(view.getContext());
		label.setText(options.getTitle());
		label.setTextSize(18);
		label.setPadding(24, 24, 24, 24);
		label.setOnClickListener(v -> {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(label);
		return marker;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}

/*
 * Shows activity_maps and asks its map fragment for the map asynchronously. Once onMapReady
 * receives the map, it adds one marker per beach in global's list, placed at the beach and titled
 * with its name, and records each marker in marcadores. A click on a marker's info window looks
 * the beach up there and starts DetallePlaya with it as a MyMarker, as Lista does for a row.
 */
package com.jalrinor.delio.miplayan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * The launcher: a map with one marker per beach; tapping a marker's info window opens that
 * beach's detail.
 */
public class MapsActivity extends Activity implements OnMapReadyCallback,
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Filled only in onMapReady. It maps each added marker back to its playa, so a click can be
	 * traced to its beach.
	 */
	private final HashMap<Marker, playa> marcadores = new HashMap<Marker, playa>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap mapa) {
		for (playa p : global.getInstance().playas) {
			marcadores.put(mapa.addMarker(new MarkerOptions()
					.position(new LatLng(p.latitud, p.longitud)).title(p.nombre)), p);
		}
		mapa.setOnInfoWindowClickListener(this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent inten = new Intent(this, DetallePlaya.class);
		inten.putExtra(DetallePlaya.PLAYA_DETALLE, new MyMarker(marcadores.get(marker)));
		startActivity(inten);
	}
}

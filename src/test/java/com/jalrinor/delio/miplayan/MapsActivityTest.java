/*
 * Tests the launcher. It checks that starting the application fills global from the shipped JSON
 * and from the favourites saved in the preferences. It also checks that the map has one marker per
 * beach and that tapping one opens that beach's detail with its id and position.
 */
package com.jalrinor.delio.miplayan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

	@Test
	public void theStartOpensTheMapWithTheShippedBeachesAndTheSavedFavourites() {
		Application app = RuntimeEnvironment.getApplication();
		// The JSON gives the playa fields by name, as Gson reads them. commit writes
		// synchronously, so the onCreate below finds the value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COMPLEX_OBJECT",
				"[{\"longitud\":-1.9866,\"latitud\":43.3178,\"identificador\":1168001007,"
						+ "\"nombre\":\"San Sebastián - La Concha\"}]").commit();
		app.onCreate(); // the process starts anew

		Activity mapa = Pantallas.lanza();

		assertTrue(mapa instanceof MapsActivity);
		global g = global.getInstance();
		assertEquals(8, g.playas.size());
		assertEquals(8, g.numeroplayas);
		assertEquals("A Coruña - Riazor", g.playas.get(0).nombre);
		assertEquals(1, g.favoritos.size());
		assertEquals("San Sebastián - La Concha", g.favoritos.get(0).nombre);
		assertEquals(1168001007, g.favoritos.get(0).identificador);
	}

	@Test
	public void eachBeachHasAMarkerThatOpensItsDetail() {
		Activity mapa = Pantallas.lanza();
		// The test reads the markers as the children of the fragment's view, each a TextView
		// titled like its marker and in beach order. Clicking the fourth, Cádiz, starts the
		// detail.
		ViewGroup marcadores = (ViewGroup) mapa.getFragmentManager().findFragmentById(R.id.map)
				.getView();

		assertEquals(8, marcadores.getChildCount());
		assertEquals("Cádiz - La Victoria", ((TextView) marcadores.getChildAt(3)).getText());

		marcadores.getChildAt(3).performClick();
		DetallePlaya detalle = (DetallePlaya) Pantallas.siguiente(mapa);

		assertEquals("Cádiz - La Victoria", detalle.getTitle());
		assertEquals(1168001004, detalle.marcador_playa.getIdPlaya());
		// A tolerance of 1e-4 allows for the position having passed through float in playa before
		// being widened back to double.
		assertEquals(36.5146, detalle.marcador_playa.getmLatitude(), 1e-4);
		assertEquals(-6.2810, detalle.marcador_playa.getmLongitude(), 1e-4);
	}
}

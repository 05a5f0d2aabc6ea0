/*
 * Tests the beach detail and forecast screens, opened through Pantallas as a user would open them
 * from the list of all beaches. It covers the favourite toggle, its saved state across a simulated
 * restart, and the buttons and menu item that start other screens. Each check of a started screen
 * consumes the next intent the screen started and compares its class name.
 */
package com.jalrinor.delio.miplayan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetallePlayaTest {

	private static int icono(DetallePlaya detalle) {
		return Pantallas.icono(detalle.findViewById(R.id.favo_button));
	}

	private static List<String> favoritos() {
		List<String> nombres = new ArrayList<String>();
		for (playa p : global.getInstance().favoritos) {
			nombres.add(p.nombre);
		}
		return nombres;
	}

	/**
	 * Emptying favoritos first shows that the list comes back from the preferences in
	 * MiPlayaApp.onCreate, not from memory.
	 */
	private static List<String> favoritosTrasReiniciar() {
		global.getInstance().favoritos.clear();
		RuntimeEnvironment.getApplication().onCreate();
		return favoritos();
	}

	private static String abierta(Activity pantalla) {
		// The intent is consumed, so each call sees only what the last action started. When
		// nothing was started, this throws a NullPointerException.
		return shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName();
	}

	private static String abre(Activity pantalla, int boton) {
		pantalla.findViewById(boton).performClick();
		return abierta(pantalla);
	}

	private static String abreInfo(Activity pantalla) {
		shadowOf(pantalla).clickMenuItem(R.id.info_button);
		return abierta(pantalla);
	}

	@Test
	public void theFavouriteButtonTogglesSortsAndSavesTheFavourites() {
		// Position 7 of the shipped list is Valencia - Malvarrosa and position 0 is A Coruña -
		// Riazor, as the expected names show.
		DetallePlaya valencia = Pantallas.detalle(7);
		assertEquals(R.drawable.favorito_sin, icono(valencia));

		valencia.findViewById(R.id.favo_button).performClick();
		assertEquals(R.drawable.favorito_con, icono(valencia));
		Pantallas.detalle(0).findViewById(R.id.favo_button).performClick();

		// Valencia was added first yet comes second, so the favourites are kept sorted by name,
		// not in the order they were added.
		List<String> ordenados = Arrays.asList("A Coruña - Riazor", "Valencia - Malvarrosa");
		assertEquals(ordenados, favoritos());
		assertEquals(ordenados, favoritosTrasReiniciar());

		// A new detail screen shows the filled icon, so the favourite state outlives the screen
		// that set it.
		DetallePlaya otraVez = Pantallas.detalle(7);
		assertEquals(R.drawable.favorito_con, icono(otraVez));
		otraVez.findViewById(R.id.favo_button).performClick();
		assertEquals(R.drawable.favorito_sin, icono(otraVez));
		// Untoggling also removes Valencia from the saved favourites, as the reload shows.
		assertEquals(Arrays.asList("A Coruña - Riazor"), favoritosTrasReiniciar());
	}

	@Test
	public void theButtonsOfDetailAndForecastOpenTheOtherScreens() {
		DetallePlaya detalle = Pantallas.detalle(1);
		assertEquals(favoritos.class.getName(), abre(detalle, R.id.fav_button));
		assertEquals(Lista.class.getName(), abre(detalle, R.id.list_button));
		assertEquals(MapsActivity.class.getName(), abre(detalle, R.id.map_button));

		detalle.findViewById(R.id.prev_button).performClick();
		Prevision prevision = (Prevision) Pantallas.siguiente(detalle);
		// The forecast's title is "Previsión - " followed by the beach name. Position 1, Barcelona
		// - Barceloneta, has identificador 1168001002, which reached the forecast inside its
		// MyMarker.
		assertEquals("Previsión - Barcelona - Barceloneta", prevision.getTitle());
		assertEquals(1168001002, prevision.marcador_playa.getIdPlaya());

		assertEquals(favoritos.class.getName(), abre(prevision, R.id.fav_button));
		assertEquals(Lista.class.getName(), abre(prevision, R.id.list_button));
		assertEquals(MapsActivity.class.getName(), abre(prevision, R.id.map_button));
	}

	@Test
	public void theInfoMenuItemOpensTheAboutScreen() {
		DetallePlaya detalle = Pantallas.detalle(1);
		assertEquals(Info.class.getName(), abreInfo(detalle));
		detalle.findViewById(R.id.prev_button).performClick();
		assertEquals(Info.class.getName(), abreInfo(Pantallas.siguiente(detalle)));

		// Built directly because only its text is checked. Info sets its TextView as the content
		// view, so that view is the content frame's first child.
		Activity info = Robolectric.buildActivity(Info.class).setup().get();
		TextView texto = (TextView) ((ViewGroup) info.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(info.getString(R.string.info_texto), texto.getText().toString());
	}
}

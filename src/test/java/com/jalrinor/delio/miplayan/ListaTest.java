/*
 * Tests the list screens. One is the all-beaches list built from the shipped JSON. The other is
 * the favourites list, which is refilled when it comes back to the front after a favourite has
 * been added on another screen.
 */
package com.jalrinor.delio.miplayan;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListaTest {

	private static String nombre(ListView lista, int posicion) {
		// Rows from simple_list_item_1 are TextViews, so the cast holds.
		TextView fila = (TextView) lista.getAdapter().getView(posicion, null, lista);
		return fila.getText().toString();
	}

	@Test
	public void theListShowsEveryBeachByNameAndOpensItsDetail() {
		Lista lista = Robolectric.buildActivity(Lista.class).setup().get();

		assertEquals(8, lista.getListView().getCount());
		assertEquals("Benidorm - Levante", nombre(lista.getListView(), 2));
		assertEquals("Benidorm - Levante", Pantallas.toca(lista, 2).getTitle());
	}

	@Test
	public void favouritesShowTheListAsItIsWhenTheScreenComesBack() {
		ActivityController<favoritos> pantalla = Robolectric.buildActivity(favoritos.class).setup();
		// An application started for the test has no saved favourites, and MiPlayaApp.onCreate
		// puts that empty list in place of global's, so the screen starts empty.
		assertEquals(0, pantalla.get().getListView().getCount());

		// Stopping and then restarting and resuming runs onResume again, as returning to the
		// screen would. That is where Lista builds a new adapter over the current list.
		pantalla.pause().stop();
		Pantallas.detalle(7).findViewById(R.id.favo_button).performClick();
		pantalla.restart().resume();

		ListView lista = pantalla.get().getListView();
		assertEquals(1, lista.getCount());
		assertEquals("Valencia - Malvarrosa", nombre(lista, 0));
		assertEquals("Valencia - Malvarrosa", Pantallas.toca(pantalla.get(), 0).getTitle());
	}
}

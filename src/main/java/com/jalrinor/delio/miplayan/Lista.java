/*
 * Shows the beaches from playas() one row each, with each row's text taken from the playa's
 * toString by ArrayAdapter. A tap wraps the tapped playa in a MyMarker and starts DetallePlaya
 * with it under PLAYA_DETALLE. Subclasses change only playas(), as favoritos does, and so get
 * another list with the same behaviour.
 */
package com.jalrinor.delio.miplayan;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Every beach by name; a tap opens its detail.
 */
public class Lista extends ListActivity {

	/** The beaches this screen shows. */
	protected ArrayList<playa> playas() {
		return global.getInstance().playas;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filled each time the screen comes to the front, so it shows the list as it is now.
		setListAdapter(new ArrayAdapter<playa>(this, android.R.layout.simple_list_item_1,
				playas()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent inten = new Intent(this, DetallePlaya.class);
		inten.putExtra(DetallePlaya.PLAYA_DETALLE,
				new MyMarker((playa) l.getItemAtPosition(position)));
		startActivity(inten);
	}
}

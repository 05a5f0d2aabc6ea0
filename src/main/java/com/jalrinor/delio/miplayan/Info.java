/*
 * Builds the about screen in code, with no layout: one text view, padded 32 pixels on every side,
 * that shows R.string.info_texto and fills the window.
 */
package com.jalrinor.delio.miplayan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen about the app.
 */
public class Info extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView texto = new TextView(this);
		texto.setPadding(32, 32, 32, 32);
		texto.setText(R.string.info_texto);
		setContentView(texto);
	}
}

/*
 * Runs when the application starts, before any screen. It parses the JSON array of beaches with
 * Gson, puts the result in place of global's playas and stores the count in numeroplayas. It then
 * does the same for favoritos, using the JSON text saved in the default shared preferences.
 */
package com.jalrinor.delio.miplayan;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * The start, once per process: the beaches shipped in res/raw/playas.json and the favourites that
 * DetallePlaya saved under COMPLEX_OBJECT fill global.
 */
public class MiPlayaApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		global g = global.getInstance();
		Gson gson = new Gson();

		playa[] playas = gson.fromJson(new InputStreamReader(getResources().openRawResource(
				R.raw.playas)), playa[].class);
		// Clearing first means a second call, which the tests and the start command make to
		// simulate a restart, puts new lists in place of the old ones instead of doubling them.
		g.playas.clear();
		g.playas.addAll(Arrays.asList(playas));
		g.numeroplayas = g.playas.size();

		String favoritos = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"COMPLEX_OBJECT", "[]");
		g.favoritos.clear();
		g.favoritos.addAll(Arrays.asList(gson.fromJson(favoritos, playa[].class)));
	}
}

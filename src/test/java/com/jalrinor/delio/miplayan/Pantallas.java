/*
 * Drives activities through Robolectric the way the system would. Each screen is built from the
 * intent that started it and taken through setup, so it sees the same extras. lanza starts from
 * the manifest's launch intent, siguiente and toca follow what a screen started, and espera lets
 * background work reach the screen before a test reads it.
 */
package com.jalrinor.delio.miplayan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Moves between the app's screens as the app itself does, for the tests and the start. */
final class Pantallas {

	private Pantallas() {
	}

	/** The launcher activity that AndroidManifest.xml names, started as the launcher does. */
	static Activity lanza() {
		Context app = RuntimeEnvironment.getApplication();
		return abre(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The screen that the given one started last. */
	static Activity siguiente(Activity desde) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return abre(intent);
	}

	/** The drawable resource an image view shows, 0 for none. */
	static int icono(ImageView vista) {
		return vista.getDrawable() == null ? 0
				: shadowOf(vista.getDrawable()).getCreatedFromResId();
	}

	/** Taps the row at posicion of a list screen and opens the beach detail it starts. */
	static DetallePlaya toca(Activity lista, int posicion) {
		((Lista) lista).getListView().performItemClick(null, posicion, posicion);
		// The item click reaches Lista.onListItemClick, which starts DetallePlaya. The cast fails
		// if the screen started something else.
		return (DetallePlaya) siguiente(lista);
	}

	/** The detail of the beach at posicion of the list of all beaches. */
	static DetallePlaya detalle(int posicion) {
		// A new Lista each time, so the position always refers to the list of all beaches, never
		// to the favourites.
		return toca(Robolectric.buildActivity(Lista.class).setup().get(), posicion);
	}

	static Activity abre(Intent intent) {
		try {
			// The class is resolved from the intent's explicit component. asSubclass throws
			// ClassCastException for a class that is not an Activity.
			Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs create, start, postCreate, resume and visible, so the screen is ready to
			// be tapped and read.
			return Robolectric.buildActivity(clase, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the background tasks are done and their results are on screen. */
	static void espera() throws InterruptedException {
		ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 50 ms for at most 200 rounds, about 10 seconds, until no task is running or
		// queued. After that it goes on anyway.
		for (int i = 0; i < 200 && (tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()); i++) {
			Thread.sleep(50);
		}
		// Then runs what the tasks posted to the main looper, such as onPostExecute, so their
		// results are in the views.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

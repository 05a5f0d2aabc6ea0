/*
 * Runs as a JUnit test under Robolectric, started from main. The test keeps a stack of open
 * activities. After each command line it pushes any activity that the top screen started, waits
 * for background tasks, then prints the top screen's title, its visible texts and its labelled
 * images. Reading stops at end of input, or when going back empties the stack.
 */
package com.jalrinor.delio.miplayan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's Android part, not one of the tests: opens the launcher activity under
 * Robolectric and prints its title and what is on screen; then each line read names a button,
 * label, list row or action bar item to tap, "atrás" to go back, or "reiniciar" to start the app
 * anew.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	/**
	 * Exits with 1 when the test threw, so whatever ran the start command sees the failure.
	 */
	public static void main(String[] args) {
		Result resultado = JUnitCore.runClasses(Arranque.class);
		resultado.getFailures().forEach(fallo -> System.err.println(fallo.getTrace()));
		System.exit(resultado.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void arranca() throws Exception {
		Deque<Activity> pantallas = new ArrayDeque<Activity>();
		pantallas.push(Pantallas.lanza());
		BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
		// The empty first command prints the launcher screen before any line is read. readLine
		// gives null at end of input, and that ends the loop.
		for (String orden = ""; orden != null; orden = entrada.readLine()) {
			// The screen the command acts on. After the command it is also where a newly started
			// activity is looked for.
			Activity pantalla = pantallas.peek();
			if (orden.equals("reiniciar")) {
				// The process starts anew: only what the app saved stays.
				while (!pantallas.isEmpty()) {
					// Every open screen is finished before the application's onCreate runs again.
					pantallas.pop().finish();
				}
				// MiPlayaApp.onCreate reloads the beaches and puts the saved favourites in place
				// of global's in-memory list.
				RuntimeEnvironment.getApplication().onCreate();
				// pantalla is reassigned so that the started-activity check below looks at the new
				// launcher and not at a finished screen.
				pantallas.push(pantalla = Pantallas.lanza());
			} else if (orden.equals("atrás")) {
				pantallas.pop().finish();
				if (pantallas.isEmpty()) {
					return;
				}
			} else if (!orden.isEmpty() && !pulsa(pantalla.getWindow().getDecorView(), orden)) {
				System.out.println("(nada en pantalla se llama \"" + orden + "\")");
			}
			// Checked after every command, because a tap may start an activity.
			// getNextStartedActivity consumes the intent, so one started screen is taken per
			// command.
			Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
			if (siguiente != null) {
				pantallas.push(Pantallas.abre(siguiente));
			}
			// Lets AsyncTasks finish and lets their posted results reach the views before
			// printing.
			Pantallas.espera();
			muestra(pantallas.peek());
		}
	}

	private static void muestra(Activity pantalla) {
		System.out.println("== " + pantalla.getTitle() + " ==");
		muestra(pantalla.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. An invisible view is skipped together with all its
	 * children. Text views with text are printed, and so are buttons, which are text views. Image
	 * views with a content description are printed with imagen's description of their drawable.
	 */
	private static void muestra(View vista) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			System.out.println("  " + ((TextView) vista).getText());
		} else if (vista instanceof ImageView && vista.getContentDescription() != null) {
			System.out.println("  " + vista.getContentDescription() + ": "
					+ imagen(((ImageView) vista).getDrawable()));
		}
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
			muestra(((ViewGroup) vista).getChildAt(i));
		}
	}

	/**
	 * Gives the drawable's resource entry name when Robolectric recorded the resource it came
	 * from, for example favorito_con. A drawable made from a bitmap has no such id, so it is
	 * described by its intrinsic width and height instead.
	 */
	private static String imagen(Drawable dibujo) {
		if (dibujo == null || dibujo instanceof BitmapDrawable
				&& ((BitmapDrawable) dibujo).getBitmap() == null) {
			return "sin imagen";
		}
		int id = shadowOf(dibujo).getCreatedFromResId();
		return id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
				: "imagen de " + dibujo.getIntrinsicWidth() + "x" + dibujo.getIntrinsicHeight();
	}

	/**
	 * Searches depth first for a visible view whose text, or content description for a view that
	 * is not a TextView, equals the whole command, and clicks it. It returns the click's result,
	 * so a matching view with no click listener gives false, and the search then goes on to the
	 * siblings that follow it.
	 */
	private static boolean pulsa(View vista, String texto) {
		CharSequence nombre = vista instanceof TextView ? ((TextView) vista).getText()
				: vista.getContentDescription();
		if (vista.getVisibility() == View.VISIBLE && nombre != null
				&& texto.equals(nombre.toString())) {
			// A match inside a list row is clicked through its AdapterView, so the list's item
			// listener, for example Lista.onListItemClick, gets the row's position. The loop
			// climbs until the parent is the AdapterView, because getPositionForView needs the row
			// view that is the list's direct child.
			for (View fila = vista; fila.getParent() instanceof View; fila = (View) fila.getParent()) {
				if (fila.getParent() instanceof AdapterView) {
					AdapterView<?> lista = (AdapterView<?>) fila.getParent();
					int posicion = lista.getPositionForView(fila);
					return lista.performItemClick(fila, posicion, lista.getItemIdAtPosition(posicion));
				}
			}
			return vista.performClick();
		}
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
			if (pulsa(((ViewGroup) vista).getChildAt(i), texto)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Tests the parts of the detail and forecast screens that fetch webcam pictures, weather,
 * forecasts and banners. Every screen that fetches is followed by Pantallas.espera, so the answers
 * are on screen before the checks. NATIVE graphics make Robolectric decode and draw real bitmaps,
 * which the size and pixel checks need. The expected values come from the tables in
 * stubs/Servicios: one webcam colour per beach id, the weather of the place nearest the beach, and
 * eight forecast periods.
 */
package com.jalrinor.delio.miplayan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** The screens that fetch data, with stubs/Servicios answering for the outside services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiciosTest {

	private static DetallePlaya detalle(int posicion) throws InterruptedException {
		DetallePlaya detalle = Pantallas.detalle(posicion);
		Pantallas.espera();
		return detalle;
	}

	/**
	 * Null when the view shows nothing. The cast assumes that any drawable shown is a
	 * BitmapDrawable.
	 */
	private static Bitmap imagen(DetallePlaya detalle, int vista) {
		BitmapDrawable dibujo = (BitmapDrawable) ((ImageView) detalle.findViewById(vista))
				.getDrawable();
		return dibujo == null ? null : dibujo.getBitmap();
	}

	private static String texto(DetallePlaya detalle, int vista) {
		return ((TextView) detalle.findViewById(vista)).getText().toString();
	}

	/** The pixel is the colour, give or take what JPEG changes. */
	private static void assertColor(int color, int pixel) {
		// Checks the blue, green and red bytes, at shifts 0, 8 and 16, each within 12, and ignores
		// alpha. For example, an expected 0x6A1B9A and a pixel 0x6C1A98 pass, with differences of
		// 2, 1 and 2.
		for (int desplazamiento = 0; desplazamiento < 24; desplazamiento += 8) {
			int esperado = (color >> desplazamiento) & 0xFF;
			int hay = (pixel >> desplazamiento) & 0xFF;
			assertTrue(String.format("#%06X is not #%06X", pixel & 0xFFFFFF, color),
					Math.abs(esperado - hay) <= 12);
		}
	}

	@Test
	public void theDetailShowsTheWebcamPictureWithTheMaskAtItsTopLeftCorner()
			throws InterruptedException {
		// Position 3 is Cádiz - La Victoria, webcam 1168001004, whose picture from the stub is 320
		// by 240 in 0x6A1B9A. The centre keeps that colour, while the pixel at (4, 4) must show
		// the mask's colour drawn over it.
		Bitmap foto = imagen(detalle(3), R.id.foto_playa);

		assertEquals(320, foto.getWidth());
		assertEquals(240, foto.getHeight());
		assertColor(0x6A1B9A, foto.getPixel(160, 120));
		assertColor(0xD32F2F, foto.getPixel(4, 4));
	}

	@Test
	public void theDetailShowsTheWeatherAtTheBeachPosition() throws InterruptedException {
		// Gijón - San Lorenzo is nearest the stub's Gijón, at 12.1 degrees, and shows as 12.
		DetallePlaya gijon = detalle(4);
		assertEquals("12ºC", texto(gijon, R.id.temperatura));
		assertEquals("lluvia ligera", texto(gijon, R.id.frase_tiempo));
		assertEquals(R.drawable.tiempo_10d, Pantallas.icono(gijon.findViewById(R.id.icono_tiempo)));

		DetallePlaya lasPalmas = detalle(5);
		// Las Palmas has 22.6 in the stub and shows as 22, so the temperature is cut to its whole
		// part, not rounded.
		assertEquals("22ºC", texto(lasPalmas, R.id.temperatura));
		assertEquals("cielo claro", texto(lasPalmas, R.id.frase_tiempo));
		assertEquals(R.drawable.tiempo_01d, Pantallas.icono(lasPalmas.findViewById(R.id.icono_tiempo)));
	}

	@Test
	public void theDetailShowsABanner() throws InterruptedException {
		Bitmap banner = imagen(detalle(1), R.id.publicidad);

		// Every banner from the stub is 468 by 60, whichever of banner0 to banner5 was asked for.
		assertEquals(468, banner.getWidth());
		assertEquals(60, banner.getHeight());
	}

	@Test
	public void theCaptureButtonSavesTheWebcamPictureAndAddsItToTheMediaStore()
			throws InterruptedException, IOException {
		DetallePlaya valencia = detalle(7);

		valencia.findViewById(R.id.camera_button).performClick();

		// Position 7 is Valencia - Malvarrosa. The capture is stored under MiPlaya/Pictures with
		// the beach name as its file name, and its centre must keep the stub's 0x37474F for webcam
		// 1168001008.
		File captura = new File(Environment.getExternalStorageDirectory(),
				"MiPlaya/Pictures/Valencia - Malvarrosa.jpg");
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		Bitmap guardada = BitmapFactory.decodeStream(new FileInputStream(captura), null, opciones);
		assertEquals("image/jpeg", opciones.outMimeType);
		assertColor(0x37474F, guardada.getPixel(160, 120));
		// Only the first insert is checked. Its "_data" column must point at the saved file.
		ShadowContentResolver.InsertStatement alta = shadowOf(valencia.getContentResolver())
				.getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, alta.getUri());
		ContentValues valores = alta.getContentValues();
		assertEquals("Valencia - Malvarrosa", valores.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("image/jpeg", valores.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(captura.getAbsolutePath(), valores.getAsString("_data"));
	}

	@Test
	public void theForecastShowsOneRowPerPeriodWithIconTemperatureDescriptionAndHours()
			throws InterruptedException {
		DetallePlaya coruna = detalle(0);
		coruna.findViewById(R.id.prev_button).performClick();
		Prevision prevision = (Prevision) Pantallas.siguiente(coruna);
		Pantallas.espera();

		ListView lista = prevision.findViewById(R.id.lista);
		// Eight rows, one for each period the stub sends.
		assertEquals(8, lista.getCount());
		// A row reads like "13ºC niebla (21h - 00h)", where niebla is the stub's description for A
		// Coruña. The check below requires the end to be three hours after the start, wrapping at
		// midnight: (21 + 3) % 24 = 0, so 00h.
		Pattern patron = Pattern.compile("-?\\d+ºC niebla \\((\\d\\d)h - (\\d\\d)h\\)");
		for (int i = 0; i < lista.getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			CharSequence texto = ((TextView) fila.findViewById(R.id.texto)).getText();
			Matcher horas = patron.matcher(texto);
			assertTrue(texto.toString(), horas.matches());
			assertEquals((Integer.parseInt(horas.group(1)) + 3) % 24, Integer.parseInt(horas.group(2)));
			assertEquals(R.drawable.tiempo_50d, Pantallas.icono(fila.findViewById(R.id.imagen)));
		}
	}

	@Test
	public void aBeachTheServicesDoNotKnowGetsNoPictureNoWeatherNoForecastAndNoCapture()
			throws InterruptedException {
		// The stub knows none of these values. 5 is no webcam id there, and with 91 as latitude
		// the weather and forecast answers are 400.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetallePlaya.class)
				.putExtra(DetallePlaya.PLAYA_DETALLE, new MyMarker(new playa(91f, 0f, 5, "Ninguna")));
		DetallePlaya detalle = (DetallePlaya) Pantallas.abre(intent);
		Pantallas.espera();

		assertNull(imagen(detalle, R.id.foto_playa));
		assertEquals("", texto(detalle, R.id.temperatura));
		assertEquals("", texto(detalle, R.id.frase_tiempo));
		assertEquals(0, Pantallas.icono(detalle.findViewById(R.id.icono_tiempo)));

		detalle.findViewById(R.id.camera_button).performClick();
		// With no picture, the capture creates no MiPlaya folder and adds no media store row.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MiPlaya").exists());
		assertTrue(shadowOf(detalle.getContentResolver()).getInsertStatements().isEmpty());

		detalle.findViewById(R.id.prev_button).performClick();
		Prevision prevision = (Prevision) Pantallas.siguiente(detalle);
		Pantallas.espera();
		// After the 400 answer, the forecast list stays empty.
		assertEquals(0, ((ListView) prevision.findViewById(R.id.lista)).getCount());
	}
}

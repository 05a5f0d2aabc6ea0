/*
 * Shows the detail screen for one beach, taking the marker that arrives as a parcelable intent
 * extra. It starts three background tasks: a webcam preview image with a mask drawn over it, the
 * current weather parsed from XML, and a randomly chosen banner image. Each task updates its views
 * on the UI thread. The buttons open other screens and save the shown webcam image as a JPEG
 * registered with the media store. They also toggle the beach in the favorites list of the global
 * singleton and write the whole list back to default shared preferences as JSON. The tasks read
 * marcador_playa from the activity when they run, so onCreate sets it before starting them.
 */
package com.jalrinor.delio.miplayan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetallePlaya extends Activity {
	/**
	 * Holds the marker from the launching intent; the tasks use its id and coordinates, and the
	 * favorites code uses its label.
	 */
	MyMarker marcador_playa;
	ImageView webcamView;
	ImageView publiView;
	ImageView iconoTiempo;
	TextView temperaturaText;
	TextView descripcionText;
	private Button fav_button;
	private Button list_button;
	private Button map_button;
	private ImageButton prev_button;
	private ImageButton camera_button;
	private ImageButton favorito_button;

	/**
	 * The same key reads the incoming marker and passes it on to Prevision.
	 */
	public final static String PLAYA_DETALLE = "com.jalrinor.delio.miplaya.PLAYA_DETALLE";

	/**
	 * Computed once in onCreate and used only to pick the first star icon; the toggle listener
	 * checks the list itself.
	 */
	boolean esFavorito = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_playa);

		// Recuperar la variable de la intent
		Intent intent = getIntent();
		// The launching intent must carry the marker under PLAYA_DETALLE; without extras
		// getExtras() returns null and this line throws.
		this.marcador_playa = intent.getExtras().getParcelable(
				DetallePlaya.PLAYA_DETALLE);

		webcamView = (ImageView) findViewById(R.id.foto_playa);

		this.setTitle(marcador_playa.getmLabel());

		// The membership test below builds a new playa from the coordinates narrowed to float, the
		// id and the label, so whether it matches depends on how playa defines equality.
		global g = global.getInstance();

		// Para saber si la playa es favorita
		if (g.favoritos.contains(new playa(marcador_playa
				.getmLatitude().floatValue(), marcador_playa.getmLongitude().floatValue(),
				marcador_playa.getIdPlaya(), marcador_playa.getmLabel()))) {
			esFavorito = true;
		}

		// Rellena datos webcam
		RellenaDatos r = new RellenaDatos(webcamView);
		// The "url" argument is never read; each task builds its own address.
		r.execute("url");

		// Rellena datos tiempo
		iconoTiempo = (ImageView) findViewById(R.id.icono_tiempo);
		temperaturaText = (TextView) findViewById(R.id.temperatura);
		descripcionText = (TextView) findViewById(R.id.frase_tiempo);

		// The task keeps these views and fills them in onPostExecute.
		RellenaTiempo t = new RellenaTiempo(iconoTiempo, temperaturaText,
				descripcionText);
		t.execute("url");

		// Rellena datos publi
		publiView = (ImageView) findViewById(R.id.publicidad);

		RellenaPubli p = new RellenaPubli(publiView);
		p.execute("url");

		// Pulsa boton favoritos
		fav_button = (Button) findViewById(R.id.fav_button);
		fav_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent inten = new Intent(DetallePlaya.this, favoritos.class);
				startActivity(inten);

			}

		});

		// Pulsa boton listado playas
		list_button = (Button) findViewById(R.id.list_button);
		list_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent inten = new Intent(DetallePlaya.this, Lista.class);
				startActivity(inten);

			}

		});

		// Pulsa boton playar mapa
		map_button = (Button) findViewById(R.id.map_button);
		map_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent inten = new Intent(DetallePlaya.this, MapsActivity.class);
				startActivity(inten);

			}

		});

		// Pulsa boton prevision
		prev_button = (ImageButton) findViewById(R.id.prev_button);
		prev_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent inten = new Intent(DetallePlaya.this, Prevision.class);
				// Forwards the same marker so the forecast screen gets this beach.
				inten.putExtra(DetallePlaya.PLAYA_DETALLE, marcador_playa);
				startActivity(inten);

			}

		});

		// Pulsa boton camara de fotos
		camera_button = (ImageButton) findViewById(R.id.camera_button);
		camera_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtengo la imagen cargada en el imageView
				Drawable drawable = webcamView.getDrawable();

				// Sin imagen de la webcam todavia no hay nada que guardar; tras un fallo la vista
				// tiene un BitmapDrawable sin bitmap
				if (drawable == null || ((BitmapDrawable) drawable).getBitmap() == null) {
					return;
				}

				Bitmap captura = ((BitmapDrawable) drawable).getBitmap();

				File storagePath = new File(Environment
						.getExternalStorageDirectory() + "/MiPlaya/Pictures/");
				storagePath.mkdirs();

				// The file is named after the beach label, so saving the same beach again
				// overwrites its earlier capture.
				File myImage = new File(storagePath,
						String.format("%s.jpg", marcador_playa.getmLabel()));

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(myImage);
					// JPEG at quality 90; a false result returns before the media store entry, and
					// the finally block still flushes and closes the stream.
					if (!captura.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
						return;
					}
				} catch (Exception e) {
					// Sin fichero escrito no se da de alta en la galería
					return;
				} finally {
					try {
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (Exception e) {
						// A failure while flushing or closing also skips registration in the
						// gallery.
						return;
					}
				}

				// Guardar en MediaStore
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.Media.TITLE, marcador_playa
						.getmLabel());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// The "_data" column points the media store entry at the file written above.
				values.put("_data", myImage.getAbsolutePath());

				try {
					// A failed insert is swallowed, so the JPEG stays on disk without a gallery
					// entry.
					DetallePlaya.this.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
				} catch (Exception e) {
				}

			}

		});

		// Añadir a favoritos
		this.favorito_button = (ImageButton) findViewById(R.id.favo_button);

		if (esFavorito) {
			// Only the filled icon is set here; otherwise the layout's own image stays.
			this.favorito_button.setImageResource(R.drawable.favorito_con);
		}

		this.favorito_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				global g = global.getInstance();

				// Añadir favorito
				playa nuevo_fav = new playa(marcador_playa
						.getmLatitude().floatValue(), marcador_playa.getmLongitude().floatValue(),
						marcador_playa.getIdPlaya(),
						marcador_playa.getmLabel());

				// contains and remove both rely on playa's equality, so the instance built here
				// stands for the stored one.
				if (!g.favoritos.contains(nuevo_fav)) {
					g.favoritos.add(nuevo_fav);

					// Ordenar
					Collections.sort(g.favoritos, new Comparator<playa>() {
						@Override
						public int compare(playa p1, playa p2) {
							return p1.nombre.compareToIgnoreCase(p2.nombre);
						}
					});

					// Cambiar imagen favorito
					DetallePlaya.this.favorito_button
							.setImageResource(R.drawable.favorito_con);

					// Guardar en preferencias
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();

					// The whole list is serialized again and stored under "COMPLEX_OBJECT", so
					// code that loads favorites must read that same key; commit writes
					// synchronously on the UI thread.
					String jon_obj = new Gson().toJson(g.favoritos);
					editor.putString("COMPLEX_OBJECT", jon_obj);
					editor.commit();
					// Fin guardar

				} else {

					g.favoritos.remove(nuevo_fav);

					// Cambiar imagen favorito
					DetallePlaya.this.favorito_button
							.setImageResource(R.drawable.favorito_sin);

					// Guardar en preferencias
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();

					String jon_obj = new Gson().toJson(g.favoritos);
					editor.putString("COMPLEX_OBJECT", jon_obj);
					editor.commit();
					// Fin guardar

				}

			}
		});

	}

	/**
	 * Replaces the marker that the tasks read when doInBackground runs, not when they are created.
	 */
	public void setPlaya(MyMarker mar) {
		this.marcador_playa = mar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favoritos, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Opens Info, and still passes the item to super for the default handling.
		if (item.getItemId() == R.id.info_button) {

			Intent inten = new Intent(DetallePlaya.this, Info.class);
			startActivity(inten);

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up the webcam by the marker's id, parses the XML reply and downloads the preview image
	 * it names, marking it before onPostExecute shows it.
	 */
	public class RellenaDatos extends AsyncTask<String, Void, String> {

		String xml = "";
		InputStream in;
		String url;
		Bitmap bitmap = null;

		ImageView imagen;

		public RellenaDatos(ImageView webcam) {

			this.imagen = webcam;
		}

		/**
		 * Reads the entity in 4096-byte chunks until read returns -1, then decodes the bytes with
		 * the platform default charset.
		 */
		String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0) {
					out.write(b, 0, n);
				}
			}
			in.close();

			// Decoded once at the end, so a character split between two chunks stays whole.
			return out.toString();
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpContext localContext = new BasicHttpContext();

				// The webcam id comes from the marker's getIdPlaya.
				String direccion = "http://api.webcams.travel/rest?method=wct.webcams.get_details&devid=YOUR_WEBCAMS_TRAVEL_DEVID&&webcamid="
						+ DetallePlaya.this.marcador_playa.getIdPlaya();
				HttpGet httpGet = new HttpGet(direccion);

				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();

				// If the request fails, xml stays empty, parsing then fails and is only logged,
				// and the view gets a null bitmap.
				xml = getASCIIContentFromEntity(entity);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the connection whether or not the request
				// succeeded.
				httpClient.getConnectionManager().shutdown();
			}

			try {
				try {

					XmlPullParserFactory pullParserFactory;

					pullParserFactory = XmlPullParserFactory.newInstance();

					XmlPullParser parser = pullParserFactory.newPullParser();

					// The string is turned back into bytes for the parser; a null input encoding
					// lets the parser work it out from the document.
					InputStream in_s = new ByteArrayInputStream(xml.getBytes());

					parser.setFeature(
							XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(in_s, null);

					parseXML(parser);

				} catch (XmlPullParserException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			// The return value is not used; onPostExecute reads the bitmap field.
			return "1";
		}

		/**
		 * Walks the pull events; url doubles as a flag that stays null until a webcam start tag
		 * appears, so a preview_url before any webcam tag is ignored.
		 */
		private void parseXML(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();

					if (name.equals("webcam")) {
						url = new String();

					} else if (url != null) {

						if (name.equals("preview_url")) {
							// Every preview_url found downloads an image into bitmap, so the last
							// one in the document is what gets shown.
							url = parser.nextText();
							URL imageUrl = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) imageUrl
									.openConnection();
							conn.connect();
							in = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
							conn.disconnect();

							// If the download cannot be decoded, mark throws on the null bitmap,
							// the outer catch in doInBackground logs it, and bitmap stays null.
							bitmap = mark(bitmap);

						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					break;
				}
				eventType = parser.next();
			}
		}

		/**
		 * Copies src into a new bitmap of the same size and config, then draws the mask resource
		 * unscaled at the top-left corner; a larger mask is clipped, and a smaller one covers only
		 * that corner.
		 */
		public Bitmap mark(Bitmap src) {

			int w = src.getWidth();
			int h = src.getHeight();
			Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(src, 0, 0, null);

			Bitmap mask = BitmapFactory.decodeResource(getApplicationContext().getResources(),
		            R.drawable.mascara_f);
			
			canvas.drawBitmap(mask, 0, 0, null);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null bitmap clears the view.
			imagen.setImageBitmap(bitmap);
		}

	}

	/**
	 * Fetches current weather for the marker's coordinates as XML and fills the temperature,
	 * description and icon views.
	 */
	public class RellenaTiempo extends AsyncTask<String, Void, String> {

		String xml = "";
		InputStream in;
		Bitmap bitmap = null;
		String temperatura_texto;
		String descripcion_texto;
		String icono_texto;

		ImageView iconoTiempo;
		TextView temperatura;
		TextView descripcionTiempo;

		public RellenaTiempo(ImageView ico, TextView temp, TextView desc) {

			this.iconoTiempo = ico;
			this.temperatura = temp;
			this.descripcionTiempo = desc;
		}

		String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0) {
					out.write(b, 0, n);
				}
			}
			in.close();

			// Decoded once at the end, so a character split between two chunks stays whole.
			return out.toString();
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpContext localContext = new BasicHttpContext();

				// Latitude and longitude are appended as the marker's Double values; units=metric
				// makes the temperature Celsius.
				String direccion = "http://api.openweathermap.org/data/2.5/weather?lat="
						+ DetallePlaya.this.marcador_playa.getmLatitude()
						+ "&lon="
						+ DetallePlaya.this.marcador_playa.getmLongitude()
						+ "&mode=xml&units=metric&lang=sp&id0YOUR_OPENWEATHERMAP_APP_ID";
				HttpGet httpGet = new HttpGet(direccion);

				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();

				xml = getASCIIContentFromEntity(entity);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			try {
				try {

					XmlPullParserFactory pullParserFactory;

					pullParserFactory = XmlPullParserFactory.newInstance();

					XmlPullParser parser = pullParserFactory.newPullParser();

					InputStream in_s = new ByteArrayInputStream(xml.getBytes());

					parser.setFeature(
							XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(in_s, null);

					parseXML(parser);

				} catch (XmlPullParserException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			return "1";
		}

		/**
		 * A "current" tag sets the three strings to empty, which enables the other branches; then
		 * temperature's value attribute and weather's value and icon attributes are read, and
		 * getAttributeValue gives null if an attribute is absent.
		 */
		private void parseXML(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					if (name.equals("current")) {
						this.temperatura_texto = new String();
						this.descripcion_texto = new String();
						this.icono_texto = new String();
					} else if (temperatura_texto != null) {
						if (name.equals("temperature")) {
							this.temperatura_texto = parser.getAttributeValue(
									null, "value");

						} else if (name.equals("weather")) {
							this.descripcion_texto = parser.getAttributeValue(
									null, "value");
							
							this.icono_texto = parser.getAttributeValue(null,
									"icon");
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					break;
				}
				eventType = parser.next();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Sin datos del tiempo (p. ej. sin conexion) no hay nada que mostrar
			if (this.temperatura_texto == null || this.icono_texto == null) {
				return;
			}

			// Colocar los textos
			float temp = Float.valueOf(this.temperatura_texto);
			// The cast truncates toward zero, e.g. "21.7" gives 21 and shows "21ºC", while "-3.6"
			// gives -3.
			int temp_i = (int) temp;
			this.temperatura.setText(temp_i + "ºC");
			// In the chain below, each day code shares a drawable with its night code, e.g. "01d"
			// and "01n" both pick tiempo_01d, "11d" and "11n" reuse tiempo_09d, and any other code
			// leaves the icon as it was.
			this.descripcionTiempo.setText(this.descripcion_texto);

			// Colcoar los iconos

			if (this.icono_texto.equals("01d")
					|| this.icono_texto.equals("01n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_01d);
			else if (this.icono_texto.equals("02d")
					|| this.icono_texto.equals("02n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_02d);
			else if (this.icono_texto.equals("03d")
					|| this.icono_texto.equals("03n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_03d);
			else if (this.icono_texto.equals("04d")
					|| this.icono_texto.equals("04n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_04d);
			else if (this.icono_texto.equals("10d")
					|| this.icono_texto.equals("10n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_10d);
			else if (this.icono_texto.equals("09d")
					|| this.icono_texto.equals("09n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_09d);
			else if (this.icono_texto.equals("11d")
					|| this.icono_texto.equals("11n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_09d);
			else if (this.icono_texto.equals("13d")
					|| this.icono_texto.equals("13n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_13d);
			else if (this.icono_texto.equals("50d")
					|| this.icono_texto.equals("50n"))
				this.iconoTiempo.setImageResource(R.drawable.tiempo_50d);

		}

	}

	/**
	 * Downloads one of six banner images chosen at random and shows it.
	 */
	public class RellenaPubli extends AsyncTask<String, Void, String> {

		String xml = "";
		InputStream in;
		String url;
		Bitmap bitmap = null;

		ImageView publiImage;

		public RellenaPubli(ImageView publi) {

			this.publiImage = publi;
		}

		String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();

			StringBuffer out = new StringBuffer();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0) {
					out.append(new String(b, 0, n));
				}
			}

			return out.toString();
		}

		@Override
		protected String doInBackground(String... uri) {

			// Math.random() is in [0, 1), so the product truncated to int is 0 to 5, e.g. 0.99 * 6
			// = 5.94 gives 5.
			int numero = (int) (Math.random() * 6);
			
			try {
				URL imageUrl = new URL("http://banners.example/publi/banner" + numero + ".jpg");
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.connect();
				in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();

			} catch (Exception e) {
				// On failure bitmap stays null and onPostExecute clears the view.
				e.printStackTrace();
			}

			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			publiImage.setImageBitmap(bitmap);
		}

	}

}

package com.jalrinor.delio.miplayan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

/**
 * Shows the forecast for the beach passed in the intent and offers buttons to the favourites, list
 * and map screens.
 */
public class Prevision extends Activity {
    MyMarker marcador_playa;
    ListView lista;
    private Button fav_button, list_button, map_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevision);

        Intent intent = getIntent();
        // The starting activity must put the marker under exactly this key. If there are no
        // extras, getExtras() returns null and this line throws.
        marcador_playa = intent.getExtras().getParcelable(DetallePlaya.PLAYA_DETALLE);
        setTitle("Previsión - " + marcador_playa.getmLabel());

        lista = (ListView) findViewById(R.id.lista);

        // The marker has to be set before this point, because the background request reads its
        // coordinates.
        RellenaTiempo t = new RellenaTiempo(lista);
        t.execute("url");

        // Botón para abrir favoritos
        fav_button = (Button) findViewById(R.id.fav_button);
        fav_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inten = new Intent(Prevision.this, favoritos.class);
                startActivity(inten);
            }
        });
        // Botón para abrir la lista de playas
        list_button = (Button) findViewById(R.id.list_button);
        list_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inten = new Intent(Prevision.this, Lista.class);
                startActivity(inten);
            }
        });
        // Botón para abrir el mapa
        map_button = (Button) findViewById(R.id.map_button);
        map_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inten = new Intent(Prevision.this, MapsActivity.class);
                startActivity(inten);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favoritos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId()==R.id.info_button){
            Intent inten = new Intent(this,Info.class);
            startActivity(inten);
        }
        // The menu click is always passed on to super, even after Info has been started.
        return super.onOptionsItemSelected(item);
    }
    /**
     *
     * Clase para rellenar la lista con todos los datos recogidos en el XML
     */
    public class MeteoAdapter extends ArrayAdapter {

        private Context context;
        private ArrayList<Meteo> datos;

        public MeteoAdapter(Context context, ArrayList datos) {
            super(context, R.layout.listview_item, datos);
            this.context = context;
            this.datos = datos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            View item = LayoutInflater.from(this.context).inflate(R.layout.listview_item, null);

            ImageView imagen = (ImageView) item.findViewById(R.id.imagen);
            //De esta forma el icono del tiempo de la opción seleccionada aparece en pantalla
            if(datos.get(position).getIcono().equals("01d") || datos.get(position).getIcono().equals("01n")){
                imagen.setImageResource(R.drawable.tiempo_01d);
            }else if(datos.get(position).getIcono().equals("02d") || datos.get(position).getIcono().equals("02n")){
                imagen.setImageResource(R.drawable.tiempo_02d);
            }else if(datos.get(position).getIcono().equals("03d") || datos.get(position).getIcono().equals("03n")){
                imagen.setImageResource(R.drawable.tiempo_03d);
            }else if(datos.get(position).getIcono().equals("04d") || datos.get(position).getIcono().equals("04n")){
                imagen.setImageResource(R.drawable.tiempo_04d);
            }else if(datos.get(position).getIcono().equals("10d") || datos.get(position).getIcono().equals("10n")){
                imagen.setImageResource(R.drawable.tiempo_10d);
            }else if(datos.get(position).getIcono().equals("09d") || datos.get(position).getIcono().equals("09n")){
                imagen.setImageResource(R.drawable.tiempo_09d);
            }else if(datos.get(position).getIcono().equals("11d") || datos.get(position).getIcono().equals("11n")){
                // Code 11 reuses tiempo_09d.
                imagen.setImageResource(R.drawable.tiempo_09d);
            }else if(datos.get(position).getIcono().equals("13d") || datos.get(position).getIcono().equals("13n")){
                imagen.setImageResource(R.drawable.tiempo_13d);
            }else if(datos.get(position).getIcono().equals("50d") || datos.get(position).getIcono().equals("50n")){
                imagen.setImageResource(R.drawable.tiempo_50d);
            }

            TextView nombre = (TextView) item.findViewById(R.id.texto);

            //Se separan las cadenas para obtener el tiempo de cada fecha
            String hora_inicial = datos.get(position).getFromDay().substring
                    (datos.get(position).getFromDay().indexOf("T") + 1,
                            datos.get(position).getFromDay().indexOf(":"));
            String hora_final = datos.get(position).getToDay().substring
                    (datos.get(position).getToDay().indexOf("T") + 1,
                            datos.get(position).getToDay().indexOf(":"));
            // The cast truncates toward zero, so "21.7" becomes 21 and "-0.6" becomes 0. A time
            // element with no temperature leaves null here, and parsing it throws.
            float temp = Float.parseFloat(datos.get(position).getTemperatura());
            int temp_i = (int) temp;

            //Se modifica el TextView con información adicional para ver la temperatura, el tiempo y la hora prevista
            nombre.setText(temp_i + "ºC " + datos.get(position).getTiempo() + " (" + hora_inicial + "h - " + hora_final + "h)");

            return (item);
        }
    }
    /**
     *
     * Clase que se encarga de rellenar la lista con todos los datos recogidos en el XML
     */
    public class RellenaTiempo extends AsyncTask<String, Void, ArrayList<Meteo>> {
        ArrayList<Meteo> prevision;
        String xml = "";

        public RellenaTiempo(ListView l) {
            // Assigns the activity's lista field; onPostExecute sets the adapter on it.
            lista = l;
            prevision = new ArrayList<>();
        }

        /**
         * Obtiene la información en formato ASCII
         */
        String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            // Reads in 4096-byte chunks until read() returns -1 at the end of the stream. n starts
            // at 1 so the loop runs at least once. The bytes are decoded together at the end, with
            // the platform default charset, so a character split between two chunks stays whole.
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0)
                    out.write(b, 0, n);
            }
            in.close();
            return out.toString();
        }

        /**
         * Método para conectarse a la url del XML con la información necesaria
         */
        @Override
        protected ArrayList<Meteo> doInBackground(String... strings) {
            // Failures are only logged. If the request fails, xml stays empty and the parse below
            // yields no entries.
            // Crea el cliente HTTP y la petición
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpContext localContext = new BasicHttpContext();
                String direccion = "http://api.openweathermap.org/data/2.5/forecast?lat="
                        + marcador_playa.getmLatitude() + "&lon=" + marcador_playa.
                        getmLongitude() + "&mode=xml&units=metric&lang=sp"+
                        "&idYOUR_OPENWEATHERMAP_API_KEY";
                HttpGet httpGet = new HttpGet(direccion);

                // Ejecuta la petición
                HttpResponse response = httpClient.execute(httpGet, localContext);
                // Método para obtener el resultado de la llamada
                HttpEntity entity = response.getEntity();
                // Convierte el resultado a String
                xml = getASCIIContentFromEntity(entity);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            try {
                try {
                    XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    InputStream in_s = new ByteArrayInputStream((xml.getBytes()));
                    // With namespace processing off, getName() returns the tag names exactly as
                    // written, so the plain comparisons in parseXML work.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser detect it from the input.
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
            // Holds whatever was parsed before any error; it may be empty.
            return prevision;
        }

        /**
         * Método que se encarga de leer el XML en busca del tag buscado
         */
        private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
            int eventType = parser.getEventType();
            Meteo prev = null;
            // prev is non-null only between the start and end of a "time" element. Symbol and
            // temperature tags outside such an element are ignored, and each completed element
            // adds one entry in document order.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // se buscan los tags de cada día
                        if (name.equals("time")) {
                            // A new "time" start tag replaces any unfinished entry, which is then
                            // discarded.
                            prev = new Meteo();
                            prev.setFromDay(parser.getAttributeValue(null, "from"));
                            prev.setToDay(parser.getAttributeValue(null, "to"));
                        } else if (prev != null) {
                            //Se buscan en cada día los tags de tiempo y el tag de temperatura
                            if (name.equals("symbol")) {
                                prev.setIcono(parser.getAttributeValue(null, "var"));
                                prev.setTiempo(parser.getAttributeValue(null, "name"));
                            } else if (name.equals("temperature")) {
                                prev.setTemperatura(parser.getAttributeValue(null, "value"));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("time") && prev != null) {
                            //Se guarda cada conjunto de datos
                            prevision.add(prev);
                            prev = null;
                        }
                }
                eventType = parser.next();
            }
        }
        @Override
        protected void onPostExecute(ArrayList<Meteo> result) {
            // prevision is the same list that doInBackground returned as result.
            MeteoAdapter adapter = new MeteoAdapter(getApplicationContext(), prevision);
            lista.setAdapter(adapter);
        }
    }
}

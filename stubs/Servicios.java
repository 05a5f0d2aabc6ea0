// Stand-in for the outside services that the app calls, which cannot be reached here (see
// README): the webcam service, the weather service (current weather and forecast) and the
// banner server, on port 80 of this machine. stubs/hosts points their host names at it.
// It answers from its own small tables; the banner server is a plain stand-in.
// Run: java stubs/Servicios.java [port]
import static java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class Servicios {

	record Webcam(String titulo, Color color) {
	}

	/** The webcams by id: those of the app's beaches. */
	static final Map<String, Webcam> WEBCAMS = Map.of(
			"1168001001", new Webcam("A Coruña - Riazor", new Color(0x1565C0)),
			"1168001002", new Webcam("Barcelona - Barceloneta", new Color(0x2E7D32)),
			"1168001003", new Webcam("Benidorm - Levante", new Color(0xF9A825)),
			"1168001004", new Webcam("Cádiz - La Victoria", new Color(0x6A1B9A)),
			"1168001005", new Webcam("Gijón - San Lorenzo", new Color(0x00838F)),
			"1168001006", new Webcam("Las Palmas - Las Canteras", new Color(0xEF6C00)),
			"1168001007", new Webcam("San Sebastián - La Concha", new Color(0x4E342E)),
			"1168001008", new Webcam("Valencia - Malvarrosa", new Color(0x37474F)));

	record Lugar(String nombre, double lat, double lon, double temperatura, int numero,
			String icono, String descripcion) {
	}

	/** The places the weather service knows, with their weather now. */
	static final List<Lugar> LUGARES = List.of(
			new Lugar("A Coruña", 43.3703, -8.4080, 13.8, 741, "50", "niebla"),
			new Lugar("Barcelona", 41.3784, 2.1925, 16.2, 801, "02", "algo de nubes"),
			new Lugar("Benidorm", 38.5356, -0.1222, 19.4, 800, "01", "cielo claro"),
			new Lugar("Cádiz", 36.5146, -6.2810, 18.7, 802, "03", "nubes dispersas"),
			new Lugar("Gijón", 43.5430, -5.6530, 12.1, 500, "10", "lluvia ligera"),
			new Lugar("Las Palmas", 28.1400, -15.4367, 22.6, 800, "01", "cielo claro"),
			new Lugar("San Sebastián", 43.3178, -1.9866, 11.5, 521, "09", "chubascos"),
			new Lugar("Valencia", 39.4785, -0.3237, 17.9, 804, "04", "nubes"));

	static final Color[] BANNERS = { new Color(0xC62828), new Color(0xAD1457),
			new Color(0x283593), new Color(0x00695C), new Color(0x9E9D24), new Color(0x5D4037) };

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/rest", Servicios::webcam);
		servidor.createContext("/preview/", Servicios::preview);
		servidor.createContext("/data/2.5/weather", Servicios::tiempo);
		servidor.createContext("/data/2.5/forecast", Servicios::prevision);
		servidor.createContext("/publi/", Servicios::banner);
		servidor.start();
		System.out.println("Servicios escuchando en 127.0.0.1:" + puerto);
	}

	static Map<String, String> parametros(HttpExchange peticion) {
		Map<String, String> parametros = new HashMap<>();
		String query = peticion.getRequestURI().getRawQuery();
		for (String par : query == null ? new String[0] : query.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				parametros.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1),
						StandardCharsets.UTF_8));
			}
		}
		return parametros;
	}

	static void responde(HttpExchange peticion, int codigo, String tipo, byte[] cuerpo)
			throws IOException {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			salida.write(cuerpo);
		}
	}

	static void xml(HttpExchange peticion, int codigo, String cuerpo) throws IOException {
		responde(peticion, codigo, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + cuerpo)
						.getBytes(StandardCharsets.UTF_8));
	}

	static void jpeg(HttpExchange peticion, int ancho, int alto, Color color) throws IOException {
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < alto; y++) {
			for (int x = 0; x < ancho; x++) {
				imagen.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(imagen, "jpg", bytes);
		responde(peticion, 200, "image/jpeg", bytes.toByteArray());
	}

	/** wct.webcams.get_details: the webcam's details, or none for an id it does not know. */
	static void webcam(HttpExchange peticion) throws IOException {
		Map<String, String> p = parametros(peticion);
		if (!"wct.webcams.get_details".equals(p.get("method"))) {
			xml(peticion, 400, "<wct_response status=\"fail\"><error>unknown method</error>"
					+ "</wct_response>");
			return;
		}
		String id = p.getOrDefault("webcamid", "");
		Webcam webcam = WEBCAMS.get(id);
		xml(peticion, 200, "<wct_response status=\"ok\">" + (webcam == null ? "" : "<webcam><webcamid>"
				+ id + "</webcamid><title>" + webcam.titulo() + "</title><preview_url>"
				+ "http://api.webcams.travel/preview/" + id + ".jpg</preview_url></webcam>")
				+ "</wct_response>");
	}

	/** The picture of a webcam: one colour each. */
	static void preview(HttpExchange peticion) throws IOException {
		String nombre = peticion.getRequestURI().getPath().substring("/preview/".length());
		Webcam webcam = WEBCAMS.get(nombre.replaceFirst("\\.jpg$", ""));
		if (webcam == null) {
			responde(peticion, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			jpeg(peticion, 320, 240, webcam.color());
		}
	}

	/** The place of the table nearest to lat/lon, or null for a position that is not one. */
	static Lugar lugar(HttpExchange peticion) throws IOException {
		Map<String, String> p = parametros(peticion);
		try {
			double lat = Double.parseDouble(p.get("lat"));
			double lon = Double.parseDouble(p.get("lon"));
			if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
				return LUGARES.stream().min(Comparator.comparingDouble(
						l -> Math.pow(l.lat() - lat, 2) + Math.pow(l.lon() - lon, 2))).get();
			}
		} catch (NullPointerException | NumberFormatException e) {
			// answered below
		}
		xml(peticion, 400, "<ClientError><cod>400</cod><message>wrong latitude or longitude"
				+ "</message></ClientError>");
		return null;
	}

	static String grados(double valor) {
		return String.format(Locale.ROOT, "%.2f", valor);
	}

	/** Current weather: temperature, description and icon of the nearest place. */
	static void tiempo(HttpExchange peticion) throws IOException {
		// Only lat and lon are read. units, lang and appid are ignored, so the temperature is
		// always the table's value, the description is always Spanish and no key is checked.
		// OpenWeatherMap answers in kelvin unless units asks otherwise, in English unless lang
		// asks otherwise, and with 401 when appid is missing or not valid.
		Lugar l = lugar(peticion);
		if (l == null) {
			return;
		}
		int hora = LocalDateTime.now(ZoneOffset.UTC).getHour();
		xml(peticion, 200, "<current><city name=\"" + l.nombre() + "\"><coord lon=\"" + l.lon()
				+ "\" lat=\"" + l.lat() + "\"/></city><temperature value=\"" + grados(l.temperatura())
				+ "\" unit=\"metric\"/><weather number=\"" + l.numero() + "\" value=\""
				+ l.descripcion() + "\" icon=\"" + l.icono() + diaONoche(hora) + "\"/></current>");
	}

	static String diaONoche(int hora) {
		return hora >= 7 && hora < 19 ? "d" : "n";
	}

	/**
	 * Forecast: eight periods of three hours from now, the nearest place's weather in each, its
	 * temperature highest at 15h and lowest at 3h.
	 */
	static void prevision(HttpExchange peticion) throws IOException {
		// As with the current weather, units, lang and appid are ignored here, and the unit is
		// always given as celsius. OpenWeatherMap's forecast also defaults to kelvin and also
		// needs a valid appid.
		Lugar l = lugar(peticion);
		if (l == null) {
			return;
		}
		LocalDateTime desde = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
		desde = desde.minusHours(desde.getHour() % 3);
		StringBuilder xml = new StringBuilder("<weatherdata><location><name>" + l.nombre()
				+ "</name></location><forecast>");
		for (int i = 0; i < 8; i++, desde = desde.plusHours(3)) {
			int hora = desde.getHour();
			double temperatura = l.temperatura() + 4 * Math.sin(2 * Math.PI * (hora - 9) / 24);
			xml.append("<time from=\"").append(ISO_LOCAL_DATE_TIME.format(desde)).append("\" to=\"")
					.append(ISO_LOCAL_DATE_TIME.format(desde.plusHours(3)))
					.append("\"><symbol number=\"").append(l.numero())
					.append("\" name=\"").append(l.descripcion()).append("\" var=\"")
					.append(l.icono()).append(diaONoche(hora))
					.append("\"/><temperature unit=\"celsius\" value=\"").append(grados(temperatura))
					.append("\"/></time>");
		}
		xml(peticion, 200, xml.append("</forecast></weatherdata>").toString());
	}

	/** Banners 0 to 5: one colour each. */
	static void banner(HttpExchange peticion) throws IOException {
		String nombre = peticion.getRequestURI().getPath().substring("/publi/".length());
		if (nombre.matches("banner[0-5]\\.jpg")) {
			jpeg(peticion, 468, 60, BANNERS[nombre.charAt(6) - '0']);
		} else {
			responde(peticion, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}
}

// Stand-in for the company's backend at http://203.0.113.10:86/api, which can't be had here.
// A JDK HTTP server on 127.0.0.1 serves the endpoints the app calls from backend-seed.json, kept in
// memory. The app's addresses stay as they are: the JVM's proxy setting (http.proxyHost and
// http.proxyPort, set by start()) sends its requests here, and they are answered by path and query.
// Card charges are billing: they are refused unless a test's own call to approveNextPayment() says
// otherwise.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {
	private final HttpServer server;
	private final JSONObject data;
	private boolean approveNextPayment;
	private int nextAuthorization = 100001;

	private BackendStub(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	/** Starts the stand-in with the seed data and points the JVM's HTTP proxy at it. */
	public static BackendStub start() throws IOException, JSONException {
		BackendStub stub = new BackendStub(new JSONObject(read(BackendStub.class.getResourceAsStream("/backend-seed.json"))));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** Billing: the next ProcesarPago is charged and approved. */
	public synchronized void approveNextPayment() {
		approveNextPayment = true;
	}

	/** The client record as the stand-in holds it now (devices, packages, transactions...). */
	public synchronized JSONObject client(String username) throws JSONException {
		return findClient("username", username);
	}

	public synchronized void setConfig(String key, Object value) throws JSONException {
		data.getJSONObject("config").put(key, value);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String response;
		int status = 200;
		try {
			Map<String, String> query = new HashMap<String, String>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			String body = read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring("/api/".length()).toLowerCase(Locale.US);
			synchronized (this) {
				response = answer(path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body));
			}
			if (response == null) {
				status = 404;
				response = "{\"message\": \"No HTTP resource was found\"}";
			}
		} catch (Exception e) {
			status = 500;
			response = JSONObject.quote(String.valueOf(e));
		}
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String path, Map<String, String> q, JSONObject body) throws JSONException, ParseException {
		switch (path) {
			case "tpack/getdatoscliente": {
				JSONObject client = signIn(q.get("username"), q.get("password"));
				JSONObject result = new JSONObject();
				if (client == null) {
					return result.put("loginResponse", "0").toString();
				}
				result.put("loginResponse", client.getBoolean("cambioContrasena") ? "7" : "1");
				return result.put("nombreCompleto", client.getString("nombreCompleto")).toString();
			}
			case "config/getparametrosconfigurables":
				return new JSONObject().put("responseObject", data.getJSONObject("config")).toString();
			case "shipco/insertarcliente": {
				JSONObject client = signIn(body.optString("Username"), body.optString("Password"));
				if (client == null) {
					return new JSONObject().put("ResponseMessage", "Usuario o contraseña incorrectos").toString();
				}
				JSONArray devices = client.getJSONArray("devices");
				String token = body.getString("UniqueId");
				if (indexOf(devices, token) < 0) {
					devices.put(token);
				}
				return new JSONObject().put("ResponseMessage", "Dispositivo registrado").toString();
			}
			case "tpack/getrecepciones":
				return packagesOf(q.get("username"), null, null).toString();
			case "tpack/getrecepcionesporfecha":
				return new JSONObject().put("success", String.valueOf(findClient("username", q.get("username")) != null)).put("responseObject",
						packagesOf(q.get("username"), parseDate(q.get("startDate")), parseDate(q.get("endDate"))).toString()).toString();
			case "shipco/getestadosportracking": {
				JSONObject client = findClient("username", q.get("username"));
				String tracking = q.get("tracking");
				if (client == null || findPackage(client, tracking) == null) {
					return "[]";
				}
				JSONArray states = data.getJSONObject("estados").optJSONArray(tracking);
				return states == null ? "[]" : states.toString();
			}
			case "shipco/modificarservicioembarque":
				return changeService(q.get("tracking"), q.get("servicioid")).toString();
			case "tpack/getperfilcliente": {
				JSONObject client = signIn(q.get("username"), q.get("password"));
				if (client == null) {
					return new JSONObject().put("exception", "Usuario no encontrado").put("responseObject", "null").toString();
				}
				JSONObject profile = new JSONObject();
				for (String key : new String[] {"guid", "nombreCompleto", "email", "telefono", "direccion", "PersonasAdicionales"}) {
					profile.put(key, client.get(key));
				}
				return new JSONObject().put("exception", "null").put("responseObject", profile.toString()).toString();
			}
			case "tpack/actualizarcliente":
				return updateClient(body).toString();
			case "transacciones/gethistorialtransaccionesporusername": {
				JSONObject client = findClient("username", q.get("username"));
				JSONArray history = client == null ? new JSONArray() : client.getJSONArray("transacciones");
				return new JSONObject().put("responseObject", history).toString();
			}
			case "transacciones/procesarpago":
				return new JSONObject().put("responseObject", processPayment(body.getJSONArray("Paquetes"))).toString();
			default:
				return null;
		}
	}

	private JSONObject signIn(String username, String password) throws JSONException {
		JSONObject client = findClient("username", username);
		return client != null && client.getString("password").equals(password) ? client : null;
	}

	private JSONObject findClient(String key, String value) throws JSONException {
		JSONArray clients = data.getJSONArray("clients");
		for (int i = 0; i < clients.length(); i++) {
			if (clients.getJSONObject(i).getString(key).equalsIgnoreCase(String.valueOf(value))) {
				return clients.getJSONObject(i);
			}
		}
		return null;
	}

	/** The client holding the package with this tracking number, or null. */
	private JSONObject ownerOf(String tracking) throws JSONException {
		JSONArray clients = data.getJSONArray("clients");
		for (int i = 0; i < clients.length(); i++) {
			if (findPackage(clients.getJSONObject(i), tracking) != null) {
				return clients.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject findPackage(JSONObject client, String tracking) throws JSONException {
		JSONArray packages = client.getJSONArray("packages");
		for (int i = 0; i < packages.length(); i++) {
			if (packages.getJSONObject(i).getString("Tracking").equals(tracking)) {
				return packages.getJSONObject(i);
			}
		}
		return null;
	}

	private static int indexOf(JSONArray array, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static Date parseDate(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.US);
		format.setLenient(false);
		return format.parse(date);
	}

	/** The client's packages, those dated from start to end (both included) when they are given. */
	private JSONArray packagesOf(String username, Date start, Date end) throws JSONException, ParseException {
		JSONArray result = new JSONArray();
		JSONObject client = findClient("username", username);
		JSONArray packages = client == null ? new JSONArray() : client.getJSONArray("packages");
		for (int i = 0; i < packages.length(); i++) {
			Date date = parseDate(packages.getJSONObject(i).getString("Fecha"));
			if (start == null || (!date.before(start) && !date.after(end))) {
				result.put(packages.getJSONObject(i));
			}
		}
		return result;
	}

	private JSONObject changeService(String tracking, String serviceId) throws JSONException {
		JSONObject owner = ownerOf(tracking);
		JSONObject pack = owner == null ? null : findPackage(owner, tracking);
		String service = data.getJSONObject("services").optString(String.valueOf(serviceId), null);
		if (pack == null) {
			return new JSONObject().put("exception", "Paquete " + tracking + " no encontrado").put("message", "null");
		}
		JSONObject result = new JSONObject().put("exception", "null");
		if (service == null || !pack.getString("Estatus").equalsIgnoreCase("Recibido Miami")
				|| Double.parseDouble(pack.getString("Libras")) <= 20) {
			return result.put("message", "El paquete no cumple los requisitos para el servicio solicitado");
		}
		pack.put("Servicio", service);
		return result.put("message", "Servicio actualizado a " + service);
	}

	private JSONObject updateClient(JSONObject change) throws JSONException {
		JSONObject client = findClient("guid", change.optString("guid"));
		if (client == null) {
			return new JSONObject().put("exception", "Cliente no encontrado");
		}
		for (String key : new String[] {"email", "telefono", "direccion"}) {
			client.put(key, change.getString(key));
		}
		JSONArray people = client.getJSONArray("PersonasAdicionales");
		JSONArray changes = change.optJSONArray("PersonasAdicionales");
		for (int i = 0; changes != null && i < changes.length(); i++) {
			JSONObject person = changes.getJSONObject(i);
			if ("bor".equals(person.optString("accion"))) {
				JSONArray kept = new JSONArray();
				for (int j = 0; j < people.length(); j++) {
					if (people.getJSONObject(j).getInt("id") != person.getInt("id")) {
						kept.put(people.getJSONObject(j));
					}
				}
				people = kept;
			} else if (person.optString("accion").isEmpty()) {
				int id = 0;
				for (int j = 0; j < people.length(); j++) {
					id = Math.max(id, people.getJSONObject(j).getInt("id"));
				}
				people.put(new JSONObject().put("id", id + 1)
						.put("nombreCompleto", person.getString("nombreCompleto"))
						.put("cedula", person.getString("cedula")));
			}
		}
		client.put("PersonasAdicionales", people);
		return new JSONObject().put("exception", "null");
	}

	/** "0" unless a test approved this charge; then a new authorization number, kept in the owner's history. */
	private String processPayment(JSONArray packages) throws JSONException {
		if (!approveNextPayment || packages.length() == 0) {
			return "0";
		}
		approveNextPayment = false;
		JSONObject owner = null;
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < packages.length(); i++) {
			if (owner == null) {
				owner = ownerOf(packages.getJSONObject(i).getString("Tracking"));
			}
			total = total.add(new BigDecimal(packages.getJSONObject(i).getString("Total").replace(",", "")));
		}
		if (owner == null) {
			return "0";
		}
		String authorization = "AZ" + (nextAuthorization++);
		owner.getJSONArray("transacciones").put(new JSONObject()
				.put("numero_autorizacion", authorization)
				.put("fecha", new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date()))
				.put("precio_total", total.setScale(2).toPlainString()));
		return authorization;
	}
}

// Stand-in for the game's backup server and promo server: a small HTTP server on 127.0.0.1 for tests and hand runs.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Pointing the app at it: put baseUrl() ("http://127.0.0.1:PORT/", ends in "/") into the app's default
 * SharedPreferences (PreferenceManager.getDefaultSharedPreferences) under
 *   "pref_backup_server" (BackupHelper.serverBase) and "pref_promo_server" (PromoManager.promoServer).
 * Any path prefix before the shapes below is accepted, so a base like http://127.0.0.1:PORT/backup/api/1.0/ works too.
 *
 * Served:
 *   POST .../backup/{token}   JSON body stored for the token; answers {"status":"ok"}
 *   GET  .../restore?token=T  (&package, &versionCode, &channelId ignored) the stored JSON, or {"status":NO_BACKUP}
 *   GET  .../{name}.json      the promo list set by setPromoList (PromoData shape: {"version","refetchDelay","list":[...]}), else 404
 *   GET  .../{file name}      image bytes set by setImage under that file name, else 404
 *
 * By hand: java -cp target/classes server.LocalGameServer [port] [promo-list.json] [image files...]
 */
public class LocalGameServer {
	/** The status answered by restore for a token with no stored backup (shown by the app as the failure). */
	public static final String NO_BACKUP = "No backup found for this key and PIN";

	private final HttpServer http;
	private final Map<String, String> backups = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private volatile String promoList;

	/** Binds 127.0.0.1:port (0 = any free port); call start() to serve. */
	public LocalGameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public LocalGameServer start() { http.start(); return this; }

	public void stop() { http.stop(0); }

	public int getPort() { return http.getAddress().getPort(); }

	/** The base address to store in "pref_backup_server" / "pref_promo_server". */
	public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

	/** The JSON answered for any .../*.json request; null answers 404. */
	public void setPromoList(String json) { promoList = json; }

	/** Bytes answered for .../fileName; null removes it (404). */
	public void setImage(String fileName, byte[] bytes) {
		if (bytes == null) images.remove(fileName); else images.put(fileName, bytes);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
			boolean post = ex.getRequestMethod().equals("POST");
			if (post && parent.endsWith("/backup") && !name.isEmpty()) {
				backups.put(name, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				json(ex, 200, "{\"status\":\"ok\"}");
			} else if (post) {
				send(ex, 405, "text/plain", "POST only to .../backup/{token}".getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("restore")) {
				String stored = backups.get(queryParam(ex.getRequestURI().getRawQuery(), "token"));
				json(ex, 200, stored != null ? stored : "{\"status\":\"" + NO_BACKUP + "\"}");
			} else if (name.endsWith(".json") && promoList != null) {
				json(ex, 200, promoList);
			} else if (images.containsKey(name)) {
				String type = URLConnection.guessContentTypeFromName(name);
				send(ex, 200, type != null ? type : "application/octet-stream", images.get(name));
			} else {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static String queryParam(String query, String key) {
		if (query == null) return "";
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return "";
	}

	private static void json(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		LocalGameServer server = new LocalGameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1)
			server.setPromoList(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		for (int i = 2; i < args.length; i++) {
			Path image = Paths.get(args[i]);
			server.setImage(image.getFileName().toString(), Files.readAllBytes(image));
		}
		server.start();
		System.out.println("Listening on " + server.baseUrl());
	}
}

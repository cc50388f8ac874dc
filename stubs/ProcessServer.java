// Stand-in for the web server that the app starter talks to: start parameters for the Study Editor
// and the Device Manager, and the latest jar and library releases with their bytes. Run with the
// JDK's source launcher and org.json on the class path:
//   java -cp target/app-starter.jar stubs/ProcessServer.java [port] [releases folder]
// Releases are files <releases>/<TYPE>/<version>/<file>; the highest version is the latest.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONObject;

public class ProcessServer {

	private static Path releases;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		releases = Paths.get(args.length > 1 ? args[1] : "target/stub-releases");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ProcessServer::handle);
		server.start();
		System.out.println("Process server on http://127.0.0.1:" + port + ", releases in " + releases.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			System.out.println(exchange.getRequestMethod() + " " + path + " " + form);
			if (path.endsWith("/fetchStudyEditingParameters")) {
				studyEditingParameters(exchange, form);
			} else if (path.endsWith("/members/device-manager/app-starter")) {
				deviceManagerParameters(exchange, form);
			} else if (path.endsWith("/app-starter-jar-manager")) {
				releaseManager(exchange, form, "getLatestAppStarterJar", "getAppStarterJarData", "jarType");
			} else if (path.endsWith("/app-starter-lib-manager")) {
				releaseManager(exchange, form, "getLatestAppStarterLibrary", "getAppStarterLibraryData", "libType");
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(exchange, failure(e.toString()));
		} finally {
			exchange.close();
		}
	}

	private static void studyEditingParameters(HttpExchange exchange, Map<String, String> form) throws IOException {
		String[] parts = form.getOrDefault("token", "").split("\\.");
		if (parts.length != 3) {
			sendJson(exchange, failure("Invalid token"));
			return;
		}
		JSONObject token = new JSONObject(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		String credentials = token.getString("user") + ":" + token.getString("authId");
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			sendJson(exchange, failure("Not authorized"));
			return;
		}
		String data = String.join("\n", "user=" + token.getString("user"), "headerId=" + token.getString("headerId"),
				"guest=" + token.getBoolean("guest"), "serverURL=" + token.getString("remoteServerURL"));
		sendJson(exchange, new JSONObject().put("success", true).put("data", data));
	}

	private static void deviceManagerParameters(HttpExchange exchange, Map<String, String> form) throws IOException {
		String jsessionid = null;
		for (String cookie : String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).split(";")) {
			String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals("JSESSIONID") && !pair[1].isEmpty()) {
				jsessionid = pair[1];
			}
		}
		if (jsessionid == null) {
			sendJson(exchange, failure("Not logged in"));
			return;
		}
		String data = "jsessionid=" + jsessionid + (form.containsKey("sid") ? "\nsid=" + form.get("sid") : "");
		sendJson(exchange, new JSONObject().put("success", true).put("data", data));
	}

	private static void releaseManager(HttpExchange exchange, Map<String, String> form, String latestAction,
			String dataAction, String typeName) throws Exception {
		String action = form.get("actionToPerform");
		if (dataAction.equals(action)) {
			Path file = null;
			for (Path candidate : allReleases()) {
				if (fileId(candidate).equals(form.get("fileId"))) {
					file = candidate;
				}
			}
			if (file == null) {
				send(exchange, 404, new byte[0]);
			} else {
				send(exchange, 200, Files.readAllBytes(file));
			}
			return;
		}
		if (!latestAction.equals(action)) {
			sendJson(exchange, failure("Unknown action: " + action));
			return;
		}
		String type = form.get(typeName);
		Path latest = null;
		for (Path candidate : allReleases()) {
			if (candidate.getParent().getParent().getFileName().toString().equals(type)
					&& (latest == null || compareVersions(version(candidate), version(latest)) > 0)) {
				latest = candidate;
			}
		}
		if (latest == null) {
			sendJson(exchange, failure("No release of type: " + type));
			return;
		}
		JSONObject data = new JSONObject();
		if (typeName.equals("jarType")) {
			data.put("jarType", type);
		}
		data.put("version", version(latest));
		data.put("releaseDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Files.getLastModifiedTime(latest).toMillis())));
		data.put("fileId", fileId(latest));
		data.put("name", latest.getFileName().toString());
		data.put("needsUpdate", String.valueOf(!version(latest).equals(form.get("currentVersion"))));
		data.put("checksum", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(latest))));
		sendJson(exchange, new JSONObject().put("success", true).put("data", data));
	}

	private static List<Path> allReleases() throws IOException {
		List<Path> files = new ArrayList<>();
		if (Files.isDirectory(releases)) {
			try (Stream<Path> walk = Files.walk(releases)) {
				walk.filter(f -> Files.isRegularFile(f) && releases.relativize(f).getNameCount() == 3).forEach(files::add);
			}
		}
		return files;
	}

	private static String version(Path file) {
		return file.getParent().getFileName().toString();
	}

	private static String fileId(Path file) {
		return UUID.nameUUIDFromBytes(releases.relativize(file).toString().getBytes(StandardCharsets.UTF_8)).toString();
	}

	// Dotted numbers compared as numbers, so 1.10 is higher than 1.9; a missing part counts as 0.
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject failure(String error) {
		return new JSONObject().put("success", false).put("error", error);
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

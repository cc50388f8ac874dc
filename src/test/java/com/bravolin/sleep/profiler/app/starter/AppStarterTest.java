/*
 * Runs the starter end to end: the test class is first initialized as on Windows, two one-class
 * jars are compiled and kept as download bytes, and each test points user.home at a fresh folder
 * and starts an HTTP server that records every request and replies from the answers map. A test
 * fills answers, calls AppStarter.main with a link, and waits for "INFO: END" in the starter's
 * log. It then checks the recorded requests, the files under .abmSleepProfiler and the arguments
 * that the launched jar wrote to apps/launched-<class>. Setting gate holds every reply, so a test
 * can look at the window while the starter is still working.
 */
package com.bravolin.sleep.profiler.app.starter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravolin.sleep.profiler.app.starter.util.MyProgressBarCircle;
import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.tools.ToolProvider;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs AppStarter as Windows starts it, with the link as its only argument, against a web server
 * played on 127.0.0.1.
 */
class AppStarterTest {

	/**
	 * Path has no query string, form values are URL-decoded but keys are not, and each header is
	 * its first value or null when it is absent.
	 */
	record Request(String path, Map<String, String> form, String authorization, String cookie) {
	}

	/**
	 * Shared by every test: the generated sources, the compiled classes and the launched-<class>
	 * files all live here, which is why startServer deletes the launched files.
	 */
	@TempDir
	static Path apps;
	static byte[] studyEditorJar, deviceManagerJar;

	/**
	 * A new folder for each test, so the starter's log, lib folder and config file start out
	 * missing.
	 */
	@TempDir
	Path home;
	HttpServer server;
	String base;
	/**
	 * The server's handler thread adds to this while the test thread reads it, hence the
	 * synchronized list.
	 */
	final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Keyed by the request path, or by the path, a space and actionToPerform; a key that is absent
	 * gives a 404 with no body.
	 */
	final Map<String, byte[]> answers = new HashMap<>();
	/**
	 * Volatile because the test thread sets it and the server thread reads it; null means replies
	 * are sent at once.
	 */
	volatile CountDownLatch gate;

	@BeforeAll
	static void initAsWindowsAndBuildApps() throws Exception {
		// AppStarter reads os.name once, when its class initializes
		String realOsName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			// Forces class initialization now, while the faked value is in place; later uses of
			// AppStarter do not initialize it again.
			Class.forName("com.bravolin.sleep.profiler.app.starter.AppStarter");
		} finally {
			// Restored at once so that the JDK and the test's own code still see the real
			// platform.
			System.setProperty("os.name", realOsName);
		}
		studyEditorJar = appJar("com.bravolin.sleep.profiler.study.editor", "StudyEditorFrame");
		deviceManagerJar = appJar("com.bravolin.sleep.profiler.device.manager", "DeviceManagerFrame");
	}

	/** A jar whose main class writes its arguments, one a line, to apps/launched-<class>. */
	static byte[] appJar(String pkg, String name) throws Exception {
		Path src = apps.resolve(name + ".java");
		// JSONObject.quote yields a quoted literal with backslashes and quotes escaped, so a
		// Windows temp path still compiles as Java source.
		Files.writeString(src, "package " + pkg + "; public class " + name + " { public static void main(String[] a)"
				+ " throws Exception { java.nio.file.Files.write(java.nio.file.Path.of("
				+ JSONObject.quote(apps.resolve("launched-" + name).toString()) + "), java.util.Arrays.asList(a)); } }");
		// Needs a JDK, since getSystemJavaCompiler returns null on a bare runtime; 0 means
		// success, and -d places the class under its package folders, where the entry path below
		// finds it.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", apps.toString(), src.toString()));
		String entry = pkg.replace('.', '/') + "/" + name + ".class";
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// The jar holds this one class entry and no manifest.
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new JarEntry(entry));
			jar.write(Files.readAllBytes(apps.resolve(entry)));
		}
		return bytes.toByteArray();
	}

	@BeforeEach
	void startServer() throws Exception {
		System.setProperty("user.home", home.toString());
		// Without these deletions, launched() could return the file written by an earlier test.
		Files.deleteIfExists(apps.resolve("launched-StudyEditorFrame"));
		Files.deleteIfExists(apps.resolve("launched-DeviceManagerFrame"));
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			// A pair without '=' is dropped, so an empty body yields an empty form.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			String path = exchange.getRequestURI().getPath();
			// Recorded before the gate is awaited, so a request is visible even while its reply is
			// held.
			requests.add(new Request(path, form, exchange.getRequestHeaders().getFirst("Authorization"),
					exchange.getRequestHeaders().getFirst("Cookie")));
			try {
				if (gate != null) {
					// The timeout and the ignored result keep a test that never counts down from
					// hanging the server for good.
					gate.await(20, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Example: a body with actionToPerform=getLatestAppStarterJar sent to
			// /app-starter-jar-manager looks up "/app-starter-jar-manager getLatestAppStarterJar".
			byte[] answer = answers.get(path + (form.containsKey("actionToPerform") ? " " + form.get("actionToPerform") : ""));
			// A length of -1 tells HttpServer there is no body: an empty answer gives a 200 with
			// nothing in it, and a missing one gives a 404.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer == null ? new byte[0] : answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	static String token(JSONObject data) {
		// Builds a three-part dotted token whose middle part is unpadded standard Base64 of the
		// JSON; the first and last parts are fixed text.
		return "header." + Base64.getEncoder().withoutPadding().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)) + ".signature";
	}

	String studyEditorLink() {
		// The payload names this server both as remoteServerURL, under /process-server, and as
		// homePageURL.
		return "appstarter://study-editor?token=" + token(new JSONObject().put("authId", "k1").put("user", "alice")
				.put("guest", false).put("headerId", "h1").put("remoteServerURL", base + "/process-server").put("homePageURL", base));
	}

	static byte[] json(Object data) {
		// Wraps data in the {"success": true, "data": ...} envelope.
		return new JSONObject().put("success", true).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] latest(String jarType, String version, String fileId, String needsUpdate) {
		// needsUpdate goes out as a string, such as "true", "false" or "TRUE", and jarType is
		// added only for jars.
		JSONObject data = new JSONObject().put("version", version).put("releaseDate", "2026-03-04").put("fileId", fileId)
				.put("name", fileId).put("needsUpdate", needsUpdate).put("checksum", "ab12");
		return json(jarType == null ? data : data.put("jarType", jarType));
	}

	/**
	 * Registers the five replies of a Study Editor run, in the order the starter asks for them;
	 * the parameter text mixes \r\n and \n line ends.
	 */
	void serveStudyEditor(String needsUpdate) {
		answers.put("/process-server-new/fetchStudyEditingParameters", json("user=alice\r\nheaderId=h1\n"));
		answers.put("/app-starter-jar-manager getLatestAppStarterJar", latest("STUDY_EDITOR_JAR", "2.1.0", "jar-7", needsUpdate));
		answers.put("/app-starter-jar-manager getAppStarterJarData", studyEditorJar);
		answers.put("/app-starter-lib-manager getLatestAppStarterLibrary", latest(null, "3.0", "lib-9", needsUpdate));
		answers.put("/app-starter-lib-manager getAppStarterLibraryData", "native library".getBytes(StandardCharsets.UTF_8));
	}

	Path abm(String name) {
		return home.resolve(".abmSleepProfiler").resolve(name);
	}

	String log() throws Exception {
		// Returns an empty string until the log exists, so polling can start before the starter
		// has written anything.
		return Files.exists(abm("app-starter.log")) ? Files.readString(abm("app-starter.log")) : "";
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms and fails the test through assertTrue once 30 s have passed.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	void runLink(String link) throws Exception {
		// main returns before the work is done, so the log is polled; a log left over from an
		// earlier run would end the wait at once.
		AppStarter.main(new String[] { link });
		waitFor(() -> {
			try {
				return log().contains("INFO: END");
			} catch (Exception e) {
				return false;
			}
		});
	}

	List<String> launched(String name) throws Exception {
		Path file = apps.resolve("launched-" + name);
		// A missing file has length 0 too
		waitFor(() -> file.toFile().length() > 0);
		return Files.readAllLines(file);
	}

	List<String> actions() {
		// A request without actionToPerform shows as "<path> null".
		return requests.stream().map(r -> r.path() + " " + r.form().get("actionToPerform")).collect(Collectors.toList());
	}

	@Test
	void startUpShowsRoundProgressWindowWhileWorkingAndClosesIt() throws Exception {
		serveStudyEditor("false");
		// Holds the first reply, so the window stays up while the test inspects it.
		gate = new CountDownLatch(1);
		AppStarter.main(new String[] { studyEditorLink() });
		// The lib folder already exists when main returns, before any reply has been sent.
		assertTrue(Files.isDirectory(abm("lib")));
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing));
		JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElseThrow();
		// Relies on the window layout: the bar is the second child of the content pane's first
		// component.
		MyProgressBarCircle bar = (MyProgressBarCircle) ((java.awt.Container) frame.getContentPane().getComponent(0)).getComponent(1);
		assertTrue(frame.isUndecorated());
		assertEquals(100, frame.getWidth());
		assertEquals(100, frame.getHeight());
		java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centred; on a 1920x1080 screen it sits at (910, 490).
		assertEquals(new Point((screen.width - 100) / 2, (screen.height - 100) / 2), frame.getLocation());
		assertTrue(bar.isIndeterminate());
		gate.countDown();
		// Waits until the window has been disposed, which happens only after the held replies have
		// been sent.
		waitFor(() -> !frame.isDisplayable());
		assertFalse(bar.isIndeterminate());
		assertTrue(log().contains("INFO: END"));
	}

	@Test
	void studyEditorLaunchFetchesParametersUpdatesJarAndLibraryAndStartsIt() throws Exception {
		serveStudyEditor("true");
		String link = studyEditorLink();
		runLink(link);

		// Expected order: parameters, latest jar, jar bytes, latest library, library bytes.
		Request parameters = requests.get(0);
		assertEquals("/process-server-new/fetchStudyEditingParameters", parameters.path());
		// The credentials are user:authId from the token, here "alice:k1".
		assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:k1".getBytes(StandardCharsets.UTF_8)), parameters.authorization());
		// The token is forwarded exactly as it appears after "token=".
		assertEquals(link.substring(link.indexOf("token=") + 6), parameters.form().get("token"));
		assertEquals("STUDY_EDITOR_JAR", requests.get(1).form().get("jarType"));
		assertEquals("jar-7", requests.get(2).form().get("fileId"));
		assertEquals("DLL_LIB", requests.get(3).form().get("libType"));
		assertEquals("lib-9", requests.get(4).form().get("fileId"));

		assertArrayEquals(studyEditorJar, Files.readAllBytes(abm("lib/sleep-profiler-study-editor.jar")));
		assertEquals("native library", Files.readString(abm("lib/sleep-profiler-study-editor.lib")));
		List<String> config = Files.readAllLines(abm("lib/sleep-profiler-config.ini"));
		assertTrue(config.containsAll(List.of("Study Editor version=2.1.0", "Study Editor release date=2026-03-04",
				"Study Editor library version=3.0", "Study Editor library release date=2026-03-04")), config.toString());
		// The launched jar receives the parameter lines plus the path of the library that was
		// written.
		assertEquals(List.of("user=alice", "headerId=h1", "managerDllPath=" + home + "/.abmSleepProfiler/lib/sleep-profiler-study-editor.lib"),
				launched("StudyEditorFrame"));
	}

	@Test
	void deviceManagerLaunchSendsSessionAndSidUpdatesJarAndStartsIt() throws Exception {
		answers.put("/members/device-manager/app-starter", json("jsessionid=S1\nsid=42"));
		// An upper-case "TRUE" still triggers the download.
		answers.put("/app-starter-jar-manager getLatestAppStarterJar", latest("DEVICE_MANAGER_JAR", "1.4", "dm-1", "TRUE"));
		answers.put("/app-starter-jar-manager getAppStarterJarData", deviceManagerJar);
		runLink("appstarter://device-manager?token="
				+ token(new JSONObject().put("jsessionid", "S1").put("homePageURL", base).put("sid", "42")));

		// The token's jsessionid is sent as a JSESSIONID cookie, and the form carries only sid.
		assertEquals("JSESSIONID=S1", requests.get(0).cookie());
		assertEquals(Map.of("sid", "42"), requests.get(0).form());
		assertEquals("DEVICE_MANAGER_JAR", requests.get(1).form().get("jarType"));
		// Three requests: a Device Manager run fetches no library.
		assertEquals(3, requests.size());
		assertArrayEquals(deviceManagerJar, Files.readAllBytes(abm("lib/sleep-profiler-device-manager.jar")));
		List<String> config = Files.readAllLines(abm("lib/sleep-profiler-config.ini"));
		assertTrue(config.containsAll(List.of("Device Manager version=1.4", "Device Manager release date=2026-03-04")), config.toString());
		assertEquals(List.of("jsessionid=S1", "sid=42"), launched("DeviceManagerFrame"));
	}

	@Test
	void noUpdateNeededDownloadsNothingAndStartsInstalledJar() throws Exception {
		serveStudyEditor("false");
		Files.createDirectories(abm("lib"));
		Files.write(abm("lib/sleep-profiler-study-editor.jar"), studyEditorJar);
		// The versions in the config file are sent as currentVersion in the two queries below.
		Files.write(abm("lib/sleep-profiler-config.ini"), List.of("Study Editor version=2.1.0", "Study Editor library version=3.0"));
		runLink(studyEditorLink());

		// With needsUpdate "false" only the two latest queries follow the parameters request, and
		// no bytes are fetched.
		assertEquals(List.of("/process-server-new/fetchStudyEditingParameters null",
				"/app-starter-jar-manager getLatestAppStarterJar", "/app-starter-lib-manager getLatestAppStarterLibrary"), actions());
		assertEquals("2.1.0", requests.get(1).form().get("currentVersion"));
		assertEquals("3.0", requests.get(2).form().get("currentVersion"));
		assertFalse(Files.exists(abm("lib/sleep-profiler-study-editor.lib")));
		assertEquals("user=alice", launched("StudyEditorFrame").get(0));
	}

	@Test
	void failuresAreLoggedAndStopTheFlow() throws Exception {
		// A malformed link
		AppStarter.main(new String[] { "appstarter://study editor?token=a.b.c" });
		assertTrue(log().contains("ERROR: Exception: java.net.URISyntaxException"), log());

		// An invalid token asks the server nothing
		runLink("appstarter://study-editor?token=not-a-token");
		assertTrue(log().contains("ERROR: Invalid token."), log());
		assertTrue(requests.isEmpty());
		// Removing the log makes the next runLink wait for a fresh "INFO: END" instead of finding
		// the old one.
		Files.delete(abm("app-starter.log"));

		// The server refuses the parameters
		answers.put("/process-server-new/fetchStudyEditingParameters",
				new JSONObject().put("success", false).put("error", "Not authorized").toString().getBytes(StandardCharsets.UTF_8));
		runLink(studyEditorLink());
		assertTrue(log().contains("Failed to fetch Study Editor parameters! Server returned error: Not authorized"), log());
		assertTrue(log().contains("ERROR: Could not retrieve study editing parameters."), log());
		// Only the parameters request was made, so the flow stopped there.
		assertEquals(1, requests.size());
		Files.delete(abm("app-starter.log"));
		requests.clear();

		// A reply that is not JSON counts as failed
		answers.put("/process-server-new/fetchStudyEditingParameters", "<html>".getBytes(StandardCharsets.UTF_8));
		runLink(studyEditorLink());
		assertTrue(log().contains("ERROR: Could not retrieve study editing parameters."), log());
		assertEquals(1, requests.size());
		Files.delete(abm("app-starter.log"));
		requests.clear();

		// An empty download counts as failed: nothing is written or recorded
		serveStudyEditor("true");
		answers.put("/app-starter-jar-manager getAppStarterJarData", new byte[0]);
		answers.put("/app-starter-lib-manager getAppStarterLibraryData", new byte[0]);
		runLink(studyEditorLink());
		assertTrue(log().contains("Failed to fetch latest app starter jar data! Server returned error: ERROR: Data bytes unreadable!"), log());
		assertTrue(log().contains("Failed to fetch latest app starter library data!"), log());
		// All five requests are still made: a failed jar download does not stop the library steps.
		assertEquals(5, requests.size());
		assertFalse(Files.exists(abm("lib/sleep-profiler-study-editor.jar")));
		assertFalse(Files.exists(abm("lib/sleep-profiler-config.ini")));
	}
}

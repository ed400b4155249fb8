/*
 * A replacement server for the app's own book server, which can't be had. It is a small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's endpoints from the seed
 * catalogue stubs/seed.json; the answers themselves are computed in Store. Plain Java only: it
 * also runs inside Robolectric's sandbox class loader.
 *
 * Every endpoint is <base><name>, e.g. http://127.0.0.1:8765/url_new_user_login. Parameters come
 * as a query string (each value URL-decoded once), or as form fields of a POST (url-encoded or
 * multipart/form-data). Replies use the app's envelope {"Success":..,"Content":"..","ErrorMsg":".."}.
 * Besides the endpoints it serves /page/<name> (small HTML page), /img/<name>.png (solid-colour
 * PNG drawn at run time), /face/<n> (an avatar as uploaded), /audio/<name>.wav (half a second of
 * silence), /apk/<name>.apk (a small zip standing in for an app to download),
 * /url_360pay_recharge (the recharge page, HTML) and /securePay/... (the 360pay stand-in, QihooPay).
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

	static final String DEFAULT_BASE = "http://127.0.0.1:8765/";
	static final String FLAG = "stubs.started";

	private final Store store;
	private final QihooPay pay = new QihooPay(); // the billing stand-in

	private StubServer(String base) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/seed.json")) {
			if (in == null) throw new IOException("stubs/seed.json not on the class path");
			String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			store = new Store(seed, base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
		}
	}

	/** Serves until killed. Port: args[0], else the port of system property bookv4.server. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : portOf(baseSetting());
		String base = "http://127.0.0.1:" + port + "/";
		start(base, port, false);
		System.out.println(base);
	}

	/**
	 * Starts the server once per JVM (the flag is a system property, so a second class loader
	 * does not start it again) at the port of system property bookv4.server; daemon threads.
	 * If the port is already served by another copy of this server, that one is used.
	 */
	public static synchronized String startOnce() {
		String base = baseSetting();
		if (System.getProperty(FLAG) != null) return base;
		try {
			start(base, portOf(base), true);
		} catch (BindException e) {
			if (!answers(base)) throw new IllegalStateException("port of " + base + " is taken", e);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start at " + base, e);
		}
		System.setProperty(FLAG, base);
		return base;
	}

	static String baseSetting() {
		String b = System.getProperty("bookv4.server", DEFAULT_BASE);
		return b.endsWith("/") ? b : b + "/";
	}

	static int portOf(String base) {
		int p = URI.create(base).getPort();
		return p > 0 ? p : 80;
	}

	private static void start(String base, int port, boolean daemon) throws Exception {
		QihooPay.close(); // billing answers unpaid until a test's own call opens it, whatever the start's settings
		StubServer stub = new StubServer(base);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::serve);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(daemon);
			return t;
		}));
		// The dispatcher thread takes its daemon state from the thread that starts the server.
		Thread starter = new Thread(server::start);
		starter.setDaemon(daemon);
		starter.start();
		starter.join();
	}

	/** True when something at base answers like this server. */
	private static boolean answers(String base) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "url_user_info").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return body.contains("\"Success\"");
		} catch (IOException e) {
			return false;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) readBody(ex, p);
			if (path.startsWith("img/")) {
				// Sent untyped: the app reads images with URLConnection.getContent() as a stream,
				// which the JVM (unlike Android) turns into an AWT image source for image/png.
				send(ex, 200, "application/octet-stream", png(path.substring(4)));
			} else if (path.startsWith("apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(4)));
			} else if (path.startsWith("face/")) { // an uploaded avatar, as its bytes came
				byte[] face;
				synchronized (store) {
					face = store.face(path.substring(5));
				}
				if (face == null) send(ex, 404, "text/plain", "no such face".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/octet-stream", face);
			} else if (path.startsWith("audio/")) {
				send(ex, 200, "audio/wav", silence());
			} else if (path.startsWith("securePay/")) { // the billing stand-in, then the pay page
				send(ex, 200, "application/json; charset=utf-8", pay.serve(path.substring(10), p).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("url_360pay_recharge")) {
				String html;
				synchronized (store) {
					html = store.rechargePage(p);
				}
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("page/")) {
				String html = store.page(URLDecoder.decode(path.substring(5), StandardCharsets.UTF_8), p.get("sid"));
				if (html == null) send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				Store.Reply r;
				synchronized (store) {
					r = store.call(path, p);
				}
				int code = 200;
				if (r == null) {
					r = Store.Reply.fail("unknown endpoint: " + path);
					code = 404;
				}
				JsonObject o = new JsonObject();
				o.addProperty("Success", r.ok);
				o.addProperty("Content", r.content == null ? "" : r.content);
				o.addProperty("ErrorMsg", r.error == null ? "" : r.error);
				send(ex, code, "application/json; charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			String body = "{\"Success\":false,\"Content\":\"\",\"ErrorMsg\":\"server error\"}";
			send(ex, 500, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** a=1&b=2, each value URL-decoded once (kept as sent if it is not valid URL-encoding). */
	static void parseForm(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Form fields of a url-encoded or multipart body; a file part keeps its file name as value, and
	 * its bytes (one char per byte, ISO-8859-1) under its name + "@bytes".
	 */
	private static void readBody(HttpExchange ex, Map<String, String> p) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
			return;
		}
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) return;
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so text fields can be turned back into UTF-8.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			String name = attr(headers, "name");
			if (name == null) continue;
			String file = attr(headers, "filename");
			p.put(name, file != null ? file : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			if (file != null) p.put(name + "@bytes", value);
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		int to = headers.indexOf('"', from);
		return to < 0 ? null : headers.substring(from, to);
	}

	/** A solid-colour PNG; the colour comes from the name, the size from its prefix. */
	static byte[] png(String name) throws IOException {
		int w = 100, h = 100;
		if (name.startsWith("cover")) { w = 90; h = 120; }
		else if (name.startsWith("banner")) { w = 480; h = 160; }
		else if (name.startsWith("ad")) { w = 240; h = 120; }
		else if (name.startsWith("user")) { w = 64; h = 64; }
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = c.getRGB();
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A download file: a zip (as an .apk is) holding one text entry that names it, 64 KB in all. */
	static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new java.util.zip.ZipEntry("stand-in.txt"));
			byte[] line = ("Stand-in download " + name + "\n").getBytes(StandardCharsets.UTF_8);
			for (int n = 0; n < 65536; n += line.length) zip.write(line);
		}
		return out.toByteArray();
	}

	/** Half a second of 8 kHz 8-bit mono silence as a WAV file. */
	static byte[] silence() {
		int n = 4000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) b.put((byte) 128);
		return b.array();
	}
}

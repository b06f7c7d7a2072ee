// Replacement of the app's backend, for local runs and tests: one plain JDK HTTP server on 127.0.0.1:80 that
// answers every host name of stubs/hosts. State lives in memory, seeded from stubs/backend-data.json
// (system property backend.data overrides the path). Tests call start() / reset() / stop() in-process.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ParkingServer {

	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	/** Binds where stubs/hosts maps the backend names (127.0.0.1; another loopback address for a parallel run). */
	static final String HOST = "www.service.example";
	static final String UPLOAD_URL = "http://www.service.example/ydtu/upload/";

	/** The running server, kept JVM-wide: a test sandbox may load this class again in another class loader. */
	private static final String RUNNING = "backend.ParkingServer.running";
	private static HttpServer server;
	private static ExecutorService workers;
	private static boolean verbose;
	static Data data;
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** A handler of one endpoint: reads the request, changes the state, returns the reply object. */
	interface Endpoint {
		Object handle(Req r);
	}

	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();

	static void route(String path, Endpoint e) {
		ROUTES.put(path, e);
	}

	static {
		MemberApi.register();
		ParkApi.register();
		PayApi.register();
	}

	public static void main(String[] args) throws IOException {
		verbose = true;
		start();
		System.out.println("backend listening on " + HOST + ":80, data " + dataPath());
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		Object other = System.getProperties().get(RUNNING);
		if (other instanceof HttpServer) {
			((HttpServer) other).stop(0);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(HOST, 80), 50);
		s.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		workers = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		s.setExecutor(workers);
		s.start();
		server = s;
		System.getProperties().put(RUNNING, s);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(RUNNING, server);
			server = null;
			workers.shutdown();
		}
	}

	/** Reloads the seed, so the state is the known starting one again. */
	public static void reset() throws IOException {
		Data d = Data.load(dataPath());
		synchronized (ParkingServer.class) {
			data = d;
		}
	}

	static String dataPath() {
		return System.getProperty("backend.data", "stubs/backend-data.json");
	}

	// ---- requests

	static class Req {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int integer(String name) {
			try {
				return Integer.parseInt(str(name));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		double dbl(String name) {
			try {
				return Double.parseDouble(str(name));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		int page() {
			int p = integer("pageNo");
			return p < 1 ? 1 : p;
		}

		int pageSize() {
			int s = integer("pageSize");
			return s < 1 ? 10 : s;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/ydtu/upload/")) {
				byte[] img;
				synchronized (ParkingServer.class) {
					img = data.uploads.get(path.substring("/ydtu/upload/".length()));
				}
				send(ex, img == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", img == null ? new byte[0] : img);
				return;
			}
			Endpoint e = ROUTES.get(path);
			if (e == null) {
				send(ex, 404, "text/plain", ("no such endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
			}
			Object reply;
			synchronized (ParkingServer.class) {
				reply = e.handle(r);
			}
			if (verbose) {
				System.out.println("backend " + ex.getRequestMethod() + " " + path + " " + brief(r.params));
			}
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException err) {
			err.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String brief(Map<String, String> params) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> en : params.entrySet()) {
			String v = en.getValue();
			b.append(en.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v).append(' ');
		}
		return b.toString();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k).trim(), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text parts become params, parts with a file name become files. */
	private static void parseMultipart(byte[] body, String type, Req r) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int contentEnd = next - 2; // CRLF before the delimiter
			byte[] content = new byte[Math.max(0, contentEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = headerValue(head, "name");
			String fileName = headerValue(head, "filename");
			if (name != null) {
				if (fileName != null) {
					r.files.put(name, content);
				} else {
					r.params.put(name.trim(), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- replies

	/** The app's API: {"success":true,"msg":data} plus any top-level fields given as key, value pairs. */
	static Map<String, Object> ok(Object msg, Object... extra) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("msg", msg);
		for (int i = 0; i + 1 < extra.length; i += 2) {
			m.put((String) extra[i], extra[i + 1]);
		}
		return m;
	}

	static Map<String, Object> fail(String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", false);
		m.put("msg", text);
		return m;
	}

	/** Stores an uploaded image and answers the URL it is served at. */
	static String saveUpload(String prefix, byte[] bytes) {
		boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
		String name = prefix + "_" + data.newId() + (jpeg ? ".jpg" : ".png");
		data.uploads.put(name, bytes);
		return UPLOAD_URL + name;
	}
}

// Plain stand-in for the app's content server, which can't be had here. It serves the items of
// content.json (paged and filtered) and the files of files/, writing its own base URL where the
// data says "{base}"; it keeps feedback, push binds and operations in memory and prints each
// request it serves. Run alone: java stubs/server/contentserver/ContentServer.java PORT [DIR]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

	/** Every request served, as "METHOD URI". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** "mail|content|topic" */
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

	/** "topic|appid|channel|user" */
	public final List<String> binds = Collections.synchronizedList(new ArrayList<String>());

	/** "type|op|id|value" */
	public final List<String> operations = Collections.synchronizedList(new ArrayList<String>());

	/** The key each type keeps for its detail answer only. */
	private static final Map<String, String> DETAIL_KEYS = new HashMap<String, String>();
	static {
		DETAIL_KEYS.put("news", "content");
		DETAIL_KEYS.put("parts", "content");
		DETAIL_KEYS.put("videos", "url");
		DETAIL_KEYS.put("pictures", "pictures");
	}

	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("ts", "video/mp2t");
		TYPES.put("apk", "application/vnd.android.package-archive");
		TYPES.put("m3u8", "application/vnd.apple.mpegurl");
		TYPES.put("html", "text/html; charset=utf-8");
		TYPES.put("json", "application/json; charset=utf-8");
	}

	private final int port;

	private final File dir;

	private Map<String, Object> content;

	private HttpServer server;

	private ExecutorService executor;

	public ContentServer(int port, File dir) {
		this.port = port;
		this.dir = dir;
	}

	/** Serves stubs/server of the working directory. */
	public ContentServer(int port) {
		this(port, new File("stubs/server"));
	}

	public String base() {
		return "http://localhost:" + port + "/";
	}

	@SuppressWarnings("unchecked")
	public void start() throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, "content.json").toPath()), StandardCharsets.UTF_8);
		content = (Map<String, Object>) new Json(text.replace("{base}", base())).value();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		requests.add(line);
		System.out.println(line);
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String[] parts = path.substring(1).split("/", 2);
			if (DETAIL_KEYS.containsKey(parts[0]) && parts.length == 1) {
				json(exchange, list(parts[0], q));
			} else if (DETAIL_KEYS.containsKey(parts[0]) && "detail".equals(parts[1])) {
				json(exchange, detail(parts[0], q.get("id")));
			} else if ("/banners".equals(path)) {
				json(exchange, content.get("banners"));
			} else if ("/version".equals(path)) {
				json(exchange, content.get("version"));
			} else if ("/feedback".equals(path)) {
				record(exchange, feedback, q, "mail", "content", "topic");
			} else if ("/push/bind".equals(path)) {
				record(exchange, binds, q, "topic", "appid", "channel", "user");
			} else if ("/operation".equals(path)) {
				record(exchange, operations, q, "type", "op", "id", "value");
			} else if ("files".equals(parts[0]) && parts.length == 2) {
				file(exchange, parts[1]);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	/** The items of a type in the category (all when empty) whose title holds the keyword, one page. */
	@SuppressWarnings("unchecked")
	private List<Object> list(String type, Map<String, String> q) {
		String category = q.containsKey("category") ? q.get("category") : "";
		String keyword = q.containsKey("keyword") ? q.get("keyword") : "";
		List<Object> found = new ArrayList<Object>();
		for (Object o : (List<Object>) content.get(type)) {
			Map<String, Object> item = (Map<String, Object>) o;
			if ((category.isEmpty() || category.equals(item.get("categoryid")))
					&& String.valueOf(item.get("t")).contains(keyword)) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(item);
				copy.remove(DETAIL_KEYS.get(type));
				found.add(copy);
			}
		}
		int page = Math.max(1, number(q.get("page"), 1));
		int size = Math.max(1, number(q.get("size"), 10));
		int from = Math.min(found.size(), (page - 1) * size);
		return new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size)));
	}

	/** A one-element list holding the item, or for pictures the set itself; null when there is no such id. */
	@SuppressWarnings("unchecked")
	private Object detail(String type, String id) {
		for (Object o : (List<Object>) content.get(type)) {
			Map<String, Object> item = (Map<String, Object>) o;
			if (item.get("id").equals(id)) {
				return "pictures".equals(type) ? item.get("pictures") : Collections.singletonList(item);
			}
		}
		return null;
	}

	private void file(HttpExchange exchange, String name) throws IOException {
		File files = new File(dir, "files");
		File file = new File(files, URLDecoder.decode(name, "UTF-8"));
		if (!file.isFile() || !file.getCanonicalFile().getParentFile().equals(files.getCanonicalFile())) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = TYPES.containsKey(ext) ? TYPES.get(ext) : "application/octet-stream";
		if (ext.equals("m3u8") || ext.equals("html") || ext.equals("json")) {
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
		}
		send(exchange, 200, type, bytes);
	}

	/** Keeps the named parameters joined by "|" and answers ok. */
	private static void record(HttpExchange exchange, List<String> into, Map<String, String> q, String... keys)
			throws IOException {
		String entry = q.get(keys[0]);
		for (int k = 1; k < keys.length; k++) {
			entry += "|" + q.get(keys[k]);
		}
		into.add(entry);
		send(exchange, 200, "application/json; charset=utf-8", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
	}

	/** Answers the value as JSON, or 404 when it is null. */
	private void json(HttpExchange exchange, Object value) throws IOException {
		if (value == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder out = new StringBuilder();
		Json.write(value, out);
		send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return q;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A small JSON reader (objects, arrays, strings; other literals kept as their text) and writer. */
	static final class Json {

		private final String s;

		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				i++;
				while (skip() != '}') {
					String key = string();
					skip();
					i++; // ':'
					map.put(key, value());
					if (skip() == ',') {
						i++;
					}
				}
				i++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				while (skip() != ']') {
					list.add(value());
					if (skip() == ',') {
						i++;
					}
				}
				i++;
				return list;
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			return new StringBuilder(s.substring(start, i)); // a literal, written back as it is
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}

		private String string() {
			StringBuilder b = new StringBuilder();
			i++;
			char c;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		@SuppressWarnings("unchecked")
		static void write(Object value, StringBuilder out) {
			if (value instanceof Map || value instanceof List) {
				boolean map = value instanceof Map;
				out.append(map ? '{' : '[');
				String comma = "";
				for (Object o : map ? ((Map<String, Object>) value).entrySet() : (List<Object>) value) {
					out.append(comma);
					if (map) {
						write(((Map.Entry<String, Object>) o).getKey(), out);
						out.append(':');
						o = ((Map.Entry<String, Object>) o).getValue();
					}
					write(o, out);
					comma = ",";
				}
				out.append(map ? '}' : ']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(value);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
		ContentServer server = new ContentServer(port, new File(args.length > 1 ? args[1] : "stubs/server"));
		server.start();
		System.out.println("content server at " + server.base());
	}
}

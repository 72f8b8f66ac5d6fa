/*
 * Stand-in for the app's own server, which can't be had: a small JDK-only HTTP server that keeps
 * its state in memory (use records, bought uses, payment records, flow packages, feedback) and is
 * seeded from a data file with what only the operator sets (newest version, banners, update APK).
 * Start: java stubs/server/zmserver/ZmServer.java PORT [stubs/server/data.properties]
 * Point the app at it with the system property zm.server=http://127.0.0.1:PORT.
 */
package zmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ZmServer {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Properties data;
	private final File dir;
	private HttpServer server;
	/** Use records by device id and atype ("id|1", "id|2"), as the app sent them. */
	private final Map<String, Map<String, String>> infos = new ConcurrentHashMap<>();
	/** Bought uses by device id: T1 sharing, T2 auto-close. */
	private final Map<String, Integer> t1 = new ConcurrentHashMap<>(), t2 = new ConcurrentHashMap<>();
	public final List<Map<String, String>> payments = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> packages = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());

	public ZmServer(Properties data, File dir) {
		this.data = data;
		this.dir = dir;
	}

	public static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args.length > 1 ? args[1] : "stubs/server/data.properties");
		ZmServer s = new ZmServer(load(file), file.getAbsoluteFile().getParentFile());
		s.start(Integer.parseInt(args[0]));
		System.out.println("server on http://127.0.0.1:" + s.port());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (path.startsWith("/banner/")) {
				file(ex, new File(dir, "files/" + new File(path).getName()), "image/png");
			} else if (path.startsWith("/apk/")) {
				file(ex, new File(dir, data.getProperty("update.apk")), "application/vnd.android.package-archive");
			} else {
				send(ex, 200, answer(path.substring(path.lastIndexOf('/') + 1), q, base));
			}
		} catch (RuntimeException e) {
			send(ex, 400, e.toString());
		}
	}

	private String answer(String name, Map<String, String> q, String base) {
		String id = q.getOrDefault("imsi", q.get("imei"));
		switch (name) {
			case "getClientInfo":
				return "{\"versioncode\":" + version() + "}";
			case "ctrlSdk":
				List<String> paid = Arrays.asList(data.getProperty("paid.channels", "").split(","));
				return "{\"ctrl\":" + (paid.contains(q.get("channel")) ? 1 : 0) + "}";
			case "updateclient":
				return json(new String[] {"downloadurl", base + "apk/update.apk", "message", data.getProperty("update.message"),
						"ver", data.getProperty("update.ver")}, new String[] {"versioncode", "" + version(),
						"forceupdate", data.getProperty("update.forceupdate", "0"), "upgradeMode", "2"});
			case "getInfos":
				List<String> records = new ArrayList<>();
				for (Map.Entry<String, Map<String, String>> e : infos.entrySet()) {
					if (e.getKey().startsWith(id + "|")) {
						records.add(json(e.getValue()));
					}
				}
				return "[" + String.join(",", records) + "]";
			case "updateInfo":
				need(id, q.get("atype"));
				infos.put(id + "|" + q.get("atype"), q);
				return "{\"result\":1}";
			case "getT1":
			case "getT2":
				return "{\"num\":" + (name.equals("getT1") ? t1 : t2).getOrDefault(need(id), 0) + "}";
			case "UpdateT1":
			case "UpdateT2":
				(name.equals("UpdateT1") ? t1 : t2).put(need(id), Integer.parseInt(q.get("num")));
				return "{\"result\":1}";
			case "getVerify.do":
				// Billing: confirming a payment is the payment service's, which never confirms here.
				return "{\"result\":0,\"vid\":\"" + esc(q.get("vid")) + "\"}";
			case "HttpFlowClient":
				payments.add(q);
				Map<String, String> pack = new LinkedHashMap<>();
				pack.put("IMEI", need(q.get("IMEI")));
				pack.put("wnumber", "W" + (packages.size() + 1));
				pack.put("state", "1");
				pack.put("amount", q.get("amount"));
				pack.put("edatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * DAY)));
				packages.add(pack);
				return "{\"result\":1}";
			case "getDataByGet":
				return flowPackages(need(id), q.get("wnumber"), q.get("state"));
			case "getMoreBannerData":
				List<String> banners = new ArrayList<>();
				for (int i = 1; data.containsKey("banner." + i + ".title"); i++) {
					banners.add(json(new String[] {"a_title", data.getProperty("banner." + i + ".title"),
							"a_imgurl", base + "banner/" + data.getProperty("banner." + i + ".image")},
							new String[] {"a_id", "" + i, "a_type", "1", "a_isredirect", "0"}));
				}
				return "[" + String.join(",", banners) + "]";
			case "sendfeedback":
				if (q.getOrDefault("content", "").isEmpty()) {
					return "0";
				}
				feedbacks.add(q);
				return "1";
			default:
				throw new IllegalArgumentException("unknown call " + name);
		}
	}

	/** The device's packages; one package's state; or, with a state, that package set to it. */
	private String flowPackages(String imei, String wnumber, String state) {
		List<String> list = new ArrayList<>();
		synchronized (packages) {
			for (Map<String, String> p : packages) {
				if (!p.get("IMEI").equals(imei)) {
					continue;
				}
				if (wnumber == null) {
					list.add(json(p));
				} else if (p.get("wnumber").equals(wnumber)) {
					if (state != null) {
						p.put("state", state);
					}
					return "{\"state\":\"" + p.get("state") + "\"}";
				}
			}
		}
		if (wnumber != null) {
			throw new IllegalArgumentException("no package " + wnumber);
		}
		return "[" + String.join(",", list) + "]";
	}

	private int version() {
		return Integer.parseInt(data.getProperty("version"));
	}

	private static String need(String... values) {
		for (String v : values) {
			if (v == null || v.isEmpty()) {
				throw new IllegalArgumentException("missing parameter");
			}
		}
		return values[0];
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String json(Map<String, String> map) {
		List<String> fields = new ArrayList<>();
		map.forEach((k, v) -> fields.add("\"" + esc(k) + "\":\"" + esc(v) + "\""));
		return "{" + String.join(",", fields) + "}";
	}

	/** Strings, then numbers, as name, value pairs. */
	private static String json(String[] strings, String[] numbers) {
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < strings.length; i += 2) {
			fields.add("\"" + strings[i] + "\":\"" + esc(strings[i + 1]) + "\"");
		}
		for (int i = 0; i < numbers.length; i += 2) {
			fields.add("\"" + numbers[i] + "\":" + Long.parseLong(numbers[i + 1]));
		}
		return "{" + String.join(",", fields) + "}";
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void file(HttpExchange ex, File f, String type) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "not found");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		byte[] body = Files.readAllBytes(f.toPath());
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}

package yishequ.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (壹社区 API): an in-memory server on the JDK's
 * com.sun.net.httpserver. It answers every endpoint of shared/notes/api.md under
 * {@code /yishequ/api/NAME.html} (form-encoded POST or query string) with the envelope
 * {@code {"errorCode","errorMsg","data",...}}, serves the static pages, goods pages, images and the
 * upload protocol used by the UpYun stand-in ({@code POST /upload/DIR?name=FILE}, raw bytes, answers
 * {@code {"url":...}}). State starts from seed.json (stubs/backend/seed.json under the working directory, or the
 * file named by System property yishequ.seed; placeholder.png, the one picture every /img/ URL answers with, lies
 * next to it) and changes for real. Besides api.md's endpoints: getBuildingByVillage, getRoomByBuilding,
 * getIsayByUser and updateHouseByUser for the house-picking and "my posts" screens.
 *
 * Seeded logins (mobile / password):
 *   13800000001 / owner123   张业主  verified main owner (usertype 1, verify 1) of 阳光花园 1栋101;
 *                                   household: 13800000002 and 13800000003 awaiting audit, 13800000005 invited
 *   13800000002 / family123  李家属  deputy (usertype 2) of 1栋101, verify 0 (awaiting the owner's audit)
 *   13800000003 / tenant123  王租客  tenant (usertype 3) of 1栋101, verify 0 (awaiting the owner's audit)
 *   13800000004 / newbie123  赵新人  registered, unverified (usertype 0, no house), frozen health member (member 2)
 *   13800000005 / invite123  钱邀请  invited user (usertype 4, verify 1) of 1栋101
 *   13800000006 / health123  孙会员  verified owner of 翠湖小区 3栋301, health member (member 1)
 * Rooms for phone verification: room 2 (阳光花园 1栋102, no owner yet) has the registered phone
 * 13800000009; room 1's phone is the owner's 13800000001. SMS codes go to System.out and {@link #lastCode}.
 * 翠湖小区 (village 2) has online repair, complaint and fee payment switched off. Payments never complete (billing
 * stand-ins answer "not paid"), so the owner's seeded orders cover the states: 1 待付款 (id 1), 2 (id 2), 3 (id 3),
 * 4 (id 4), 3 service order (id 5), 100 (id 6); his repair 1 and complaint 1 await review (state 3), his
 * repair 3 and complaint 3 are reviewed (state 4). What parties outside the app do to an order is offered to tests only:
 * {@link #paid} (the payment service's notice) and {@link #ship} (the merchant ships).
 */
public final class Backend {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static HttpServer server;
	private static String url;
	private static Path seed;
	private static byte[] placeholder;
	static volatile Api api;
	/** Uploaded files by path (/upload/DIR/NAME), kept in memory. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private Backend() {
	}

	/** Starts the server once on a free port of 127.0.0.1, sets System property yishequ.server and returns its URL. */
	public static synchronized String start() {
		if (url == null)
			serve(0);
		return url;
	}

	/** Reloads the seed state (sessions, codes and uploads too); the port stays. */
	public static synchronized void reset() {
		if (url == null) {
			start();
			return;
		}
		files.clear();
		api = new Api(load(seed));
	}

	/** The last SMS code sent to this mobile (null if none). */
	public static String lastCode(String mobile) {
		return api == null ? null : api.lastCode(mobile);
	}

	/**
	 * What the payment service does after a paid answer (the app never calls this; a test does, as the payment service):
	 * notifies the server that trade {@code no} (an order's orderno, payno or id) is paid, so its orders go from 1 to 2.
	 */
	public static void paid(String no) {
		api.paid(no);
	}

	/** What the merchant's back office does (no app call; a test does it): ships paid order {@code id} (2 to 3). */
	public static void ship(String id, String sendman, String phone) {
		api.ship(id, sendman, phone);
	}

	public static void main(String[] args) throws InterruptedException {
		synchronized (Backend.class) {
			serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		}
		System.out.println(url);
		new CountDownLatch(1).await();
	}

	private static void serve(int port) {
		try {
			seed = Paths.get(System.getProperty("yishequ.seed", "stubs/backend/seed.json")).toAbsolutePath();
			placeholder = Files.readAllBytes(seed.resolveSibling("placeholder.png"));
			api = new Api(load(seed));
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "yishequ-backend");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", Backend::handle);
			// the dispatcher thread inherits the daemon flag of the thread that starts it
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
			url = "http://127.0.0.1:" + s.getAddress().getPort();
			System.setProperty("yishequ.server", url);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("backend failed to start", e);
		}
	}

	static String base() {
		return url;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod();
			if (path.startsWith("/yishequ/api/") && path.endsWith(".html")) {
				String name = path.substring(13, path.length() - 5);
				Map<String, String> p = params(ex, body);
				if (name.equals("TenementFee"))
					send(ex, 200, "text/html; charset=UTF-8", api.tenementFee(p).getBytes(StandardCharsets.UTF_8));
				else {
					Map<String, Object> r = api.call(name, p);
					send(ex, r == null ? 404 : 200, "application/json; charset=UTF-8",
							GSON.toJson(absolute(r == null ? Api.error("-1", "未知接口：" + name) : r)).getBytes(StandardCharsets.UTF_8));
				}
			} else if (method.equals("POST") && path.startsWith("/upload/")) {
				String name = params(ex, new byte[0]).getOrDefault("name", "file");
				String dir = path.substring(8).replaceAll("[^A-Za-z0-9_-]", "");
				String stored = "/upload/" + (dir.isEmpty() ? "file" : dir) + "/" + System.nanoTime() + "_"
						+ name.replaceAll("[^A-Za-z0-9._-]", "_");
				files.put(stored, body);
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(Map.of("url", url + stored)).getBytes(StandardCharsets.UTF_8));
			} else {
				String file = path.contains("!") ? path.substring(0, path.indexOf('!')) : path;
				String page = file.startsWith("/upload/") || file.startsWith("/goods/") ? api.page(file) : null;
				byte[] bytes = files.get(file);
				if (page != null)
					send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				else if (bytes != null)
					send(ex, 200, type(file), bytes);
				else if (file.startsWith("/img/"))
					send(ex, 200, "image/png", placeholder);
				else
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", GSON.toJson(Api.error("-1", "服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String type(String file) {
		String f = file.toLowerCase();
		return f.endsWith(".png") ? "image/png" : f.endsWith(".jpg") || f.endsWith(".jpeg") ? "image/jpeg"
				: f.endsWith(".gif") ? "image/gif" : f.endsWith(".webp") ? "image/webp" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Query-string parameters, then form (or JSON object) body parameters. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type.contains("json") || text.startsWith("{")) {
			try {
				JsonParser.parseString(text).getAsJsonObject().entrySet()
						.forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
			} catch (RuntimeException ignored) {
				// not JSON after all
			}
		} else
			decode(text, p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			if (!k.isEmpty())
				p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Turns the server-relative picture/page paths ("/img/..", "/upload/..", "/goods/..", "|"-joined) into absolute URLs. */
	@SuppressWarnings("unchecked")
	private static Object absolute(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			((Map<String, Object>) o).forEach((k, v) -> m.put(k, absolute(v)));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<>();
			((List<Object>) o).forEach(v -> l.add(absolute(v)));
			return l;
		}
		if (o instanceof String && ((String) o).matches("/(img|upload|goods)/.*")) {
			StringBuilder sb = new StringBuilder();
			for (String part : ((String) o).split("[|]"))
				sb.append(sb.length() == 0 ? "" : "|").append(part.startsWith("/") ? url + part : part);
			return sb.toString();
		}
		return o;
	}

	private static Api.M load(Path file) {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return (Api.M) plain(JsonParser.parseReader(r));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed " + file, e);
		}
	}

	/** JSON tree to maps/lists with whole numbers as Integer, so the app's (Integer) casts hold. */
	private static Object plain(JsonElement e) {
		if (e.isJsonObject()) {
			Api.M m = new Api.M();
			e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), plain(en.getValue())));
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<>();
			e.getAsJsonArray().forEach(v -> l.add(plain(v)));
			return l;
		}
		if (e.isJsonNull())
			return null;
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return p.getAsBoolean();
		if (p.isString())
			return p.getAsString();
		BigDecimal d = p.getAsBigDecimal();
		try {
			return d.intValueExact();
		} catch (ArithmeticException notInt) {
			return d.doubleValue();
		}
	}
}

// Stand-in for the app's backend: HTTP plumbing, sessions and dispatch of /<collection>/<action>.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the current layer (reply header ret, err URL-encoded, bodies flat or {"data":[...]}) and
 * the older loopj layer (header status, body {"status","desc","data":[...]}). State lives in
 * memory in a {@link Store} and is lost on stop.
 */
public class Server {

	private static final Map<Integer, Server> RUNNING = new HashMap<>();

	/** A handler of one endpoint. */
	interface Handler {
		Reply handle(Req r) throws Exception;
	}

	/** One request: params from the query, a urlencoded body or multipart text fields. */
	static class Req {
		String method, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> headers = new HashMap<>();
		String token;
		Store.User user;
		boolean legacy;

		String p(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		int i(String k, int def) {
			try {
				return (int) Double.parseDouble(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(p(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		String header(String k) {
			String v = headers.get(k.toLowerCase());
			return v == null ? "" : v;
		}
	}

	/** One reply: ret code, err text, and a flat object, a list, raw bytes or nothing. */
	static class Reply {
		int ret;
		String err = "";
		Object body;
		String cookie;
		/** Flat fields plus the older layer's status/desc/data keys, for paths both layers call. */
		boolean both;

		static Reply ok() {
			return new Reply();
		}

		static Reply ok(Object body) {
			Reply r = new Reply();
			r.body = body;
			return r;
		}

		static Reply fail(int ret, String err) {
			Reply r = new Reply();
			r.ret = ret;
			r.err = err == null ? "" : err;
			return r;
		}
	}

	/** Paths the older layer alone calls. */
	private static final Set<String> LEGACY_PATHS = new HashSet<>();
	/** Params only the older layer sends. */
	private static final String[] LEGACY_PARAMS = {"FriendID", "FenceID", "PosTime", "ReadedList", "Content", "TimeID"};
	/** Paths callable without a session. */
	private static final Set<String> OPEN = new HashSet<>();

	static {
		for (String p : ("user/login user/reg user/resetCheck user/resetPwd pos/look fence/modify fence/del fence/getMine "
				+ "fence/bind fence/unbind fence/addTime fence/deleteTime fence/getAllTime fence/getBindTime "
				+ "fence/reportLeaver fence/addAndBind msg/read msg/check msg/advice msg/system/headList "
				+ "msg/system/content version/check friend/refuse").split(" ")) LEGACY_PATHS.add(p);
		for (String p : ("account/reg account/login account/quickLogin account/tourist account/userExist account/findPwd "
				+ "account/resetPwd user/check user/imgContent system/checkVersion system/advice discovery/roll "
				+ "discovery/notice discovery/guide discovery/help util/findcity user/login user/reg user/resetCheck "
				+ "user/resetPwd version/check").split(" ")) OPEN.add(p);
	}

	private final int port;
	private final HttpServer http;
	private final ExecutorService worker;
	final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<>();

	private Server(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One thread: every handler sees the state alone.
		worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "server-" + port);
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(worker);
		http.createContext("/", this::serve);
		UserApi.register(this);
		FriendApi.register(this);
		PosApi.register(this);
		DeviceApi.register(this);
		LegacyApi.register(this);
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	Handler route(String path) {
		return routes.get(path);
	}

	/** Starts a server on 127.0.0.1:port, or returns the one this process already runs there. */
	public static synchronized Server start(int port) {
		Server s = RUNNING.get(port);
		if (s != null) return s;
		try {
			s = new Server(port);
		} catch (IOException e) {
			throw new IllegalStateException("port " + port + " is taken", e);
		}
		s.http.start();
		RUNNING.put(port, s);
		return s;
	}

	/**
	 * The operators publish discovery content (list: roll, notice, guide or help) and releases (list
	 * "release": title is the version, url the download, desc what is new); here a test or run hands it in.
	 */
	public void publish(String list, String title, String url, String imgUrl, String desc) {
		synchronized (store) {
			store.discovery.computeIfAbsent(list, k -> new java.util.ArrayList<>()).add(Json.obj("Title", title, "Url", url,
					"ImgUrl", imgUrl, "Desc", desc, "Time", Store.time(System.currentTimeMillis())));
		}
	}

	/** A watch reports its step counts by itself (today's first); here a test or run hands them in. */
	public void deviceSteps(String deviceId, java.util.List<Integer> steps) {
		Store.Device d = store.devices.get(deviceId);
		d.steps.clear();
		d.steps.addAll(steps);
	}

	public synchronized void stop() {
		synchronized (Server.class) {
			RUNNING.remove(port);
		}
		http.stop(0);
		worker.shutdown();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
		start(port);
		System.out.println("server listening on http://127.0.0.1:" + port);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		Req r = new Req();
		try {
			r.method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/v3/")) path = path.substring(3);
			while (path.startsWith("/")) path = path.substring(1);
			while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
			r.path = path;
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = r.header("Content-Type");
			if (type.startsWith("multipart/form-data")) multipart(r, type, body);
			else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
			r.token = cookie(r.header("Cookie"));
			r.user = store.session(r.token);
			r.legacy = LEGACY_PATHS.contains(path);
			for (String k : LEGACY_PARAMS) r.legacy |= r.has(k);
			Handler h = routes.get(path);
			if (h == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			if (r.user == null && !OPEN.contains(path)) reply = Reply.fail(-2, "登录状态已失效");
			else reply = h.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.fail(-1, String.valueOf(e));
		}
		send(ex, r, reply);
	}

	@SuppressWarnings("unchecked")
	private void send(HttpExchange ex, Req r, Reply reply) throws IOException {
		ex.getResponseHeaders().add("ret", String.valueOf(reply.ret));
		ex.getResponseHeaders().add("status", String.valueOf(reply.ret));
		if (!reply.err.isEmpty()) ex.getResponseHeaders().add("err", enc(reply.err));
		if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "myDB=" + reply.cookie + "; Path=/");
		byte[] out;
		if (reply.body instanceof byte[]) {
			out = (byte[]) reply.body;
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		} else {
			Object b = reply.body;
			if (r.legacy || reply.both) {
				List<Object> data = b instanceof List ? (List<Object>) b : new ArrayList<>();
				if (b instanceof Map) data.add(b);
				Map<String, Object> env = reply.both && b instanceof Map
						? new LinkedHashMap<>((Map<String, Object>) b) : new LinkedHashMap<>();
				env.put("status", reply.ret);
				env.put("desc", reply.err);
				env.put("data", data);
				b = env;
			} else if (b instanceof List) {
				b = Json.obj("data", b);
			}
			out = b == null ? new byte[0] : Json.write(b).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
		}
		ex.close();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String cookie(String header) {
		for (String part : header.split(";")) {
			String c = part.trim();
			if (c.startsWith("myDB=")) return c.substring(5);
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void form(Req r, String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			r.params.put(k, v);
		}
	}

	/** Splits a multipart/form-data body: parts with a filename go to files, others to params. */
	private static void multipart(Req r, String type, byte[] body) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) return;
		String boundary = type.substring(bi + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) boundary = boundary.substring(0, semi);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attr(head, "name");
			if (head.contains("filename=")) r.files.put(name, data);
			else r.params.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return "";
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}

// Stand-in for the app's backend: the in-memory state every endpoint reads and writes.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Users, sessions, friendships, positions, messages, fences, devices and blobs of one server. */
class Store {

	static class User {
		String uid, wid, sim = "", pwd = "", name = "", tag = "", imgId = "", backImgId = "", handPwd;
		String ease, qq = "", wx = "", unionId = "", mid = "", fac = "", os = "", t = "", channelId = "";
		int push = 1, locStatus = 1;
		final List<Pos> track = new ArrayList<>();
		final Map<String, Map<String, Object>> keep = new LinkedHashMap<>();

		Pos last() {
			return track.isEmpty() ? null : track.get(track.size() - 1);
		}
	}

	static class Pos {
		double lon, lat;
		String radius = "0", pro = "", city = "", dist = "", str = "", cc = "", dc = "", b = "";
		long ct, ut;

		String addr() {
			return pro + city + dist + str;
		}
	}

	/** My side of a friendship: my remark for the friend and the trace permission I grant. */
	static class Link {
		String remark = "";
		int auth = 15;
	}

	/** A message to one recipient; friend messages (Oper 0) or position messages (Oper 1..3). */
	static class Msg {
		String id, to, about, content = "", bindId = "", areaName = "", areaId = "";
		int oper, action;
		long time;
		Pos pos;
		Fence fence;
		boolean received, read;
	}

	static class Fence {
		String id, fenceId = "", owner, ufid, name = "", type = "", radius = "0", pro = "", city = "", dist = "", str = "", addr = "";
		String enter = "1", leave = "1", stay = "0", day = "", sm = "", dura = "";
		double lon, lat;
		boolean on = true;
		Boolean inside;
	}

	static class Device {
		String id, imei, admin, sim = "", name = "", tag = "", imgId = "", stepTime = "", interval = "";
		int stepGoal, stepSwitch;
		final List<String> members = new ArrayList<>();
		/** Family numbers: SIM -> name. */
		final Map<String, String> family = new LinkedHashMap<>();
		final List<Integer> steps = new ArrayList<>();
	}

	static class Amr {
		String id, from, to;
		byte[] data;
		int len;
		long time;
		/** Users who have fetched it (device/markReceived). */
		final Set<String> receivedBy = new HashSet<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	/** uid -> friend uid -> my link; a friendship is both links. */
	final Map<String, Map<String, Link>> links = new HashMap<>();
	/** Pending requests as "from>to". */
	final Set<String> pending = new HashSet<>();
	final List<Msg> msgs = new ArrayList<>();
	final Map<String, Fence> fences = new LinkedHashMap<>();
	/** "owner>friend" -> {S, Area, Filters}. */
	final Map<String, Map<String, Object>> risk = new HashMap<>();
	final Map<String, Device> devices = new LinkedHashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, Amr> amrs = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> shares = new LinkedHashMap<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	/** Published discovery content ("roll", "notice", "guide", "help") and releases ("release") -> rows, newest last. */
	final Map<String, List<Map<String, Object>>> discovery = new HashMap<>();
	/** SMS check codes issued per phone number. */
	final Map<String, String> codes = new HashMap<>();
	/** Fences of the older layer (a place of mine, bound to friends later): FenceID -> fields. */
	final Map<String, Map<String, Object>> places = new LinkedHashMap<>();
	/** Time windows of the older layer's bindings: TimeID -> fields. */
	final Map<String, Map<String, Object>> times = new LinkedHashMap<>();
	private long seq = 100000;

	String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
	}

	User session(String token) {
		return token == null ? null : users.get(sessions.get(token));
	}

	String login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.uid);
		return token;
	}

	User newUser() {
		User u = new User();
		u.uid = nextId();
		u.wid = "wj" + u.uid;
		u.ease = UUID.randomUUID().toString().substring(0, 8);
		users.put(u.uid, u);
		return u;
	}

	User bySim(String sim) {
		for (User u : users.values()) if (!sim.isEmpty() && sim.equals(u.sim)) return u;
		return null;
	}

	/** A user named by UID, WID or SIM. */
	User find(String key) {
		User u = users.get(key);
		if (u != null) return u;
		for (User x : users.values()) if (key.equals(x.wid)) return x;
		return bySim(key);
	}

	Link link(String uid, String fid) {
		Map<String, Link> m = links.get(uid);
		return m == null ? null : m.get(fid);
	}

	boolean friends(String a, String b) {
		return link(a, b) != null && link(b, a) != null;
	}

	List<String> friendsOf(String uid) {
		List<String> out = new ArrayList<>();
		Map<String, Link> m = links.get(uid);
		if (m != null) for (String f : m.keySet()) if (friends(uid, f)) out.add(f);
		return out;
	}

	void befriend(String a, String b) {
		links.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, new Link());
		links.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, new Link());
		pending.remove(a + ">" + b);
		pending.remove(b + ">" + a);
	}

	void unfriend(String a, String b) {
		if (links.containsKey(a)) links.get(a).remove(b);
		if (links.containsKey(b)) links.get(b).remove(a);
	}

	/** Whether viewer may see uid's positions: uid itself, or a friend whose grant has bit 0. */
	boolean maySee(String viewer, String uid) {
		if (viewer.equals(uid)) return true;
		Link l = link(uid, viewer);
		return friends(viewer, uid) && (l.auth & 1) == 1;
	}

	Msg msg(String to, String about, int oper, int action, String content) {
		Msg m = new Msg();
		m.id = nextId();
		m.to = to;
		m.about = about;
		m.oper = oper;
		m.action = action;
		m.content = content == null ? "" : content;
		m.time = System.currentTimeMillis();
		msgs.add(m);
		return m;
	}

	String name(String uid) {
		User u = users.get(uid);
		if (u != null) return u.name;
		Device d = devices.get(uid);
		return d == null ? "" : d.name;
	}

	String img(String uid) {
		User u = users.get(uid);
		if (u != null) return u.imgId;
		Device d = devices.get(uid);
		return d == null ? "" : d.imgId;
	}

	String putImage(byte[] data) {
		String id = nextId();
		images.put(id, data);
		return id;
	}

	/** Distance in metres between two points. */
	static double dist(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The position fields the client reads, {@code ""} where nothing is known. */
	static Map<String, Object> posFields(Map<String, Object> m, Pos p) {
		m.put("Lon", p == null ? "" : Json.text(p.lon));
		m.put("Lat", p == null ? "" : Json.text(p.lat));
		m.put("Radius", p == null ? "" : p.radius);
		m.put("Pro", p == null ? "" : p.pro);
		m.put("City", p == null ? "" : p.city);
		m.put("Dist", p == null ? "" : p.dist);
		m.put("Str", p == null ? "" : p.str);
		m.put("Addr", p == null ? "" : p.addr());
		m.put("CC", p == null ? "" : p.cc);
		m.put("DC", p == null ? "" : p.dc);
		m.put("CT", p == null ? "" : time(p.ct));
		m.put("UT", p == null ? "" : time(p.ut));
		return m;
	}
}

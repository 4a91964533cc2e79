// Stand-in for the app's backend: pos, fence, riskarea, share, datamine and util endpoints.
package server;

import server.Server.Reply;
import server.Server.Req;
import server.Store.Fence;
import server.Store.Pos;
import server.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Positions per user (latest, one day, footprints, counts), fences of mine on friends, risk areas, shares. */
final class PosApi {

	private PosApi() {}

	private static final String[] PINYIN = ("北京 beijing 天津 tianjin 河北 hebei 山西 shanxi 内蒙古 neimenggu 辽宁 liaoning "
			+ "吉林 jilin 黑龙江 heilongjiang 上海 shanghai 江苏 jiangsu 浙江 zhejiang 安徽 anhui 福建 fujian 江西 jiangxi "
			+ "山东 shandong 河南 henan 湖北 hubei 湖南 hunan 广东 guangdong 广西 guangxi 海南 hainan 重庆 chongqing "
			+ "四川 sichuan 贵州 guizhou 云南 yunnan 西藏 xizang 陕西 shaanxi 甘肃 gansu 青海 qinghai 宁夏 ningxia "
			+ "新疆 xinjiang 台湾 taiwan 香港 xianggang 澳门 aomen").split(" ");

	static String pinyin(String pro) {
		for (int i = 0; i < PINYIN.length; i += 2) if (pro.startsWith(PINYIN[i])) return PINYIN[i + 1];
		return pro;
	}

	/** Day as yyyyMMdd or yyyy-MM-dd; "" is today. */
	static String day(String d) {
		return d.isEmpty() ? Store.day(System.currentTimeMillis()) : d.replace("-", "");
	}

	/** A time the client sent: epoch milliseconds or yyyy-MM-dd HH:mm:ss; now when unreadable. */
	static long when(Object v) {
		String s = Json.text(v);
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
			} catch (ParseException e2) {
				return System.currentTimeMillis();
			}
		}
	}

	/** The user a viewer asks about, when the viewer may see their positions. */
	static User seen(Store st, Req r, String id) {
		User u = st.users.get(id.isEmpty() ? r.user.uid : id);
		return u != null && st.maySee(r.user.uid, u.uid) ? u : null;
	}

	static List<Pos> ofDay(User u, String day) {
		List<Pos> out = new ArrayList<>();
		for (Pos p : u.track) if (Store.day(p.ct).equals(day)) out.add(p);
		return out;
	}

	static Map<String, Object> fenceRow(Fence f) {
		return Json.obj("BindID", f.id, "UFID", f.ufid, "FriendID", f.ufid, "FenceID", f.fenceId, "Lon", Json.text(f.lon), "Lat", Json.text(f.lat),
				"Radius", f.radius.isEmpty() ? "0" : f.radius, "Pro", f.pro, "City", f.city, "Dist", f.dist,
				"Addr", f.addr, "Str", f.str, "CC", "", "DC", "", "Enter", f.enter, "Leave", f.leave, "Stay", f.stay,
				"Name", f.name, "N", f.name, "Type", f.type, "Day", f.day, "SM", f.sm, "Dura", f.dura, "Switch", f.on ? "1" : "0");
	}

	private static void fenceFields(Fence f, Req r) {
		if (r.has("Lon")) f.lon = r.d("Lon");
		if (r.has("Lat")) f.lat = r.d("Lat");
		if (r.has("Radius")) f.radius = r.p("Radius");
		if (r.has("Pro")) f.pro = r.p("Pro");
		if (r.has("City")) f.city = r.p("City");
		if (r.has("Dist")) f.dist = r.p("Dist");
		if (r.has("Str")) f.str = r.p("Str");
		if (r.has("Addr")) f.addr = r.p("Addr");
		if (r.has("N")) f.name = r.p("N");
		if (r.has("Enter")) f.enter = r.p("Enter");
		if (r.has("Leave")) f.leave = r.p("Leave");
		if (r.has("Stay")) f.stay = r.p("Stay");
		f.inside = null;
	}

	/** Tells a fence's owner that its friend crossed it (Action 6 entered, 5 left), as the fence asks. */
	static void cross(Store st, Fence f, boolean inside, Pos p) {
		boolean changed = f.inside != null && f.inside != inside;
		f.inside = inside;
		if (!changed || !f.on || !"1".equals(inside ? f.enter : f.leave)) return;
		Store.Msg m = st.msg(f.owner, f.ufid, 2, inside ? 6 : 5, f.name);
		m.fence = f;
		m.bindId = f.id;
		m.pos = p;
	}

	/**
	 * Tells each watcher of u who switched risk areas on that u came to a place of a kind it marked:
	 * the kind's name in the place's street text (no place data here), unless that kind was
	 * filtered within 200 m of it.
	 */
	@SuppressWarnings("unchecked")
	static void risky(Store st, User u, Pos p, Pos before) {
		for (Map.Entry<String, Map<String, Object>> e : st.risk.entrySet()) {
			if (!e.getKey().endsWith(">" + u.uid) || !"1".equals(Json.text(e.getValue().get("S")))) continue;
			for (Object o : (List<Object>) e.getValue().get("Area")) {
				String n = Json.text(((Map<String, Object>) o).get("N"));
				if (!"1".equals(Json.text(((Map<String, Object>) o).get("S"))) || n.isEmpty() || !p.str.contains(n)
						|| before != null && before.str.contains(n)) continue;
				boolean filtered = false;
				for (Object f : (List<Object>) e.getValue().get("Filters")) {
					Map<String, Object> fm = (Map<String, Object>) f;
					filtered |= n.equals(fm.get("AreaName")) && Store.dist(p.lat, p.lon,
							Double.parseDouble(Json.text(fm.get("Lat"))), Double.parseDouble(Json.text(fm.get("Lon")))) <= 200;
				}
				if (filtered) continue;
				Store.Msg m = st.msg(e.getKey().substring(0, e.getKey().indexOf('>')), u.uid, 3, 0, n);
				m.areaName = n;
				m.areaId = n + "@" + p.str;
				m.pos = p;
			}
		}
	}

	private static Fence myFence(Store st, Req r) {
		Fence f = st.fences.get(r.p("BindID"));
		return f != null && f.owner.equals(r.user.uid) ? f : null;
	}

	static void register(Server s) {
		Store st = s.store;

		s.on("pos/upload", r -> {
			Pos p = new Pos();
			p.lon = r.d("Lon");
			p.lat = r.d("Lat");
			p.radius = r.p("Radius");
			p.pro = r.p("Pro");
			p.city = r.p("City");
			p.dist = r.p("Dist");
			p.str = r.has("Str") ? r.p("Str") : r.p("Addr");
			p.b = r.p("B");
			p.ct = p.ut = r.has("Time") ? when(r.p("Time")) : System.currentTimeMillis();
			risky(st, r.user, p, r.user.last());
			r.user.track.add(p);
			for (Fence f : st.fences.values())
				if (f.ufid.equals(r.user.uid)) cross(st, f, Store.dist(p.lat, p.lon, f.lat, f.lon) <= Double.parseDouble(f.radius.isEmpty() ? "0" : f.radius), p);
			Reply rep = Reply.ok();
			rep.both = true;
			return rep;
		});
		s.on("pos/idle", r -> {
			Pos p = r.user.last();
			Reply rep = p == null ? Reply.fail(-1, "没有位置") : Reply.ok();
			if (p != null) {
				p.ut = System.currentTimeMillis();
				if (r.has("B")) p.b = r.p("B");
			}
			rep.both = true;
			return rep;
		});
		// An abnormal fix is taken and not kept.
		s.on("pos/uploadErrPos", r -> Reply.ok());
		s.on("pos/cachePos", r -> {
			for (Object o : (List<?>) Json.parse(r.p("PosList"))) {
				Map<?, ?> m = (Map<?, ?>) o;
				Pos p = new Pos();
				p.lon = Double.parseDouble(Json.text(m.get("Lon")));
				p.lat = Double.parseDouble(Json.text(m.get("Lat")));
				p.radius = Json.text(m.get("Radius"));
				p.ct = when(m.get("CT"));
				p.ut = m.containsKey("UT") ? when(m.get("UT")) : p.ct;
				int i = r.user.track.size();
				while (i > 0 && r.user.track.get(i - 1).ct > p.ct) i--;
				r.user.track.add(i, p);
			}
			return Reply.ok();
		});
		Server.Handler one = r -> {
			User u = seen(st, r, r.has("FriendID") ? r.p("FriendID") : r.p("UFID"));
			if (u == null) return Reply.fail(-1, "无权查看该用户位置");
			if (u.last() == null) return Reply.fail(-1, "暂无位置");
			return Reply.ok(Store.posFields(Json.obj("UFID", u.uid), u.last()));
		};
		s.on("pos/lookOneFriend", one);
		s.on("pos/refresh", one);
		s.on("pos/look", r -> {
			long since = r.p("PosTime").isEmpty() ? 0 : when(r.p("PosTime"));
			List<Object> out = new ArrayList<>();
			for (String f : st.friendsOf(r.user.uid)) {
				User u = seen(st, r, f);
				if (u == null || u.last() == null || u.last().ut <= since) continue;
				out.add(Store.posFields(Json.obj("UID", u.uid, "ID", u.uid, "Name", u.name, "ImgID", u.imgId), u.last()));
			}
			return Reply.ok(out);
		});
		s.on("pos/lookOneDayPos", r -> {
			User u = seen(st, r, r.has("FriendID") ? r.p("FriendID") : r.p("UFID"));
			if (u == null) return Reply.fail(-1, "无权查看该用户轨迹");
			List<Object> out = new ArrayList<>();
			for (Pos p : ofDay(u, day(r.p("Day")))) out.add(Store.posFields(new LinkedHashMap<>(), p));
			return Reply.ok(out);
		});
		s.on("pos/oneDay", r -> {
			User u = seen(st, r, r.p("UFID"));
			if (u == null) return Reply.fail(-1, "无权查看该用户轨迹");
			List<Pos> day = ofDay(u, day(r.p("Day")));
			List<Object> groups = new ArrayList<>();
			List<Object> detail = null;
			String city = null;
			int cities = 0;
			for (Pos p : day) {
				if (!p.city.equals(city)) {
					city = p.city;
					detail = new ArrayList<>();
					groups.add(Json.obj("City", city, "Detail", detail));
					cities++;
				}
				detail.add(Json.obj("Tag", "1", "Lon", p.lon, "Lat", p.lat, "Radius", p.radius, "Dist", p.dist,
						"Str", p.str, "CT", Store.time(p.ct), "UT", Store.time(p.ut)));
			}
			return Reply.ok(Json.obj("CityNum", cities, "PosNum", day.size(), "Pos", groups));
		});
		s.on("pos/footprint", r -> {
			User u = seen(st, r, r.p("UID"));
			if (u == null) return Reply.fail(-1, "无权查看该用户足迹");
			Map<String, Object> months = new LinkedHashMap<>();
			Calendar c = Calendar.getInstance();
			for (Pos p : u.track) {
				c.setTimeInMillis(p.ct);
				String mon = String.valueOf(c.get(Calendar.MONTH) + 1), d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				if (!String.valueOf(c.get(Calendar.YEAR)).equals(r.p("Year"))) continue;
				if (!r.p("Mon").isEmpty() && r.i("Mon", -1) != c.get(Calendar.MONTH) + 1) continue;
				@SuppressWarnings("unchecked")
				List<Object> days = (List<Object>) months.computeIfAbsent(mon, k -> new ArrayList<>());
				if (!days.contains(d)) days.add(d);
			}
			return Reply.ok(months);
		});
		s.on("datamine/proinfo", r -> {
			Map<String, int[]> count = new LinkedHashMap<>();
			for (Pos p : r.user.track) if (!p.pro.isEmpty()) count.computeIfAbsent(p.pro, k -> new int[1])[0]++;
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, int[]> e : count.entrySet())
				out.add(Json.obj("Pro", e.getKey(), "Pinyin", pinyin(e.getKey()), "Num", String.valueOf(e.getValue()[0])));
			return Reply.ok(out);
		});
		s.on("datamine/cityinfo", r -> {
			Map<String, int[]> count = new LinkedHashMap<>();
			for (Pos p : r.user.track)
				if (!p.city.isEmpty() && pinyin(p.pro).equals(r.p("ProPinyin"))) count.computeIfAbsent(p.city, k -> new int[1])[0]++;
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, int[]> e : count.entrySet()) out.add(Json.obj("City", e.getKey(), "Num", String.valueOf(e.getValue()[0])));
			return Reply.ok(out);
		});
		s.on("util/findcity", r -> {
			Map<String, String> found = new LinkedHashMap<>();
			for (User u : st.users.values())
				for (Pos p : u.track)
					if (!p.city.isEmpty() && !r.p("Key").isEmpty() && (p.city.contains(r.p("Key")) || p.pro.contains(r.p("Key"))))
						found.put(p.city.replaceAll("[省市]$", ""), p.pro.replaceAll("[省市]$", "")); // the app adds 省 and 市
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : found.entrySet()) out.add(Json.obj("City", e.getKey(), "Pro", e.getValue()));
			return Reply.ok(out);
		});

		s.on("fence/add", r -> {
			if (!st.friends(r.user.uid, r.p("UFID"))) return Reply.fail(-1, "对方不是你的好友");
			Fence f = new Fence();
			f.id = st.nextId();
			f.owner = r.user.uid;
			f.ufid = r.p("UFID");
			f.type = r.p("Type");
			fenceFields(f, r);
			st.fences.put(f.id, f);
			return Reply.ok(Json.obj("BindID", f.id));
		});
		s.on("fence/getBind", r -> {
			List<Object> out = new ArrayList<>();
			for (Fence f : st.fences.values())
				if (f.owner.equals(r.user.uid) && f.ufid.equals(r.has("FriendID") ? r.p("FriendID") : r.p("UFID"))) out.add(fenceRow(f));
			return Reply.ok(out);
		});
		s.on("fence/getOneBind", r -> {
			Fence f = myFence(st, r);
			return f == null ? Reply.fail(-1, "围栏不存在") : Reply.ok(fenceRow(f));
		});
		s.on("fence/getBindNum", r -> {
			int n = 0;
			for (Fence f : st.fences.values()) if (f.owner.equals(r.user.uid)) n++;
			return Reply.ok(Json.obj("Num", n));
		});
		s.on("fence/delBind", r -> {
			if (myFence(st, r) == null) return Reply.fail(-1, "围栏不存在");
			st.fences.remove(r.p("BindID"));
			return Reply.ok();
		});
		Server.Handler mod = r -> {
			Fence f = myFence(st, r);
			if (f == null) return Reply.fail(-1, "围栏不存在");
			fenceFields(f, r);
			return Reply.ok();
		};
		s.on("fence/modBindInfo", mod);
		s.on("fence/modBindName", mod);
		s.on("fence/setSwitch", mod);
		s.on("fence/switch", r -> {
			Fence f = myFence(st, r);
			if (f == null) return Reply.fail(-1, "围栏不存在");
			f.on = !f.on;
			return Reply.ok();
		});
		s.on("fence/modTime", r -> {
			Fence f = myFence(st, r);
			if (f == null) return Reply.fail(-1, "围栏不存在");
			f.day = r.p("Day");
			f.sm = r.p("SM");
			f.dura = r.p("Dura");
			return Reply.ok();
		});
		// The friend's own client reports the fences it entered (IL) and left (OL).
		s.on("fence/inOut", r -> {
			for (String id : r.p("IL").split(",")) {
				Fence f = st.fences.get(id.trim());
				if (f == null || !f.ufid.equals(r.user.uid)) continue;
				f.inside = false;
				cross(st, f, true, r.user.last());
			}
			for (String id : r.p("OL").split(",")) {
				Fence f = st.fences.get(id.trim());
				if (f == null || !f.ufid.equals(r.user.uid)) continue;
				f.inside = true;
				cross(st, f, false, r.user.last());
			}
			return Reply.ok();
		});

		s.on("riskarea/detail", r -> {
			Map<String, Object> m = st.risk.get(r.user.uid + ">" + r.p("UFID"));
			return Reply.ok(Json.obj("S", m == null ? "0" : m.get("S"), "Area", m == null ? new ArrayList<>() : m.get("Area")));
		});
		s.on("riskarea/setArea", r -> {
			if (!st.friends(r.user.uid, r.p("UFID"))) return Reply.fail(-1, "对方不是你的好友");
			Map<String, Object> m = risk(st, r);
			m.put("S", r.p("S"));
			m.put("Area", Json.parse(r.p("Area")));
			return Reply.ok();
		});
		s.on("riskarea/setSwitch", r -> {
			if (!st.friends(r.user.uid, r.p("UFID"))) return Reply.fail(-1, "对方不是你的好友");
			risk(st, r).put("S", r.p("S"));
			return Reply.ok();
		});
		s.on("riskarea/filter", r -> {
			@SuppressWarnings("unchecked")
			List<Object> filters = (List<Object>) risk(st, r).get("Filters");
			filters.add(Json.obj("AreaID", r.p("AreaID"), "AreaName", r.p("AreaName"), "Lon", r.d("Lon"), "Lat", r.d("Lat")));
			return Reply.ok();
		});

		s.on("share/create", r -> {
			long minutes = (long) (r.d("Time"));
			if (minutes <= 0) return Reply.fail(-1, "时长错误");
			String id = st.nextId(), base = "http://" + r.header("Host");
			long now = System.currentTimeMillis();
			Map<String, Object> m = Json.obj("ShareID", id, "Owner", r.user.uid, "Title", r.user.name + "的位置共享",
					"Url", base + "/share/view?ShareID=" + id, "Content", r.p("Msg"),
					"ImgUrl", r.user.imgId.isEmpty() ? "" : base + "/user/imgContent?ImgID=" + r.user.imgId,
					"Start", now, "End", now + minutes * 60000);
			st.shares.put(id, m);
			return Reply.ok(shareRow(m));
		});
		s.on("share/info", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : st.shares.values()) if (r.user.uid.equals(m.get("Owner"))) out.add(shareRow(m));
			return Reply.ok(out);
		});
		s.on("share/update", r -> {
			Map<String, Object> m = st.shares.get(r.p("ShareID"));
			if (m == null || !r.user.uid.equals(m.get("Owner"))) return Reply.fail(-1, "共享不存在");
			if (r.i("Action", 0) == 1) st.shares.remove(r.p("ShareID"));
			else m.put("End", Math.max((Long) m.get("End"), System.currentTimeMillis()) + r.i("AddTime", 0) * 60000L);
			return Reply.ok();
		});
	}

	private static Map<String, Object> risk(Store st, Req r) {
		return st.risk.computeIfAbsent(r.user.uid + ">" + r.p("UFID"),
				k -> Json.obj("S", "0", "Area", new ArrayList<>(), "Filters", new ArrayList<>()));
	}

	private static Map<String, Object> shareRow(Map<String, Object> m) {
		long end = (Long) m.get("End");
		return Json.obj("ShareID", m.get("ShareID"), "Title", m.get("Title"), "Url", m.get("Url"), "ImgUrl", m.get("ImgUrl"),
				"Content", m.get("Content"), "StartTime", Store.time((Long) m.get("Start")), "EndTime", Store.time(end),
				"Status", end > System.currentTimeMillis() ? 0 : 1);
	}
}

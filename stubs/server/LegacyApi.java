// Stand-in for the app's backend: the endpoints only the older loopj layer (XCloudApiUtil) calls.
package server;

import server.Server.Reply;
import server.Server.Req;
import server.Store.Fence;
import server.Store.Pos;
import server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Replies go out in the older envelope {"status","desc","data":[...]} (see Server.send). The older
 * fence model keeps places of mine (FenceID) that are bound to friends (BindID) with time windows.
 */
final class LegacyApi {

	private LegacyApi() {}

	private static final Random RANDOM = new Random();

	/** Issues a check code for a number and writes it to the log, as the SMS would bring it. */
	static void sms(Store st, String sim) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		st.codes.put(sim, code);
		System.out.println("[server] SMS to " + sim + ": " + code);
	}

	private static Reply checkCode(Store st, Req r) {
		String code = st.codes.get(r.p("SIM"));
		return code != null && code.equals(r.p("CHK")) ? null : Reply.fail(-1, "验证码错误");
	}

	private static Map<String, Object> place(Store st, Req r) {
		Map<String, Object> m = st.places.get(r.p("FenceID"));
		return m != null && r.user.uid.equals(m.get("Owner")) ? m : null;
	}

	private static void placeFields(Map<String, Object> m, Req r) {
		for (String k : new String[] {"Lon", "Lat", "Radius", "Addr"}) if (r.has(k)) m.put(k, r.p(k));
	}

	/** Binds one of my places to a friend: a fence of the current model that remembers its place. */
	private static Fence bind(Store st, Req r, Map<String, Object> place) {
		Fence f = new Fence();
		f.id = st.nextId();
		f.fenceId = (String) place.get("FenceID");
		f.owner = r.user.uid;
		f.ufid = st.find(r.p("FriendID")).uid;
		f.lon = Double.parseDouble(place.get("Lon").toString());
		f.lat = Double.parseDouble(place.get("Lat").toString());
		f.radius = place.get("Radius").toString();
		f.addr = place.get("Addr").toString();
		st.fences.put(f.id, f);
		return f;
	}

	static void register(Server s) {
		Store st = s.store;

		s.on("user/login", r -> {
			User u = st.bySim(r.p("SIM"));
			if (u == null) return Reply.fail(-1, "用户不存在");
			if (!u.pwd.equals(r.p("PWD"))) return Reply.fail(-1, "密码错误");
			Pos p = u.last();
			Map<String, Object> m = Json.obj("ID", u.uid, "Name", u.name, "ImgID", u.imgId);
			Store.posFields(m, p);
			m.put("Time", p == null ? "" : Store.time(p.ut));
			Reply rep = Reply.ok(m);
			rep.cookie = st.login(u);
			return rep;
		});
		s.on("user/reg", r -> {
			if (st.bySim(r.p("SIM")) != null) return Reply.fail(-1, "手机号已注册");
			Reply bad = checkCode(st, r);
			if (bad != null) return bad;
			User u = st.newUser();
			u.sim = r.p("SIM");
			u.pwd = r.p("PWD");
			u.fac = r.p("FAC");
			u.mid = r.p("MID");
			st.codes.remove(u.sim);
			return Reply.ok();
		});
		s.on("user/resetCheck", r -> {
			if (st.bySim(r.p("SIM")) == null) return Reply.fail(-1, "用户不存在");
			sms(st, r.p("SIM"));
			return Reply.ok();
		});
		s.on("user/resetPwd", r -> {
			User u = st.bySim(r.p("SIM"));
			if (u == null) return Reply.fail(-1, "用户不存在");
			Reply bad = checkCode(st, r);
			if (bad != null) return bad;
			u.pwd = r.p("PWD");
			st.codes.remove(u.sim);
			return Reply.ok();
		});
		// user/check of the older layer also sends the registration code to a new number.
		Server.Handler check = s.route("user/check");
		s.on("user/check", r -> {
			if (st.bySim(r.p("SIM")) == null && !r.p("SIM").isEmpty()) sms(st, r.p("SIM"));
			return check.handle(r);
		});

		Server.Handler add = s.route("fence/add");
		s.on("fence/add", r -> {
			if (r.has("UFID")) return add.handle(r);
			r.legacy = true;
			String id = st.nextId();
			Map<String, Object> m = Json.obj("FenceID", id, "Owner", r.user.uid, "Lon", "0", "Lat", "0", "Radius", "0", "Addr", "");
			placeFields(m, r);
			st.places.put(id, m);
			return Reply.ok(Json.obj("FenceID", id));
		});
		s.on("fence/modify", r -> {
			Map<String, Object> m = place(st, r);
			if (m == null) return Reply.fail(-1, "围栏不存在");
			placeFields(m, r);
			for (Fence f : st.fences.values())
				if (f.fenceId.equals(m.get("FenceID"))) {
					f.lon = Double.parseDouble(m.get("Lon").toString());
					f.lat = Double.parseDouble(m.get("Lat").toString());
					f.radius = m.get("Radius").toString();
					f.addr = m.get("Addr").toString();
					f.inside = null;
				}
			return Reply.ok();
		});
		s.on("fence/del", r -> {
			Map<String, Object> m = place(st, r);
			if (m == null) return Reply.fail(-1, "围栏不存在");
			st.places.remove(r.p("FenceID"));
			st.fences.values().removeIf(f -> f.fenceId.equals(m.get("FenceID")));
			return Reply.ok();
		});
		s.on("fence/getMine", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : st.places.values())
				if (r.user.uid.equals(m.get("Owner")))
					out.add(Json.obj("FenceID", m.get("FenceID"), "Lon", m.get("Lon"), "Lat", m.get("Lat"), "Radius", m.get("Radius"), "Addr", m.get("Addr")));
			return Reply.ok(out);
		});
		s.on("fence/bind", r -> {
			Map<String, Object> m = place(st, r);
			User f = st.find(r.p("FriendID"));
			if (m == null || f == null || !st.friends(r.user.uid, f.uid)) return Reply.fail(-1, "围栏或好友不存在");
			return Reply.ok(Json.obj("BindID", bind(st, r, m).id));
		});
		s.on("fence/addAndBind", r -> {
			User f = st.find(r.p("FriendID"));
			if (f == null || !st.friends(r.user.uid, f.uid)) return Reply.fail(-1, "对方不是你的好友");
			String id = st.nextId();
			Map<String, Object> m = Json.obj("FenceID", id, "Owner", r.user.uid, "Lon", "0", "Lat", "0", "Radius", "0", "Addr", "");
			placeFields(m, r);
			st.places.put(id, m);
			return Reply.ok(Json.obj("FenceID", id, "BindID", bind(st, r, m).id));
		});
		s.on("fence/unbind", r -> {
			Fence f = st.fences.get(r.p("BindID"));
			if (f == null || !f.owner.equals(r.user.uid)) return Reply.fail(-1, "绑定不存在");
			st.fences.remove(f.id);
			st.times.values().removeIf(t -> f.id.equals(t.get("BindID")));
			return Reply.ok();
		});
		s.on("fence/addTime", r -> {
			Fence f = st.fences.get(r.p("BindID"));
			if (f == null || !f.owner.equals(r.user.uid)) return Reply.fail(-1, "绑定不存在");
			String id = r.p("TimeID").isEmpty() ? st.nextId() : r.p("TimeID");
			int start = r.i("Start", 0), dura = r.i("Dura", 0);
			st.times.put(id, Json.obj("TimeID", id, "BindID", f.id, "FriendID", f.ufid, "Day", r.p("Day"),
					"Start", String.valueOf(start), "End", String.valueOf(start + dura)));
			return Reply.ok(Json.obj("TimeID", id));
		});
		s.on("fence/deleteTime", r -> {
			Map<String, Object> t = st.times.get(r.p("TimeID"));
			Fence f = t == null ? null : st.fences.get(t.get("BindID").toString());
			if (f == null || !f.owner.equals(r.user.uid)) return Reply.fail(-1, "时间段不存在");
			st.times.remove(r.p("TimeID"));
			return Reply.ok();
		});
		s.on("fence/getAllTime", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> t : st.times.values()) {
				Fence f = st.fences.get(t.get("BindID").toString());
				if (f != null && f.owner.equals(r.user.uid) && f.ufid.equals(r.p("FriendID"))) out.add(t);
			}
			return Reply.ok(out);
		});
		s.on("fence/getBindTime", r -> {
			List<Object> out = new ArrayList<>();
			Fence f = st.fences.get(r.p("BindID"));
			if (f != null && f.owner.equals(r.user.uid))
				for (Map<String, Object> t : st.times.values()) if (f.id.equals(t.get("BindID"))) out.add(t);
			return Reply.ok(out);
		});
		s.on("fence/reportLeaver", r -> {
			r.params.put("IL", r.p("InList"));
			r.params.put("OL", r.p("OutList"));
			return s.route("fence/inOut").handle(r);
		});

		s.on("msg/check", r -> {
			int n = 0;
			for (Store.Msg m : st.msgs) if (m.to.equals(r.user.uid) && !m.read) n++;
			return Reply.ok(Json.obj("Num", String.valueOf(n)));
		});
		s.on("msg/advice", r -> {
			st.feedback.add(new java.util.LinkedHashMap<>(r.params));
			return Reply.ok();
		});
		// Nothing in this stand-in publishes system notices.
		s.on("msg/system/headList", r -> Reply.ok(new ArrayList<>()));
		s.on("msg/system/content", r -> Reply.fail(-1, "消息不存在"));
		s.on("version/check", r -> {
			Map<?, ?> rel = UserApi.release(st);
			if (rel == null || UserApi.compare(r.p("ClientVer"), (String) rel.get("Title")) >= 0) return Reply.ok();
			Reply rep = Reply.ok(Json.obj("Url", rel.get("Url"), "ClientVer", rel.get("Title"), "ServerVer", rel.get("Title"), "VerDesc", rel.get("Desc")));
			rep.ret = -1;
			return rep;
		});
	}
}

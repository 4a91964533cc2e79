// Stand-in for the app's backend: account, im, user, system and discovery endpoints.
package server;

import server.Server.Reply;
import server.Server.Req;
import server.Store.Pos;
import server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Accounts, sessions, profile fields, images, bindings, saved positions, version and feedback. */
final class UserApi {

	private UserApi() {}

	/** The profile block of a login reply, plus the location block when a position is known. */
	static Map<String, Object> profile(User u) {
		Map<String, Object> m = Json.obj("UID", u.uid, "WID", u.wid, "SIM", u.sim, "Name", u.name,
				"ImgID", u.imgId, "BackImgID", u.backImgId, "Ease", u.ease, "Tag", u.tag, "Push", u.push,
				"HandPwd", u.handPwd, "BSIM", u.pwd.isEmpty() || u.sim.isEmpty() ? 0 : 1,
				"BQQ", u.qq.isEmpty() ? 0 : 1, "BWX", u.wx.isEmpty() ? 0 : 1);
		Pos p = u.last();
		if (p != null) {
			Store.posFields(m, p);
			m.put("Time", Store.time(p.ut));
		}
		return m;
	}

	/** Notes the client u signs in from and gives the reply, with this body, that starts its session. */
	private static Reply signIn(Store st, User u, Req r, Object body) {
		if (r.has("MID")) u.mid = r.p("MID");
		if (r.has("FAC")) u.fac = r.p("FAC");
		if (r.has("OS")) u.os = r.p("OS");
		if (r.has("T")) u.t = r.p("T");
		Reply rep = Reply.ok(body);
		rep.cookie = st.login(u);
		return rep;
	}

	static void register(Server s) {
		Store st = s.store;

		s.on("account/reg", r -> {
			if (r.p("SIM").isEmpty() || st.bySim(r.p("SIM")) != null) return Reply.fail(-1, "手机号已注册");
			User u = st.newUser();
			u.sim = r.p("SIM");
			u.pwd = r.p("PWD");
			u.name = r.p("Name");
			return signIn(st, u, r, null);
		});
		s.on("account/login", r -> {
			User u = st.bySim(r.p("SIM"));
			if (u == null) return Reply.fail(-1, "用户不存在");
			if (!u.pwd.equals(r.p("PWD"))) return Reply.fail(-1, "密码错误");
			return signIn(st, u, r, profile(u));
		});
		s.on("account/quickLogin", r -> {
			String lt = r.p("LT"), id = r.p("openID");
			if (id.isEmpty()) return Reply.fail(-1, "缺少openID");
			User u = null;
			for (User x : st.users.values())
				if ("2".equals(lt) ? id.equals(x.wx) || (!r.p("UnionID").isEmpty() && r.p("UnionID").equals(x.unionId))
						: id.equals(x.qq)) u = x;
			if (u == null) {
				u = st.newUser();
				if ("2".equals(lt)) {
					u.wx = id;
					u.unionId = r.p("UnionID");
				} else u.qq = id;
			}
			return signIn(st, u, r, profile(u));
		});
		s.on("account/tourist", r -> {
			User u = null;
			for (User x : st.users.values())
				if (!r.p("MID").isEmpty() && r.p("MID").equals(x.mid) && x.sim.isEmpty() && x.qq.isEmpty() && x.wx.isEmpty()) u = x;
			if (u == null) {
				u = st.newUser();
				u.name = "游客" + u.uid;
			}
			return signIn(st, u, r, Json.obj("UID", u.uid, "Name", u.name, "ImgID", u.imgId, "WID", u.wid,
					"Push", u.push, "Tag", u.tag, "Ease", u.ease));
		});
		s.on("account/userExist", r -> Reply.ok(Json.obj("Exist", st.bySim(r.p("SIM")) == null ? "0" : "1")));
		s.on("user/check", r -> {
			Reply rep = Reply.ok(Json.obj("Exist", st.bySim(r.p("SIM")) == null ? "0" : "1"));
			rep.both = true;
			return rep;
		});
		Server.Handler setPwd = r -> {
			User u = st.bySim(r.p("SIM"));
			if (u == null) return Reply.fail(-1, "用户不存在");
			u.pwd = r.p("PWD");
			return Reply.ok();
		};
		s.on("account/findPwd", setPwd);
		s.on("account/resetPwd", setPwd);
		s.on("im/account", r -> Reply.ok(Json.obj("Ease", r.user.ease)));

		s.on("user/logout", r -> {
			st.sessions.remove(r.token);
			Reply rep = Reply.ok();
			rep.both = true;
			return rep;
		});
		s.on("user/modifyPwd", r -> {
			Reply rep = r.user.pwd.equals(r.p("OldPwd")) ? Reply.ok() : Reply.fail(-1, "原密码错误");
			if (rep.ret == 0) r.user.pwd = r.p("NewPwd");
			rep.both = true;
			return rep;
		});
		s.on("user/setName", r -> {
			r.user.name = r.p("Name");
			Reply rep = Reply.ok();
			rep.both = true;
			return rep;
		});
		s.on("user/setTag", r -> {
			r.user.tag = r.p("Tag");
			return Reply.ok();
		});
		s.on("user/setImg", r -> {
			if (r.files.isEmpty()) return Reply.fail(-1, "没有图片");
			r.user.imgId = st.putImage(r.files.values().iterator().next());
			Reply rep = Reply.ok(Json.obj("ImgID", r.user.imgId));
			rep.both = true;
			return rep;
		});
		s.on("user/setBackImg", r -> {
			if (r.files.isEmpty()) return Reply.fail(-1, "没有图片");
			r.user.backImgId = st.putImage(r.files.values().iterator().next());
			return Reply.ok(Json.obj("BackImgID", r.user.backImgId));
		});
		s.on("user/delBackImg", r -> {
			st.images.remove(r.user.backImgId);
			r.user.backImgId = "";
			return Reply.ok();
		});
		s.on("user/imgID", r -> {
			User u = st.users.get(r.p("UID"));
			return u == null ? Reply.fail(-1, "用户不存在") : Reply.ok(Json.obj("ImgID", u.imgId, "BackImgID", u.backImgId));
		});
		s.on("user/imgContent", r -> {
			byte[] img = st.images.get(r.p("ImgID"));
			return img == null || img.length == 0 ? Reply.fail(-1, "图片不存在") : Reply.ok(img);
		});
		s.on("user/updatePushID", r -> {
			r.user.channelId = r.p("ChannelID");
			return Reply.ok();
		});
		s.on("user/search", r -> {
			List<Object> out = new ArrayList<>();
			String key = r.p("Info");
			for (User u : st.users.values()) {
				if (key.isEmpty() || !(key.equals(u.sim) || key.equals(u.wid) || key.equals(u.uid) || u.name.contains(key))) continue;
				int rel = u == r.user ? 2 : st.friends(r.user.uid, u.uid) ? 1 : 0;
				out.add(Json.obj("Name", u.name, "ImgID", u.imgId, "Rel", String.valueOf(rel), "Tag", u.tag, "UID", u.uid, "WID", u.wid));
			}
			return Reply.ok(out);
		});
		s.on("user/addList", r -> {
			List<Object> out = new ArrayList<>();
			for (String sim : r.p("AddList").split(",")) {
				User u = st.bySim(sim.trim());
				if (u == null || u == r.user) continue;
				out.add(Json.obj("SIM", u.sim, "Rel", st.friends(r.user.uid, u.uid) ? "1" : "0", "Name", u.name, "ImgID", u.imgId));
			}
			return Reply.ok(out);
		});
		s.on("user/bindSIM", r -> {
			User other = st.bySim(r.p("SIM"));
			if (other != null && other != r.user) return Reply.fail(-1, "该手机号已绑定其他帐号");
			r.user.sim = r.p("SIM");
			r.user.pwd = r.p("PWD");
			return Reply.ok();
		});
		s.on("user/bindQQ", r -> {
			for (User x : st.users.values()) if (x != r.user && r.p("QQ").equals(x.qq)) return Reply.fail(-1, "该QQ已绑定其他帐号");
			r.user.qq = r.p("QQ");
			return Reply.ok();
		});
		s.on("user/bindWX", r -> {
			for (User x : st.users.values()) if (x != r.user && r.p("WX").equals(x.wx)) return Reply.fail(-1, "该微信已绑定其他帐号");
			r.user.wx = r.p("WX");
			r.user.unionId = r.p("UnionID");
			return Reply.ok();
		});
		s.on("user/bindInfo", r -> {
			Map<String, Object> p = profile(r.user);
			return Reply.ok(Json.obj("BSIM", p.get("BSIM"), "BQQ", p.get("BQQ"), "BWX", p.get("BWX")));
		});
		s.on("user/unbind", r -> {
			User u = r.user;
			int bound = (u.pwd.isEmpty() || u.sim.isEmpty() ? 0 : 1) + (u.qq.isEmpty() ? 0 : 1) + (u.wx.isEmpty() ? 0 : 1);
			if (bound < 2) return Reply.ok(Json.obj("status", 1, "desc", "至少保留一种登录方式"));
			int type = r.i("Type", 0);
			if (type == 1) {
				u.sim = "";
				u.pwd = "";
			} else if (type == 2) {
				u.wx = "";
				u.unionId = "";
			} else if (type == 3) u.qq = "";
			else return Reply.ok(Json.obj("status", 1, "desc", "类型错误"));
			return Reply.ok(Json.obj("status", 0, "desc", "解绑成功"));
		});
		s.on("user/getKeepPos", r -> Reply.ok(new ArrayList<Object>(r.user.keep.values())));
		s.on("user/setKeeppos", r -> {
			String id = r.p("PosID").isEmpty() ? st.nextId() : r.p("PosID");
			if (!r.p("PosID").isEmpty() && !r.user.keep.containsKey(id)) return Reply.fail(-1, "收藏不存在");
			Map<String, Object> m = Json.obj("PosID", id);
			for (String k : Arrays.asList("Lon", "Lat", "Pro", "City", "Dist", "Str", "Name")) m.put(k, r.p(k));
			r.user.keep.put(id, m);
			return Reply.ok(Json.obj("PosID", id));
		});
		s.on("user/removeKeepPos", r -> r.user.keep.remove(r.p("PosID")) == null ? Reply.fail(-1, "收藏不存在") : Reply.ok());
		s.on("user/setPosPush", r -> {
			r.user.push = r.i("Push", r.user.push);
			return Reply.ok();
		});
		s.on("user/setHandPwd", r -> {
			r.user.handPwd = r.p("HandPwd");
			return Reply.ok();
		});
		s.on("user/identifyPwd", r -> r.user.pwd.equals(r.p("Pwd"))
				? Reply.ok(Json.obj("status", 1, "desc", "验证成功"))
				: Reply.ok(Json.obj("status", 0, "desc", "密码错误")));
		s.on("user/locStatus", r -> {
			r.user.locStatus = r.i("LocStatus", 1);
			return Reply.ok();
		});

		// The release is the newest that Server.publish handed in under "release" (Title is its version).
		s.on("system/checkVersion", r -> {
			Map<?, ?> rel = release(st);
			if (rel == null || compare(r.p("ClientVer"), (String) rel.get("Title")) >= 0) return Reply.ok(Json.obj("status", 0));
			return Reply.ok(Json.obj("status", 1, "data", Json.obj("ClientVer", rel.get("Title"), "ServerVer", rel.get("Title"),
					"Url", rel.get("Url"), "VerDesc", rel.get("Desc"))));
		});
		s.on("system/advice", r -> {
			st.feedback.add(new java.util.LinkedHashMap<>(r.params));
			return Reply.ok();
		});

		// What Server.publish handed in; notices newest first, ten a page, older than the cursor Time.
		s.on("discovery/roll", r -> Reply.ok(Json.obj("Stay", 3, "data", published(st, "roll"))));
		s.on("discovery/notice", r -> {
			String after = java.net.URLDecoder.decode(r.p("Time"), "UTF-8");
			List<Object> page = new ArrayList<>();
			List<Object> all = published(st, "notice");
			for (int i = all.size() - 1; i >= 0 && page.size() < 10; i--) {
				Map<?, ?> n = (Map<?, ?>) all.get(i);
				if (after.isEmpty() || ((String) n.get("Time")).compareTo(after) < 0) page.add(n);
			}
			return Reply.ok(Json.obj("LastTime", page.isEmpty() ? r.p("Time") : ((Map<?, ?>) page.get(page.size() - 1)).get("Time"), "data", page));
		});
		s.on("discovery/guide", r -> Reply.ok(published(st, "guide")));
		s.on("discovery/help", r -> Reply.ok(published(st, "help")));
	}

	private static List<Object> published(Store st, String list) {
		synchronized (st) {
			return new ArrayList<>(st.discovery.getOrDefault(list, new ArrayList<>()));
		}
	}

	/** The newest release published, or null. */
	static Map<?, ?> release(Store st) {
		List<Object> all = published(st, "release");
		return all.isEmpty() ? null : (Map<?, ?>) all.get(all.size() - 1);
	}

	/** Compares dotted version strings numerically; "" is lowest. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

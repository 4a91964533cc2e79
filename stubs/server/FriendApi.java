// Stand-in for the app's backend: friend and msg endpoints (friendships, requests, message queues).
package server;

import server.Server.Reply;
import server.Server.Req;
import server.Store.Device;
import server.Store.Link;
import server.Store.Msg;
import server.Store.Pos;
import server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friend requests become Oper 0 messages to the target (Action 0 asked, 1 agreed, 2 ended); SOS,
 * fence crossings and risk areas become position messages (Oper 1, 2, 3). Each message has received and read marks.
 */
final class FriendApi {

	private FriendApi() {}

	/** One friend or device row of friend/allInfo and friend/getFriends. */
	static Map<String, Object> friendRow(Store st, String me, String fid) {
		User f = st.users.get(fid);
		Link mine = st.link(me, fid), theirs = st.link(fid, me);
		Pos p = st.maySee(me, fid) ? f.last() : null;
		Map<String, Object> m = Json.obj("UFID", fid, "FID", fid, "Name", f.name, "Remark", mine.remark,
				"ImgID", f.imgId, "Rel", "1", "Pri", "1", "FT", "1", "LT", "", "Tag", f.tag,
				"B", p == null ? "" : p.b, "WID", f.wid, "SIM", f.sim, "MID", "", "DType", "0", "Step", "0",
				"UnLoc", f.locStatus == 0 ? "1" : "0", "Auth", String.valueOf(mine.auth),
				"FAuth", String.valueOf(theirs.auth));
		return Store.posFields(m, p);
	}

	static Map<String, Object> deviceRow(Store st, String me, Device d) {
		int today = d.steps.isEmpty() ? 0 : d.steps.get(0);
		Map<String, Object> m = Json.obj("UFID", d.id, "FID", d.id, "Name", d.name, "Remark", "", "ImgID", d.imgId,
				"Rel", "1", "Pri", me.equals(d.admin) ? "0" : "1", "FT", "", "LT", "", "Tag", d.tag, "B", "",
				"WID", "", "SIM", d.sim, "MID", d.imei, "DType", "1", "Step", String.valueOf(today),
				"UnLoc", "0", "Auth", "15", "FAuth", "1");
		return Store.posFields(m, null);
	}

	static List<Object> allRows(Store st, String me) {
		List<Object> out = new ArrayList<>();
		for (String f : st.friendsOf(me)) out.add(friendRow(st, me, f));
		for (Device d : st.devices.values()) if (d.members.contains(me)) out.add(deviceRow(st, me, d));
		return out;
	}

	/** A message row: msg/friend and msg/pos shapes, with readNewest's ID and the older layer's Action. */
	static Map<String, Object> msgRow(Store st, Msg m) {
		Map<String, Object> row = Json.obj("_id", m.id, "Oper", String.valueOf(m.oper), "UFID", m.about, "ID", m.about,
				"Content", m.content, "Time", Store.time(m.time), "Name", st.name(m.about), "ImgID", st.img(m.about));
		if (m.oper == 0) {
			row.put("Action", String.valueOf(m.action));
			return row;
		}
		Store.posFields(row, m.pos);
		if (m.pos == null) {
			row.put("Lon", "0");
			row.put("Lat", "0");
		}
		row.put("Action", String.valueOf(m.oper == 1 ? 7 : m.action));
		row.put("BindID", m.bindId);
		if (m.oper == 3) {
			row.put("AreaName", m.areaName);
			row.put("AreaID", m.areaId);
		}
		if (m.oper == 2) {
			row.put("BName", m.fence.name);
			row.put("BLat", m.fence.lat);
			row.put("BLon", m.fence.lon);
			row.put("BRadius", Double.parseDouble(m.fence.radius.isEmpty() ? "0" : m.fence.radius));
		}
		return row;
	}

	private static String target(Req r) {
		return r.has("FriendID") ? r.p("FriendID") : r.p("UFID");
	}

	private static String content(Req r) {
		return r.has("Content") ? r.p("Content") : r.p("Con");
	}

	static void register(Server s) {
		Store st = s.store;

		s.on("friend/allInfo", r -> Reply.ok(allRows(st, r.user.uid)));
		s.on("friend/getFriends", r -> {
			Reply rep = Reply.ok(allRows(st, r.user.uid));
			rep.both = true;
			return rep;
		});
		s.on("friend/add", r -> {
			User t = st.find(target(r));
			if (t == null) return Reply.fail(1, "对方未注册微见或未绑定帐号");
			if (t == r.user) return Reply.fail(-1, "不能添加自己为好友");
			if (st.friends(r.user.uid, t.uid)) return Reply.fail(-1, "你们已经是好友");
			st.pending.add(r.user.uid + ">" + t.uid);
			st.msg(t.uid, r.user.uid, 0, 0, content(r));
			return Reply.ok();
		});
		Server.Handler agree = r -> {
			String from = target(r);
			User u = st.find(from);
			if (u == null || !st.pending.contains(u.uid + ">" + r.user.uid)) return Reply.fail(-1, "没有该好友请求");
			st.befriend(u.uid, r.user.uid);
			st.msg(u.uid, r.user.uid, 0, 1, content(r));
			return Reply.ok();
		};
		s.on("friend/agree", agree);
		s.on("friend/refuse", r -> {
			User u = st.find(target(r));
			if (u == null || !st.pending.remove(u.uid + ">" + r.user.uid)) return Reply.fail(-1, "没有该好友请求");
			st.msg(u.uid, r.user.uid, 0, 3, content(r));
			return Reply.ok();
		});
		s.on("friend/del", r -> {
			User u = st.find(target(r));
			if (u == null || !st.friends(r.user.uid, u.uid)) return Reply.fail(-1, "你们不是好友");
			st.unfriend(r.user.uid, u.uid);
			st.msg(u.uid, r.user.uid, 0, 2, content(r));
			return Reply.ok();
		});
		s.on("friend/setRemark", r -> {
			User u = st.users.get(r.p("UFID"));
			if (u == null) return Reply.fail(-1, "用户不存在");
			if (r.has("Remark")) {
				Link l = st.link(r.user.uid, u.uid);
				if (l == null) return Reply.fail(-1, "你们不是好友");
				l.remark = r.p("Remark");
			}
			return Reply.ok(Json.obj("UFID", u.uid, "Name", u.name, "ImgID", u.imgId, "Tag", u.tag, "WID", u.wid));
		});
		s.on("friend/setTraceAuth", r -> {
			Link l = st.link(r.user.uid, r.p("UFID"));
			if (l == null) return Reply.fail(-1, "你们不是好友");
			l.auth = r.i("Auth", 0) == 1 ? l.auth | 1 : l.auth & ~1;
			return Reply.ok();
		});

		s.on("msg/friend", r -> {
			List<Object> out = new ArrayList<>();
			for (Msg m : st.msgs) if (m.to.equals(r.user.uid) && m.oper == 0 && !m.received) out.add(msgRow(st, m));
			return Reply.ok(out);
		});
		s.on("msg/pos", r -> {
			List<Object> out = new ArrayList<>();
			for (Msg m : st.msgs) if (m.to.equals(r.user.uid) && m.oper > 0 && !m.received) out.add(msgRow(st, m));
			return Reply.ok(out);
		});
		s.on("msg/readNewest", r -> {
			List<Object> out = new ArrayList<>();
			for (Msg m : st.msgs) if (m.to.equals(r.user.uid) && !m.read) out.add(msgRow(st, m));
			return Reply.ok(out);
		});
		s.on("msg/read", s.route("msg/readNewest"));
		s.on("msg/readHistory", r -> {
			List<Object> out = new ArrayList<>();
			for (Msg m : st.msgs) if (m.to.equals(r.user.uid)) out.add(msgRow(st, m));
			return Reply.ok(out);
		});
		s.on("msg/markReceived", r -> {
			Set<String> ids = new HashSet<>(Arrays.asList(r.p("RL").split(",")));
			for (Msg m : st.msgs) if (m.to.equals(r.user.uid) && ids.contains(m.id)) m.received = true;
			return Reply.ok();
		});
		s.on("msg/markReaded", r -> {
			Set<String> ids = new HashSet<>(Arrays.asList((r.has("RL") ? r.p("RL") : r.p("ReadedList")).split(",")));
			for (Msg m : st.msgs)
				if (m.to.equals(r.user.uid) && ids.contains(m.id)) m.read = m.received = true;
			Reply rep = Reply.ok();
			rep.both = true;
			return rep;
		});
		s.on("msg/sendHelp", r -> {
			List<String> to = st.friendsOf(r.user.uid);
			if (!target(r).isEmpty()) {
				User t = st.find(target(r));
				if (t == null || !to.contains(t.uid)) return Reply.fail(-1, "对方不是你的好友");
				to = Arrays.asList(t.uid);
			}
			for (String f : to) st.msg(f, r.user.uid, 1, 7, content(r)).pos = r.user.last();
			return Reply.ok();
		});
		s.on("msg/sendSafe", r -> {
			User t = st.find(target(r));
			if (t == null || !st.friends(r.user.uid, t.uid)) return Reply.fail(-1, "对方不是你的好友");
			st.msg(t.uid, r.user.uid, 0, 8, content(r));
			return Reply.ok();
		});
	}
}

// Stand-in for the app's backend: device endpoints (watches/trackers, their family numbers and voice files).
package server;

import server.Server.Reply;
import server.Server.Req;
import server.Store.Amr;
import server.Store.Device;
import server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A device becomes known the first time its IMEI is scanned; the first user to bind it is its admin,
 * the admin's family numbers may then identify themselves and join it. A voice message sent to a
 * device is the family's talk with the watch: the device's other members receive it from the device.
 */
final class DeviceApi {

	private DeviceApi() {}

	/** Family numbers a device holds. */
	static final int FAMILY_MAX = 10;

	private static Device byImei(Store st, String imei) {
		for (Device d : st.devices.values()) if (d.imei.equals(imei)) return d;
		Device d = new Device();
		d.id = st.nextId();
		d.imei = imei;
		st.devices.put(d.id, d);
		return d;
	}

	/** The device of the DeviceID param when the caller belongs to it (and is its admin when asked). */
	private static Device mine(Store st, Req r, boolean admin) {
		Device d = st.devices.get(r.p("DeviceID"));
		if (d == null || !d.members.contains(r.user.uid)) return null;
		return admin && !r.user.uid.equals(d.admin) ? null : d;
	}

	private static Reply none() {
		return Reply.fail(-1, "设备不存在或无权操作");
	}

	static void register(Server s) {
		Store st = s.store;

		s.on("device/checkBind", r -> {
			if (r.p("IMEI").isEmpty()) return Reply.ok(Json.obj("status", -1, "DeviceID", "", "Admin", ""));
			Device d = byImei(st, r.p("IMEI"));
			User admin = d.admin == null ? null : st.users.get(d.admin);
			int status = r.user.sim.isEmpty() ? 2 : d.members.contains(r.user.uid) ? 3 : admin == null ? 0 : 1;
			return Reply.ok(Json.obj("status", status, "DeviceID", d.id, "Admin", admin == null ? "" : admin.sim));
		});
		s.on("device/bind", r -> {
			Device d = st.devices.get(r.p("DeviceID"));
			if (d == null) return none();
			if (d.admin != null) return Reply.fail(-1, "设备已有管理员");
			d.admin = r.user.uid;
			d.members.add(r.user.uid);
			d.family.put(r.p("SIM").isEmpty() ? r.user.sim : r.p("SIM"), r.user.name);
			return Reply.ok();
		});
		s.on("device/identified", r -> {
			Device d = byImei(st, r.p("IMEI"));
			if (d.admin == null || !d.family.containsKey(r.user.sim)) return Reply.ok(Json.obj("status", 4));
			if (!d.members.contains(r.user.uid)) d.members.add(r.user.uid);
			return Reply.ok(Json.obj("status", 0));
		});
		s.on("device/unbind", r -> {
			Device d = mine(st, r, false);
			if (d == null) return none();
			if (r.user.uid.equals(d.admin)) {
				d.admin = null;
				d.members.clear();
				d.family.clear();
			} else d.members.remove(r.user.uid);
			return Reply.ok();
		});
		s.on("device/unbindNotAdmin", r -> {
			Device d = mine(st, r, true);
			if (d == null || r.p("UID").equals(d.admin)) return none();
			d.members.remove(r.p("UID"));
			return Reply.ok();
		});
		s.on("device/handoverAdmin", r -> {
			Device d = mine(st, r, true);
			if (d == null) return none();
			User u = st.bySim(r.p("SIM"));
			if (u == null || !d.members.contains(u.uid)) return Reply.fail(-1, "该号码尚未绑定设备");
			d.admin = u.uid;
			return Reply.ok();
		});
		s.on("device/simList", r -> {
			Device d = mine(st, r, false);
			if (d == null) return none();
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : d.family.entrySet()) {
				User u = st.bySim(e.getKey());
				int t = u != null && u.uid.equals(d.admin) ? 1 : u != null && d.members.contains(u.uid) ? 2 : 3;
				out.add(Json.obj("SIM", e.getKey(), "Name", e.getValue(), "ImgID", u == null ? "" : u.imgId, "T", String.valueOf(t)));
			}
			return Reply.ok(out);
		});
		s.on("device/addFamilySIM", r -> {
			Device d = mine(st, r, true);
			if (d == null) return none();
			if (d.family.containsKey(r.p("SIM"))) return Reply.ok(Json.obj("status", 1));
			if (d.family.size() >= FAMILY_MAX) return Reply.ok(Json.obj("status", 2));
			d.family.put(r.p("SIM"), r.p("Name"));
			return Reply.ok(Json.obj("status", 0));
		});
		s.on("device/delFamilySIM", r -> {
			Device d = mine(st, r, true);
			if (d == null || d.family.remove(r.p("SIM")) == null) return none();
			User u = st.bySim(r.p("SIM"));
			if (u != null && !u.uid.equals(d.admin)) d.members.remove(u.uid);
			return Reply.ok();
		});
		s.on("device/setting", r -> {
			Device d = mine(st, r, false);
			return d == null ? none() : Reply.ok(Json.obj("SIM", d.sim, "StepTime", d.stepTime, "StepGoal", d.stepGoal,
					"StepSwitch", d.stepSwitch, "Interval", d.interval));
		});
		s.on("device/step", r -> {
			Device d = mine(st, r, false);
			return d == null ? none() : Reply.ok(Json.obj("data", new ArrayList<Object>(d.steps)));
		});
		s.on("device/stepInfo", r -> {
			Device d = mine(st, r, true);
			if (d == null) return none();
			d.stepGoal = r.i("Goal", d.stepGoal);
			d.stepSwitch = "1".equals(r.p("Switch")) || "true".equals(r.p("Switch")) ? 1 : 0;
			d.stepTime = r.p("Time");
			return Reply.ok();
		});
		s.on("device/uploadInterval", r -> {
			Device d = mine(st, r, true);
			if (d == null) return none();
			d.interval = r.p("Interval");
			return Reply.ok();
		});
		s.on("device/setSIM", r -> {
			Device d = mine(st, r, true);
			if (d == null) return none();
			d.sim = r.p("SIM");
			return Reply.ok();
		});
		// Commands for the device itself (switch off, call this number back): no device here to carry them out.
		Server.Handler command = r -> mine(st, r, false) == null ? none() : Reply.ok();
		s.on("device/shutdown", command);
		s.on("device/listen", command);
		s.on("device/setDeviceName", r -> {
			Device d = mine(st, r, false);
			if (d == null) return none();
			d.name = r.p("Name");
			return Reply.ok();
		});
		s.on("device/setDeviceTag", r -> {
			Device d = mine(st, r, false);
			if (d == null) return none();
			d.tag = r.p("Tag");
			return Reply.ok();
		});
		s.on("device/setDeviceImg", r -> {
			r.params.put("DeviceID", r.header("DeviceID"));
			Device d = mine(st, r, false);
			if (d == null) return none();
			if (r.files.isEmpty()) return Reply.fail(-1, "没有图片");
			d.imgId = st.putImage(r.files.values().iterator().next());
			return Reply.ok(Json.obj("ImgID", d.imgId));
		});
		s.on("device/uploadAppAmr", r -> {
			if (r.files.isEmpty()) return Reply.fail(-1, "没有语音文件");
			Amr a = new Amr();
			a.id = st.nextId();
			a.from = r.user.uid;
			a.to = r.header("Obj");
			a.len = r.i("Len", 0);
			try {
				a.len = Integer.parseInt(r.header("Len").trim());
			} catch (NumberFormatException ignored) {
				// no length given
			}
			a.data = r.files.values().iterator().next();
			a.time = System.currentTimeMillis();
			st.amrs.put(a.id, a);
			return Reply.ok(Json.obj("FileID", a.id));
		});
		s.on("device/file", r -> {
			Amr a = st.amrs.get(r.p("FileID"));
			return a == null ? Reply.fail(-1, "文件不存在") : Reply.ok(a.data);
		});
		s.on("device/amrInfo", r -> {
			List<Object> out = new ArrayList<>();
			for (Amr a : st.amrs.values()) {
				Device d = st.devices.get(a.to);
				boolean mine = d == null ? r.user.uid.equals(a.to) : d.members.contains(r.user.uid) && !r.user.uid.equals(a.from);
				if (mine && !a.receivedBy.contains(r.user.uid))
					out.add(Json.obj("_id", a.id, "SendID", d == null ? a.from : d.id, "ImgID", st.img(a.from), "Name", st.name(a.from),
							"FileID", a.id, "Time", String.valueOf(a.time), "Length", String.valueOf(a.len)));
			}
			return Reply.ok(out);
		});
		s.on("device/markReceived", r -> {
			Set<String> ids = new HashSet<>(Arrays.asList(r.p("RL").split(",")));
			for (Amr a : st.amrs.values()) if (ids.contains(a.id)) a.receivedBy.add(r.user.uid);
			return Reply.ok();
		});
	}
}

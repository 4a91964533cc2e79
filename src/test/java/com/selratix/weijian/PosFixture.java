package com.selratix.weijian;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.model.CachePosObject;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the position job tests share: two users registered through UserController, each with
 * positions over two days uploaded through the app's own pos calls (yesterday's as the offline
 * cache with their times, today's as live fixes through PosController, which keeps the last one as the own location).
 */
public final class PosFixture {

	public static final String A = "13900000001", B = "13900000002", PWD = "abc123";

	private PosFixture() {
	}

	/** Starts the server, registers A and B with their positions, and leaves A logged in. */
	public static void twoUsersTwoDays(Context app) {
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		// B goes first so that A is the last to log in and stays logged in when this returns.
		for (String phone : new String[] { B, A }) {
			// The reg reply is not asserted, so an account that an earlier test in this process
			// already registered still passes; the login that follows is checked.
			TestSupport.<JSONObject>await(cb -> users.reg(phone, PWD, true, phone, cb));
			login(app, phone);
			Calendar y = Calendar.getInstance();
			y.add(Calendar.DATE, -1);
			List<CachePosObject> yesterday = new ArrayList<CachePosObject>();
			// phone always comes from this array of the same constants, so == matches A. A's two
			// points move east by h / 100: 116.49 at 9 h and 116.55 at 15 h. B's two points share
			// one spot.
			for (int h : new int[] { 9, 15 })
				yesterday.add(cached(phone == A ? 39.90 : 31.23, phone == A ? 116.40 + h / 100.0 : 121.47, y, h));
			assertEquals(0, TestSupport.<Void>await(cb -> PosController.getInstance(app).reqPosCachePos(yesterday, cb)).ret);
			// The second of the two live fixes is the one kept as the user's own location:
			// Hangzhou for A, the Bund for B.
			upload(app, phone == A ? new UserLocation(39.99, 116.31, 30, "", "北京市", "北京市", "海淀区", "中关村大街",
					"010", "110108", "", "", 61, 0) : new UserLocation(31.23, 121.47, 30, "", "上海市", "上海市", "黄浦区", "南京东路",
					"021", "310101", "", "", 61, 0));
			upload(app, phone == A ? new UserLocation(30.27, 120.15, 30, "", "浙江省", "杭州市", "西湖区", "北山路",
					"0571", "330106", "", "", 61, 0) : new UserLocation(31.24, 121.48, 30, "", "上海市", "上海市", "黄浦区", "外滩",
					"021", "310101", "", "", 61, 0));
		}
	}

	/** The backend's stand-in this process runs. */
	public static server.Server server(Context app) {
		// Same port as TestSupport.startServer, so both reach the same server.
		return server.Server.start(android.net.Uri.parse(app.getString(R.string.server_url)).getPort());
	}

	public static void login(Context app, String phone) {
		assertEquals(0, TestSupport.<JSONObject>await(cb -> UserController.getInstance(app).login(phone, PWD, true, cb)).ret);
	}

	private static CachePosObject cached(double lat, double lon, Calendar day, int hour) {
		// Works on a clone so that the shared day passed in is not moved by these set calls.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		// Seconds are kept from the calendar, so a time can read 09:00:37. The format drops
		// milliseconds.
		c.set(Calendar.MINUTE, 0);
		CachePosObject p = new CachePosObject();
		p.setLatitude(lat);
		p.setLongitude(lon);
		p.setRadius(20);
		p.setCt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
		// ct and ut are the same, so each cached point is a single instant.
		p.setUt(p.getCt());
		return p;
	}

	private static void upload(Context app, UserLocation at) {
		TestSupport.Reply<JSONObject> r = TestSupport.<JSONObject>await(cb -> PosController.getInstance(app).reqPosIdleOrUpload(at,
				new WebCallbackWrapper<JSONObject>(cb)));
		assertEquals(0, r.ret);
	}
}

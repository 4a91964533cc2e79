package com.selratix.weijian.controller.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.selratix.weijian.TestSupport;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.model.UserLocation.UploadMode;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.network.help.PosNetworkHelp;
import com.selratix.weijian.pref.UserPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** How each fix of the position upload is sent: upload, idle, not at all, or cached and sent later. */
@RunWith(RobolectricTestRunner.class)
public class UploadModeTest {

	static UserLocation at(double lat, double lon, String province, String street) {
		// The time is now. Only province and street vary; the city and the codes stay fixed.
		return new UserLocation(lat, lon, 30, TimeUtil.formatTime(System.currentTimeMillis()), province, "北京市", "海淀区", street, "010", "110108", "", "", 61, 0);
	}

	/** Hands one fix to the controller; returns the mode it chose and checks the server's ret. */
	static UploadMode put(PosController pos, UserLocation fix, int ret) {
		// The mode is set on the fix object itself, so it is read back from the fix after the
		// reply.
		assertEquals(ret, TestSupport.<JSONObject>await(cb -> pos.reqPosIdleOrUpload(fix, new WebCallbackWrapper<JSONObject>(cb))).ret);
		return fix.getUploadMode();
	}

	@Test
	public void uploadsWhenMovedOrAfterAFailure_idlesWhenStill_dropsAFixWithoutAddress_sendsTheCacheLater() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		TestSupport.<JSONObject>await(cb -> users.reg("13600000001", "abc123", true, "甲", cb));
		TestSupport.<JSONObject>await(cb -> users.login("13600000001", "abc123", true, cb));
		PosController pos = PosController.getInstance(app);

		assertEquals(UploadMode.MODE_UPLOAD, put(pos, at(39.9900, 116.3100, "北京市", "中关村大街"), 0));
		// 10 m on: still
		assertEquals(UploadMode.MODE_IDLE, put(pos, at(39.9901, 116.3100, "北京市", "中关村大街"), 0));
		// neither province nor street: nothing is sent
		assertNull(pos.reqPosIdleOrUpload(at(39.9901, 116.3100, "", ""), new WebCallbackWrapper<JSONObject>(null)));
		// 1 km on: moved
		assertEquals(UploadMode.MODE_UPLOAD, put(pos, at(40.0000, 116.3100, "北京市", "中关村大街"), 0));

		// with the session gone the upload fails and the fix is cached; the next fix, though still, uploads and brings the cache
		TestSupport.<JSONObject>await(cb -> users.logout(cb));
		// With the session gone the server answers -2, but the mode is still UPLOAD because it is
		// chosen before sending.
		assertEquals(UploadMode.MODE_UPLOAD, put(pos, at(40.0100, 116.3100, "北京市", "中关村大街"), -2));
		TestSupport.<JSONObject>await(cb -> users.login("13600000001", "abc123", true, cb));
		assertEquals(UploadMode.MODE_UPLOAD, put(pos, at(40.0100, 116.3100, "北京市", "中关村大街"), 0));
		String me = UserPreference.getInstance(app).getId();
		// The cache is sent after the reply, so this polls. There are 4 points: the three uploads
		// plus the cached fix. The idle fix and the dropped one add none.
		TestSupport.waitFor(() -> {
			List<Map<String, String>> day = TestSupport.<List<Map<String, String>>>await(cb -> PosNetworkHelp.getInstance(app)
					.lookOneDayPos(me, "", "WebJSONRespParser", new RequestCallbackBridge<List<Map<String, String>>>(cb))).data;
			return day.size() == 4;
		});
	}
}

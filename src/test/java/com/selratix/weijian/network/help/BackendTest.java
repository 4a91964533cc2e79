package com.selratix.weijian.network.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.TestSupport.Reply;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.pref.SysPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/** The backend's stand-in, reached through the app's own controllers and network helpers. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	/**
	 * Registers two accounts, checks sessions and a failed login, then makes them friends and
	 * reads Bo's position as Ann, all through the server TestSupport starts.
	 */
	@Test
	public void accountsSessionsAndFriendsPositions() throws Exception {
		TestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		UserController users = UserController.getInstance(app);
		SysPreference sys = SysPreference.getInstance(app);

		// register, then log in: each gets a session cookie
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13900000001", "pw-a", true, "Ann", cb)).ret);
		assertFalse(sys.getUserCookie().isEmpty());
		// Clearing the cookie first means the next check proves login sets a fresh one, not that
		// the cookie from reg survived.
		sys.setUserCookie("");
		Reply<JSONObject> ann = TestSupport.await(cb -> users.login("13900000001", "pw-a", true, cb));
		assertEquals(0, ann.ret);
		assertFalse(sys.getUserCookie().isEmpty());
		String annId = ann.data.getString("UID");

		// a wrong password: ret -1 with the text the login screen shows from the err header
		final String[] err = new String[1];
		// WrapErr fills err[0] before passing the reply on, so it is already set when await
		// returns.
		Reply<JSONObject> wrong = TestSupport.await(cb -> users.login("13900000001", "nope", true, new WrapErr(cb, err)));
		assertEquals(-1, wrong.ret);
		assertTrue(err[0].length() > 0);

		// Bo asks Ann to be friends and uploads a position; Ann agrees and sees it in friend/allInfo
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13900000002", "pw-b", true, "Bo", cb)).ret);
		Reply<JSONObject> bo = TestSupport.await(cb -> users.login("13900000002", "pw-b", true, cb));
		String boId = bo.data.getString("UID");
		FriendController friends = FriendController.getInstance(app);
		// Bo logged in last, so the request is sent under Bo's session and asks Ann.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.add(annId, "hi", cb)).ret);
		UserLocation here = new UserLocation(31.2304, 121.4737, 30f, null, "上海市", "上海市", "黄浦区", "南京东路",
				"021", "310101", "上海市黄浦区南京东路", "", 61, 0);
		// Still under Bo's session, so the uploaded position is Bo's.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> PosNetworkHelp.getInstance(app)
				.upload(here, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb))).ret);

		// Log back in as Ann so that agree and allInfo act for her.
		TestSupport.<JSONObject>await(cb -> users.login("13900000001", "pw-a", true, cb));
		Friend bob = new Friend();
		bob.setFriendId(boId);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.agree(bob, "", cb)).ret);
		Reply<List<Map<String, String>>> all = TestSupport.await(cb -> friends.allInfo(cb));
		assertEquals(0, all.ret);
		// If Bo is missing from the list, seen stays null and the next line throws a
		// NullPointerException instead of failing an assertion.
		Map<String, String> seen = null;
		for (Map<String, String> m : all.data)
			if (boId.equals(m.get("UFID")))
				seen = m;
		// Positions come back as strings, so the decimal text must match exactly.
		assertEquals("31.2304", seen.get("Lat"));
		assertEquals("121.4737", seen.get("Lon"));

		// without a session: ret -2
		sys.setUserCookie("");
		// A missing session gives -2, which is kept apart from the -1 for a wrong password.
		assertEquals(-2, TestSupport.<List<Map<String, String>>>await(cb -> friends.allInfo(cb)).ret);
	}

	/** Keeps the err header that the login screen decodes and shows. */
	private static class WrapErr extends com.selratix.weijian.network.core.callback.WebCallbackWrapper<JSONObject> {
		private final String[] err;

		WrapErr(com.selratix.weijian.network.core.callback.WebCallback<JSONObject> cb, String[] err) {
			super(cb);
			this.err = err;
		}

		@Override
		public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
			try {
				// If the err header is missing, decode throws, err[0] becomes empty, and the
				// length check above fails.
				err[0] = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
			} catch (Exception x) {
				err[0] = "";
			}
			// Delegate last so the wrapped callback only runs after err[0] is recorded.
			super.onCompleted(e, resp, ret, data);
		}
	}
}

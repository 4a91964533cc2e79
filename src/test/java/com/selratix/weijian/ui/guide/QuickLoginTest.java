package com.selratix.weijian.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Job: QQ and WeChat sign-in from the guide (WeChat's answer relayed by WXEntryActivity), then
 * account/quickLogin; the name and avatar the guide sends are what the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

	/** The signed-in user as the server keeps it, found through the app's own search. */
	private static Map<String, String> stored(Application app, UserController users) {
		// The stored WId is the search key, and the first hit is taken as the signed-in user.
		String wid = UserPreference.getInstance(app).getWId();
		List<Map<String, String>> found = TestSupport.<List<Map<String, String>>>await(cb -> users.search(wid, cb)).data;
		return found.get(0);
	}

	/**
	 * Checks shared by every sign-in: the main screen starts, the success toast shows, and LT
	 * holds the expected value.
	 */
	private static void signIn(Application app, UserController users, String lt, String namePrefix) {
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(users.isLogin());
		assertEquals(lt, UserPreference.getInstance(app).getLT());
		Map<String, String> me = stored(app, users);
		// Only the name's prefix is fixed; the assertion message shows the full stored name.
		assertTrue(me.get("Name"), me.get("Name").startsWith(namePrefix));
		assertFalse(me.get("ImgID").isEmpty());
	}

	@Test
	public void qqThenWeChatSignIn() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.login_qq).performClick();
		signIn(app, users, "3", "QQ用户");
		// Keep the WId to check that a second QQ sign-in returns to the same account.
		String qqUser = UserPreference.getInstance(app).getWId();
		// Log out so the next sign-in starts from signed out.
		TestSupport.<JSONObject>await(cb -> users.logout(cb));
		// a returning QQ user lands in the same account
		Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.login_qq).performClick();
		signIn(app, users, "3", "QQ用户");
		assertEquals(qqUser, UserPreference.getInstance(app).getWId());
		TestSupport.<JSONObject>await(cb -> users.logout(cb));

		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.login_wx).performClick();
		// WeChat's answer arrives through WXEntryActivity, which must finish itself after passing
		// it on.
		Intent answer = TestSupport.nextStarted();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		signIn(app, users, "2", "微信用户");
	}
}

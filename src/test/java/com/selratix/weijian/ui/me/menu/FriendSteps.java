package com.selratix.weijian.ui.me.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the friends tests share: users registered and logged in through UserController, the main
 * screen, and the screen a click started.
 */
public final class FriendSteps {

	/**
	 * Every user these steps register shares this password, and login relies on it.
	 */
	public static final String PWD = "abc123";

	private FriendSteps() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user with this phone and name, logs in as it and returns its UID. */
	public static String user(String phone, String name) {
		// Runs before every registration, since user() is the first step of each test.
		TestSupport.startServer();
		UserController users = UserController.getInstance(app());
		// ret 0 is success. A phone that is already registered fails here, so each test uses its
		// own numbers.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg(phone, PWD, true, name, cb)).ret);
		return login(phone);
	}

	/** Logs in as the user with this phone and returns its UID. */
	public static String login(String phone) {
		UserController users = UserController.getInstance(app());
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login(phone, PWD, true, cb)).ret);
		// The UID is read back after login, so it is always that of the last user logged in.
		return UserPreference.getInstance(app()).getId();
	}

	/** The logged-in user asks for friendship with id; the other user (by phone) agrees; back as me. */
	public static void befriend(String myPhone, String otherPhone, String myId) {
		FriendController friends = FriendController.getInstance(app());
		// Sent as the user logged in at the time, with an empty message.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.add(otherPhone, "", cb)).ret);
		login(otherPhone);
		// agree is given a Friend with only the asker's id set.
		com.selratix.weijian.dbmodel.Friend me = new com.selratix.weijian.dbmodel.Friend();
		me.setFriendId(myId);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.agree(me, "", cb)).ret);
		login(myPhone);
		// Back as me, this refreshes my friend list so screens opened afterwards see the new
		// friend.
		TestSupport.<java.util.List<java.util.Map<String, String>>>await(cb -> friends.allInfo(cb));
	}

	/** The main screen, as the launcher opens it once logged in. */
	public static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a tab of the main screen's bottom bar. */
	public static void tab(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		FriendSteps.idle();
	}

	/** Builds the activity the last click started, checking its class. */
	public static <T extends Activity> T started(Class<T> type) {
		// The intent is consumed, so a second call sees the next one or null.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	public static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

}

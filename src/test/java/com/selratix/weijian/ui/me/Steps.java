package com.selratix.weijian.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.WelcomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The steps the me, settings and discovery tests share: an account registered and logged in
 * through UserController, the launcher followed to the main screen, a tab tapped, the activity a
 * tap started built, and a view found by its text.
 */
public final class Steps {

	/**
	 * Holds only static steps, so it is never instantiated.
	 */
	private Steps() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the phone (password abc123) and logs it in; returns the server's UID. */
	public static String login(String phone) {
		// The server must be up before any request is made.
		TestSupport.startServer();
		UserController users = UserController.getInstance(app());
		// The registration result is not checked, so a phone registered earlier still goes on to
		// log in.
		TestSupport.<JSONObject>await(cb -> users.reg(phone, "abc123", true, "u" + phone, cb));
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login(phone, "abc123", true, cb)).ret);
		// Login stores the UID in preferences, which is where it is read from.
		return com.selratix.weijian.pref.UserPreference.getInstance(app()).getId();
	}

	/** Logs in again as an already registered phone; returns its UID. */
	public static String relogin(String phone) {
		UserController users = UserController.getInstance(app());
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login(phone, "abc123", true, cb)).ret);
		return com.selratix.weijian.pref.UserPreference.getInstance(app()).getId();
	}

	/** The logged-in user (myPhone) asks otherPhone for friendship, the other agrees; back as me. */
	public static void befriend(String myPhone, String myId, String otherPhone) {
		com.selratix.weijian.controller.friend.FriendController friends =
				com.selratix.weijian.controller.friend.FriendController.getInstance(app());
		// Sends the friend request with an empty message.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.add(otherPhone, "", cb)).ret);
		// The other phone must be logged in to agree. The order is request as me, agree as them,
		// then back to me.
		relogin(otherPhone);
		// Only the friend id is set. That id is what agree reads here.
		com.selratix.weijian.dbmodel.Friend me = new com.selratix.weijian.dbmodel.Friend();
		me.setFriendId(myId);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.agree(me, "", cb)).ret);
		// Ends logged in as myPhone again, as callers expect.
		relogin(myPhone);
	}

	/** Launches the app as the launcher does and returns the main screen with the given tab shown. */
	public static MainActivity mainTab(int tabId) {
		Application app = app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		// Lets the welcome screen's delayed hand-off run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		// Clears the started-activity queue so started() sees only what later taps start.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(tabId).performClick();
		idle();
		return main;
	}

	public static MainActivity meTab() {
		return mainTab(R.id.tv_bottom_me);
	}

	/** Builds the activity that the last tap started, checking its class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T started(Class<T> cls) {
		// A null here means the tap started nothing, which fails with "nothing started".
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says this. */
	public static void toast(String text) {
		try {
			// On timeout the error is rethrown with the latest toast's text, to show what appeared
			// instead.
			TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast \"" + text + "\" not shown; latest: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The first view under root whose text is this. */
	public static View byText(View root, String text) {
		// Search is depth-first, parent before children. The first match wins; null if none.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	public static void click(View root, String text) {
		View v = byText(root, text);
		assertNotNull(text, v);
		// Lets the click's handlers run before the caller checks the result.
		v.performClick();
		idle();
	}
}

package com.selratix.weijian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.guide.GuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * WelcomeActivity starts its next screen after a delay, so five seconds of idle time pass
	 * before reading what it started.
	 */
	private static Intent launchAndFollow(Application app) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loggedOutOpensTheGuide_loggedInOpensTheMainScreenWithEachTab() {
		Application app = RuntimeEnvironment.getApplication();
		// With no login, the launcher goes to the guide.
		assertEquals(GuideActivity.class.getName(), launchAndFollow(app).getComponent().getClassName());

		TestSupport.startServer();
		// A tourist login is enough for the launcher to skip the guide.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> UserController.getInstance(app).tourist(cb)).ret);
		Intent next = launchAndFollow(app);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = { R.id.tv_bottom_msg, R.id.tv_bottom_discovery, R.id.tv_bottom_relation, R.id.tv_bottom_me, R.id.tv_bottom_map };
		String[] tags = { MainActivity.F_TAG_MAIN_MSG, MainActivity.F_TAG_MAIN_DISCOVERY, MainActivity.F_TAG_MAIN_RELATION,
				MainActivity.F_TAG_MAIN_ME, MainActivity.F_TAG_MAIN_MAP };
		// tabs and tags are read by the same index, so their orders must match.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idle so the fragment transaction commits before visibility is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
		}
	}
}

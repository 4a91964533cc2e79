package com.selratix.weijian.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job: the guide's guest entry signs in through account/tourist and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	/**
	 * Follows the launcher to the guide, taps the guest entry, and expects the main screen, the
	 * success toast and a login.
	 */
	@Test
	public void guestEntryOpensTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		Robolectric.buildActivity(WelcomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// Five seconds covers WelcomeActivity's delayed start of the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent guide = shadowOf(app).getNextStartedActivity();
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();

		activity.findViewById(R.id.login_tourist).performClick();
		Intent[] next = new Intent[1];
		// The tourist login is asynchronous; the array lets the lambda keep the first non-null
		// intent.
		TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserController.getInstance(app).isLogin());
	}
}

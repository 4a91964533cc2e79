package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.WelcomeActivity;
import com.selratix.weijian.ui.guide.GuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job: settings -> logout (user/logout) -> the guide; the next start opens the guide again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/**
	 * Depth-first search for a Button with exactly this text; null if none.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void logoutReturnsToTheGuide() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		// Registering and logging in must both return ret 0 before the screens are used.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000051", "abc123", true, "戊", cb)).ret);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13800000051", "abc123", true, cb)).ret);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		// Lets the me tab finish its switch so rl_setting is there to click.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_setting).performClick();
		// The settings screen is built from the intent main started, as the app would open it.
		MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, TestSupport.nextStarted()).setup().get();
		settings.findViewById(R.id.rl_login_out).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		button(confirm.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();

		Intent next = TestSupport.nextStarted();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		// Logout must close both the main and the settings screens, not only open the guide.
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertFalse(users.isLogin());

		// A cold start after logout. Five seconds of clock lets Welcome's delayed step run, and it
		// must route to the guide again.
		Robolectric.buildActivity(WelcomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}
}

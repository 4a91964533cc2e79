package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.WelcomeActivity;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The check's rules: a short pattern costs an attempt like a wrong one; after five the settings
 * block the gesture row for 30 s; back at the front the app asks it, and there five misses log out;
 * a launcher start asks it over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HandPwdLockOutTest {

	@Test
	public void fiveWrongPatternsBlockTheRow() {
		Steps.login("13900000311");
		UserController users = UserController.getInstance(Steps.app());
		// Setting the pattern through the controller makes the settings row open the check instead
		// of creating a pattern.
		TestSupport.<JSONObject>await(cb -> users.setHandPwd("1235", cb));

		MainSettingActivity setting = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_item_hand).performClick();
		ShadowActivity ss = shadowOf(setting);
		ShadowActivity.IntentForResult req = ss.getNextStartedActivityForResult();
		HandPwdSettingActivity check = Steps.started(HandPwdSettingActivity.class);
		// Five attempts in all. The short pattern is the first, leaving 4. Three wrong ones leave
		// 1, and the fifth blocks.
		HandPwdTest.draw(check, "12");
		assertEquals(check.getString(R.string.handpwd_wrong_tip3, "4"), HandPwdTest.tip(check));
		for (int i = 0; i < 3; i++)
			HandPwdTest.draw(check, "9874");
		assertEquals(check.getString(R.string.handpwd_wrong_tip3, "1"), HandPwdTest.tip(check));
		HandPwdTest.draw(check, "9874");
		Steps.toast(check.getString(R.string.handpwd_wrong_tip4));
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertTrue(check.isFinishing());

		ss.receiveResult(req.intent, Activity.RESULT_OK, null);
		Steps.idle();
		// Clears the lockout toast so the next latest toast is the block message.
		ShadowToast.reset();
		setting.findViewById(R.id.rl_item_hand).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("请在"));
		// While blocked, the row opens no check screen.
		assertEquals(null, ss.getNextStartedActivityForResult());
	}

	@Test
	public void backToTheFrontAsksThePattern_fiveMissesLogOut() {
		Steps.login("13900000312");
		UserController users = UserController.getInstance(Steps.app());
		TestSupport.<JSONObject>await(cb -> users.setHandPwd("1235", cb));
		ActivityController<MainSettingActivity> setting = Robolectric.buildActivity(MainSettingActivity.class).setup();
		// Stopping alone must not ask for the pattern. Only the return through restart and resume
		// does.
		setting.pause().stop();
		assertNull(shadowOf(Steps.app()).peekNextStartedActivity());
		setting.restart().resume();
		HandPwdSettingActivity locked = Steps.started(HandPwdSettingActivity.class);
		assertTrue(locked.isLock);
		// Five misses on the lock log out; they do not block.
		for (int i = 0; i < 5; i++)
			HandPwdTest.draw(locked, "9874");
		TestSupport.waitFor(() -> shadowOf(Steps.app()).peekNextStartedActivity() != null);
		Steps.started(GuideActivity.class);
		assertFalse(users.isLogin());
	}

	@Test
	public void backOnTheLockLogsOutBeforeItCloses() {
		Steps.login("13900000313");
		UserController users = UserController.getInstance(Steps.app());
		TestSupport.<JSONObject>await(cb -> users.setHandPwd("1235", cb));
		Robolectric.buildActivity(MainSettingActivity.class).setup().pause().stop().restart().resume();
		HandPwdSettingActivity locked = Steps.started(HandPwdSettingActivity.class);
		locked.onBackPressed();
		// Back does not close the lock at once. The logout runs first, then the guide opens.
		assertFalse(locked.isFinishing());
		TestSupport.waitFor(() -> shadowOf(Steps.app()).peekNextStartedActivity() != null);
		Steps.started(GuideActivity.class);
		assertFalse(users.isLogin());
	}

	/** The activities a launcher start opens, the last (on top) first. */
	private static String launch() {
		// Welcome is started with the launcher's intent. Five seconds of clock lets its delayed
		// start run. Each started intent is then taken off the stack, with "locked " after those
		// that carry isLock.
		Intent launch = Steps.app().getPackageManager().getLaunchIntentForPackage(Steps.app().getPackageName());
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		StringBuilder started = new StringBuilder();
		for (Intent next; (next = shadowOf(Steps.app()).getNextStartedActivity()) != null;)
			started.append(next.getComponent().getShortClassName()).append(next.getBooleanExtra("isLock", false) ? " locked " : " ");
		return started.toString().trim();
	}

	@Test
	public void launcherStartAsksThePatternOverTheMainScreen() {
		Steps.login("13900000313");
		// No pattern is set yet, so only the main screen opens.
		assertEquals(".ui.MainActivity", launch());
		UserController users = UserController.getInstance(Steps.app());
		TestSupport.<JSONObject>await(cb -> users.setHandPwd("1235", cb));
		assertEquals(".ui.me.setting.HandPwdSettingActivity locked .ui.MainActivity", launch());
	}
}

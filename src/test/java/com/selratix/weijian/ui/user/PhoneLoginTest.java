package com.selratix.weijian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.WelcomeActivity;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job: phone login from the guide, with a missing and a wrong password first, then
 * remember-password and auto-login, and a second login with the remembered password.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	@Test
	public void phoneLoginWithRememberedPassword() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000021", "abc123", true, "甲", cb)).ret);
		// Signs out so the start leads through the guide rather than straight to the main screen.
		TestSupport.<JSONObject>await(cb -> users.logout(cb));

		Robolectric.buildActivity(WelcomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// Runs five seconds of the main looper, so the welcome screen's delayed move to the guide
		// happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, TestSupport.nextStarted()).setup().get();
		guide.findViewById(R.id.login_phone).performClick();
		Intent open = TestSupport.nextStarted();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		EditText phone = login.findViewById(R.id.etUserphone);
		EditText pwd = login.findViewById(R.id.etPassword);
		phone.setText("13800000021");
		login.findViewById(R.id.btnLogin).performClick();
		// An empty password is refused with a toast before any login.
		Steps.toast("请输入密码");
		pwd.setText("abc124");
		login.findViewById(R.id.btnLogin).performClick();
		// abc124 differs from the registered abc123 by one character, so the server rejects it.
		Steps.toast("密码错误");
		pwd.setText("abc123");
		((CheckBox) login.findViewById(R.id.cbAutoLog)).setChecked(true);
		// Remember-password is checked by default; only auto-login has to be ticked.
		assertTrue(((CheckBox) login.findViewById(R.id.cbRePwd)).isChecked());
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(users.isLogin());
		// Both choices are stored in the preferences after the successful login.
		assertTrue(UserPreferences.getInstance().isUserRemind() && UserPreferences.getInstance().isUserAuto());

		// Next time the screen offers the remembered password and signs in with it.
		TestSupport.<JSONObject>await(cb -> users.logout(cb));
		// A new login screen from the same intent, read after logging out.
		login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		assertEquals("13800000021", ((EditText) login.findViewById(R.id.etUserphone)).getText().toString());
		// Sixteen asterisks are shown in place of the password, yet the login below succeeds, so
		// the stored password is what gets sent.
		assertEquals("****************", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(users.isLogin());

		// Its register button opens the registration with the number typed there.
		login.findViewById(R.id.btnToRegister).performClick();
		Intent reg = TestSupport.nextStarted();
		assertEquals(Register1Activity.class.getName(), reg.getComponent().getClassName());
		// The typed number reaches the registration screen as the username extra.
		assertEquals("13800000021", reg.getStringExtra("username"));
	}
}

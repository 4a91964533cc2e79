package com.selratix.weijian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.smssdk.SMSSDK;

/**
 * Job: registration from the login screen: number, SMS code, password and nickname, then
 * account/reg and login; a wrong code and a number already registered get the screen's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** Register1 with the number typed, then the Register2 it opens, code already sent. */
	private static Register2Activity step2(Application app, Register1Activity first, String phone) {
		((EditText) first.findViewById(R.id.et_phone)).setText(phone);
		// The next button starts Register2 only when a number has been typed.
		first.findViewById(R.id.btn_next).performClick();
		Intent open = TestSupport.nextStarted();
		assertEquals(Register2Activity.class.getName(), open.getComponent().getClassName());
		Register2Activity second = Robolectric.buildActivity(Register2Activity.class, open).setup().get();
		// Register2 asks for the code as soon as it opens.
		Steps.toast(app.getString(R.string.verification_code_sending));
		return second;
	}

	private static void fill(Register2Activity second, String code, String pwd, String name) {
		((EditText) second.findViewById(R.id.et_verify)).setText(code);
		((EditText) second.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) second.findViewById(R.id.et_setting_name)).setText(name);
		// Submits the code, password and nickname together.
		second.findViewById(R.id.rl_ok).performClick();
	}

	@Test
	public void registerWithSmsCodeThenSignIn() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		// This number is registered first, so registering it again below is refused as taken.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000031", "abc123", true, "乙", cb)).ret);
		TestSupport.<JSONObject>await(cb -> users.logout(cb));

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.login_phone).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.nextStarted()).setup().get();
		login.findViewById(R.id.btnToRegister).performClick();
		Register1Activity first = Robolectric.buildActivity(Register1Activity.class, TestSupport.nextStarted()).setup().get();
		// With no number typed, the next button only shows a toast.
		first.findViewById(R.id.btn_next).performClick();
		Steps.toast(app.getString(R.string.input_the_phone));

		// The number of the other user is taken.
		Register2Activity second = step2(app, first, "13800000031");
		// The code is correct, so the refusal comes from the number already being registered.
		fill(second, SMSSDK.lastCode("13800000031"), "abc123", "丙");
		Steps.toast("手机号已注册");

		// The same first screen opens a fresh Register2 for a new number.
		second = step2(app, first, "13800000032");
		String code = SMSSDK.lastCode("13800000032");
		// A code sure to differ from the sent one: 0001 when 0000 was sent, 0000 otherwise.
		fill(second, code.equals("0000") ? "0001" : "0000", "abc123", "丙");
		Steps.toast(app.getString(R.string.verification_code_error));
		// The same screen is retried with the right code and registers, then signs in.
		fill(second, code, "abc123", "丙");
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		Steps.toast(app.getString(R.string.login_success));
		assertTrue(users.isLogin());
		// The nickname and number entered are stored as the signed-in user's profile.
		assertEquals("丙", UserPreference.getInstance(app).getName());
		assertEquals("13800000032", UserPreference.getInstance(app).getSIM());
	}
}

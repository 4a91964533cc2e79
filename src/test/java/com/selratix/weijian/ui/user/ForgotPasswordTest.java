package com.selratix.weijian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Job: a forgotten login password, recovered from the login screen by SMS code (account/findPwd). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void newPasswordBySmsCodeThenLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Starts the test server before any controller call is made.
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000031", "old-pw", true, "乙", cb)).ret);
		// Signs out so the login screen starts with no user.
		TestSupport.<JSONObject>await(cb -> users.logout(cb));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserphone)).setText("13800000031");
		// Calls the link's handler directly; it is given null for its view.
		login.forgetPwdOnClick(null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
		forgot.findViewById(R.id.btn_get_code).performClick();
		// Waits until a code has been sent to the number.
		TestSupport.waitFor(() -> SMSSDK.lastCode("13800000031") != null);
		((EditText) forgot.findViewById(R.id.et_password)).setText("new-pw");
		((EditText) forgot.findViewById(R.id.et_code)).setText("0000".equals(SMSSDK.lastCode("13800000031")) ? "1111" : "0000");
		forgot.findViewById(R.id.btn_ok).performClick();
		// The wrong code is refused with the verification error, and the screen stays open.
		TestSupport.waitFor(() -> app.getString(R.string.verification_code_error).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) forgot.findViewById(R.id.et_code)).setText(SMSSDK.lastCode("13800000031"));
		forgot.findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(forgot::isFinishing);
		// The screen finishes with result code 1 and passes the new password back to the login
		// screen.
		assertEquals(1, shadowOf(forgot).getResultCode());
		assertEquals("new-pw", shadowOf(forgot).getResultIntent().getStringExtra("password"));
		// Afterwards the old password fails with -1 and only the new one signs in.
		assertEquals(-1, TestSupport.<JSONObject>await(cb -> users.login("13800000031", "old-pw", true, cb)).ret);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13800000031", "new-pw", true, cb)).ret);
	}
}

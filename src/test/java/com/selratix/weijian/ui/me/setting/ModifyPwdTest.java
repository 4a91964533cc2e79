package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: settings -> modify password (user/modifyPwd), a wrong old password first. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {

	/**
	 * Fills old, new and confirmation, in that order, then submits.
	 */
	private static void submit(ModifyPwdActivity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.et_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.et_pwd2)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_pwd3)).setText(again);
		screen.findViewById(R.id.rl_reset).performClick();
	}

	@Test
	public void modifyPasswordFromSettings() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000041", "abc123", true, "丁", cb)).ret);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13800000041", "abc123", true, cb)).ret);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_setting).performClick();
		MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, TestSupport.nextStarted()).setup().get();
		settings.findViewById(R.id.rl_item_rpwd).performClick();
		Intent open = TestSupport.nextStarted();
		assertEquals(ModifyPwdActivity.class.getName(), open.getComponent().getClassName());
		ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, open).setup().get();

		// A confirmation mismatch is caught on the device. The toast is already there, so no wait
		// is needed.
		submit(screen, "abc123", "xyz789", "xyz780");
		assertEquals(app.getString(R.string.input_the_pwd_confi), ShadowToast.getTextOfLatestToast());
		// A wrong old password is only refused by the server's reply, so the toast is awaited.
		submit(screen, "abc124", "xyz789", "xyz789");
		TestSupport.waitFor(() -> "原密码输入有误".equals(ShadowToast.getTextOfLatestToast()));
		submit(screen, "abc123", "xyz789", "xyz789");
		TestSupport.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());

		// After the change the old password must fail (-1) and the new one must log in (0).
		assertEquals(-1, TestSupport.<JSONObject>await(cb -> users.login("13800000041", "abc123", true, cb)).ret);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13800000041", "xyz789", true, cb)).ret);
	}
}

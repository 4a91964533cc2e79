package com.selratix.weijian.ui.relation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bind states the device screens branch on: a guest without a phone number is sent to bind one
 * before any scan; a member scanning its own device is told so; a number the admin never added gets
 * status 4 after its SMS code, and a wrong SMS code is refused before that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBindStatesTest {

	/**
	 * Device codes are appended to the QR prefix.
	 */
	private static final String A = "13800160001", B = "13800160002", QR = "http://www.app.example/d/";

	@Test
	public void guestMemberAndStrangerGetTheirAnswers() throws Exception {
		TestSupport.startServer();
		// The guest login needs the server started just before.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> UserController.getInstance(Steps.app()).tourist(cb)).ret);
		Steps.mainTab(R.id.tv_bottom_relation).findViewById(R.id.rl_relation_devices).performClick();
		DevicesManagementActivity devices = Steps.started(DevicesManagementActivity.class);
		devices.findViewById(R.id.bt_add).performClick();
		assertEquals(devices.getString(R.string.tips_tourist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No scan screen opens for a guest.
		assertNull(shadowOf(Steps.app()).getNextStartedActivity());

		// B logs in first only to exist as a user. A logs in last and stays current.
		Steps.login(B);
		Steps.login(A);
		DeviceSteps.bindAsAdmin("W160", A);
		DeviceSteps.scan(devices, QR + "W160");
		// A scanning the device it bound gets the status 3 message.
		Steps.toast(devices.getString(R.string.device_statu_3_str));

		// A never added B's number as family.
		DeviceSteps.loginAgain(B);
		DeviceSteps.scan(devices, QR + "W160");
		DeviceIdentifiedActivity identify = Robolectric.buildActivity(DeviceIdentifiedActivity.class,
				DeviceSteps.nextStarted(DeviceIdentifiedActivity.class)).setup().get();
		// The SMS code goes to the admin's number, A, and is polled until it is sent.
		TestSupport.waitFor(() -> SMSSDK.lastCode(A) != null);
		EditText code = (EditText) identify.findViewById(R.id.et_verify);
		// The "x" prefix makes the code wrong, so it is refused before any status is given.
		code.setText("x" + SMSSDK.lastCode(A));
		Steps.click(identify.getWindow().getDecorView(), "提交");
		Steps.toast("验证码输入有误");
		code.setText(SMSSDK.lastCode(A));
		Steps.click(identify.getWindow().getDecorView(), "提交");
		// The right code then gets status 4.
		Steps.toast(identify.getString(R.string.device_statu_4_str));
	}
}

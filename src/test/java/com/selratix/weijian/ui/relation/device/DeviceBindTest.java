package com.selratix.weijian.ui.relation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job: bind a watch. The admin scans the watch's QR code from the relation tab's device screen and
 * binds it with a phone number; a family number the admin added scans it too and joins with the
 * SMS code sent to the admin; a code without an id gets the screen's failure toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBindTest {

	private static final String A = "13800150001", B = "13800150002", QR = "http://www.app.example/d/";

	@Test
	public void adminBindsByQrCode_familyNumberJoinsWithSmsCode() throws Exception {
		// B exists before A logs in last and becomes the current user.
		Steps.login(B);
		Steps.login(A);
		Steps.mainTab(R.id.tv_bottom_relation).findViewById(R.id.rl_relation_devices).performClick();
		DevicesManagementActivity devices = Steps.started(DevicesManagementActivity.class);

		// A device not yet bound opens the bind screen.
		DeviceSteps.scan(devices, QR + "W150");
		DeviceBindActivity bind = Robolectric.buildActivity(DeviceBindActivity.class,
				DeviceSteps.nextStarted(DeviceBindActivity.class)).setup().get();
		((EditText) bind.findViewById(R.id.et_sim)).setText(A);
		Steps.click(bind.getWindow().getDecorView(), "绑定");
		// Confirms the binding dialog.
		DeviceSteps.ok();
		Steps.toast(bind.getString(R.string.device_setting_bind_success));
		assertTrue(bind.isFinishing());

		DeviceController dc = DeviceController.getInstance(Steps.app());
		JSONObject st = TestSupport.<JSONObject>await(cb -> dc.checkBind("W150", cb)).data;
		String deviceId = st.getString("DeviceID");
		// After binding, the status for the admin is 3.
		assertEquals(3, st.getInt("status"));
		// The admin adds B's number as family, which lets B join.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.addFamilySim(deviceId, B, "b", cb)).ret);

		DeviceSteps.loginAgain(B);
		DeviceSteps.scan(devices, QR + "W150");
		Intent next = DeviceSteps.nextStarted(DeviceIdentifiedActivity.class);
		// The identify screen is given the admin's number, to which the SMS code goes.
		assertEquals(A, next.getStringExtra("sim"));
		DeviceIdentifiedActivity identify = Robolectric.buildActivity(DeviceIdentifiedActivity.class, next).setup().get();
		TestSupport.waitFor(() -> SMSSDK.lastCode(A) != null);
		((EditText) identify.findViewById(R.id.et_verify)).setText(SMSSDK.lastCode(A));
		Steps.click(identify.getWindow().getDecorView(), "提交");
		Steps.toast(identify.getString(R.string.device_setting_bind_success));
		assertTrue(identify.isFinishing());
		// The status stays 3 after B joins.
		assertEquals(3, TestSupport.<JSONObject>await(cb -> dc.checkBind("W150", cb)).data.getInt("status"));

		// The prefix with no device id gets the screen's failure toast.
		DeviceSteps.scan(devices, QR);
		Steps.toast(devices.getString(R.string.device_statu__1_str));

		// a code shorter than a link is ignored
		DeviceSteps.scan(devices, "W150");
		// The screen stays open and nothing else happens.
		assertFalse(devices.isFinishing());
	}
}

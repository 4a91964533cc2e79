package com.selratix.weijian.ui.relation.device;

import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: listening. From the device's page the watch is asked to call a number back; an empty number is refused. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	private static final String A = "13800200001", B = "13800200002";

	@Test
	public void watchIsAskedToCallBack() throws Exception {
		Steps.login(B);
		Steps.login(A);
		DevicesItemActivity page = DeviceSteps.openDevicePage(DeviceSteps.bindAsAdmin("W200", A));
		Steps.click(page.getWindow().getDecorView(), "监听");
		MonitorActivity monitor = Steps.started(MonitorActivity.class);
		EditText phone = (EditText) monitor.findViewById(R.id.et_monitor_phone);
		// The field starts out filled with the signed-in admin's own number.
		org.junit.Assert.assertEquals(A, phone.getText().toString());
		// Cleared so the empty number is refused before any request is made.
		phone.setText("");
		monitor.findViewById(R.id.btn_monitor).performClick();
		Steps.toast(monitor.getString(R.string.monitor_phone_empty));
		phone.setText(B);
		monitor.findViewById(R.id.btn_monitor).performClick();
		// The success toast names the number the watch will call, here B.
		Steps.toast(monitor.getString(R.string.monitor_ok, B));
	}
}

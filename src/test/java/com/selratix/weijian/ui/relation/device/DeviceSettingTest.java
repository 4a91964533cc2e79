package com.selratix.weijian.ui.relation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.ui.me.EditMeActivity;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.me.menu.EditTagActivity;
import com.selratix.weijian.ui.view.SlideSwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job: a device's page and its settings, as the admin: the step switch, remote shutdown, name,
 * picture (camera, crop, upload), the watch's SIM (a malformed number refused first) and unbinding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingTest {

	private static final String A = "13800170001", B = "13800170002";

	@Test
	public void adminChangesTheWatchSettingsAndUnbindsIt() throws Exception {
		Steps.login(B);
		Steps.login(A);
		String id = DeviceSteps.bindAsAdmin("W170", A);
		// opened without a device, the settings close at once
		assertTrue(Robolectric.buildActivity(DevicesItemSettingActivity.class).setup().get().isFinishing());
		TestSupport.<JSONObject>await(cb -> DeviceController.getInstance(Steps.app()).stepInfo(id, 8000, 0, "08:00", cb));
		DevicesItemActivity page = DeviceSteps.openDevicePage(id);
		page.findViewById(R.id.iv_preview).performClick();
		DevicesItemSettingActivity s = Steps.started(DevicesItemSettingActivity.class);
		TextView walk = (TextView) s.findViewById(R.id.tv_walk_tag);
		TestSupport.waitFor(() -> walk.getText().length() > 0);
		DeviceController dc = DeviceController.getInstance(Steps.app());

		((SlideSwitchView) s.findViewById(R.id.slideSwitch)).setChecked(true);
		TestSupport.waitFor(() -> TestSupport.<JSONObject>await(cb -> dc.setting(id, cb)).data.getInt("StepSwitch") == 1);
		assertEquals(8000, TestSupport.<JSONObject>await(cb -> dc.setting(id, cb)).data.getInt("StepGoal"));

		Steps.click(s.getWindow().getDecorView(), "远程关机");
		DeviceSteps.ok();
		Steps.toast("请求发送成功");

		Steps.click(s.getWindow().getDecorView(), "设备名称");
		EditMeActivity name = Steps.started(EditMeActivity.class);
		((EditText) name.findViewById(R.id.et_name)).setText("小手表");
		name.findViewById(R.id.tv_preview).performClick();
		FriendController fc = FriendController.getInstance(Steps.app());
		TestSupport.waitFor(() -> fc.getByFriendId(id) != null && "小手表".equals(fc.getByFriendId(id).getName()));

		// the camera reports a picture whose file is gone: nothing to crop
		s.findViewById(R.id.iv_device_avatar).performClick();
		DeviceSteps.press(DialogInterface.BUTTON_NEUTRAL);
		Intent lost = shadowOf(Steps.app()).getNextStartedActivity();
		FileHandler.getInstance().delete("/cache/tempHead.png");
		shadowOf(s).receiveResult(lost, Activity.RESULT_OK, null);
		assertNull(shadowOf(Steps.app()).getNextStartedActivity());

		s.findViewById(R.id.iv_device_avatar).performClick();
		DeviceSteps.press(DialogInterface.BUTTON_NEUTRAL);
		Intent camera = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		Steps.toast(s.getString(R.string.avatar_upload_success));
		TestSupport.waitFor(() -> !fc.getByFriendId(id).getImgId().isEmpty());

		s.findViewById(R.id.tv_title).performClick();
		EditTagActivity sim = Steps.started(EditTagActivity.class);
		EditText et = (EditText) sim.findViewById(R.id.et_name);
		et.setText("1380017");
		sim.findViewById(R.id.tv_preview).performClick();
		Steps.toast(sim.getString(R.string.input_the_vaild_phone));
		et.setText("13900170009");
		sim.findViewById(R.id.tv_preview).performClick();
		Steps.toast("修改成功");
		assertEquals("13900170009", TestSupport.<JSONObject>await(cb -> dc.setting(id, cb)).data.getString("SIM"));

		Steps.click(s.getWindow().getDecorView(), "解除绑定");
		DeviceSteps.ok();
		Steps.toast(s.getString(R.string.device_setting_unbind_success));
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.checkBind("W170", cb)).data.getInt("status"));
		// the device page still open outlives the next friends refreshes
		DeviceSteps.reloadFriends();
		DeviceSteps.reloadFriends();
		Steps.idle();
		assertEquals("小手表", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
	}
}

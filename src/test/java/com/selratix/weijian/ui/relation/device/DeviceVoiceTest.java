package com.selratix.weijian.ui.relation.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.relation.device.adapter.VoicePlayClickListener;
import com.selratix.weijian.xg.XGPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Job: voice messages. The admin records a message to the watch from the device's page (a press
 * too short is refused); the other family member gets the voice push, opens it from the
 * notification, and plays the file fetched from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceVoiceTest {

	private static final String A = "13800190001", B = "13800190002";

	/**
	 * Down and event time are both now, and the touch is at (0, 0) of the view.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	@Test
	public void voiceToTheWatchReachesTheFamily() throws Exception {
		Steps.login(B);
		Steps.login(A);
		String id = DeviceSteps.bindAsAdmin("W190", A);
		DeviceController dc = DeviceController.getInstance(Steps.app());
		// B becomes a family number of the device; the result is not checked.
		TestSupport.<org.json.JSONObject>await(cb -> dc.addFamilySim(id, B, "b", cb));
		// B joins as a family member, then A signs back in to send the message.
		DeviceSteps.loginAgain(B);
		DeviceSteps.join("W190");
		DeviceSteps.loginAgain(A);

		Steps.click(DeviceSteps.openDevicePage(id).getWindow().getDecorView(), "语音");
		// Kept as a controller so the sending screen can be torn down before the user switch
		// below.
		org.robolectric.android.controller.ActivityController<IMDeviceVoiceActivity> sending = Robolectric.buildActivity(
				IMDeviceVoiceActivity.class, DeviceSteps.nextStarted(IMDeviceVoiceActivity.class)).setup();
		IMDeviceVoiceActivity voice = sending.get();
		View record = voice.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// Pressed and released at once: refused as too short, and nothing is sent.
		touch(record, MotionEvent.ACTION_UP);
		Steps.toast(voice.getString(R.string.device_voice_too_short));

		touch(record, MotionEvent.ACTION_DOWN);
		// The microphone: what it recorded lands in the recorder's output file.
		Field f = IMDeviceVoiceActivity.class.getDeclaredField("recordFile");
		f.setAccessible(true);
		// Written while the button is still held, so the file has content when the release sends
		// it.
		Files.write(((File) f.get(voice)).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		// Holds the press over a second, unlike the immediate release that was refused above.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP);
		ListView lv = voice.getListView();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);

		// Destroys the sender's screen before B signs in, so it does not outlive the user switch.
		sending.pause().stop().destroy();
		DeviceSteps.loginAgain(B);
		DeviceSteps.reloadFriends();
		// Delivers the voice push to the service as if it had arrived from outside.
		Robolectric.buildService(XGPushService.class).create().get().notifyLoop("语音消息", 3);
		NotificationManager nm = (NotificationManager) Steps.app().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's pending intent carries several intents; the second is the voice
		// screen for the device.
		Intent open = shadowOf(n.contentIntent).getSavedIntents()[1];
		assertEquals(id, open.getStringExtra("toChatUserId"));

		IMDeviceVoiceActivity heard = Robolectric.buildActivity(IMDeviceVoiceActivity.class, open).setup().get();
		ListView list = heard.getListView();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// Lets the shadow media player accept any source, with a duration of 1000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// getView builds a fresh row, and the click goes to its voice area.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fl_voice_row).performClick();
		// isPlaying is static, so it is read without a handle on the player.
		TestSupport.waitFor(() -> VoicePlayClickListener.isPlaying);
	}
}

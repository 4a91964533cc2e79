package com.selratix.weijian.xg;

import static com.selratix.weijian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selratix.weijian.FriendPair;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.ui.relation.device.IMDeviceVoiceActivity;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.SysNotifyActivity;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push notices: each message type fetches what it names and posts its notification; the position
 * notice's tap lands on the message tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class XGPushServiceTest {

	@Test
	public void noticesFetchAndOpenTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FriendPair p = FriendPair.make("13400000001", "13400000002");
		p.loginAs(p.phoneB);
		// B sends a help request. A's type-2 notice later fetches it as the one location message.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> MsgNewController.getInstance(app).sendHelp(cb)).ret);
		// and a voice message to A
		File amr = File.createTempFile("voice", ".amr");
		// The file holds only the AMR header, which is enough for the upload to carry a voice
		// file.
		Files.write(amr.toPath(), "#!AMR\n".getBytes("US-ASCII"));
		Map<String, String> to = new HashMap<String, String>();
		to.put("Obj", p.uidA);
		to.put("Len", "3");
		Device row = new Device();
		DeviceController.getInstance(app).insertDeviceEntityToDB(row);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> DeviceController.getInstance(app).uploadAppAmr(row, to, amr, cb)).ret);
		// Switch to A, the receiver, before MainActivity and the push service start.
		p.loginAs(p.phoneA);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildService(XGPushService.class).create();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// mistake: a message without its type is dropped
		XGPushManager.deliverTestMessage(app, "微见", "乙发出了求救", "{}");
		// Run the main looper until it is idle, so a dropped message has had its chance to post
		// before the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notices.size());

		XGPushManager.deliverTestMessage(app, "微见", "乙发出了求救", "{\"T\":2}");
		// Each notification id equals the message's T value (2 here, then 1 and 3).
		waitFor(() -> notices.getNotification(2) != null);
		assertEquals(1, MsgNewController.getInstance(app).getLocationMsgs().size());
		notices.getNotification(2).contentIntent.send();
		// the started stack comes back top first: the tapped screen, then MainActivity restarting the task
		Intent tap = shadowOf(app).getNextStartedActivity();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Hand the tapped intent to the MainActivity that is already running, as a new intent.
		main.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(MainActivity.F_TAG_MAIN_MSG).isVisible());
		assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("MainSafeFragment").isVisible());

		// friend notices: B's request waits for A
		XGPushManager.deliverTestMessage(app, "微见", "好友消息", "{\"T\":1}");
		waitFor(() -> notices.getNotification(1) != null);
		notices.getNotification(1).contentIntent.send();
		// B's friend request opens the system notice screen.
		assertEquals(SysNotifyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// voice notices
		XGPushManager.deliverTestMessage(app, "微见", "语音消息", "{\"T\":3}");
		waitFor(() -> notices.getNotification(3) != null);
		notices.getNotification(3).contentIntent.send();
		assertEquals(IMDeviceVoiceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// a second voice push finds the message already received: the notice still comes
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
		XGPushManager.deliverTestMessage(app, "微见", "语音消息", "{\"T\":3}");
		waitFor(() -> notices.getNotification(3) != null);
	}
}

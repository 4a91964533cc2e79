package com.selratix.weijian.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selratix.weijian.R;
import com.selratix.weijian.PosFixture;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.relation.device.DeviceSteps;
import com.selratix.weijian.ui.Welcome2Activity;
import com.selratix.weijian.ui.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Job: the server ends the session; the next reply carries ret -2 and DataLoadService (started by
 * App.onCreate) logs out, closes the screens and opens Welcome2Activity to sign in again (QQ here).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

	@Test
	public void expiredSessionInTheBackSendsTheUserBackToSignIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		UserController users = UserController.getInstance(app);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.reg("13800000061", "abc123", true, "己", cb)).ret);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13800000061", "abc123", true, cb)).ret);
		ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = front.get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DataLoadService.class.getName(), service.getComponent().getClassName());
		// the app goes to the back: no screen in front
		front.pause().stop();

		// The session ends on the server's side (as when the account signs in elsewhere).
		HttpURLConnection end = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "/user/logout").openConnection();
		end.setRequestProperty("Cookie", "myDB=" + SysPreference.getInstance(app).getUserCookie());
		assertEquals(200, end.getResponseCode());

		// The service's first loads get ret -2.
		Robolectric.buildService(DataLoadService.class, service).create();
		Intent next = TestSupport.nextStarted();
		assertEquals(Welcome2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isErrorLogin", false));
		assertEquals("您的登陆状态已失效", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertFalse(users.isLogin());

		Welcome2Activity welcome = Robolectric.buildActivity(Welcome2Activity.class, next).setup().get();
		welcome.findViewById(R.id.bt_login).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		shadowOf(app).clearNextStartedActivities();
		welcome.findViewById(R.id.bt_qq).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(users.isLogin());
	}

	/** The network drops and comes back: the service loads the friends again; stopped, it listens no more. */
	@Test
	public void networkBackReloadsTheFriends_aDestroyedServiceUnregisters() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Steps.login("13800000062");
		String id = DeviceSteps.bindAsAdmin("W062", "13800000062");
		ServiceController<DataLoadService> service = Robolectric.buildService(DataLoadService.class).create();
		FriendController friends = FriendController.getInstance(app);
		TestSupport.waitFor(() -> friends.getByFriendId(id) != null);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> app.getString(R.string.connection_network_try_again).equals(ShadowToast.getTextOfLatestToast()));
		PosFixture.server(app).deviceSteps(id, Arrays.asList(4000));
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> friends.getByFriendId(id).getStep() == 4000);

		service.destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(DataLoadService.class.getName()));
	}
}

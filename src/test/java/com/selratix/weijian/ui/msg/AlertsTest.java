package com.selratix.weijian.ui.msg;

import static com.selratix.weijian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A watches friend B with a fence; B walks into it and sends an SOS; A pulls the alerts in the
 * message tab and opens each one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/**
	 * Uploads a position for whoever is logged in, with fixed Beijing Haidian fields, and waits
	 * for the server's reply.
	 */
	static void upload(String street, double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		UserLocation at = new UserLocation(lat, lon, 30, "", "北京市", "北京市", "海淀区", street, "010", "110108", "", "", 61, 0);
		TestSupport.<JSONObject>await(cb -> PosController.getInstance(app).reqPosIdleOrUpload(at, new WebCallbackWrapper<JSONObject>(cb)));
	}

	/**
	 * Sends a down and an up 50 ms apart, 5 pixels inside the row's top-left corner, through the
	 * RecyclerView, so its own click detection sees a tap.
	 */
	static void tap(RecyclerView list, View row) {
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Only laid-out children are searched, so this gives null for a row not yet bound or scrolled
	 * away.
	 */
	static View row(RecyclerView list, int title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_Title_Msg);
			// Children without a title view are skipped. The title must match the string resource
			// exactly.
			if (tv != null && list.getContext().getString(title).contentEquals(tv.getText()))
				return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void fenceAndSosAlertsReachTheWatcher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FriendPair p = FriendPair.make("13500000001", "13500000002");
		Fence home = new Fence();
		home.setFriendId(p.uidB);
		home.setType("1");
		home.setName("家");
		home.setLat(39.98);
		home.setLon(116.30);
		// Only fence fields set here reach reqAdd; the fence is for B, and A adds it.
		home.setRadius(500f);
		home.setDay("1");
		home.setTime("1");
		home.setDura("0");
		assertEquals(0, TestSupport.<JSONObject>await(cb -> FenceController.getInstance(app).reqAdd(home, cb)).ret);

		p.loginAs(p.phoneB);
		// The first point lies far outside the fence. The second, 0.001° from the centre on each
		// axis (about 140 m), lies inside the 500 radius, so B moves into it.
		upload("中关村大街", 39.90, 116.40);
		upload("中关村大街", 39.981, 116.301);
		assertEquals(0, TestSupport.<JSONObject>await(cb -> MsgNewController.getInstance(app).sendHelp(cb)).ret);

		p.loginAs(p.phoneA);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// mistake: clearing while there is nothing
		main.findViewById(R.id.tv_msg_clear).performClick();
		assertEquals("无可清空消息", ShadowToast.getTextOfLatestToast());

		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_listview);
		// Starts the pull itself, as a finger pulling down would.
		pull.autoRefresh();
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		RecyclerView list = (RecyclerView) pull.getRefreshableView();
		// Rows appear only after the refreshed messages are bound.
		waitFor(() -> row(list, R.string.msg_main_sos_info) != null && row(list, R.string.msg_main_in_info) != null);

		tap(list, row(list, R.string.msg_main_sos_info));
		// The intent is taken right after the tap, because each call hands out the next started
		// activity only once.
		Intent sos = shadowOf(app).getNextStartedActivity();
		UrgentFriendActivity2 one = Robolectric.buildActivity(UrgentFriendActivity2.class, sos).setup().get();
		assertEquals("乙", ((TextView) one.findViewById(R.id.tv_relative)).getText().toString());

		tap(list, row(list, R.string.msg_main_in_info));
		FenceMsgActivity2 fence = Robolectric.buildActivity(FenceMsgActivity2.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The fence row opens a screen showing the fence's name.
		assertEquals("家", ((TextView) fence.findViewById(R.id.tv_msg_pos)).getText().toString());

		// both were marked received: a second pull brings nothing new
		pull.autoRefresh();
		// This relies on opened alerts not being sent again.
		waitFor(() -> "暂无新消息".equals(ShadowToast.getTextOfLatestToast()));
	}
}

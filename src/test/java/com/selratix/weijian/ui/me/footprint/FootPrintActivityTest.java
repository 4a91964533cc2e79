package com.selratix.weijian.ui.me.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FootPrintActivityTest {

	@Test
	public void meTabWithoutAWatchCloses_withAWatchShowsItsStepsTodayWeekAndMore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_me_menu_footprint).performClick();
		Intent fromMe = shadowOf(app).getNextStartedActivity();
		// the me tab names no watch: the screen closes itself
		assertTrue(Robolectric.buildActivity(FootPrintActivity.class, fromMe).setup().get().isFinishing());

		// A binds a watch, which reports eight days of steps (today first)
		DeviceController dc = DeviceController.getInstance(app);
		String id = TestSupport.<JSONObject>await(cb -> dc.checkBind("860000000000001", cb)).data.getString("DeviceID");
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.bind(id, PosFixture.A, cb)).ret);
		PosFixture.server(app).deviceSteps(id, Arrays.asList(4000, 1000, 1000, 1000, 1000, 1000, 1000, 9000));
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.stepInfo(id, 8000, 1, "", cb)).ret);

		// the watch is among A's friends: the me tab's 足迹 opens its steps
		TestSupport.<List<Map<String, String>>>await(cb -> FriendController.getInstance(app).allInfo(cb));
		main.findViewById(R.id.ll_me_menu_footprint).performClick();
		FootPrintActivity fp = Robolectric.buildActivity(FootPrintActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> fp.findViewById(R.id.tv_foot_num) != null
				&& "4000".equals(((TextView) fp.findViewById(R.id.tv_foot_num)).getText().toString()));
		assertEquals(app.getString(R.string.goal_target, 8000), ((TextView) fp.findViewById(R.id.tv_taget)).getText().toString());

		// the week page sums the last seven days
		((ViewGroup) fp.findViewById(R.id.ll_tab)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.week_footprint_title, 10000), ((TextView) fp.findViewById(R.id.tv_week_title)).getText().toString());
		assertEquals(7, ((ListView) fp.findViewById(R.id.lv_week)).getAdapter().getCount());

		// the goal setting opens the goal picker
		fp.findViewById(R.id.tv_foot_setting).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		// more: every day the watch reported
		fp.findViewById(R.id.tv_preview).performClick();
		FootMoreActivity more = Robolectric.buildActivity(FootMoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView last = null;
		se.emilsjolander.stickylistheaders.StickyListHeadersListView lv =
				(se.emilsjolander.stickylistheaders.StickyListHeadersListView) more.findViewById(R.id.lv_footmore);
		assertEquals(8, lv.getAdapter().getCount());
	}
}

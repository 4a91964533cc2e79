package com.selratix.weijian.ui.me.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.ui.me.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShareManagementActivityTest {

	@Test
	public void sharesGroupByStartDay_extendingAddsHalfAnHour_deletingRemovesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		PosController pos = PosController.getInstance(app);
		// ret 0 is the server's success code, so a share exists before the screens are opened.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> pos.create("60", "去公园", cb)).ret);
		Steps.meTab().findViewById(R.id.ll_me_menu_share_loc).performClick();
		Steps.started(ShareLocationActivity.class).findViewById(R.id.tv_preview).performClick();
		ShareManagementActivity manage = Steps.started(ShareManagementActivity.class);
		// The list loads asynchronously.
		TestSupport.waitFor(() -> manage.adapter.getCount() == 1);

		// the row sits under the header of the day it started: today's midnight
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The header id is the start day's local midnight in milliseconds, taken in the default
		// time zone.
		assertEquals(midnight.getTimeInMillis(), manage.adapter.getHeaderId(0));

		// The end time is kept so the extension can be measured against it.
		long end = TimeUtil.formatTimeToLong(manage.list.get(0).getEndTime());
		manage.adapter.getView(0, null, null).performClick();
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加时间");
		// Half an hour is 30 × 60000 = 1,800,000 ms added to the old end, with still one row.
		TestSupport.waitFor(() -> manage.list.size() == 1
				&& TimeUtil.formatTimeToLong(manage.list.get(0).getEndTime()) == end + 30 * 60000L);

		manage.adapter.getView(0, null, null).performClick();
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除分享");
		Steps.toast("删除成功");
		assertEquals(0, manage.adapter.getCount());
		// The deletion is confirmed on the server too, not just in the list.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> pos.info(cb)).data.getJSONArray("data").length());
	}
}

package com.selratix.weijian.ui.msg;

import static com.selratix.weijian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.riskarea.AreaObject;
import com.selratix.weijian.controller.riskarea.RiskAreaController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A marks bars as a risk area for friend B; B comes to one; A sees the alert in the message tab,
 * opens it and ignores that place, so B's next visit there raises nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskAreaTest {

	/**
	 * The second argument goes to setSlide. Here 酒吧 gets "1" and 网吧 gets "0", and only 酒吧 raises
	 * an alert.
	 */
	static AreaObject area(String name, String on) {
		AreaObject a = new AreaObject();
		a.setAreaName(name);
		a.setSlide(on);
		return a;
	}

	@Test
	public void friendAtAMarkedPlaceAlertsTheWatcher_untilItIsIgnored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FriendPair p = FriendPair.make("13600000001", "13600000002");
		assertEquals(0, TestSupport.<Void>await(cb -> RiskAreaController.getmInstance(app).setArea(p.uidB, 1,
				Arrays.asList(area("网吧", "0"), area("酒吧", "1")), cb)).ret);

		p.loginAs(p.phoneB);
		// A plain street first, so the bar street that follows is an arrival. The internet cafe
		// comes last.
		AlertsTest.upload("德胜门内大街", 39.94, 116.40);
		AlertsTest.upload("后海酒吧街", 39.941, 116.40);
		AlertsTest.upload("后海网吧", 39.942, 116.40);

		p.loginAs(p.phoneA);
		MainActivity main = Steps.mainTab(R.id.tv_bottom_msg);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_listview);
		pull.autoRefresh();
		RecyclerView list = (RecyclerView) pull.getRefreshableView();
		waitFor(() -> AlertsTest.row(list, R.string.msg_main_sensitive_info) != null);
		// The alert found names 酒吧, the area set with "1".
		assertEquals("酒吧", ((TextView) AlertsTest.row(list, R.string.msg_main_sensitive_info).findViewById(R.id.tv_msg_pos)).getText().toString());

		AlertsTest.tap(list, AlertsTest.row(list, R.string.msg_main_sensitive_info));
		FenceMsgActivity2 one = Robolectric.buildActivity(FenceMsgActivity2.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.msg_main_sensitive_info), ((TextView) one.findViewById(R.id.tv_Title_Msg)).getText().toString());

		// The filter button is pressed on the list row, not on the opened screen.
		AlertsTest.row(list, R.string.msg_main_sensitive_info).findViewById(R.id.bt_filter).performClick();
		// The confirm dialog's button is found by its OK text.
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok));
		Steps.toast(app.getString(R.string.urgent_hele_filter3));

		// B leaves and comes back to the same bar: ignored; the watcher's next pull brings nothing
		p.loginAs(p.phoneB);
		// Leaving and coming back makes the bar a new arrival, which the filter now silences.
		AlertsTest.upload("德胜门内大街", 39.94, 116.40);
		AlertsTest.upload("后海酒吧街", 39.941, 116.40);
		p.loginAs(p.phoneA);
		pull.autoRefresh();
		waitFor(() -> "暂无新消息".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}

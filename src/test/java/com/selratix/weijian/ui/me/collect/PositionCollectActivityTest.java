package com.selratix.weijian.ui.me.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving a place with a remark, opening it and removing it, from the me tab's position collection.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionCollectActivityTest {

	@Test
	public void aPlaceIsSavedWithItsRemark_opened_andRemoved() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		// Idling lets the me tab come up before its menu row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_col_postion).performClick();
		PositionCollectActivity places = Robolectric.buildActivity(PositionCollectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView lv = ((PullToRefreshListView) places.findViewById(R.id.pull_refresh_listview)).getRefreshableView();

		TestSupport.waitFor(() -> lv.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The fixture may already hold places, so every later count is relative to this one.
		int none = lv.getAdapter().getCount();
		places.findViewById(R.id.iv_preview).performClick();
		Intent toAdd = shadowOf(app).getNextStartedActivity();
		AddCollectActivity add = Robolectric.buildActivity(AddCollectActivity.class, toAdd).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// no remark: refused
		add.findViewById(R.id.tv_complete).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_remark)).setText("公司");
		add.findViewById(R.id.tv_complete).performClick();
		TestSupport.waitFor(() -> add.isFinishing());
		assertEquals("位置收藏成功", ShadowToast.getTextOfLatestToast());
		// The add screen reports RESULT_OK to its caller, and the list is then expected to grow by
		// one.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == none + 1);

		// the tapped row opens its place on its own screen
		TestSupport.waitFor(() -> Steps.byText(lv, "公司") != null);
		View row = Steps.byText(lv, "公司");
		// The position comes from the row itself, because the pull-to-refresh list can place rows
		// after its own header views.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Activity read = Robolectric.buildActivity(ReadCollectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("公司", ((TextView) read.findViewById(R.id.tv_place_name)).getText().toString());

		// opened again (the list now carries the server's ids), a long press removes it
		main.findViewById(R.id.rl_col_postion).performClick();
		PositionCollectActivity again = Robolectric.buildActivity(PositionCollectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView lv2 = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		TestSupport.waitFor(() -> lv2.getAdapter().getCount() == none + 1);
		// The listener is called directly with position 1 and no view, not through a touch.
		lv2.getOnItemLongClickListener().onItemLongClick(lv2, null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_ok).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Removal brings the list back to its count before the add.
		TestSupport.waitFor(() -> lv2.getAdapter().getCount() == none);
	}
}

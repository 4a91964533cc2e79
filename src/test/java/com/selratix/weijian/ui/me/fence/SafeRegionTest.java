package com.selratix.weijian.ui.me.fence;

import static com.selratix.weijian.TestSupport.await;
import static com.selratix.weijian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.riskarea.RiskAreaController;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A sets, edits and removes fences and risk areas on friend B, from the me tab on. */
@RunWith(RobolectricTestRunner.class)
public class SafeRegionTest {

	/**
	 * Consumes the next started intent and fails with whatever was started instead if it is not
	 * this class.
	 */
	private static Intent next(Class<?> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError(type.getSimpleName() + " not started: " + next);
		return next;
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches only the grid's laid-out children. A tile not yet shown is not found and yields
	 * null.
	 */
	private static View tile(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.grid_name);
			if (tv != null && name.contentEquals(tv.getText()))
				return grid.getChildAt(i);
		}
		return null;
	}

	/**
	 * Reads B's fences from the server, not from the screen.
	 */
	private static List<Map<String, String>> bindsOnServer(String fid) {
		FenceController fences = FenceController.getInstance(RuntimeEnvironment.getApplication());
		return await((com.selratix.weijian.network.core.callback.WebCallback<List<Map<String, String>>> cb) -> fences.reqGetBind(fid, cb)).data;
	}

	@Test
	public void fencesAndRiskAreasOnAFriend() throws Exception {
		FriendPair p = FriendPair.make("13700000001", "13700000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		idle();
		main.findViewById(R.id.ll_me_menu_safe_region).performClick();
		ActivitySafeRegion regions = open(ActivitySafeRegion.class);
		RecyclerView rows = (RecyclerView) regions.findViewById(R.id.lv_safe_region);
		// Row 1 is the friend's and says no fence is set yet.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(regions.getString(R.string.safe_region_msg, 0),
				((TextView) rows.getChildAt(1).findViewById(R.id.tv_item_safe_msg)).getText().toString());
		rows.getChildAt(1).performClick();

		ActivityController<ActivitySafeRegionDetail2> detailScreen = Robolectric.buildActivity(ActivitySafeRegionDetail2.class,
				next(ActivitySafeRegionDetail2.class)).setup();
		ActivitySafeRegionDetail2 detail = detailScreen.get();
		GridView grid = (GridView) detail.findViewById(R.id.gv_region);
		// The grid fills asynchronously, so this waits until both the home tile and the add tile
		// exist.
		waitFor(() -> tile(grid, "家") != null && tile(grid, "添加") != null);

		// mistake: a new "other" fence with no name
		grid.performItemClick(tile(grid, "添加"), grid.getPositionForView(tile(grid, "添加")), 0);
		ActivitySafeRegionSelector sel = open(ActivitySafeRegionSelector.class);
		idle();
		// Saving an "other" fence with no name is refused with a toast and the selector stays
		// open.
		sel.findViewById(R.id.tv_preview).performClick();
		assertEquals(sel.getString(R.string.fence_selector_name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) sel.findViewById(R.id.et_fence_name)).setText("书店");
		sel.findViewById(R.id.tv_preview).performClick();
		waitFor(sel::isFinishing);
		assertEquals(sel.getString(R.string.fence_selector_saved), ShadowToast.getTextOfLatestToast());

		// home
		grid.performItemClick(tile(grid, "家"), 3, 0);
		sel = open(ActivitySafeRegionSelector.class);
		idle();
		sel.findViewById(R.id.tv_preview).performClick();
		ActivitySafeRegionSelector home = sel;
		waitFor(home::isFinishing);
		idle();

		// open home, edit its radius
		grid.performItemClick(tile(grid, "家"), 3, 0);
		ActivityFence fence = open(ActivityFence.class);
		assertEquals("家", ((TextView) fence.findViewById(R.id.tv_name)).getText().toString());
		fence.findViewById(R.id.tv_preview).performClick();
		sel = open(ActivitySafeRegionSelector.class);
		((SeekBar) sel.findViewById(R.id.sb_fence_radius)).setProgress(700);
		// The server later reports this fence's radius as 800.
		sel.findViewById(R.id.tv_preview).performClick();
		ActivitySafeRegionSelector edit = sel;
		waitFor(edit::isFinishing);

		// remove the bookshop
		tile(grid, "书店").findViewById(R.id.iv_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_ok).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

		// risk areas: switch on, net on, game off, then back saves them
		waitFor(() -> ((android.widget.ImageView) detail.findViewById(R.id.iv_f_net)).getDrawable() != null);
		// Two clicks leave the net area as it started, and the server below shows it on.
		detail.findViewById(R.id.iv_f_net).performClick();
		detail.findViewById(R.id.iv_f_net).performClick();
		detail.findViewById(R.id.iv_f_game).performClick();
		((android.widget.CompoundButton) detail.findViewById(R.id.slideSwitch)).setChecked(true);
		detail.findViewById(R.id.iv_back).performClick();
		// The screen is torn down fully so its save on leaving has run before the server is read.
		detailScreen.pause().stop().destroy();
		List<Map<String, String>> binds = bindsOnServer(p.uidB);
		// The bookshop is gone and only home remains.
		assertEquals(1, binds.size());
		assertEquals("家", binds.get(0).get("Name"));
		assertEquals(800f, Float.parseFloat(binds.get(0).get("Radius")), 0f);
		RiskAreaController risk = RiskAreaController.getmInstance(RuntimeEnvironment.getApplication());
		idle();
		JSONObject got = await((com.selratix.weijian.network.core.callback.WebCallback<JSONObject> cb) -> risk.getDetail(p.uidB, cb)).data;
		// "S" is the risk-area switch. Each area carries its own "S": net on, the second area
		// (game) off.
		assertEquals("1", got.getString("S"));
		JSONArray areas = new JSONArray(got.getString("Area"));
		assertEquals("网吧", areas.getJSONObject(0).getString("N"));
		assertEquals("1", areas.getJSONObject(0).getString("S"));
		assertEquals("0", areas.getJSONObject(1).getString("S"));
	}
}

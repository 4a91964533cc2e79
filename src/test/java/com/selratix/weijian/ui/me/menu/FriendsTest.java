package com.selratix.weijian.ui.me.menu;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: the friend list and a friend's page: remark, trace permission, safe region, track, delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * The logged-in user's friend list as the server returns it, which also refreshes the
	 * controller.
	 */
	private static List<Map<String, String>> allInfo() {
		return TestSupport.<List<Map<String, String>>>await(cb -> FriendController.getInstance(FriendSteps.app()).allInfo(cb)).data;
	}

	@Test
	public void listThenRemarkTraceSafeRegionTrackAndDelete() {
		FriendSteps.user("13800000032", "阿乙");
		String a = FriendSteps.user("13800000031", "阿甲");
		// befriend ends logged in as A, with B as A's only friend.
		FriendSteps.befriend("13800000031", "13800000032", a);

		MainActivity main = FriendSteps.main();
		FriendSteps.tab(main, R.id.tv_bottom_relation);
		main.findViewById(R.id.rl_relation_friends).performClick();
		FriendsActivity list = started(FriendsActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_friends);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("阿乙", ((TextView) row.findViewById(R.id.tv_item_friends_title)).getText().toString());
		lv.performItemClick(row, 0, 0);
		FriendsItemActivity item = started(FriendsItemActivity.class);

		// remark: empty is refused by the screen, then saved
		item.findViewById(R.id.setting_tag).performClick();
		EditTagActivity edit = started(EditTagActivity.class);
		EditText et = (EditText) edit.findViewById(R.id.et_name);
		// A single space counts as empty and is refused.
		et.setText(" ");
		edit.findViewById(R.id.tv_preview).performClick();
		assertEquals("备注名不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("老乙");
		edit.findViewById(R.id.tv_preview).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Idling lets the friend screen take the new remark from the edit screen.
		FriendSteps.idle();
		assertEquals("老乙", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("老乙", allInfo().get(0).get("Remark"));

		// Only the started class is checked here. The intent is consumed so the next started()
		// sees the track screen.
		item.findViewById(R.id.ll_me_menu_safe_region).performClick();
		assertEquals(ActivitySafeRegionDetail2.class.getName(),
				shadowOf(FriendSteps.app()).getNextStartedActivity().getComponent().getClassName());
		item.findViewById(R.id.ll_me_menu_trace).performClick();
		TrackActivity track = started(TrackActivity.class);
		assertEquals(View.VISIBLE, track.findViewById(R.id.ll_footprint).getVisibility());

		// trace permission off: the friend no longer may see my track
		item.findViewById(R.id.iv_preview).performClick();
		DelFriendActivity del = started(DelFriendActivity.class);
		CompoundButton sw = (CompoundButton) del.findViewById(R.id.slideSwitch);
		assertTrue(sw.isChecked());
		sw.setChecked(false);
		FriendSteps.login("13800000032");
		// Saving the switch is asynchronous, so B's list is polled until FAuth changes.
		TestSupport.waitFor(() -> "14".equals(allInfo().get(0).get("FAuth")));
		// A is logged in again and A's list refreshed before deleting.
		FriendSteps.login("13800000031");
		allInfo();

		del.findViewById(R.id.rl_delfriend).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ib_ok).performClick();
		TestSupport.waitFor(() -> del.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		FriendSteps.idle();
		// The list screen behind is still open, and its adapter empties once the delete is done.
		assertEquals(0, lv.getAdapter().getCount());
		FriendSteps.login("13800000032");
		// Deletion removes the friendship on B's side too.
		assertTrue(allInfo().isEmpty());
	}

	@Test
	public void anotherUserWithoutFriendsLoadsNoneFromTheDatabase() throws Exception {
		// Leaves one friend loaded in the controller for its logged-in user.
		FriendPair.make("13800000041", "13800000042");
		FriendController friends = FriendController.getInstance(FriendSteps.app());
		assertEquals(1, friends.getCount());
		FriendSteps.user("13800000043", "阿戊");
		// Loads from the database for the user now logged in, and this new user has none.
		friends.loadDBFriend();
		assertEquals(0, friends.getCount());
	}
}

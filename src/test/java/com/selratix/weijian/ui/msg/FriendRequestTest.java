package com.selratix.weijian.ui.msg;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.SysNotifyActivity;
import com.selratix.weijian.ui.me.menu.FriendSteps;
import com.selratix.weijian.xg.XGPushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: a friend request reaches the other user (push, msg/friend), shows on the message tab and in
 * SysNotifyActivity, and agreeing makes both friends; each request state (pending, agreed, removed)
 * draws its own row.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	/**
	 * Phone numbers of the two users; each run sees them in this order.
	 */
	private static final String A = "13800000041", B = "13800000042";

	/** The push of a friend message as the push service gets it, then the notices screen from the tab. */
	private static SysNotifyActivity pushedThenOpened(MainActivity main) {
		NotificationManager nm = (NotificationManager) FriendSteps.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notices so that a count of 1 means only this push.
		nm.cancelAll();
		Robolectric.buildService(XGPushService.class).create().get().notifyLoop("好友消息", 1);
		TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
		// Leaving the message tab and coming back makes it read the new count.
		FriendSteps.tab(main, R.id.tv_bottom_map);
		FriendSteps.tab(main, R.id.tv_bottom_msg);
		// The friend count shows only while a request is unread.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_msg_friend_count).getVisibility());
		main.findViewById(R.id.rl_msg_friend_notify).performClick();
		return started(SysNotifyActivity.class);
	}

	/** Whether a row reads the state; rows stored in the same second have no set order. */
	private static boolean shows(SysNotifyActivity notify, int state) {
		ListView lv = (ListView) notify.findViewById(R.id.lv_msgs);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (notify.getString(state).equals(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_notify_msg)).getText().toString()))
				return true;
		return false;
	}

	@Test
	public void requestReachesTheOtherWhoAgrees_thenEachStateShows() {
		// B is made first, so it exists when A, made last and so logged in, sends the request.
		String b = FriendSteps.user(B, "阿乙");
		String a = FriendSteps.user(A, "阿甲");
		FriendController friends = FriendController.getInstance(FriendSteps.app());
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.add(B, "我是阿甲", cb)).ret);

		// pending: B sees the request with its agree button, and the tab counts it
		FriendSteps.login(B);
		MainActivity main = FriendSteps.main();
		SysNotifyActivity notify = pushedThenOpened(main);
		ListView lv = (ListView) notify.findViewById(R.id.lv_msgs);
		// Exactly one row while the request is pending.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(shows(notify, R.string.sys_req_to_add_friend));
		TextView agree = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_clcik);
		assertEquals(notify.getString(R.string.agree), agree.getText().toString());
		agree.performClick();
		// Agreeing closes the notices screen.
		TestSupport.waitFor(() -> notify.isFinishing());
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		// B's local friend list gains A only after the server answers.
		TestSupport.waitFor(() -> friends.getByFriendId(a) != null);

		// agreed: A hears of it and has B among its friends
		FriendSteps.login(A);
		// The same main screen is reused after switching user, so the tab must reload for A.
		SysNotifyActivity notifyA = pushedThenOpened(main);
		TestSupport.waitFor(() -> shows(notifyA, R.string.sys_already_friend));
		TestSupport.waitFor(() -> friends.getByFriendId(b) != null);

		// removed: B ends the friendship, A sees that B left
		FriendSteps.login(B);
		// B is logged in, so the friendship is ended from B's side.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> friends.del(a, "", cb)).ret);
		FriendSteps.login(A);
		SysNotifyActivity left = pushedThenOpened(main);
		// the screen reloads when the fetched message lands
		TestSupport.waitFor(() -> shows(left, R.string.sys_already_exit_friend));
		// A's local list loses B once the removal message is fetched.
		TestSupport.waitFor(() -> friends.getByFriendId(b) == null);
	}
}

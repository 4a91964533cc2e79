package com.selratix.weijian.ui.im;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.menu.FriendSteps;
import com.selratix.weijian.ui.me.menu.FriendsActivity;
import com.selratix.weijian.ui.me.menu.FriendsItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: chat with a friend from the friend's page, and the system centre from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class IMFriendTest {

	/**
	 * Depth-first search for a Button with exactly this text; other views with the same text are
	 * skipped, and the result is null if none matches.
	 */
	private static View byText(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void sendFromTheFriendsPage_blankIsNotSent_systemCentreFromMeTab_friendReceives() {
		// B is created first; a keeps A's id for opening the chat from B's side later.
		FriendSteps.user("13800000072", "阿乙");
		String a = FriendSteps.user("13800000071", "阿甲");
		FriendSteps.befriend("13800000071", "13800000072", a);
		MainActivity main = FriendSteps.main();
		FriendSteps.tab(main, R.id.tv_bottom_relation);
		main.findViewById(R.id.rl_relation_friends).performClick();
		FriendsActivity list = started(FriendsActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_friends);
		// performItemClick needs a row view, so one is built from the adapter.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		FriendsItemActivity item = started(FriendsItemActivity.class);
		byText(item.getWindow().getDecorView(), "发消息").performClick();
		IMFriendActivity chat = started(IMFriendActivity.class);
		assertEquals("阿乙", ((TextView) chat.findViewById(R.id.tv_title_center)).getText().toString());

		ListView msgs = (ListView) chat.findViewById(R.id.lv_msg);
		EditText et = (EditText) chat.findViewById(R.id.et_msg);
		// Text that is only spaces must not be sent, so the message count stays 0.
		et.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		// Idle so a send, had one started, would show before the count is checked.
		FriendSteps.idle();
		assertEquals(0, msgs.getAdapter().getCount());
		et.setText("晚上见");
		chat.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous, so wait for the row to appear.
		TestSupport.waitFor(() -> msgs.getAdapter().getCount() == 1);
		View row = msgs.getAdapter().getView(0, null, msgs);
		assertEquals("晚上见", ((TextView) row.findViewById(R.id.tv_msg_content)).getText().toString());

		FriendSteps.tab(main, R.id.tv_bottom_me);
		main.findViewById(R.id.rl_sys_notify).performClick();
		IMFriendActivity centre = started(IMFriendActivity.class);
		// The system centre opens the same chat screen, titled with this fixed id.
		assertEquals("188988", ((TextView) centre.findViewById(R.id.tv_title_center)).getText().toString());

		// B opens the chat with A and sees the message, as received
		FriendSteps.login("13800000072");
		MainActivity mainB = FriendSteps.main();
		FriendSteps.idle();
		// Open the chat with A by A's id, as B.
		IMFriendActivity.startActivity(mainB, a);
		ListView got = (ListView) started(IMFriendActivity.class).findViewById(R.id.lv_msg);
		View in = got.getAdapter().getView(0, null, got);
		assertEquals("晚上见", ((TextView) in.findViewById(R.id.tv_msg_content)).getText().toString());
		// The sender field starts with the name followed by a space, so only the part before the
		// space is compared.
		assertEquals("阿甲", ((TextView) in.findViewById(R.id.tv_msg_from)).getText().toString().split(" ")[0]);
	}
}

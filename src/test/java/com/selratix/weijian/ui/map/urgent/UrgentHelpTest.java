package com.selratix.weijian.ui.map.urgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sends an SOS from the map's help button; friend B receives it as an Oper 1 position message. */
@RunWith(RobolectricTestRunner.class)
public class UrgentHelpTest {

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sosReachesTheFriend() throws Exception {
		FriendPair p = FriendPair.make("13600000001", "13600000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the main screen's startup tasks finish before the help button is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		// mistake: the help button, then close during the countdown: nothing is sent
		main.findViewById(R.id.ib_qz).performClick();
		UrgentHelpActivity countdown = Robolectric.buildActivity(UrgentHelpActivity.class, next()).setup().get();
		// Closing during the countdown finishes the screen and starts nothing.
		countdown.findViewById(R.id.tv_close).performClick();
		assertTrue(countdown.isFinishing());
		assertNull(next());

		main.findViewById(R.id.ib_qz).performClick();
		Intent help = next();
		assertEquals(UrgentHelpActivity.class.getName(), help.getComponent().getClassName());
		countdown = Robolectric.buildActivity(UrgentHelpActivity.class, help).setup().get();
		// Send skips the rest of the countdown and opens the result screen.
		countdown.findViewById(R.id.bt_send).performClick();
		Intent sent = next();
		assertEquals(UrgentHelp2Activity.class.getName(), sent.getComponent().getClassName());
		UrgentHelp2Activity sos = Robolectric.buildActivity(UrgentHelp2Activity.class, sent).setup().get();
		// The success panel appears only once the server answers. The failure panel must stay
		// hidden.
		TestSupport.waitFor(() -> sos.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sos.findViewById(R.id.rl_fail).getVisibility());
		sos.findViewById(R.id.bt_call2).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials 110 directly with ACTION_CALL.
		assertEquals("tel:110", call.getDataString());

		// Messages are read as the receiving friend.
		p.loginAs(p.phoneB);
		JSONObject got = TestSupport.<JSONObject>await(cb -> MsgNewController.getInstance(RuntimeEnvironment.getApplication()).pos(cb)).data;
		JSONArray items = got.getJSONArray("data");
		// Only one message arrives, which proves the closed attempt sent nothing.
		assertEquals(1, items.length());
		assertEquals(1, items.getJSONObject(0).getInt("Oper"));
		assertEquals(p.uidA, items.getJSONObject(0).getString("UFID"));
	}
}

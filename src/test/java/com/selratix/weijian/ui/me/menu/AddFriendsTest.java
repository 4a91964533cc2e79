package com.selratix.weijian.ui.me.menu;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.ui.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: add a friend from the relation tab (search, the result's page, the verification), and invite. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

	@Test
	public void searchOpenResultSendRequest_unknownNumberFindsNothing_inviteByQQ() {
		// B registers first and A last, so A stays logged in for the screens.
		FriendSteps.user("13800000022", "阿乙");
		String a = FriendSteps.user("13800000021", "阿甲");
		MainActivity main = FriendSteps.main();
		FriendSteps.tab(main, R.id.tv_bottom_relation);
		main.findViewById(R.id.rl_relation_friends).performClick();
		FriendsActivity friends = started(FriendsActivity.class);
		friends.findViewById(R.id.tv_preview).performClick();
		AddFriendsActivity add = started(AddFriendsActivity.class);

		EditText search = (EditText) add.findViewById(R.id.et_search);
		ListView results = (ListView) add.findViewById(R.id.lv_search_result);
		search.setText("13800000022");
		// The search runs on the IME search action, not on text changes.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> results.getAdapter().getCount() == 1);

		// The row is built through the adapter, so it does not depend on the list having laid
		// itself out.
		View row = results.getAdapter().getView(0, null, results);
		row.performClick();
		SearchInfoResultItemActivity item = started(SearchInfoResultItemActivity.class);
		item.findViewById(R.id.btn_send).performClick();
		AddFriendVerificationActivity ver = started(AddFriendVerificationActivity.class);
		((EditText) ver.findViewById(R.id.et_verification)).setText("我是阿甲");
		ver.findViewById(R.id.tv_preview).performClick();
		TestSupport.waitFor(() -> ver.isFinishing());
		assertEquals("请求已发送", ShadowToast.getTextOfLatestToast());

		// the other user reads the request
		FriendSteps.login("13800000022");
		List<Map<String, String>> got = TestSupport.<List<Map<String, String>>>await(
				cb -> MsgNewController.getInstance(FriendSteps.app()).friend(cb)).data;
		assertEquals(a, got.get(0).get("UFID"));
		assertEquals("我是阿甲", got.get(0).get("Content"));
		// Action "0" is the request as B first receives it, before any answer.
		assertEquals("0", got.get(0).get("Action"));

		// an unknown number: the list empties and shows its empty view
		search.setText("13900000000");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> results.getAdapter().getCount() == 0
				&& add.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		add.findViewById(R.id.ll_add_qq).performClick();
		// The share answer is posted, so the success toast appears only after idling.
		FriendSteps.idle();
		assertEquals(add.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}
}

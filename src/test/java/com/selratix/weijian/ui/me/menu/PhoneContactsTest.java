package com.selratix.weijian.ui.me.menu;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.ui.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Job: phone contacts matched with the server, a registered one added, an unregistered one invited by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

	/** The phone's contacts, as the contacts provider answers a phone-number query. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// The spaces and dashes in these numbers must be stripped before they match a user.
			c.addRow(new Object[] { "阿乙", "138-0000 0052" });
			c.addRow(new Object[] { "陌生人", "139 0000 0099" });
			// The user's own number is in the contacts but must not appear in the list.
			c.addRow(new Object[] { "我自己", "13800000051" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void matchedContactAdded_unregisteredInvitedBySms_ownNumberLeftOut() {
		// The provider must be registered under the contacts authority before the contacts screen
		// queries it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		FriendSteps.user("13800000052", "阿乙");
		String a = FriendSteps.user("13800000051", "阿甲");
		MainActivity main = FriendSteps.main();
		FriendSteps.tab(main, R.id.tv_bottom_relation);
		main.findViewById(R.id.rl_relation_friends).performClick();
		started(FriendsActivity.class).findViewById(R.id.tv_preview).performClick();
		started(AddFriendsActivity.class).findViewById(R.id.ll_add_contacts).performClick();
		PhoneContactsActivity2 contacts = started(PhoneContactsActivity2.class);

		StickyListHeadersListView lv = (StickyListHeadersListView) contacts.findViewById(R.id.lv_phone_contacts);
		// Three contacts less the user's own number leave two rows.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The view is built with the wrapped list as parent, so it does not depend on layout.
		android.view.View registered = lv.getAdapter().getView(0, null, lv.getWrappedList());
		assertEquals("阿乙", ((TextView) registered.findViewById(R.id.tv_tag)).getText().toString());
		registered.findViewById(R.id.btn_add).performClick();
		TestSupport.waitFor(() -> "添加请求发送成功".equals(ShadowToast.getTextOfLatestToast()));

		android.view.View unregistered = lv.getAdapter().getView(1, null, lv.getWrappedList());
		unregistered.findViewById(R.id.btn_add).performClick();
		Intent sms = shadowOf(FriendSteps.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite goes to the number with its separators removed.
		assertEquals("smsto:13900000099", sms.getDataString());

		// As B, A's request is the first friend message.
		FriendSteps.login("13800000052");
		List<Map<String, String>> got = TestSupport.<List<Map<String, String>>>await(
				cb -> MsgNewController.getInstance(FriendSteps.app()).friend(cb)).data;
		assertEquals(a, got.get(0).get("UFID"));
	}
}

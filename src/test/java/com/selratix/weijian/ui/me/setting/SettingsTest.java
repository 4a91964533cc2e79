package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.view.SlideSwitchView;
import com.selratix.weijian.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Settings: share the app through QQ and WeChat, rate, update check, message reminders, footprint privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void shareRateCheckRemindAndFootprintPrivacy() {
		TestSupport.startServer();
		Steps.login("13900000202");
		String me = Steps.login("13900000201");
		Steps.befriend("13900000201", me, "13900000202");
		MainActivity main = Steps.meTab();
		main.findViewById(R.id.rl_setting).performClick();
		MainSettingActivity setting = Steps.started(MainSettingActivity.class);

		// share through QQ (the listener hears done) and WeChat (which answers through WXEntryActivity)
		setting.findViewById(R.id.rl_item_share).performClick();
		PopupWindow share = shadowOf(Steps.app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.ll_qq).performClick();
		Steps.toast(setting.getString(R.string.share_success));
		setting.findViewById(R.id.rl_item_share).performClick();
		shadowOf(Steps.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
		Steps.idle();
		Steps.started(WXEntryActivity.class);
		Steps.toast("分享成功");

		// rate: the market page of this app
		setting.findViewById(R.id.rl_market).performClick();
		Intent market = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals("market://details?id=" + setting.getPackageName(), market.getDataString());

		// update check: no release published, up to date; a newer release shows its dialog and opens its link
		ShadowToast.reset();
		setting.findViewById(R.id.rl_item_check_ver).performClick();
		Steps.toast(setting.getString(R.string.the_latest_version));
		PosFixture.server(Steps.app()).publish("release", "9.1", "http://www.app.example/weijian-9.1.apk", "", "修复了定位");
		setting.findViewById(R.id.rl_item_check_ver).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.ver_name, "9.1"), ((TextView) update.findViewById(R.id.tv_nver)).getText().toString());
		assertEquals("修复了定位", ((TextView) update.findViewById(R.id.tv_desc)).getText().toString());
		update.findViewById(R.id.btn_ok).performClick();
		assertEquals("http://www.app.example/weijian-9.1.apk", shadowOf(Steps.app()).getNextStartedActivity().getDataString());
		update.dismiss();

		// message reminders: city, saved when leaving by the back arrow
		setting.findViewById(R.id.rl_message_tip).performClick();
		MessageRemindActivity remind = Steps.started(MessageRemindActivity.class);
		remind.findViewById(R.id.rl_open_city).performClick();
		assertTrue(remind.findViewById(R.id.rl_open_city).isSelected());
		remind.findViewById(R.id.iv_back).performClick();
		assertTrue(remind.isFinishing());
		Steps.relogin("13900000202");
		Steps.relogin("13900000201"); // the login reply carries what the server stored
		assertEquals(2, UserPreference.getInstance(main).getPush());

		// footprint privacy: switch the friend off; the friend then sees no trace permission
		setting.findViewById(R.id.rl_item_footprint).performClick();
		FootPrintSecretActivity secret = Steps.started(FootPrintSecretActivity.class);
		ListView list = (ListView) secret.findViewById(R.id.lv_footprint);
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		SlideSwitchView sw = (SlideSwitchView) row.findViewById(R.id.slideSwitch);
		assertTrue(sw.isChecked());
		sw.performClick();
		FriendController friends = FriendController.getInstance(main);
		TestSupport.waitFor(() -> !"15".equals(TestSupport.<List<Map<String, String>>>await(cb -> friends.allInfo(cb)).data.get(0).get("Auth")));
		Steps.relogin("13900000202");
		List<Map<String, String>> rows = TestSupport.<List<Map<String, String>>>await(cb -> friends.allInfo(cb)).data;
		assertEquals(0, Integer.parseInt(rows.get(0).get("FAuth")) & 1); // the trace bit is off

		// with an SD card, "off" then "on" stores the trace bit on (a refused call's reply follows
		// the writes)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		String fid = friends.getAllFriends().get(0).getFriendId();
		TestSupport.<JSONObject>await(cb -> friends.setTraceAuth(fid, 0, cb));
		TestSupport.<JSONObject>await(cb -> friends.setTraceAuth(fid, 1, cb));
		TestSupport.<JSONObject>await(cb -> friends.setTraceAuth("", 0, cb));
		assertEquals(15, (int) friends.getAllFriends().get(0).getAuth());
	}
}

package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.me.setting.jiugong.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Gesture password: set from the settings, checked, forgotten (account password), closed. */
@RunWith(RobolectricTestRunner.class)
public class HandPwdTest {

	/** Draws the digits (1..9, row by row) on the activity's grid with one stroke. */
	static void draw(Activity a, String digits) {
		LockPatternView v = (LockPatternView) a.findViewById(R.id.lpv_lock);
		// Cells are a third of the shorter side, and the 3x3 grid is centred. In a 300x400 view
		// the cell is 100 and the y offset 50, so '5' (d=4) lands at x=150, y=200.
		float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
		for (int i = 0; i < digits.length(); i++) {
			// Only digits 1..9 fall on the grid. An empty string sends no touch, only the idle.
			int d = digits.charAt(i) - '1';
			float x = (v.getWidth() - size * 3) / 2f + size * (d % 3 + 0.5f);
			float y = (v.getHeight() - size * 3) / 2f + size * (d / 3 + 0.5f);
			// One stroke: DOWN on the first dot, MOVE through the rest, UP on the last. A single
			// digit gets DOWN then UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
			if (i == digits.length() - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		}
		Steps.idle();
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
	}

	@Test
	public void setCheckForgetAndClose() {
		Steps.login("13900000301");
		MainActivity main = Steps.meTab();
		main.findViewById(R.id.rl_setting).performClick();
		MainSettingActivity setting = Steps.started(MainSettingActivity.class);
		TextView status = (TextView) setting.findViewById(R.id.tv_status);
		assertEquals(setting.getString(R.string.hand_password_close), status.getText().toString());

		// create: too short, then twice the same
		setting.findViewById(R.id.rl_item_hand).performClick();
		ShadowActivity ss = shadowOf(setting);
		ShadowActivity.IntentForResult req = ss.getNextStartedActivityForResult();
		HandPwdSettingActivity create = Steps.started(HandPwdSettingActivity.class);
		// A pattern that is too short is refused with a toast. Creating one then needs the same
		// pattern twice.
		draw(create, "12");
		Steps.toast(create.getString(R.string.handpwd_wrong_tip1));
		draw(create, "1235");
		assertEquals(create.getString(R.string.handpwd_tip2), tip(create));
		draw(create, "1235");
		Steps.toast(create.getString(R.string.handpwd_success_tip1));
		assertTrue(create.isFinishing());
		// Creating a pattern answers with result code 2. It is handed back to the settings by
		// hand, which then read "open".
		assertEquals(2, shadowOf(create).getResultCode());
		ss.receiveResult(req.intent, 2, null);
		assertEquals(setting.getString(R.string.hand_password_open), status.getText().toString());
		// the server keeps it: a fresh login brings it back
		UserPreference up = UserPreference.getInstance(main);
		// Clearing only the local copy and logging in again shows that the server copy restores
		// it.
		android.content.SharedPreferences.Editor ed = up.edit();
		up.setHandPwd(ed, "");
		ed.commit();
		Steps.relogin("13900000301");
		assertEquals("1235", UserPreference.getInstance(main).getHandPwd());

		// check: the right pattern opens the gesture settings
		setting.findViewById(R.id.rl_item_hand).performClick();
		HandPwdSettingActivity check = Steps.started(HandPwdSettingActivity.class);
		draw(check, "1235");
		Steps.started(HandPwdActivity.class);

		// forgotten: the account password opens them too; a wrong one is refused
		setting.findViewById(R.id.rl_item_hand).performClick();
		check = Steps.started(HandPwdSettingActivity.class);
		check.findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPwdActivity forget = Steps.started(ForgetPwdActivity.class);
		EditText pwd = (EditText) forget.findViewById(R.id.et_login_pwd);
		pwd.setText("wrong1");
		forget.findViewById(R.id.btn_sure).performClick();
		Steps.toast("密码错误");
		// "abc123" is accepted as the account password and opens the gesture settings.
		pwd.setText("abc123");
		forget.findViewById(R.id.btn_sure).performClick();
		Steps.toast("验证成功");
		HandPwdActivity hand = Steps.started(HandPwdActivity.class);

		// close it
		hand.findViewById(R.id.rl_close_pwd).performClick();
		// Closing goes through a confirm dialog. After OK the stored pattern is empty.
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hand.getString(R.string.ok));
		assertTrue(hand.isFinishing());
		assertEquals("", UserPreference.getInstance(main).getHandPwd());
	}
}

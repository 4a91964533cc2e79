package com.selratix.weijian.ui.me.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.wxapi.WXEntryActivity;

import cn.smssdk.SMSSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A guest binds QQ, WeChat and a phone number (SMS code, password), then unbinds QQ; the phone then logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	@Test
	public void guestBindsQqWeChatAndPhoneThenUnbindsQq() {
		// This number is taken by another user so that binding it to the guest later is refused as
		// an existing user.
		Steps.login("13900000402"); // someone else's number
		UserController users = UserController.getInstance(Steps.app());
		users.clearLoginData(); // signed out, as the settings' logout leaves it
		// The account bound below is this guest; ret 0 means the guest login succeeded.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.tourist(cb)).ret);
		MainActivity main = Steps.meTab();
		main.findViewById(R.id.rl_sys_account_bind).performClick();
		AccountBindActivity bind = Steps.started(AccountBindActivity.class);
		TextView tvQQ = (TextView) bind.findViewById(R.id.textView2);
		// The bind states load asynchronously, and clicking before "绑定" shows would act on a
		// screen with no state yet.
		TestSupport.waitFor(() -> "绑定".contentEquals(tvQQ.getText()));

		// QQ: the QQ sign-in answers, the server binds it
		bind.findViewById(R.id.rl_bqq).performClick();
		Steps.toast("绑定完成");
		TestSupport.waitFor(() -> "已绑定".contentEquals(tvQQ.getText()));
		bind.findViewById(R.id.rl_bqq).performClick(); // the only way to log in: kept
		// A second click on QQ while it is the only binding is refused with this tip and does not
		// unbind.
		Steps.toast(bind.getString(R.string.bind_solve_tip2));

		// WeChat: its answer comes back through WXEntryActivity, the server binds it
		bind.findViewById(R.id.rl_bwx).performClick();
		// Idling lets the WeChat request start its activity. Its intent is then fed to
		// WXEntryActivity so the answer reaches the server.
		Steps.idle();
		Robolectric.buildActivity(WXEntryActivity.class, org.robolectric.Shadows.shadowOf(Steps.app()).getNextStartedActivity()).setup();
		TextView tvWx = (TextView) bind.findViewById(R.id.textView3);
		TestSupport.waitFor(() -> "已绑定".contentEquals(tvWx.getText()));

		// phone: a bad number, a taken number, then a new one with its SMS code
		bind.findViewById(R.id.rl_bsim).performClick();
		AccountBindSimActivity sim = Steps.started(AccountBindSimActivity.class);
		EditText etSim = (EditText) sim.findViewById(R.id.et_sim);
		etSim.setText("12345");
		sim.findViewById(R.id.rl_bind).performClick();
		Steps.toast(sim.getString(R.string.input_the_vaild_phone));
		etSim.setText("13900000402");
		sim.findViewById(R.id.rl_bind).performClick();
		Steps.toast(sim.getString(R.string.register_user_exist));
		etSim.setText("13900000401");
		sim.findViewById(R.id.rl_bind).performClick();
		// The number check is asynchronous, so this waits until the next screen has been started.
		TestSupport.waitFor(() -> Steps.app() != null && org.robolectric.Shadows.shadowOf(Steps.app()).peekNextStartedActivity() != null);
		AccountBindSim2Activity sim2 = Steps.started(AccountBindSim2Activity.class);
		Steps.toast("验证码已发送请注意查收");
		((EditText) sim2.findViewById(R.id.et_ver)).setText(SMSSDK.lastCode("13900000401"));
		((EditText) sim2.findViewById(R.id.et_pwd)).setText("abc123");
		sim2.findViewById(R.id.rl_bind).performClick();
		// A successful phone bind starts AccountBindActivity again, and that new instance is used
		// from here on.
		TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(Steps.app()).peekNextStartedActivity() != null);
		bind = Steps.started(AccountBindActivity.class);

		JSONObject info = TestSupport.<JSONObject>await(cb -> users.bindInfo(cb)).data;
		// 1 marks each binding as set: phone, QQ and WeChat.
		assertEquals("1 1 1", info.optInt("BSIM") + " " + info.optInt("BQQ") + " " + info.optInt("BWX"));

		// QQ can go now that the phone is bound
		bind.findViewById(R.id.rl_bqq).performClick();
		// Unbinding asks for confirmation first, and its ok button is found by text in the latest
		// dialog.
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bind.getString(R.string.ok));
		Steps.toast("解绑成功");
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.bindInfo(cb)).data.optInt("BQQ"));
		// The number and password given while binding now log in on their own.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login("13900000401", "abc123", true, cb)).ret);
	}
}

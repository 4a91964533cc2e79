/*
 * Handles gesture-password creation, editing and checking in one screen, picking the mode in
 * onCreate from the stored gesture and the intent extras. With no stored gesture it creates. With
 * "isEdit" it re-creates. Otherwise it checks the drawing against mUserPreference.getHandPwd().
 * LockPatternView reports each finished drawing to onPatternDetected, which turns it into a string
 * with LockPatternUtils.patternToString and acts according to the mode. "isLock" turns the screen
 * into an unlock gate: Back, or running out of attempts, calls logout().
 */
package com.selratix.weijian.ui.me.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.setting.jiugong.LockPatternUtils;
import com.selratix.weijian.ui.me.setting.jiugong.LockPatternView;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.List;

import org.json.JSONObject;

public class HandPwdSettingActivity extends BaseMeActivity implements LockPatternView.OnPatternListener {

	private static final String TAG = "HandPwdSettingActivity";

	/**
	 * Holds the first drawing in create or edit mode. While it is empty, the next valid drawing is
	 * taken as the first one, not as the confirmation.
	 */
	private String firstPwd = "";
	private boolean isEdit = false;// 是否编辑
	public boolean isLock = false; // 是否是解锁界面

	private LockPatternUtils lockPatternUtils;
	private LockPatternView lockPatternView;

	private Animation animation;
	private TextView tvTip;
	private Button btnForget;

	/**
	 * Counts down in check mode for both too-short and wrong drawings; reaching 0 either logs out
	 * (isLock) or finishes with RESULT_OK.
	 */
	private int wrongNum = 5; // 可以错误的次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_handpwd_setting, rlBody,
                true);

		Intent intent = getIntent();
		if (intent.hasExtra("isEdit")) {
			isEdit = intent.getBooleanExtra("isEdit", false);
		}

		// Only the presence of the extra is checked here, so even an "isLock" of false hides the
		// back arrow.
		if (intent.hasExtra("isLock")) {
			isLock = intent.getBooleanExtra("isLock", false);
			ivBack.setVisibility(View.GONE);
		}

		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		btnForget = (Button) findViewById(R.id.btn_forget_pwd);
		btnForget.setOnClickListener(this);

		// An empty stored gesture takes priority over isEdit, so both lead to the same create
		// texts and hide the forget button.
		if (TextUtils.isEmpty(mUserPreference.getHandPwd())) {
			tvTitle.setText(getString(R.string.handpwd_create_title));
			tvTip.setText(getString(R.string.handpwd_tip1));
			btnForget.setVisibility(View.GONE);
		} else if (isEdit) {
			tvTitle.setText(getString(R.string.handpwd_edit_title));
			tvTip.setText(getString(R.string.handpwd_tip1));
			btnForget.setVisibility(View.GONE);
		} else {
			tvTitle.setText(getString(R.string.handpwd_check_title));
			tvTip.setText(getString(R.string.handpwd_success_tip2));
			btnForget.setVisibility(View.VISIBLE);
		}

		lockPatternUtils = new LockPatternUtils(this);
		lockPatternView.setOnPatternListener(this);

		// Shakes the tip horizontally between -10 and +10 pixels; a repeat count of 10 gives 11
		// passes of 50 ms, about 550 ms in total.
		animation = new TranslateAnimation(-10, 10, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(10);
		animation.setRepeatMode(Animation.REVERSE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPreview() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forget_pwd:
			// ForgetPwdActivity re-checks the login password and, on success, opens
			// HandPwdActivity; this screen closes at once.
			startActivity(new Intent(this,ForgetPwdActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String pwd = LockPatternUtils.patternToString(pattern);
		// A drawing whose string form is shorter than 4 characters is rejected. In create or edit
		// mode it only shows a warning, but in check mode it uses up one attempt.
		if (pwd.length() < 4) {
			if(TextUtils.isEmpty(mUserPreference.getHandPwd()) || isEdit){
				tvTip.setText(getString(R.string.handpwd_wrong_tip1));
				ToastUtil.showToast(this, getString(R.string.handpwd_wrong_tip1));
			}else{
				// Example: starting from 5, the fifth rejected drawing brings wrongNum to 0. A
				// lock screen then logs out, and any other screen shows a toast and finishes with
				// RESULT_OK.
				wrongNum--;
				if (wrongNum > 0) {
					tvTip.setText(getString(R.string.handpwd_wrong_tip3, ""
							+ wrongNum));
				} else if(isLock){
					logout();
				}else {
					ToastUtil.showToast(this, getString(R.string.handpwd_wrong_tip4));
					setResult(RESULT_OK);
					finish();
				}
			}
			// Runs after every short-drawing branch, including those that have already called
			// logout() or finish().
			tvTip.setTextColor(Color.RED);
			tvTip.startAnimation(animation);
		} else {
			if (TextUtils.isEmpty(mUserPreference.getHandPwd()) || isEdit) {
				if (TextUtils.isEmpty(firstPwd)) {
					firstPwd = pwd;
					tvTip.setText(getString(R.string.handpwd_tip2));
					tvTip.setTextColor(Color.BLACK);
				} else {
					// On a mismatch firstPwd is kept, so the user must repeat the same first
					// drawing, not start over.
					if (firstPwd.equals(pwd)) {
						lockPatternUtils.saveLockPattern(pattern);
						ToastUtil.showToast(this, getString(R.string.handpwd_success_tip1));
						// Result code 2 matches what HandPwdActivity sets when the gesture is
						// closed.
						setResult(2);
						finish();
					} else {
						tvTip.setText(getString(R.string.handpwd_wrong_tip2));
						tvTip.startAnimation(animation);
						tvTip.setTextColor(Color.RED);
					}
				}
			} else {
				if (pwd.equals(mUserPreference.getHandPwd())) {
					// Outside lock mode a correct drawing opens the management menu; in lock mode
					// the screen just closes, revealing whatever is underneath.
					if(!isLock){
						startActivity(new Intent(this, HandPwdActivity.class));
					}
					finish();
				} else {
					wrongNum--;
					if (wrongNum > 0) {
						tvTip.setText(getString(R.string.handpwd_wrong_tip3, ""
								+ wrongNum));
						tvTip.setTextColor(Color.RED);
						tvTip.startAnimation(animation);
					} else if(isLock){
						logout();
					}else {
						ToastUtil.showToast(this, getString(R.string.handpwd_wrong_tip4));
						setResult(RESULT_OK);
						HandPwdSettingActivity.this.finish();
					}
				}
			}
		}
		// Clears the drawn path after every detection so the next attempt starts empty, even when
		// finish() has just been called.
		lockPatternView.clearPattern();
	}

	@Override
	public void onBackPressed() {
		// On the unlock gate, Back cannot skip the check: it logs out and skips the default back
		// handling.
		if(isLock) {
			logout();
			return;
		}
		super.onBackPressed();
	}
	
	public void logout() {
		// The outcome is ignored: e, status and data are never read, so the local logout below
		// runs whether or not the request succeeded.
		mUserController.logout(new WebCallback<JSONObject>() {

            @Override
            public void onConnect(AsyncHttpResponse source) {

            }

            @Override
            public void onProgress(AsyncHttpResponse source, long downloaded, long total) {

            }

            @Override
			public void onCompleted(Exception e, AsyncHttpResponse source,
									int status, JSONObject data) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((App) getApplication()).finishAll();
						startActivity(new Intent(
								HandPwdSettingActivity.this,
								GuideActivity.class) {
							{
								setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
						});
						HandPwdSettingActivity.this.finish();
					}
				});
			}
		});
	}
}

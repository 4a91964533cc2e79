/*
 * Settings menu hosted in MainActivity, with rows for feedback, version check, about, FAQ, and
 * logout. All of them go through one click handler that dispatches on view id. Feedback, about,
 * and FAQ open their own screens and then call the host's onClickNext. Version check and logout
 * are handed to the host. The fragment is registered as a preference listener from onCreateView
 * until onDestroy, and its checked-change handler writes the auto-position preference.
 */
package com.selratix.weijian.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.selratix.weijian.R;
import com.selratix.weijian.global.BaseFragment;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.me.menu.FeedbackActivity;
import com.selratix.weijian.ui.me.setting.ActivityAbout;
import com.selratix.weijian.util.ViewUtils;

public class SettingFragment extends BaseFragment<MainActivity> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PreferenceListener {

	// 反馈
	RelativeLayout rlFeedback;
	RelativeLayout rlCheckVersion;
	RelativeLayout rlAbout;
	RelativeLayout rlFaq;
	// 注销
	Button btnLogout;
	UserPreferences mPreferences;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_setting, container, false);
		// 初始化变量
		rlFeedback = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlFeedback);
		rlCheckVersion = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlCheckVersion);
		rlAbout = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlAbout);
		rlFaq = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlFaq);
		btnLogout = (Button) ViewUtils.findViewById(v, R.id.btnLogout);

		mPreferences = UserPreferences.getInstance();
		// Paired with the unregister in onDestroy; without it the preferences would keep a
		// reference to this fragment.
		mPreferences.registerPreferenceListener(this);


		rlFeedback.setOnClickListener(this);
		rlCheckVersion.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		rlFaq.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		return v;
	}

	@Override
	public void onDestroy() {
		mPreferences.unRegisterPreferenceListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id;
		id = v.getId();
		// onClickNext follows the three rows that start a screen, but not the version check or
		// logout, which the host handles itself.
		if (id == R.id.rlFeedback) {
			startActivity(new Intent(mActivity, FeedbackActivity.class));
			mActivity.onClickNext();

		} else if (id == R.id.rlCheckVersion) {
			mActivity.reqUpdate();

		} else if (id == R.id.rlAbout) {
			// An anonymous Intent subclass whose initializer adds FLAG_ACTIVITY_NEW_TASK.
			startActivity(new Intent(mActivity, ActivityAbout.class) {{
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}});
			mActivity.onClickNext();

		} else if (id == R.id.btnLogout) {
			mActivity.logoutAlert();

		} else if (id == R.id.rlFaq) {
			startActivity(new Intent(mActivity, FaqActivity.class) {{
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}});
			mActivity.onClickNext();

		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean checked = isChecked;
		// The preference is written only when the new state differs from the stored one.
		if (checked != mPreferences.isAutoPos()) {
			UserPreferences.getInstance().setAutoPos(checked);
		}
	}

	/**
	 * The body is empty, so preference changes reach this fragment but are ignored.
	 */
	@Override
	public void onValueChange(String key, String value) {

	}
}

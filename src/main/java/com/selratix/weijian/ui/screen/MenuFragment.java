/*
 * Side menu that shows the user's name and head image and routes each row tap to the host
 * MainActivity. Most rows call changeBody with a fixed index, feedback opens its own activity, and
 * logout hands off to the activity's logoutAlert. Once its activity exists, the fragment registers
 * with UserPreferences and redraws the image or name when those keys change, until onDestroy
 * unregisters it.
 */
package com.selratix.weijian.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseFragment;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.me.menu.FeedbackActivity;
import com.selratix.weijian.util.ViewUtils;

public class MenuFragment extends BaseFragment<MainActivity> implements View.OnClickListener, PreferenceListener{

	private static final String LTAG = "MenuFragment";

	RelativeLayout rlFeedback;
	RelativeLayout rlFriends;
	TextView meItemName;
	Button btMeHead;
	RelativeLayout rlMsg;
	RelativeLayout rlHome;
	RelativeLayout rlMeItemHead;
	RelativeLayout rlSetting;
	Button btnLogout;
	ImageView ivMeHead;

	UserPreferences mPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Fetched first because the name label below is filled from it.
		mPreferences = UserPreferences.getInstance();

		View v = inflater.inflate(R.layout.screen_menu, container, false);
		// user info
		rlMeItemHead = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlMeItemHead);

		// tab
		rlHome = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlMap);
		rlFriends = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlFriends);
		rlMsg = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlMsg);
		rlFeedback = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlFeedback);
		rlSetting = (RelativeLayout) ViewUtils.findViewById(v, R.id.rlSetting);

		// logout
		btnLogout = (Button) ViewUtils.findViewById(v, R.id.btnLogout);

		ivMeHead = (ImageView) ViewUtils.findViewById(v, R.id.ivMeHead);
		meItemName = (TextView) ViewUtils.findViewById(v, R.id.meItemName);
		btMeHead = (Button) ViewUtils.findViewById(v, R.id.btMeHead);

		meItemName.setText(mPreferences.getUserName());

		rlMeItemHead.setOnClickListener(this);
		rlHome.setOnClickListener(this);
		rlFriends.setOnClickListener(this);
		rlMsg.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		btMeHead.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Shows the stored image before registering, so only later id changes arrive through
		// onValueChange.
		checkUserImage(mPreferences.getUserImgId());

		mPreferences.registerPreferenceListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters first so the UserPreferences instance stops calling back into this fragment.
		mPreferences.unRegisterPreferenceListener(this);

		super.onDestroy();
	}

	private void checkUserImage(String imgId) {
		XCloudImageCacheManager.getInstance(mActivity).displayImg(ivMeHead, imgId,
				null, null);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The head row and the head button both map to index 1; each other row maps to its own
		// index.
		if (viewId == R.id.rlMap) {
			mActivity.changeBody(0);
		} else if (viewId == R.id.rlFriends) {
			mActivity.changeBody(3);
		} else if (viewId == R.id.rlMsg) {
			mActivity.changeBody(2);
		} else if (viewId == R.id.rlSetting) {
			mActivity.changeBody(4);
		} else if (viewId == R.id.rlFeedback) {
			// The double-brace initializer is an anonymous Intent subclass that adds
			// FLAG_ACTIVITY_NEW_TASK as the intent is built.
			mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class) {{addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);}});
		} else if (viewId == R.id.btnLogout) {
			mActivity.logoutAlert();
		} else if (viewId == R.id.rlMeItemHead || viewId == R.id.btMeHead) {
			mActivity.changeBody(1);
		}
	}

	@Override
	public void onValueChange(String key, String value) {
		// Only the image id and name keys are handled; other preference changes are ignored.
		if(key == "user_img_id"){
			checkUserImage(value);
		}else if(key == "username"){
			meItemName.setText(value);
		}
	}
	
}

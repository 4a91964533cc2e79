package com.selratix.weijian.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;

/**
 * Base of the secondary screens: a title bar (back arrow, title, text or image action on the
 * right) above the body rlBody that subclasses inflate their layout into. Tapping either action
 * calls onPreview(); the back arrow finishes.
 */
public abstract class BaseMeActivity extends BaseActivity implements View.OnClickListener {

	protected TextView tvTitle;
	/** Text action on the right, hidden until a subclass shows it. */
	protected TextView tvPre;
	/** Image action on the right, hidden until a subclass shows it. */
	protected ImageView ivPre;
	protected ImageView ivBack;
	protected ViewGroup rlBody;

	protected UserPreference mUserPreference;
	protected UserController mUserController;
	protected FriendController mFriendController;
	protected FenceController mFenceController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below. Subclasses call super.onCreate first and
		// then inflate into rlBody.
		setContentView(R.layout.activity_base_me);
		mUserPreference = UserPreference.getInstance(getApplicationContext());
		mUserController = UserController.getInstance(getApplicationContext());
		mFriendController = FriendController.getInstance(getApplicationContext());
		mFenceController = FenceController.getInstance(getApplicationContext());

		tvTitle = (TextView) findViewById(R.id.tv_me_title);
		tvPre = (TextView) findViewById(R.id.tv_preview);
		ivPre = (ImageView) findViewById(R.id.iv_preview);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rlBody = (ViewGroup) findViewById(R.id.rl_body);
		// All three views use this listener, so a subclass overriding onClick must call super to
		// keep back and action handling.
		ivBack.setOnClickListener(this);
		tvPre.setOnClickListener(this);
		ivPre.setOnClickListener(this);
	}

	/** The right-hand action of the title bar (tvPre or ivPre) was tapped. */
	protected abstract void onPreview();

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored here.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_preview:
		case R.id.iv_preview:
			onPreview();
			break;
		}
	}
}

/*
 * A base activity for the fence screens: on create it fetches the shared FenceManager for
 * subclasses, and it declares a user field and an extra key.
 */
package com.selratix.weijian.ui.screen.map.fence;

import android.os.Bundle;

import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.manager.FenceManager;

public class GlobalFenceActivity extends BaseActivity {

	protected static final String PARAM_USER_BEAN = "userBean";

	FenceManager mFenceManager;

	UserBean mUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use mFenceManager as soon as their call to super.onCreate returns.
		mFenceManager = FenceManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

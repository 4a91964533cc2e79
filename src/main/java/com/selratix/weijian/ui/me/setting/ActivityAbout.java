package com.selratix.weijian.ui.me.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.ui.me.BaseMeActivity;

/**
 * About: the app's name and the installed version.
 */
public class ActivityAbout extends BaseMeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page goes into rlBody, the body supplied by BaseMeActivity; tvTitle comes from there
		// too.
		getLayoutInflater().inflate(R.layout.activity_about, rlBody, true);
		tvTitle.setText(getString(R.string.about));
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, DeviceUtil.getVersionName(this)));
	}

	@Override
	protected void onPreview() {
	}
}

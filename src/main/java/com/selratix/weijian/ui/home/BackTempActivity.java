/*
 * Abstract base for screens with a back-style title bar over a body area. onCreate sets the shared
 * layout, looks up the title views and the rl_body container for subclasses to fill, and routes
 * taps on the back area to onClickBack.
 */
package com.selratix.weijian.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.global.IMMBaseActivity;
import com.selratix.weijian.util.ViewUtils;

public abstract class BackTempActivity extends IMMBaseActivity {

	protected RelativeLayout rl_body;
	protected LinearLayout ll_title_back;
	protected TextView tv_title_name;
	protected TextView tvTitleCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_title_back_temp);

		ll_title_back = (LinearLayout) ViewUtils.findViewById(this,
			R.id.ll_title_back);
		tv_title_name = (TextView) ViewUtils.findViewById(this,
			R.id.tv_title_name);
		tvTitleCenter = (TextView) ViewUtils.findViewById(this,
			R.id.tvTitleCenter);
		rl_body = (RelativeLayout) ViewUtils.findViewById(this,R.id.rl_body);
		ll_title_back.setOnClickListener(mOnClickListener);
	}

	/**
	 * Reacts only to the back area's id; any other view given this listener does nothing.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ll_title_back) {
				onClickBack();
			} 
		}
	};
}

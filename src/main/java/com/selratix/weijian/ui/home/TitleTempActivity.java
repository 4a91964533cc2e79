/*
 * Abstract base for screens whose title bar has a back area and an OK text. onCreate sets the
 * shared layout and looks up the header, title and body views for subclasses. Back taps go to
 * onClickBack and OK taps to onClickOk.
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

public abstract class TitleTempActivity extends IMMBaseActivity {

	protected RelativeLayout header;
	protected RelativeLayout rl_body;

	protected LinearLayout ll_title_back;
	protected TextView tv_title_name;
	protected TextView tv_title_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view fields are assigned only after this call returns, so a subclass may use rl_body
		// and the title fields only after calling super.onCreate.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_title_temp);

		header = (RelativeLayout) ViewUtils.findViewById(this,R.id.header);
		ll_title_back = (LinearLayout) ViewUtils.findViewById(this,
			R.id.ll_title_back);
		tv_title_name = (TextView) ViewUtils.findViewById(this,
			R.id.tv_title_name);
		tv_title_ok = (TextView) ViewUtils.findViewById(this, R.id.tv_title_ok);
		rl_body = (RelativeLayout) ViewUtils.findViewById(this, R.id.rl_body);

		ll_title_back.setOnClickListener(mOnClickListener);
		tv_title_ok.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ll_title_back) {
				onClickBack();
			} else if (id == R.id.tv_title_ok) {
				onClickOk();
			}
		}
	};

	/**
	 * Called by the title listener when the OK text is tapped; each subclass supplies the action.
	 */
	protected abstract void onClickOk();
}

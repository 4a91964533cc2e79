/*
 * Management menu for an existing gesture password, with a row to close it and a row to change it.
 * Closing needs confirmation in a dialog. On OK, an empty gesture is sent through mUserController,
 * result code 2 is set, and the screen finishes. Changing opens HandPwdSettingActivity with
 * "isEdit" set to true.
 */
package com.selratix.weijian.ui.me.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;

public class HandPwdActivity extends BaseMeActivity implements View.OnClickListener {

	private static final String TAG = "HandPwdActivity";

	private Dialog lDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_handpwd, rlBody, true);

		tvTitle.setText(getString(R.string.hand_password));

		findViewById(R.id.rl_close_pwd).setOnClickListener(this);
		findViewById(R.id.rl_edit_pwd).setOnClickListener(this);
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
		case R.id.rl_close_pwd:
			// A new dialog is built on each click and replaces any earlier one in lDialog before
			// show().
			initCloseDialog();
			lDialog.show();
			break;
		case R.id.rl_edit_pwd:
			Intent i = new Intent(HandPwdActivity.this,
					HandPwdSettingActivity.class);
			// isEdit true makes HandPwdSettingActivity run its draw-twice setup flow even though a
			// gesture is already stored.
			i.putExtra("isEdit", true);
			startActivity(i);
			break;
		}
	}

	private void initCloseDialog() {
		lDialog = new BlueAlertDialogBuilder(this)
				.setTitle(getString(R.string.warm_tip))
				.setContent(getString(R.string.is_close_password))
				.setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {

					@Override
					public void onOkClick(BlueAlertDialogBuilder dialog) {
						// An empty string is passed as the gesture with a null callback, so this
						// screen does not wait for or check the result.
						mUserController.setHandPwd("",null);
						dialog.dismiss();
						// Result code 2 is the same code HandPwdSettingActivity sets after saving
						// a new gesture.
						HandPwdActivity.this.setResult(2);
						finish();
					}

					@Override
					public void onCancelClick(BlueAlertDialogBuilder dialog) {
						dialog.dismiss();
					}
				}).create();
	}
}

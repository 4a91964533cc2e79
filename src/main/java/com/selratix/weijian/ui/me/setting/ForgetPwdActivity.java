/*
 * Asks the user to re-enter their login password before they may manage the gesture password, and
 * lets them show or hide what they type. The text is sent unchanged through
 * mUserController.identifyPwd. The server's "desc" is shown as a toast. A "status" of 1 opens
 * HandPwdActivity and closes this screen.
 */
package com.selratix.weijian.ui.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseMeActivity {

	private static final String TAG = "ForgetPwdActivity";

	private EditText etLoginPwd;
	private ImageButton ibRightPwd;

	private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into rlBody, supplied by BaseMeActivity, so the base class's
        // title bar (tvTitle) stays in place around it.
        getLayoutInflater().inflate(R.layout.activity_forgetpwd, rlBody, true);

        etLoginPwd = (EditText) findViewById(R.id.et_login_pwd);
        ibRightPwd = (ImageButton) findViewById(R.id.ib_right_pwd);

        tvTitle.setText(getString(R.string.check_pw));

        ibRightPwd.setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
	protected void onPreview() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_right_pwd:
			// Toggles masking: a masked field is switched to plain text with the open-eye icon,
			// and any other state returns to masked.
			if (etLoginPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
				etLoginPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ibRightPwd.setImageResource(R.drawable.ic_show_pwd2);
			} else {
				etLoginPwd
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ibRightPwd.setImageResource(R.drawable.ic_show_pwd);
			}
			// Changing the transformation can move the cursor, so focus is taken back and the
			// cursor is put after the last character.
			etLoginPwd.requestFocus();
			etLoginPwd.setSelection(etLoginPwd.getText().length());
			break;

		case R.id.btn_sure:
			identifyPwd();
			break;
		}
	}

	private void identifyPwd() {
		encryptionPwd();

		// onCompleted posts its work with runOnUiThread because it shows toasts and starts
		// activities, which must happen on the UI thread.
		mUserController.identifyPwd(pwd, new WebCallback<JSONObject>() {

			@Override
			public void onConnect(AsyncHttpResponse source) {

			}

			@Override
			public void onProgress(AsyncHttpResponse source, long downloaded, long total) {

			}

			@Override
			public void onCompleted(final Exception e, AsyncHttpResponse source,
					int status, final JSONObject data) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With no JSON body, nothing at all is shown and the exception e is
						// ignored.
						if (data == null) {
							return;
						}
						try {
							ToastUtil.showToast(ForgetPwdActivity.this,
									data.getString("desc"));
							// The desc toast appears for any status; only status 1 moves on, and
							// finish() keeps Back from returning here.
							if (data.getInt("status") == 1) {
								startActivity(new Intent(
										ForgetPwdActivity.this,
										HandPwdActivity.class));
								ForgetPwdActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Copies the field's text as-is into pwd, which identifyPwd reads right after.
	 */
	private void encryptionPwd() {
		pwd = etLoginPwd.getText().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

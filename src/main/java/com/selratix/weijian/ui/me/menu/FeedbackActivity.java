/*
 * Collects free-text feedback and an optional contact, and sends both through
 * mUserController.advice when the header's send button is pressed. init sets up the header, shows
 * the keyboard on the feedback field, and links to a QQ group and to the pull-refresh help page.
 * onPreview rejects empty feedback and cuts long text before sending. Only a successful send
 * closes the screen.
 */
package com.selratix.weijian.ui.me.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.discovery.CommonPullRefreshActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.share.ShareSocial;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;

public class FeedbackActivity extends BaseMeActivity {

	/**
	 * Log tag for the error header written on a failed send.
	 */
	private static final String LTAG = FeedbackActivity.class.getName();

	private EditText etFb, etCt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_feedback, rlBody, true);
		init();
	}

	private void init() {
		tvTitle.setText(R.string.feed_back);
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.send);
		etFb = (EditText) findViewById(R.id.et_feedback);
		etCt = (EditText) findViewById(R.id.et_contact);
		showInputMethod(etFb);
		findViewById(R.id.tvqq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ShareSocial.joinToQQGroup(FeedbackActivity.this);
			}
		});
		// 常见问题
		findViewById(R.id.tv_que).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "help" key selects which content the shared pull-refresh screen loads.
				CommonPullRefreshActivity.startActivity(FeedbackActivity.this, "help");
			}
		});
	}

	@Override
	protected void onPreview() {

		String con = etFb.getText().toString().trim();
		String contact = etCt.getText().toString().trim();
		if (TextUtils.isEmpty(con)) {
			ToastUtil.showToast(this, R.string.feed_back_str8);
			etFb.requestFocus();
			return;
		} else if (con.length() >= 500) {
			con = con.substring(0, 500);
		}

		final ProgressingDialog d = new ProgressingDialog(this, R.string.sending);
		d.show();
		// contact is already trimmed and non-null, so an empty field sends an empty string.
		mUserController.advice(con, TextUtils.isEmpty(contact) ? "" : contact, new WebCallback<Void>() {

					@Override
					public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

					}

					@Override
					public void onConnect(AsyncHttpResponse resp) {

					}

					@Override
					public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
							Void data) {

						// Failures log the URL-decoded "err" response header and show a failure
						// toast. Any exception, for example a null resp or a missing header, is
						// swallowed.
						if (e != null || ret != 0) {
							try {
								LogUtil.e(LTAG, URLDecoder.decode(resp.headers().get("err"),
										"UTF-8"));
							} catch (Exception e1) {

							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(FeedbackActivity.this, R.string.send_failure);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(FeedbackActivity.this,
											R.string.feed_back_str9);
								}
							});
						}
						// The dialog dismissal and finish run on the callback's thread, not
						// through runOnUiThread. The screen closes only if the send succeeded.
						d.dismiss();
						if (e == null && ret == 0) {
							FeedbackActivity.this.finish();
						}
					}
				});
	}
}

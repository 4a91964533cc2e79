/*
 * Lets the user edit one of two values, a friend's remark or a device's SIM number, with the mode
 * passed in by startActivity as the "type" extra together with the Friend. init reads both extras,
 * fills the field with the current value and sets the title, and in remark mode it also caps the
 * text length. The save button runs onPreview, which checks the input and sends it to
 * FriendController.setRemark or DeviceController.setSim. Each request callback hops to the UI
 * thread and closes the progress dialog. If there was no transport error, it also closes the
 * screen.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class EditTagActivity extends BaseMeActivity {
	
	/**
	 * SIM edits the device's SIM number and TAG edits the friend's remark. The value travels as a
	 * Serializable intent extra.
	 */
	public enum TYPE{
		SIM,
		TAG
	}

	private EditText etName;

	private ProgressingDialog dialog;

	private Friend friend;

	private TYPE type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into rlBody, which comes from BaseMeActivity, so the base header
		// (tvTitle, tvPre) stays in place around it.
		getLayoutInflater().inflate(R.layout.activity_edit, rlBody, true);
		init();
	}

	public static void startActivity(Context context, TYPE type, Friend friend) {
		Intent intent = new Intent(context, EditTagActivity.class);
		intent.putExtra("friend", friend);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private void init() {

		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.save);
		etName = (EditText) findViewById(R.id.et_name);
		Intent intent = getIntent();
		// If the extra is missing, type is null, every TAG check fails and the title falls back to
		// the SIM wording.
		type = (TYPE) intent.getSerializableExtra("type");
		friend = (Friend) intent.getParcelableExtra("friend");
		// A null friend leaves the field empty. Saving still reads friend.getFriendId(), so a
		// friend must be passed for save to work.
		if (friend != null) {
			etName.setText(TYPE.TAG == type ? FriendController.getFriendRemark(friend) : friend.getSim());
		}
		tvTitle.setText(TYPE.TAG == type ? R.string.edit_tag : R.string.edit_device_sim);
		// Puts the cursor after the prefilled text so typing appends to it.
		etName.setSelection(etName.getText().length());
		showInputMethod(etName);
		if (TYPE.TAG == type) {
			etName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Limit the remark to under 36 bytes by dropping the last typed character
					if (s.toString().getBytes().length >= 36) {
						// getBytes uses the platform charset, UTF-8 on Android, where a Chinese
						// character is 3 bytes. Typing a 12th such character reaches 36 bytes, so
						// that character is deleted and 11 remain (33 bytes).
						s.delete(etName.getSelectionStart() == 0 ? 0 : etName
								.getSelectionStart() - 1, etName.getSelectionEnd());
					}
				}
			});
		} else if (TYPE.SIM == type) {
		}
		etName.requestFocus();
		findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etName.setText("");
			}
		});
		dialog = new ProgressingDialog(this, R.string.saving);
	}

	@Override
	protected void onPreview() {
		// Input is trimmed, so text made only of spaces counts as empty and is rejected below.
		final String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, TYPE.TAG == type ? "备注名不能为空" : "SIM卡号不能为空");
			etName.requestFocus();
			return;
		} else if (type == TYPE.SIM && !ValidateUtil.isMobilePhone(name)) {
			ToastUtil.showToast(this, R.string.input_the_vaild_phone);
			return;
		}
		dialog.show();
		if (TYPE.TAG == type) {
			mFriendController.setRemark(friend.getFriendId(), name, new WebCallback<JSONObject>() {

				@Override
				public void onCompleted(final Exception e, AsyncHttpResponse resp, final int ret,
						JSONObject data) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// On a transport error the screen stays open and a failure toast is
							// shown.
							dialog.dismiss();
							if (e != null) {
								ToastUtil.showToast(EditTagActivity.this, "修改失败");
								return;
							}
							// With no transport error the screen closes whatever ret is; ret only
							// chooses between the success and failure toasts.
							finish();
							if (ret == 0) {
								ToastUtil.showToast(EditTagActivity.this, "修改成功");
							} else {
								ToastUtil.showToast(EditTagActivity.this, "修改失败");
							}
						}
					});
				}

				@Override
				public void onProgress(AsyncHttpResponse response,
						long downloaded, long total) {

				}

				@Override
				public void onConnect(AsyncHttpResponse resp) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.show();
						}
					});
				}
			});
		} else if (TYPE.SIM == type) {
			DeviceController.getInstance(getApplicationContext()).setSim(friend.getFriendId(), name, new WebCallback<JSONObject>() {

				@Override
				public void onCompleted(final Exception e, AsyncHttpResponse resp, final int ret,
						JSONObject data) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Same handling as the remark request. A transport error keeps the
							// screen open, otherwise it closes and ret picks the toast.
							dialog.dismiss();
							if (e != null) {
								ToastUtil.showToast(EditTagActivity.this, "修改失败");
								return;
							}
							finish();
							if (ret == 0) {
								ToastUtil.showToast(EditTagActivity.this, "修改成功");
							} else {
								ToastUtil.showToast(EditTagActivity.this, "修改失败");
							}
						}
					});
				}

				@Override
				public void onProgress(AsyncHttpResponse response,
						long downloaded, long total) {

				}

				@Override
				public void onConnect(AsyncHttpResponse resp) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.show();
						}
					});
				}
			});
		}
	}

}

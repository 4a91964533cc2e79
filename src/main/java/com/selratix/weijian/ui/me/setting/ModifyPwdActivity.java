/*
 * Lets a user who logged in with a password change it, using three password fields, each with an
 * eye button that toggles plain-text display, and a submit row that validates the input locally
 * before calling UserController.modifyPwd. If UserPreference's getLT() is not "1", the screen
 * shows a toast and closes without inflating a layout. On submit, a non-cancellable
 * ProgressingDialog is shown until the callback dismisses it. The result code then decides whether
 * to close the screen (0), refocus the old-password field (-1) or show a network-error toast.
 * onDestroy dismisses the dialog if it is still showing.
 */
package com.selratix.weijian.ui.me.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The checks in onClick use etPwd as the current password, etPwd2 as the new one and etPwd3 as
	 * its confirmation. Each ImageButton toggles the visibility of the field with the same suffix.
	 */
	EditText etPwd;
	EditText etPwd2;
	EditText etPwd3;
	ImageButton ibRightPwd;
	ImageButton ibRightPwd2;
	ImageButton ibRightPwd3;
	
	/**
	 * Created on the first submit that passes validation and reused for later submits.
	 */
	ProgressingDialog progressingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any value other than "1", including null, takes this branch. finish() does not stop
		// onCreate, which is why the layout setup sits in the else.
		if(!"1".equals(UserPreference.getInstance(this).getLT())){
			ToastUtil.showToast(this, "快捷登录用户无法修改密码");
			this.finish();
		}else{
			setContentView(R.layout.activity_modify_pwd);
			
			etPwd = (EditText) findViewById(R.id.et_pwd);
			etPwd2 = (EditText) findViewById(R.id.et_pwd2);
			etPwd3 = (EditText) findViewById(R.id.et_pwd3);
			
			ibRightPwd = (ImageButton) findViewById(R.id.ib_right_pwd);
			ibRightPwd2 = (ImageButton) findViewById(R.id.ib_right_pwd2);
			ibRightPwd3 = (ImageButton) findViewById(R.id.ib_right_pwd3);
			
			findViewById(R.id.ll_title_back).setOnClickListener(this);
			ibRightPwd.setOnClickListener(this);
			ibRightPwd2.setOnClickListener(this);
			ibRightPwd3.setOnClickListener(this);
			findViewById(R.id.rl_reset).setOnClickListener(this);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			this.finish();
			break;
		case R.id.ib_right_pwd:
			// A masked field becomes readable through HideReturnsTransformationMethod and its icon
			// switches to ic_show_pwd2; otherwise masking and ic_show_pwd are restored. The other
			// two fields repeat this pattern.
			if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ibRightPwd.setImageResource(R.drawable.ic_show_pwd2);
			} else {
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ibRightPwd.setImageResource(R.drawable.ic_show_pwd);
			}
			// Refocuses the field and moves the cursor to the end of its text, so typing continues
			// where it left off after toggling.
			etPwd.requestFocus();
			etPwd.setSelection(etPwd.getText().length());
			break;
		case R.id.ib_right_pwd2:
			if (etPwd2.getTransformationMethod() instanceof PasswordTransformationMethod) {
				etPwd2.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ibRightPwd2.setImageResource(R.drawable.ic_show_pwd2);
			} else {
				etPwd2.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ibRightPwd2.setImageResource(R.drawable.ic_show_pwd);
			}
			etPwd2.requestFocus();
			etPwd2.setSelection(etPwd2.getText().length());
			break;
		case R.id.ib_right_pwd3:
			if (etPwd3.getTransformationMethod() instanceof PasswordTransformationMethod) {
				etPwd3.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ibRightPwd3.setImageResource(R.drawable.ic_show_pwd2);
			} else {
				etPwd3.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ibRightPwd3.setImageResource(R.drawable.ic_show_pwd);
			}
			etPwd3.requestFocus();
			etPwd3.setSelection(etPwd3.getText().length());
			break;
		case R.id.rl_reset:
			
			String pwd = etPwd.getText().toString();
			String pwd2 = etPwd2.getText().toString();
			String pwd3 = etPwd3.getText().toString();
			
			// Checks run in order and stop at the first failure, focusing the offending field. For
			// example, an old password of "abc" passes the empty test but fails the 6–16 length
			// test below it.
			if(TextUtils.isEmpty(pwd)){
				ToastUtil.showToast(this, getString(R.string.input_the_normal_pwd));
				etPwd.requestFocus();
				return;
			}
			if(pwd.length()<6 || pwd.length()>16){
				ToastUtil.showToast(this, getString(R.string.input_the_vaild_pwd));
				etPwd.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(pwd2)){
				ToastUtil.showToast(this, getString(R.string.input_the_new_pwd));
				etPwd2.requestFocus();
				return;
			}
			if(pwd2.length()<6 || pwd2.length()>16){
				ToastUtil.showToast(this, getString(R.string.input_the_vaild_pwd));
				etPwd2.requestFocus();
				return;
			}
			// The confirmation has no length check of its own: once it equals pwd2 below, it
			// inherits pwd2's 6–16 range.
			if(TextUtils.isEmpty(pwd3)){
				ToastUtil.showToast(this, getString(R.string.input_the_vaild_pwd));
				etPwd3.requestFocus();
				return;
			}
			if(!pwd2.equals(pwd3)){
				ToastUtil.showToast(this, getString(R.string.input_the_pwd_confi));
				etPwd3.requestFocus();
				return;
			}
			// Rejects a new password equal to the old one; unlike the other checks, this one moves
			// no focus.
			if(pwd3.equals(pwd)){
				ToastUtil.showToast(this, getString(R.string.input_the_pwd_same));
				return;
			}
			if(progressingDialog == null){
				progressingDialog = new ProgressingDialog(this, R.string.loading);
				progressingDialog.setCancelable(false);
			}
			progressingDialog.show();
			
			// The old and new passwords go to modifyPwd as typed, each followed by a true flag
			// that is passed through unchanged.
			UserController.getInstance(this).modifyPwd(pwd, true, pwd2, true, 
					new WebCallback<JSONObject>() {

				@Override
				public void onProgress(AsyncHttpResponse resp, long downloaded,
						long total) {

				}

				@Override
				public void onConnect(AsyncHttpResponse resp) {

				}

				@Override
				public void onCompleted(Exception e, AsyncHttpResponse resp,
						final int ret, JSONObject data) {
					
					if(progressingDialog.isShowing()){
						progressingDialog.dismiss();
					}
					
					// Result handling is posted to the UI thread because it touches views and
					// finishes the activity. ret 0 closes the screen, -1 focuses the old-password
					// field, and any other value shows a generic network-error toast.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(ret == 0){
								ModifyPwdActivity.this.finish();
								ToastUtil.showToast(ModifyPwdActivity.this, "密码修改成功");
							}else if(ret == -1){
								etPwd.requestFocus();
								ToastUtil.showToast(ModifyPwdActivity.this, "原密码输入有误");
							}else{
								ToastUtil.showToast(ModifyPwdActivity.this, "网络异常");
							}
						}
					});
				}

			});
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		
		// Dismissing here keeps a dialog that is still showing, for example when the user leaves
		// mid-request, from outliving the activity's window.
		if(progressingDialog!=null && progressingDialog.isShowing()){
			progressingDialog.dismiss();
		}
		
		super.onDestroy();
	}

	
	
}

package com.selratix.weijian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.common.BaseActivity;

import org.json.JSONObject;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 找回登录密码：短信验证码确认手机号后设置新密码（account/findPwd），结果码 1 带回号码和密码，
 * LoginActivity 随即登录。
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone, etCode, etPassword;
    private EventHandler smsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        String phone = getIntent().getStringExtra("username");
        if (phone != null)
            etPhone.setText(phone);

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        smsHandler = new EventHandler() {
            public void afterEvent(final int event, final int result, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // result -1: completed; event 2: code requested, 3: code submitted
                        if (event == 2)
                            ToastUtil.showToast(ForgotPasswordActivity.this, getString(result == -1
                                    ? R.string.verification_code_success : R.string.verification_code_fail));
                        else if (event == 3 && result == -1)
                            findPwd();
                        else if (event == 3)
                            ToastUtil.showToast(ForgotPasswordActivity.this, getString(R.string.verification_code_error));
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString().trim();
        if (!ValidateUtil.isMobilePhone(phone)) {
            ToastUtil.showToast(this, getString(R.string.input_the_vaild_phone));
        } else if (v.getId() == R.id.btn_get_code) {
            SMSSDK.getVerificationCode("86", phone);
        } else if (etPassword.getText().length() == 0) {
            ToastUtil.showToast(this, getString(R.string.input_new_password));
        } else {
            SMSSDK.submitVerificationCode("86", phone, etCode.getText().toString().trim());
        }
    }

    private void findPwd() {
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString();
        UserController.getInstance(this).findPwd(phone, password, true, new WebCallback<JSONObject>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {
            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject obj) {
                if (ret == 0) {
                    setResult(1, new Intent().putExtra("username", phone).putExtra("password", password));
                    finish();
                } else {
                    ToastUtil.showToast(ForgotPasswordActivity.this, getString(R.string.find_password_fail));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        SMSSDK.unregisterEventHandler(smsHandler);
        super.onDestroy();
    }
}

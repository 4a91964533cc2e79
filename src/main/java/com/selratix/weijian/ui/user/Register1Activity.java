package com.selratix.weijian.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.ui.common.BaseActivity;

/**
 * 注册第一步：输入手机号，格式正确后进入验证码、密码和昵称的第二步（Register2Activity）。
 */
public class Register1Activity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.register_user);
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phone);
        // LoginActivity passes the number typed there
        String phone = getIntent().getStringExtra("username");
        if (phone != null) {
            etPhone.setText(phone);
            etPhone.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            String phone = etPhone.getText().toString().trim();
            if (phone.length() == 0) {
                ToastUtil.showToast(this, getString(R.string.input_the_phone));
                etPhone.requestFocus();
            } else if (!ValidateUtil.isMobilePhone(phone)) {
                // Register2Activity formats the number as 3-4-4 digits, so only 11-digit mobiles pass
                ToastUtil.showToast(this, getString(R.string.input_the_vaild_phone));
                etPhone.requestFocus();
            } else {
                Register2Activity.startActivity(this, phone);
            }
        } else if (v.getId() == R.id.ll_title_back) {
            finish();
        }
    }
}

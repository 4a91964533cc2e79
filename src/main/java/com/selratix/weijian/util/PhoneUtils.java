package com.selratix.weijian.util;

import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;

/**
 * 旧版登录输入的校验。
 */
public class PhoneUtils {

	private static final PhoneUtils instance = new PhoneUtils();

	public static PhoneUtils self() {
		return instance;
	}

	public boolean isMobileNum(String phone) {
		return ValidateUtil.isMobilePhone(phone);
	}

	/** 校验手机号与密码，不通过时提示原因 */
	public boolean validate(Context context, String phone, String pwd) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(context, "请输入手机号");
			return false;
		}
		if (!isMobileNum(phone)) {
			ToastUtil.showToast(context, "请输入正确的手机号");
			return false;
		}
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(context, "请输入密码");
			return false;
		}
		return true;
	}
}

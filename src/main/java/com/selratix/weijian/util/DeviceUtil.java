package com.selratix.weijian.util;

import android.content.Context;

/**
 * 旧版设备工具，委托给 common.DeviceUtil（保留旧的方法名）。
 */
public class DeviceUtil {

	public static int dip2px(Context context, float dpValue) {
		return com.selratix.weijian.common.DeviceUtil.dip2px(context, dpValue);
	}

	public static String getVersionName(Context context) {
		return com.selratix.weijian.common.DeviceUtil.getVersionName(context);
	}

	public static String getUmengChannel(Context context) {
		return com.selratix.weijian.common.DeviceUtil.getUmengChannel(context);
	}

	public static String getOSModel() {
		return com.selratix.weijian.common.DeviceUtil.getOsModel();
	}

	public static String getOSVersion() {
		return com.selratix.weijian.common.DeviceUtil.getOsVersion();
	}
}

package com.selratix.weijian.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息与尺寸换算。
 */
public class DeviceUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10dp
		// at density 1.5 gives 15px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 当前应用的版本名，取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 清单里 meta-data UMENG_CHANNEL 的值，没有时为 null */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 设备标识（ANDROID_ID） */
	public static String getMobileID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 厂商 */
	public static String getFAC() {
		return Build.MANUFACTURER;
	}

	public static String getOsModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 电量百分比 0-100，未知时 -1 */
	public static int getBatteryLevel(Context context) {
		// A null receiver returns the sticky battery broadcast without registering anything.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Scaled to a percentage. Example: level 45 of scale 50 gives 90. A missing or
		// non-positive scale gives -1.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	/** 是否装有某个应用 */
	public static boolean isCompletePackage(Context context, String packageName) {
		try {
			// NameNotFoundException means the package is not visible as installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

package com.selratix.weijian.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 旧版位图工具，委托给 common.BitmapUtil。
 */
public class BitmapUtil {

	public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
		return com.selratix.weijian.common.BitmapUtil.resizeBitmap(bitmap, width);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return com.selratix.weijian.common.BitmapUtil.toRoundBitmap(bitmap);
	}

	/** 圆形头像放进标记底图，头像区域与新版地图标记相同 */
	public static Bitmap toRoundMarker(Context context, Bitmap head, Bitmap background) {
		return com.selratix.weijian.common.BitmapUtil.toRoundMarker(head, background,
				0.049169f, 0.95129f, 0.025972f, 0.97443f);
	}
}

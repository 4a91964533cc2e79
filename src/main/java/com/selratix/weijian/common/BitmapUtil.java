package com.selratix.weijian.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 位图处理：按宽缩放、裁成圆形、把圆形头像放进地图标记底图。
 */
public class BitmapUtil {

	/** 按比例缩放到指定宽度 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
		// Height keeps the aspect ratio and is at least 1. Example: 400x300 scaled to width 200
		// gives height 150.
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 取中间的正方形裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		// Shifts the centred square to the origin. Example: 300x200 gives size 200 and a shift of
		// -50 in x and 0 in y.
		m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 在底图上画圆形头像；x1、x3 是头像左右边在底图宽度上的比例，y1、y2 是上下边在底图高度上的比例。
	 */
	public static Bitmap toRoundMarker(Bitmap head, Bitmap background, float x1, float x3, float y1, float y2) {
		int w = background.getWidth();
		int h = background.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(background, 0, 0, null);
		// A null source rect scales the whole round head into the target. Example: a 100x120
		// background with x1=0.1, x3=0.9, y1=0.05, y2=0.7 gives rect (10, 6, 90, 84).
		canvas.drawBitmap(toRoundBitmap(head), null, new RectF(x1 * w, y1 * h, x3 * w, y2 * h),
				new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return output;
	}
}

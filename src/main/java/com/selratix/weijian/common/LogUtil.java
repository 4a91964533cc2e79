package com.selratix.weijian.common;

/**
 * 日志工具，委托给 util.LogUtil。
 */
public class LogUtil {

	/**
	 * Every method here passes its arguments unchanged to the same-named method in util.LogUtil.
	 */
	public static void v(String tag, String msg) {
		com.selratix.weijian.util.LogUtil.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		com.selratix.weijian.util.LogUtil.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		com.selratix.weijian.util.LogUtil.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		com.selratix.weijian.util.LogUtil.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		com.selratix.weijian.util.LogUtil.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		com.selratix.weijian.util.LogUtil.e(tag, msg, tr);
	}
}

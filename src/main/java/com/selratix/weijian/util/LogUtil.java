package com.selratix.weijian.util;

import android.util.Log;

/**
 * 日志工具：对 android.util.Log 的简单封装（common.LogUtil 委托到这里）。
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * 按优先级输出，带异常时附上堆栈。
	 */
	public static void println(int priority, String tag, String msg, Throwable tr) {
		Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
	}
}

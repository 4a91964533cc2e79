package com.selratix.weijian.common;

import java.util.regex.Pattern;

/**
 * 输入校验与文字整理。
 */
public class ValidateUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 名称里不允许的字符 */
	private static final Pattern FILTER = Pattern.compile("[`~!@#$%^&*+=|{}':;,\\[\\]<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

	/** 11 位手机号 */
	public static boolean isMobilePhone(String phone) {
		// The whole string must match: 11 digits, a leading 1, then 3 to 9. Null gives false.
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** 是否含有限制字符 */
	public static boolean isFilterStr(String str) {
		// find() means one restricted character anywhere is enough; null gives false.
		return str != null && FILTER.matcher(str).find();
	}

	/** 去掉昵称里的限制字符与表情（代理对） */
	public static String filterNickname(String nickname) {
		if (nickname == null) {
			return null;
		}
		// The second pass drops every character above U+FFFF and any lone surrogate half.
		return FILTER.matcher(nickname).replaceAll("").replaceAll("[\\x{10000}-\\x{10FFFF}\\ud800-\\udfff]", "");
	}

	/** 公交线路名去掉括号里的起止站，如 "1路(火车站--动物园)" -> "1路" */
	public static String formatBusLineName(String name) {
		// A null name throws NullPointerException. With no '(' the name comes back unchanged.
		int i = name.indexOf('(');
		return i < 0 ? name : name.substring(0, i);
	}

	/** 公交线路的终点站，如 "1路(火车站--动物园)" -> "动物园" */
	public static String formatBusLineEndName(String name) {
		int start = name.lastIndexOf("--");
		int end = name.lastIndexOf(')');
		// Without "--", or with no ')' after it, the name comes back unchanged.
		if (start < 0 || end < start) {
			return name;
		}
		return name.substring(start + 2, end);
	}
}

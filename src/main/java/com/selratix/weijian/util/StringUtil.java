package com.selratix.weijian.util;

/**
 * 字符串工具。
 */
public class StringUtil {

	/** null、空串或 "null" 都算空 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}
}

package com.selratix.weijian.util;

/**
 * 旧版 MD5，委托给 common.MD5。
 */
public class MD5 {

	public static byte[] getComplexMD5(String str) {
		return com.selratix.weijian.common.MD5.getComplexMD5(str);
	}
}

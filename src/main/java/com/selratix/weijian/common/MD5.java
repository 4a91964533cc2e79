package com.selratix.weijian.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要与密码编码。
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字符串（UTF-8）的 MD5 摘要 */
	public static byte[] getComplexMD5(String str) {
		try {
			// UTF-8 is fixed, so the digest does not depend on the device's default charset.
			return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 字节转小写十六进制 */
	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Emits the high nibble first, masked because byte is signed. Example: byte 0xAB gives
			// "ab".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}

	/** 上送服务器的密码：MD5 的十六进制 */
	public static String encodePwd(String pwd) {
		return bufferToHex(getComplexMD5(pwd));
	}
}

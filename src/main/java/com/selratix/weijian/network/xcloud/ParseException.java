package com.selratix.weijian.network.xcloud;

/**
 * 服务器返回数据无法解析（编码或JSON格式有误）
 */
public class ParseException extends Exception {

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.selratix.weijian;

/**
 * 应用记录；这里只有第三方账号/分享渠道的类型。
 */
public class AppRecord {

	/**
	 * Channel types for third-party accounts and sharing.
	 */
	public enum MEDIA_TYPE {
		MEDIA_QQ, MEDIA_QZONE, MEDIA_SEND, MEDIA_SIM, MEDIA_WEIXIN, MEDIA_WEIXINSHAR
	}
}

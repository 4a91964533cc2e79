/*
 * Reports login, registration and update-confirm events to Umeng analytics, packing the account
 * and device details into one string stored under the caller's key.
 */
package com.selratix.weijian.common;

import android.content.Context;

import com.selratix.weijian.ui.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEventUtil{
	/**
	 * Builds the detail string first. Failure tags then add status and description, and UPDATE
	 * adds the description as the new version. Exceptions thrown while building or sending are
	 * caught and discarded.
	 */
	public static void onEvent(Context context, LoginActivity.EventTag eventTag, String tag, String account, String status, String desc) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			StringBuilder sb = new StringBuilder("ID:");
			sb.append(account)
			.append(", model:")
			.append(DeviceUtil.getOsModel() + "_" + DeviceUtil.getOsVersion())
			.append(", version:")
			.append(DeviceUtil.getVersionName(context))
			.append(", channel:")
			.append(DeviceUtil.getUmengChannel(context));
			
			String et = "";
			switch (eventTag) {
			case LOGIN_SUCCESS:
				et = "login_success";
				break;
				
			case LOGIN_FAIL:
				et = "login_failure";
				sb.append(", status:").append(status).append(", desc:").append(desc);
				break;
				
			case REGISTER_SUCCESS:
				et = "register_success";
				break;
				
			case REGISTER_FAIL:
				et = "register_failure";
				sb.append(", status:").append(status).append(", desc:").append(desc);
				break;
				
			case UPDATE:
				et = "update_confirm";
				sb.append(", update_version:").append(desc);
				break;
				
			default:
				break;
			}
			// The whole detail string becomes one map value under tag, so each event carries a
			// single attribute.
			map.put(tag, sb.toString());
			MobclickAgent.onEvent(context, et, map); 
		} catch (Exception e) {
		}
	}
}

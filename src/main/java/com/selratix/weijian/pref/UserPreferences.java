/*
 * Singleton store of user-related strings and flags in the preferences file "UserPrefs". Each
 * getter and setter pairs a key constant with a default value. Booleans and numbers travel as
 * strings through putValue and getValue, so every write also reaches registered listeners. The
 * last known location is packed into one pipe-separated string.
 */
package com.selratix.weijian.pref;

import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.App;
import com.selratix.weijian.bean.UserLocation;

public class UserPreferences extends AbsPreferences {

	// 用户名
	public static final String USER_NAME = "username";
	// 手机号
	public static final String USER_PHONE = "userphone";
	// 用户img
	public static final String USER_IMG_ID = "user_img_id";
	// 密码
	public static final String USER_PWD = "password";
	// 是否记住密码
	public static final String USER_REMIND = "user_remind";
	// 是否自动登录
	public static final String USER_AUTO_LOGIN = "user_auto_login";
	// 自动定位
	public static final String AUTO_POS = "auto_pos";
	// myDB客户端标识
	public static final String COOKIE_ID = "myDB";
	// 当前用户ID
	public static final String USER_ID = "userId";

	public static final String IS_NEWFRIENDMSG = "isNewFriendMsg";

	public static final String POS_SCANSPAN = "pos_scanspan";

	public static final String POS_DISTANCE = "pos_distance";

	public static final String REQ_UPDATE_TIME = "req_update_time";

	// 自动检测版本更新
	public static final String AUTO_UPDATE = "auto_upadte";

	// 好友最新位置上报时间
	public static final String FRIEND_NEW_POS_TIME = "friend_new_pos_time";

	public static final String IS_FIRST_TO_USED = "is_first_to_used";
	
	public static final String IS_FIRST_TO_MAIN = "isfirst_to_main";

	public static final String USER_LOCATION = "user_location";

	public static final String INIT_FIRST_IN_DEVICE = "init_first_in_device";

	/**
	 * Built once from App.self(); double-checked locking on the class guards the first creation.
	 */
	private static UserPreferences sPreferences;

	public static UserPreferences getInstance() {
		if (sPreferences == null) {
			synchronized (UserPreferences.class) {
				if (sPreferences == null) {
					sPreferences = new UserPreferences(App.self());
				}
			}
		}
		return sPreferences;
	}

	private UserPreferences(Context c) {
		super(c, "UserPrefs");
	}

	public String getUserName() {
		return getValue(USER_NAME, "");
	}

	public void setUserName(String userName) {
		putValue(USER_NAME, userName);
	}

	public String getUserPhone() {
		return getValue(USER_PHONE, "");
	}

	public void setUserPhone(String userPhone) {
		putValue(USER_PHONE, userPhone);
	}

	public String getUserImgId() {
		return getValue(USER_IMG_ID, "");
	}

	public void setUserImgId(String imgId) {
		putValue(USER_IMG_ID, imgId);
	}

	public String getUserPwd() {
		return getValue(USER_PWD, "");
	}

	public void setUserPwd(String userPwd) {
		putValue(USER_PWD, userPwd);
	}

	public boolean isUserRemind() {
		// parseBoolean treats the empty default as false, so flags like this read false until they
		// are set, while keys with a "true" default read true.
		return Boolean.parseBoolean(getValue(USER_REMIND, ""));
	}

	public void setUserRemind(boolean userRemind) {
		putValue(USER_REMIND, String.valueOf(userRemind));
	}

	public boolean isUserAuto() {
		return Boolean.parseBoolean(getValue(USER_AUTO_LOGIN, ""));
	}

	public void setUserAuto(boolean userAuto) {
		putValue(USER_AUTO_LOGIN, String.valueOf(userAuto));
	}

	public boolean isAutoPos() {
		return Boolean.parseBoolean(getValue(AUTO_POS, "true"));
	}

	public void setAutoPos(boolean userAuto) {
		putValue(AUTO_POS, String.valueOf(userAuto));
	}

	public String getCookieID() {
		return getValue(COOKIE_ID, "");
	}

	public void setCookieID(String cookieId) {
		putValue(COOKIE_ID, cookieId);
	}

	public String getUserId() {
		return getValue(USER_ID, "");
	}

	public void setUserId(String userId) {
		putValue(USER_ID, userId);
	}

	public boolean isNewFriendMsg() {
		return Boolean.parseBoolean(getValue(IS_NEWFRIENDMSG, ""));
	}

	public void setNewFriendMsg(boolean isNewFriendMsg) {
		putValue(IS_NEWFRIENDMSG, isNewFriendMsg ? "true" : "false");
	}

	@Override
	public void remove(String key) {
		super.remove(key);
	}

	@Override
	public void clear() {
		super.clear();
	}

	public boolean isAutoUpdate() {
		return Boolean.parseBoolean(getValue(AUTO_UPDATE, "true"));
	}

	public void setPosScanspan(String scanspan) {
		// Stores the text as given; getPosScanspan falls back to "1" and getPosDistance to "50"
		// when nothing is saved.
		putValue(POS_SCANSPAN, String.valueOf(scanspan));
	}

	public String getPosScanspan() {
		return getValue(POS_SCANSPAN, "" + 1);
	}

	public void setPosDistance(String distance) {
		putValue(POS_DISTANCE, String.valueOf(distance));
	}

	public String getPosDistance() {
		return getValue(POS_DISTANCE, "" + 50);
	}

	public long getReqUpdateTime() {
		// An unset time reads as 0, but stored text that is not a whole number makes parseLong
		// throw NumberFormatException to the caller.
		return Long.parseLong(getValue(REQ_UPDATE_TIME, 0 + ""));
	}

	public void setReqUpdateTime(long date) {
		putValue(REQ_UPDATE_TIME, String.valueOf(date));
	}

	public void setFriendNewPosTime(String time) {
		putValue(FRIEND_NEW_POS_TIME, time);
	}

	public String getFriendNewPosTime() {
		return getValue(FRIEND_NEW_POS_TIME, "");
	}

	public void setUserLocation(UserLocation location) {
		// Packs five fields as latitude|longitude|radius|time|address, e.g.
		// 31.2|121.5|35.0|t|addr. A null location throws inside the try, so nothing is stored.
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(location.getLatitude()).append("|")
					.append(location.getLongitude()).append("|")
					.append(location.getRadius()).append("|")
					.append(location.getTime()).append("|")
					.append(location.getAddrStr());
			putValue(USER_LOCATION, sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public UserLocation getUserLocation() {
		// The null default lets TextUtils.isEmpty treat both a missing key and an empty value as
		// no location.
		String s = getValue(USER_LOCATION, null);
		if (TextUtils.isEmpty(s)) {
			return null;
		} else {
			// The pipe is escaped because split takes a regular expression, and an unescaped pipe
			// would split between every character.
			String[] arr = s.split("\\|");
			UserLocation location = new UserLocation();
			// Fewer than five parts or an unparsable number throws here and is caught, so the
			// method returns null instead of a partly filled location.
			try {
				location.setLatitude(Double.parseDouble(arr[0]));
				location.setLongitude(Double.parseDouble(arr[1]));
				location.setRadius(Float.parseFloat(arr[2]));
				location.setTime(arr[3]);
				location.setAddrStr(arr[4]);
				return location;
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}

	}

	public void clearUserLocation() {
		// Goes through remove, so listeners receive USER_LOCATION with a null value.
		remove(USER_LOCATION);
	}

	public boolean isInitFirstInDevice() {
		return Boolean.parseBoolean(getValue(INIT_FIRST_IN_DEVICE, "true"));
	}

	public void setInitFirstInDevice(boolean isInit) {
		putValue(INIT_FIRST_IN_DEVICE, isInit ? "true" : "false");
	}
	
	/**
	 * Reads the IS_FIRST_TO_USED key that setIsFirstToUsed writes, defaulting to true.
	 */
	public boolean isFirstToLogin() {
		return Boolean.parseBoolean(getValue(IS_FIRST_TO_USED, "true"));
	}
	public void setIsFirstToUsed(boolean isUsed) {
		putValue(IS_FIRST_TO_USED, isUsed ? "true" : "false");
	}
	
	public boolean isFirstToMain() {
		return Boolean.parseBoolean(getValue(IS_FIRST_TO_MAIN, "true"));
	}
	public void setIsFirstToMain(boolean isUsed) {
		putValue(IS_FIRST_TO_MAIN, isUsed ? "true" : "false");
	}
	/**
	 * 获得对应{@code flag}的蒙版引导标识值，默认为true
	 */
	public boolean getMaskGuidance(String flag) {
		return Boolean.valueOf(getValue(flag, "true"));
	}

	/**
	 * The caller's flag becomes the key, written into UserPrefs rather than the per-user file that
	 * HelpPreferences uses.
	 */
	public void setMaskGuidance(String flag, boolean maskGuidance) {
		putValue(flag, String.valueOf(maskGuidance));
	}
	
}

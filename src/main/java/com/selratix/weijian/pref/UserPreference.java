/*
 * Persists the user's profile, account-binding flags, last known location and upload settings in
 * one private SharedPreferences file, behind a lazily created singleton bound to the application
 * context. Most fields have a getter plus setters in two styles: one takes a caller's Editor and
 * only stages the value, the other calls edit() and commits at once. Batched writes therefore go
 * edit(), then several Editor setters, then a commit by the caller. setLoc, setTag and setIsUpload
 * are Editor overloads that also commit the editor they are given. getLoc and setLoc move a
 * UserLocation in and out of the separate per-field location keys.
 */
package com.selratix.weijian.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.model.UserLocation;

import java.util.Map;

public class UserPreference {

	/**
	 * Every key in this class is distinct. Renaming a value orphans data already saved under the
	 * old key. Letters shared with SysPreference keys do not clash, because the two classes use
	 * different file names.
	 */
	public static final String KEY_USER_ID = "a";
	public static final String KEY_USER_SIM = "b";
	public static final String KEY_USER_LT = "c";

	public static final String KEY_USER_NAME = "d";
	public static final String KEY_USER_IMGID = "e";
	public static final String KEY_USER_OPENID = "f";
	public static final String KEY_USER_LOC_LON = "g";
	public static final String KEY_USER_LOC_LAT = "h";
	public static final String KEY_USER_LOC_RADIUS = "i";
	public static final String KEY_USER_TAG = "j";
	public static final String KEY_USER_LOC_PROVINCE = "k";
	public static final String KEY_USER_ACCOUNT_BINDS_SIM = "l";
	public static final String KEY_USER_ACCOUNT_BINDS_QQ = "m";
	public static final String KEY_USER_ACCOUNT_BINDS_WX = "n";
	public static final String KEY_USER_LOC_TIME = "o";
	public static final String KEY_USER_ACCOUNT_BIND_STATE = "p";
	public static final String KEY_USER_LOC_CITY = "q";
	public static final String KEY_USER_PUSH = "push";
	public static final String KEY_USER_UNIONID = "x";
	public static final String KEY_USER_LOC_IS_UPLOAD = "z";
	public static final String KEY_LAST_UP_TIME = "s";
	public static final String KEY_USER_LOC_STREET = "t";
	public static final String KEY_USER_LOC_DISTRICTCODE = "u";
	public static final String KEY_USER_LOC_DISTRICT = "w";
	public static final String KEY_USER_LOC_CITYCODE = "y";

	public static final String KEY_USER_WID = "wa";
	public static final String KEY_USER_LOC_ADDRESS = "ya";
	public static final String KEY_USER_GPS_GUICE = "v";
    public static final String KEY_USER_BKIMGID = "be";
    public static final String KEY_USER_OPENSCRID = "fa";
	
	public static final String KEY_USER_HANDPWD ="handpwd";
	public static final String KEY_USER_IS_TOURIST ="tourist";
	public static final String KEY_USER_EASE = "ease";
	// cachePos是否已被上传，true为已上传
	public static final String KEY_USER_LAST_UPLOADED_CACHEPOS = "last_uploaded_cache_pos";
	// 位置上报间隔（毫秒），ActivityMode 用来区分安全模式与省消耗模式
	public static final String KEY_USER_PUT_LOC_TIME = "put_loc_time";

	private static final String fileName = "wj_b";

	private static UserPreference mInstance = null;

	/**
	 * Same double-checked creation as SysPreference: an unlocked fast path, then a second null
	 * check inside the lock.
	 */
	public static final UserPreference getInstance(Context _ctx) {
		if (mInstance != null)
			return mInstance;

		synchronized (UserPreference.class) {
			if (mInstance == null) {
				mInstance = new UserPreference(_ctx);
			}
		}
		return mInstance;
	}

	/**
	 * Left package-private, so other classes in this package can read this instance's preferences
	 * directly.
	 */
	SharedPreferences mPref;

	private UserPreference(Context ctx) {
		mPref = ctx.getApplicationContext().getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor edit() {
		return mPref.edit();
	}

	/**
	 * Returns every stored entry as a raw Map. Each value keeps the type it was written with:
	 * String, Boolean, Float (radius) or Long (last-up time and put-loc time).
	 */
	public Map getUPMap() {
		return mPref.getAll();
	}

	// //////////////////////////////////user id////////////////////////////////////////////////////////

	public String getId() {
		// Returns null until an id has been staged through setId and the caller has committed the
		// editor.
		return mPref.getString(KEY_USER_ID, null);
	}

	public void setId(SharedPreferences.Editor editor, String sim) {
		editor.putString(KEY_USER_ID, sim);
	}

	// //////////////////////////////////user wid////////////////////////////////////////////////////////

	public String getWId() {
		return mPref.getString(KEY_USER_WID, null);
	}

	public void setWId(SharedPreferences.Editor editor, String sim) {
		editor.putString(KEY_USER_WID, sim);
	}

    //////////////////////////////////user ease ID////////////////////////////////////////////////////////

    public void setEase(String sim){
        edit().putString(KEY_USER_EASE, sim).commit();
    }

    public void setEase(SharedPreferences.Editor editor, String sim){
        editor.putString(KEY_USER_EASE, sim);
    }

    public String getEase(){
        return  mPref.getString(KEY_USER_EASE, null);
    }

	//////////////////////////////////user sim////////////////////////////////////////////////////////

	public void setWId(String sim) {
		// Immediate-commit overload of setWId. It sits under the sim heading but writes the wid
		// key, not the sim key.
		edit().putString(KEY_USER_WID, sim).commit();
	}

	public String getSIM() {
		return mPref.getString(KEY_USER_SIM, null);
	}

	public void setSIM(SharedPreferences.Editor editor, String sim) {
		editor.putString(KEY_USER_SIM, sim);
	}
	
	//////////////////////////////////user hand pwd////////////////////////////////////////////////////////
	public String getHandPwd(){
		// Returns null when nothing has been stored.
		return mPref.getString(KEY_USER_HANDPWD, null);
	}
	
	public void setHandPwd(SharedPreferences.Editor editor, String handPwd ){
		editor.putString(KEY_USER_HANDPWD, handPwd);
 	}

	// ///////////////////////////////////user last_time//////////////////////////////////////////////////////

	public String getLT() {
		// Defaults to an empty string rather than null, unlike getId and getSIM.
		return mPref.getString(KEY_USER_LT, "");
	}
	
	public boolean isTourist(){
		return mPref.getBoolean(KEY_USER_IS_TOURIST, false);
	}
	
	public void setIsTourist(boolean isTourist){
		// Commits right away; the Editor overload below only stages the flag.
		edit().putBoolean(KEY_USER_IS_TOURIST, isTourist).commit();
	}

	public void setIsTourist(SharedPreferences.Editor editor, boolean isTourist){
		editor.putBoolean(KEY_USER_IS_TOURIST, isTourist);
    }

	public void setLT(SharedPreferences.Editor editor, String time) {
		editor.putString(KEY_USER_LT, time);
	}

	// ///////////////////////////////////user Push //////////////////////////////////////////////////////

	public void setPush(SharedPreferences.Editor editor, int state) {
		// Stored as text rather than an int, so getPush must parse it back.
		editor.putString(KEY_USER_PUSH, String.valueOf(state));
	}

	public int getPush() {
		// Returns 1 when the key is absent. Stored text that is not a whole number, for example
		// "on", makes parseInt throw NumberFormatException.
		return Integer.parseInt(mPref.getString(KEY_USER_PUSH, "1"));
	}

	// ///////////////////////////////////user unionid //////////////////////////////////////////////////////

	public void setUnionId(String unionid) {
		edit().putString(KEY_USER_UNIONID, unionid).commit();
	}

	public void setUnionId(SharedPreferences.Editor editor, String unionid) {
		editor.putString(KEY_USER_UNIONID, unionid);
	}

	public String getUnionId() {
		// Returns an empty string, not null, when unset.
		return mPref.getString(KEY_USER_UNIONID, "");
	}

	// ////////////////////////////////////////user name/////////////////////////////////////////////////////////

	public String getName() {
		return mPref.getString(KEY_USER_NAME, null);
	}

	public void setName(SharedPreferences.Editor editor, String name) {
		editor.putString(KEY_USER_NAME, name);
	}

	public void setName(String name) {
		edit().putString(KEY_USER_NAME, name).commit();
	}

	public void setTag(String tag) {
		edit().putString(KEY_USER_TAG, tag).commit();
	}

	public void setTag(SharedPreferences.Editor editor, String tag) {
		// Unlike most Editor overloads, this one commits the passed editor, so every value already
		// staged on it is written at that moment.
		editor.putString(KEY_USER_TAG, tag).commit();
	}

	public String getTag() {
		return mPref.getString(KEY_USER_TAG, null);
	}

	// ////////////////////////////////user imgid/////////////////////////////////////////////////////////

	public String getImgId() {
		return mPref.getString(KEY_USER_IMGID, null);
	}

	public void setImgId(SharedPreferences.Editor editor, String imgId) {
		editor.putString(KEY_USER_IMGID, imgId);
	}

    public void setImgId(String imgId) {
        edit().putString(KEY_USER_IMGID, imgId).commit();
    }

	//////////////////////////////////user bkimg////////////////////////////////////////////////////////
    public void setBkImgId(String bkImgId) {
        edit().putString(KEY_USER_BKIMGID, bkImgId).commit();
    }

    public void setBkImgId(SharedPreferences.Editor editor, String bkImgId) {
        editor.putString(KEY_USER_BKIMGID, bkImgId);
    }

	public String  getBkImg() {
		return mPref.getString(KEY_USER_BKIMGID, null);
	}

	// ////////////////////////////////user loc lon/////////////////////////////////////////////////////////

	public double getLocLon() {
		// Longitude is kept as a String because SharedPreferences has no double type, and a float
		// would drop digits. For example, 116.397128 round-trips unchanged through String.valueOf
		// and parseDouble. When unset, the "0" default parses to 0.0.
		return Double.parseDouble(mPref.getString(KEY_USER_LOC_LON, "0"));
	}

	public void setLocLon(SharedPreferences.Editor editor, double lon) {
		editor.putString(KEY_USER_LOC_LON, String.valueOf(lon));
	}

	// ////////////////////////////////user loc lat////////////////////////////////////////////////////////

	public double getLocLat() {
		// Uses the same String encoding as getLocLon and returns 0.0 when nothing is stored.
		return Double.parseDouble(mPref.getString(KEY_USER_LOC_LAT, "0"));
	}

	public void setLocLat(SharedPreferences.Editor editor, double lat) {
		editor.putString(KEY_USER_LOC_LAT, String.valueOf(lat));
	}

	// ////////////////////////////////user loc radius////////////////////////////////////////////////////////

	public float getLocRadius() {
		// Unlike the coordinates, radius is stored as a native float; it returns 0 when unset.
		return mPref.getFloat(KEY_USER_LOC_RADIUS, 0);
	}

	public void setLocRadius(SharedPreferences.Editor editor, float radius) {
		editor.putFloat(KEY_USER_LOC_RADIUS, radius);
	}

	// //////////////////////////////////user loc province/////////////////////////////////////////////////

	public String getLocProvince() {
		// Province defaults to null, while the other place text fields below default to an empty
		// string.
		return mPref.getString(KEY_USER_LOC_PROVINCE, null);
	}

	public void setLocProvince(SharedPreferences.Editor editor, String province) {
		editor.putString(KEY_USER_LOC_PROVINCE, province);
	}

	// ////////////////////////////////user loc city////////////////////////////////////////////////////

	public String getLocCity() {
		return mPref.getString(KEY_USER_LOC_CITY, "");
	}

	public void setLocCity(SharedPreferences.Editor editor, String city) {
		editor.putString(KEY_USER_LOC_CITY, city);
	}

	public void setGpsGuice(SharedPreferences.Editor editor, boolean isGuice) {
		editor.putBoolean(KEY_USER_GPS_GUICE, isGuice);
	}

	public void setGpsGuice(boolean isGuice) {
		edit().putBoolean(KEY_USER_GPS_GUICE, isGuice).commit();
	}

	public boolean isGpsGuice() {
		// Defaults to true, so the flag reads as set until false is stored.
		return mPref.getBoolean(KEY_USER_GPS_GUICE, true);
	}

	// ////////////////////////////////user loc district////////////////////////////////////////////////

	public String getLocDistrict() {
		return mPref.getString(KEY_USER_LOC_DISTRICT, "");
	}

	public void setLocDistrict(SharedPreferences.Editor editor, String district) {
		editor.putString(KEY_USER_LOC_DISTRICT, district);
	}

	// ////////////////////////////////user loc street////////////////////////////////////////////////

	public String getLocStreet() {
		return mPref.getString(KEY_USER_LOC_STREET, "");
	}

	public void setLocStreet(SharedPreferences.Editor editor, String street) {
		editor.putString(KEY_USER_LOC_STREET, street);
	}

	// ////////////////////////////////user loc citycode////////////////////////////////////////////////

	public String getLocCityCode() {
		return mPref.getString(KEY_USER_LOC_CITYCODE, "");
	}

	public void setLocCityCode(SharedPreferences.Editor editor, String cityCode) {
		editor.putString(KEY_USER_LOC_CITYCODE, cityCode);
	}

	// ////////////////////////////////user loc districtcode////////////////////////////////////////////////

	public String getLocDistrictCode() {
		return mPref.getString(KEY_USER_LOC_DISTRICTCODE, "");
	}

	public void setLocDistrictCode(SharedPreferences.Editor editor,
			String districtCode) {
		editor.putString(KEY_USER_LOC_DISTRICTCODE, districtCode);
	}

	public long getLastUpTime() {
		// Returns 0 when never set.
		return mPref.getLong(KEY_LAST_UP_TIME, 0);
	}

	public void setLastUpTime(long time) {
		edit().putLong(KEY_LAST_UP_TIME, time).commit();
	}

	/**
	 * Defaults to 300000 ms (5 min), the safe mode's interval.
	 */
	public long getPutLocTime() {
		return mPref.getLong(KEY_USER_PUT_LOC_TIME, 300000);
	}

	public void setPutLocTime(long time) {
		edit().putLong(KEY_USER_PUT_LOC_TIME, time).commit();
	}

	// ////////////////////////////////user loc time////////////////////////////////////////////////

	public String getLocTime() {
		// The text format is whatever the writer supplied: the caller's UserLocation time, or
		// TimeUtil.formatTime output from setLoc's null branch.
		return mPref.getString(KEY_USER_LOC_TIME, "");
	}

	public void setLocTime(SharedPreferences.Editor editor, String time) {
		editor.putString(KEY_USER_LOC_TIME, time);
	}

	// ////////////////////////////////user loc address////////////////////////////////////////////////
	public String getLocAddress() {
		return mPref.getString(KEY_USER_LOC_ADDRESS, "");
	}

	public void setLocAddress(String address) {
		edit().putString(KEY_USER_LOC_ADDRESS, address).commit();
	}

	public void setLocAddress(SharedPreferences.Editor editor, String address) {
		editor.putString(KEY_USER_LOC_ADDRESS, address);
	}

	

	// ////////////////////////////////user loc////////////////////////////////////////////////

	public UserLocation getLoc() {
		// Builds a new UserLocation from the separately stored fields on each call, so later
		// changes to the returned object are not saved back. The last three constructor arguments
		// are fixed values, not read from storage.
		UserLocation loc = new UserLocation(getLocLat(), getLocLon(),
				getLocRadius(), getLocTime(), getLocProvince(), getLocCity(),
				getLocDistrict(), getLocStreet(), getLocCityCode(),
				getLocDistrictCode(), getLocAddress(), "",0,-1);
		return loc;
	}

	public void setLoc(SharedPreferences.Editor editor, UserLocation loc) {
		// A null location resets coordinates and radius to 0 and the place text fields to empty
		// strings. The time is still stamped with the current time, so getLocTime then reports
		// when the reset happened.
		if (loc == null) {
			setLocLon(editor, 0);
			setLocLat(editor, 0);
			setLocRadius(editor, 0f);
			setLocProvince(editor, "");
			setLocCity(editor, "");
			setLocDistrict(editor, "");
			setLocStreet(editor, "");
			setLocCityCode(editor, "");
			setLocDistrictCode(editor, "");
			setLocTime(editor,
					TimeUtil.formatTime(System.currentTimeMillis()));
			// Commits the caller's editor, which also writes any other values the caller had
			// staged on it before this call.
			editor.commit();
			return;
		}

		// Neither branch writes the address key, so only setLocAddress changes it and getLoc may
		// pair new coordinates with an older address.
		setLocLon(editor, loc.getLongitude());
		setLocLat(editor, loc.getLatitude());
		setLocRadius(editor, loc.getRadius());
		setLocProvince(editor, loc.getProvince());
		setLocCity(editor, loc.getCity());
		setLocDistrict(editor, loc.getDistrict());
		setLocStreet(editor, loc.getStreet());
		setLocCityCode(editor, loc.getCityCode());
		setLocDistrictCode(editor, loc.getDistrictCode());
		// The time is copied from loc as given, not stamped with the current time as in the null
		// branch.
		setLocTime(editor, loc.getTime());
		// Same commit as the null branch: the caller's other staged edits go out together with the
		// location.
		editor.commit();
	}

	// ////////////////////////////////user open id////////////////////////////////////////////////
	public String getOpenID() {
		return mPref.getString(KEY_USER_OPENID, null);
	}

	public void setOpenID(SharedPreferences.Editor editor, String openID) {
		editor.putString(KEY_USER_OPENID, openID);
	}

    public void setOpenID(String openID) {
        edit().putString(KEY_USER_OPENID, openID).commit();
    }

    //////////////////////////////////user open src id///////////////////////////////////////////////
    public String getOpenSrcID() {
        return mPref.getString(KEY_USER_OPENSCRID, null);
    }

    public void setOpenSrcID(SharedPreferences.Editor editor, String openSrcID) {
        editor.putString(KEY_USER_OPENSCRID, openSrcID);
    }

    public void setOpenSrcID(String openSrcID) {
        edit().putString(KEY_USER_OPENSCRID, openSrcID).commit();
    }
    // ////////////////////////////////account bind sim////////////////////////////////////////////////
    public void setAccountBindSim(boolean isBind) {
        edit().putBoolean(KEY_USER_ACCOUNT_BINDS_SIM, isBind).commit();
    }

	public void setAccountBindSim(SharedPreferences.Editor editor,
			boolean isBind) {
		editor.putBoolean(KEY_USER_ACCOUNT_BINDS_SIM, isBind);
	}

	public boolean getAccountBindSim() {
		// This flag and the QQ, WX and bind-state flags below all default to false when never
		// stored.
		return mPref.getBoolean(KEY_USER_ACCOUNT_BINDS_SIM, false);
	}

	// ////////////////////////////////account bind qq ////////////////////////////////////////////////
	public void setAccountBindQQ(boolean isBind) {
		edit().putBoolean(KEY_USER_ACCOUNT_BINDS_QQ, isBind).commit();
	}

	public void setAccountBindQQ(SharedPreferences.Editor editor, boolean isBind) {
		editor.putBoolean(KEY_USER_ACCOUNT_BINDS_QQ, isBind);
	}

	public boolean getAccountBindQQ() {
		return mPref.getBoolean(KEY_USER_ACCOUNT_BINDS_QQ, false);
	}

	// ////////////////////////////////account bind wx ////////////////////////////////////////////////
	public void setAccountBindWX(boolean isBind) {
		edit().putBoolean(KEY_USER_ACCOUNT_BINDS_WX, isBind).commit();
	}

	public void setAccountBindWX(SharedPreferences.Editor editor, boolean isBind) {
		editor.putBoolean(KEY_USER_ACCOUNT_BINDS_WX, isBind);
	}

	public boolean getAccountBindWX() {
		return mPref.getBoolean(KEY_USER_ACCOUNT_BINDS_WX, false);
	}

	// ////////////////////////////////account bind state ////////////////////////////////////////////////
	public boolean getBindState() {
		return mPref.getBoolean(KEY_USER_ACCOUNT_BIND_STATE, false);
	}

	public void setBindState(boolean isBind) {
		edit().putBoolean(KEY_USER_ACCOUNT_BIND_STATE, isBind).commit();
	}

	/**
	 * 是否可上传
	 */

	public void setIsUpload(boolean isUpdate) {
		// Commits immediately; the Editor overload below also commits the editor passed to it.
		edit().putBoolean(KEY_USER_LOC_IS_UPLOAD, isUpdate).commit();
	}

	public void setIsUpload(SharedPreferences.Editor editor, boolean isUpdate) {
		// Commits the caller's editor too, so every value already staged on it is written at once.
		editor.putBoolean(KEY_USER_LOC_IS_UPLOAD, isUpdate).commit();
	}

	public boolean isUpload() {
		// Defaults to true, so uploading counts as allowed until false is stored.
		return mPref.getBoolean(KEY_USER_LOC_IS_UPLOAD, true);
	}
	
	/** cachePos是否已被上传
	 * 
	 * @return true已被上传
	 */
	public boolean isLastUploadedCachePos(){
		return mPref.getBoolean(KEY_USER_LAST_UPLOADED_CACHEPOS, false);
	}
	
	
	public void setIsLastUploadedCachePos(boolean isLast ){
		// Commits immediately; there is no Editor overload for this flag, so it cannot be batched
		// with other writes.
		edit().putBoolean(KEY_USER_LAST_UPLOADED_CACHEPOS, isLast).commit();
	}
}

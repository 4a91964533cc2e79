/*
 * Keeps app-wide settings in one private SharedPreferences file: a user cookie, the last
 * version-check time and two flags. getInstance lazily creates one shared instance, so every
 * caller reads and writes the same file. Setters without an Editor parameter commit at once. The
 * Editor overload of setUserCookie only stages the value, so the caller must commit the editor it
 * got from edit().
 */
package com.selratix.weijian.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class SysPreference {

	public static final String KEY_COOKIE_USER = "a";

	public static final String KEY_CHECKVER_TIME = "b";
	public static final String KEY_GUIDEHELP = "c";
	public static final String KEY_DELETEFIRST = "d";

	private static final String fileName = "wj_a";

	private static SysPreference mInstance = null;

	/**
	 * The first check skips the lock once the instance exists. The second check, inside the
	 * synchronized block, stops two threads racing on first use from each building an instance.
	 */
	public static SysPreference getInstance(Context _ctx) {
		if (mInstance != null)
			return mInstance;

		synchronized (SysPreference.class) {
			if (mInstance == null) {
				mInstance = new SysPreference(_ctx);
			}
		}
		return mInstance;
	}

	private SharedPreferences mPref;

	private SysPreference(Context ctx) {
		// Binding to the application context means the singleton holds no reference to whichever
		// activity or service asked for it first.
		mPref = ctx.getApplicationContext().getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor edit() {
		return mPref.edit();
	}

	// //////////////////////////////////user cookie////////////////////////////////////////////////////////

	public String getUserCookie() {
		// Returns null until a cookie has been committed.
		return mPref.getString(KEY_COOKIE_USER, null);
	}

	public void setUserCookie(SharedPreferences.Editor editor, String cookie) {
		editor.putString(KEY_COOKIE_USER, cookie);
	}

	public void setUserCookie(String cookie) {
		edit().putString(KEY_COOKIE_USER, cookie).commit();
	}

	public long getCheckVerTime() {
		long time = 0;
		try {
			// getLong throws ClassCastException if the key holds another type; the catch turns
			// that into the 0 default.
			time = mPref.getLong(KEY_CHECKVER_TIME, 0);
		} catch (Exception e) {
		}
		return time;
	}

	public void setCheckVerTime(long time) {
		edit().putLong(KEY_CHECKVER_TIME, time).commit();
	}

	////////////////////////////////// guide help ////////////////////////////////////////////////////////
	/**
	 * True until the help screen has been shown once.
	 */
	public boolean isGuideHelp() {
		// Defaults to true when the key is absent, so a fresh install reads as not yet shown.
		return mPref.getBoolean(KEY_GUIDEHELP, true);
	}

	public void setGuideHelp(boolean isGuideHelp) {
		edit().putBoolean(KEY_GUIDEHELP, isGuideHelp).commit();
	}

	//////////////////////////////////is delete first ////////////////////////////////////////////////////////
	public boolean isDeleteFirst(){
		return mPref.getBoolean(KEY_DELETEFIRST, false);
	}
	
	public void setDeleteFirst(boolean isDelete){
		edit().putBoolean(KEY_DELETEFIRST, isDelete).commit();
	}
	
	

}

/*
 * Keeps three nullable strings and one boolean in a private preferences file, all read and written
 * through one shared instance. getInstance creates that instance lazily under a class lock and
 * binds it to the application context, so any Context can be passed in. Each setter commits its
 * value synchronously before returning.
 */
package com.selratix.weijian.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class CachePreference {
    private static final String fileName = "wj_c";

    public static final String KEY_CACHE_VT = "a";
    public static final String KEY_CACHE_FT = "b";
    public static final String KEY_CACHE_PT = "c";
    public static final String KEY_CACHE_FENCE = "d";

    private static CachePreference mInstance;

    SharedPreferences mPref;

    public static final CachePreference getInstance(Context ctx) {
        if (mInstance != null)
            return mInstance;

        synchronized (CachePreference.class) {
            if (mInstance == null) {
                mInstance = new CachePreference(ctx);
            }
        }

        return mInstance;
    }

    private CachePreference(Context ctx) {
        // Taking the application context means the singleton does not hold on to whichever
        // Activity first called getInstance.
        mPref = ctx.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getVT() {
        // Returns null until setVT has stored a value; getFT and getPT behave the same way for
        // their keys.
        return mPref.getString(KEY_CACHE_VT, null);
    }

    public void setVT(String vt) {
        mPref.edit().putString(KEY_CACHE_VT, vt).commit();
    }

    public String getFT() {
        return mPref.getString(KEY_CACHE_FT, null);
    }

    public void setFT(String ft) {
        mPref.edit().putString(KEY_CACHE_FT, ft).commit();
    }

    public String getPT() {
        return mPref.getString(KEY_CACHE_PT, null);
    }

    public void setPT(String pt) {
        mPref.edit().putString(KEY_CACHE_PT, pt).commit();
    }

    public void setFence(boolean b){
        mPref.edit().putBoolean(KEY_CACHE_FENCE, b).commit();
    }

    public boolean getFence(){
        // Reads false until setFence has been called.
        return mPref.getBoolean(KEY_CACHE_FENCE, false);
    }
}

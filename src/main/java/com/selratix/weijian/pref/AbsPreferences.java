/*
 * Wraps one named private SharedPreferences file as string key-value storage for subclasses, and
 * notifies registered listeners after each write or removal. Every call reopens the file by name
 * through the context. Each write is committed synchronously before any listener runs.
 */
package com.selratix.weijian.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AbsPreferences {
	private Context mContext;
	private String prefesFileName;
	/**
	 * Listeners are called in registration order. A listener added twice is called twice, and
	 * unregistering drops only its first occurrence.
	 */
	private List<PreferenceListener> mListeners = new ArrayList<PreferenceListener>();

	protected AbsPreferences(Context c, String prefesFileName) {
		this.mContext = c;
		this.prefesFileName = prefesFileName;
	}

	public void registerPreferenceListener(PreferenceListener func) {
		mListeners.add(func);
	}

	public void unRegisterPreferenceListener(PreferenceListener func) {
		mListeners.remove(func);
	}

	protected void putValue(String key, String value) {
		SharedPreferences.Editor e = getPref().edit();
		e.putString(key, value);
		e.commit();

		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onValueChange(key, value);
		}
	}

	protected String getValue(String key, String defValue) {
		String value = getPref().getString(key, defValue);
		return value;
	}

	protected void remove(String key) {
		getPref().edit().remove(key).commit();
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onValueChange(key, null);
		}
	}

	/**
	 * Unlike putValue and remove, clearing notifies no listener about the keys it wipes.
	 */
	protected void clear() {
		getPref().edit().clear().commit();
	}

	protected boolean contains(String key) {
		boolean returnValue = getPref().contains(key);
		return returnValue;
	}
	
	private SharedPreferences getPref() {
		SharedPreferences sharedata= mContext
				.getSharedPreferences(prefesFileName,
						Context.MODE_PRIVATE);
		return sharedata;
	}
}

/*
 * Callback for preference writes; value is null when a key is removed.
 */
package com.selratix.weijian.pref;

public interface PreferenceListener {
	void onValueChange(String key, String value);
}

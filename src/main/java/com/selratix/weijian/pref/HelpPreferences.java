/*
 * Keeps per-user mask guidance flags in a preferences file named after the user id that
 * UserPreferences holds when this singleton is first built. Flags are stored as strings and read
 * back as booleans that default to true.
 */
package com.selratix.weijian.pref;

import android.content.Context;

import com.selratix.weijian.App;

public class HelpPreferences extends AbsPreferences {
	/**蒙版引导页*/
	public static final String MASK_GUIDANCE = "mask_guidance";
	private static final String IS_FIRST_GUIDE="is_first_guide";
	private static final String GUIDE_FLAGS="guide_count";
	
	private static HelpPreferences sPreferences;

	public static HelpPreferences getInstance() {
		if (sPreferences == null) {
			synchronized (HelpPreferences.class) {
				if (sPreferences == null) {
					sPreferences = new HelpPreferences(App.self(),UserPreferences.getInstance().getUserId());
				}
			}
		}
		return sPreferences;
	}
	/**
	 * 释放本实例
	 */
	public void toDestroyInstance() {
		// Dropping the instance makes the next getInstance read the user id again, so a different
		// user id gets its own file.
		if (sPreferences != null) {
			sPreferences = null;
		}
	}

	private HelpPreferences(Context c,String preFlag) {
		super(c, preFlag);
	}
	
	/****通用蒙版引导页配置********************************************/
	public void setMaskGuidance(String flag, boolean maskGuidance) {
		putValue(flag, String.valueOf(maskGuidance));
	}
	
	public boolean getMaskGuidance(String flag) {
		return Boolean.valueOf(getValue(flag, "true"));
	}
	
	public void clearAll(){
		super.clear();
	}
	
}

package com.selratix.weijian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.service.DataLoadService;
import com.selratix.weijian.ui.WelcomeActivity;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.setting.HandPwdSettingActivity;
import com.selratix.weijian.ui.user.LoginActivity;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: keeps a registry of the live activities (by class) with their lifecycle state,
 * the WeChat and QQ entry points, and starts the data service that follows the login state.
 */
public class App extends Application {

	/**
	 * The statuses rise in lifecycle order. onActivityStarted relies on this: anything below
	 * STATUS_STARTED means the activity was only created.
	 */
	public static final int STATUS_CREATED = 1;
	public static final int STATUS_STARTED = 2;
	public static final int STATUS_RESUMED = 3;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_STOPPED = 5;

	private static final String WX_APPID = "YOUR_WX_APP_ID";
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";

	private static App sInstance;

	/**
	 * Outer key is the activity class and inner key the instance, both in insertion order. A class
	 * group is dropped when its last instance is destroyed, so no group stays empty.
	 */
	private final Map<Class, Map<Activity, ActivityInfo>> mActivityInfoGroupMap = new LinkedHashMap<Class, Map<Activity, ActivityInfo>>();
	private IWXAPI mWxApi;
	private Tencent mTencent;

	public static class ActivityInfo {
		private final Activity activity;
		private int status;

		ActivityInfo(Activity activity) {
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}

		public int getStatus() {
			return status;
		}
	}

	public static App self() {
		return sInstance;
	}

	public static RefWatcher getRefWatcher(Context context) {
		return RefWatcher.DISABLED;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the callbacks and the service start, so self() already works inside them.
		sInstance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				setStatus(activity, STATUS_CREATED);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Back at the front (a stopped screen shows again, none other is in front): when logged
				// in with a stored pattern, the lock asks it first.
				boolean back = mActivityInfoGroupMap.get(activity.getClass()).get(activity).status == STATUS_STOPPED;
				// The app is back at the front only if every tracked activity is merely created or
				// stopped. This activity's own entry must already exist from onActivityCreated,
				// and it still holds its previous status here.
				for (Map<Activity, ActivityInfo> group : mActivityInfoGroupMap.values())
					for (ActivityInfo info : group.values())
						back &= info.status < STATUS_STARTED || info.status == STATUS_STOPPED;
				// Updated only after the check, because the check needs this activity's status
				// from before it started.
				setStatus(activity, STATUS_STARTED);
				// These screens never trigger the lock, so the lock screen cannot open over itself
				// or over the login flow.
				if (back && UserController.getInstance(activity).isLogin()
						&& !TextUtils.isEmpty(UserPreference.getInstance(activity).getHandPwd())
						&& !(activity instanceof WelcomeActivity || activity instanceof GuideActivity
								|| activity instanceof LoginActivity || activity instanceof HandPwdSettingActivity))
					activity.startActivity(new Intent(activity, HandPwdSettingActivity.class).putExtra("isLock", true));
			}

			@Override
			public void onActivityResumed(Activity activity) {
				setStatus(activity, STATUS_RESUMED);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				setStatus(activity, STATUS_PAUSED);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				setStatus(activity, STATUS_STOPPED);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// An activity that was never tracked leaves the map unchanged.
				Map<Activity, ActivityInfo> group = mActivityInfoGroupMap.get(activity.getClass());
				if (group != null) {
					group.remove(activity);
					if (group.isEmpty())
						mActivityInfoGroupMap.remove(activity.getClass());
				}
			}
		});
		startService(new Intent(this, DataLoadService.class));
	}

	/**
	 * Creates the group and the entry on first sight, so any callback can be the first one seen
	 * for an activity.
	 */
	private void setStatus(Activity activity, int status) {
		Map<Activity, ActivityInfo> group = mActivityInfoGroupMap.get(activity.getClass());
		if (group == null) {
			group = new LinkedHashMap<Activity, ActivityInfo>();
			mActivityInfoGroupMap.put(activity.getClass(), group);
		}
		ActivityInfo info = group.get(activity);
		if (info == null) {
			info = new ActivityInfo(activity);
			group.put(activity, info);
		}
		info.status = status;
	}

	/**
	 * Returns the live map itself, so callers see later changes.
	 */
	public Map<Class, Map<Activity, ActivityInfo>> getActivityInfoGroupMap() {
		return mActivityInfoGroupMap;
	}

	/** Finishes every live activity. */
	public void finishAll() {
		// Instances are collected first so the map is not iterated while finishing activities run
		// the destroy callback, which removes entries.
		List<Activity> all = new ArrayList<Activity>();
		for (Map<Activity, ActivityInfo> group : mActivityInfoGroupMap.values())
			all.addAll(group.keySet());
		for (Activity activity : all)
			activity.finish();
	}

	public IWXAPI wxApi() {
		// Created and registered once, on first use.
		if (mWxApi == null) {
			mWxApi = WXAPIFactory.createWXAPI(this, WX_APPID, false);
			mWxApi.registerApp(WX_APPID);
		}
		return mWxApi;
	}

	public Tencent tencentApi() {
		if (mTencent == null)
			mTencent = Tencent.createInstance(QQ_APPID, this);
		return mTencent;
	}

	/**
	 * Does nothing unless tencentApi() has been called before.
	 */
	public void logoutTencent() {
		if (mTencent != null)
			mTencent.logout(this);
	}
}

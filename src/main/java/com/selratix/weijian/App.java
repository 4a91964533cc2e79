package com.selratix.weijian;

import android.app.Application;

/**
 * The application: the program's single instance, reachable from code that has no Context.
 */
public class App extends Application {

	private static App sInstance;

	public static App self() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}
}

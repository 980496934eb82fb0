/*
 * Starts the JPush client once, when the application process is created.
 */
package com.landedor.xue;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class ZuoyeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
	}
}

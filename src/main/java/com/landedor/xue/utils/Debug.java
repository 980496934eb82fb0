/*
 * Sends debug messages to logcat under one fixed app tag.
 */
package com.landedor.xue.utils;

import android.util.Log;

public class Debug {

	public static void log(String msg) {
		Log.d("zuoye", msg);
	}
}

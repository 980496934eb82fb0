/*
 * Small platform helpers: a User-Agent string built from the installed version name, the API
 * level, and showing or hiding the soft keyboard.
 */
package com.landedor.xue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtils {

	// 请求头里的User-Agent，如 android/zuoye1.0
	public static String getUAStr(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "android/zuoye" + version;
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static void hiddenKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Hiding needs the focused view's window token; with no focused view nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void openKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles, so calling it while the keyboard is already up can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}

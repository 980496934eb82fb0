// Stand-in for the push SDK's AppConfig: the app-wide settings the push code reads.
package cn.jpush.android;

import android.content.Context;

public final class AppConfig {
	public static String imsi;
	public static String appKey;
	public static String defaultFallbackUrl;
	public static Context appContext;
	public static int iconResId;

	/** Takes the app's context and icon; an app without an icon can't show push notifications. */
	public static boolean isValid(Context context) {
		appContext = context;
		iconResId = context.getApplicationInfo().icon;
		return iconResId != 0;
	}
}

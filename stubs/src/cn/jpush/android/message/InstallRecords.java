// Stand-in for the push SDK's InstallRecords: the record DownloadRecorder keeps of an app a message offered.
package cn.jpush.android.message;

import android.content.Context;

public final class InstallRecords {
	static final String PREFS = "cn.jpush.android.installs";

	/** "messageId,tag" for the package, or null. */
	public static String get(Context context, String packageName) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(packageName, null);
	}
}

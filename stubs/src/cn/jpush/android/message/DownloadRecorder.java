// Stand-in for the push SDK's DownloadRecorder: records which message offered a downloaded app.
package cn.jpush.android.message;

import android.content.Context;

public final class DownloadRecorder {
	public static void record(Context context, String messageId, String packageName, String tag) {
		context.getSharedPreferences(InstallRecords.PREFS, Context.MODE_PRIVATE).edit().putString(packageName, messageId + "," + tag).apply();
	}
}

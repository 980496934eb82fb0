// Stand-in for the push SDK's ManifestReader: reads a <meta-data> value of the app's manifest.
package cn.jpush.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestReader {
	public static String readValue(Context context, String name, String fallback) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return data == null ? fallback : data.getString(name, fallback);
		} catch (PackageManager.NameNotFoundException e) {
			return fallback;
		}
	}
}

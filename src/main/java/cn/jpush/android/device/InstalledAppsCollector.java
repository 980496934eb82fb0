/*
 * Turns the device's installed packages into a JSON array with one object per package. Each object
 * holds the label, package name, version name and version code. The JSON keys come from a
 * four-entry string table built in the static initializer, so collectInstalledApps must not run
 * before class initialization completes. The package list is first copied into AppInfo holders and
 * then serialized in a second pass.
 */
package cn.jpush.android.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstalledAppsCollector {

	private static final String[] strings;

	static {
		// Fills buffer slots 0 to 3 in order, XORing each character with a key chosen by its index
		// mod 5. The array is assigned to strings only after the last slot is set.
		String[] buffer = new String[4];
		String tmp = "";
		int currentBufferIndex = -1;
		int currentResultIndex = 0;
		outer:
		while (true) {
			char[] chs = tmp.toCharArray();
			int size = chs.length;
			int position = 0;
			boolean decoding = size == 1;
			while (true) {
				if (decoding) {
					// one character per pass, keyed by its position
					int index = position;
					while (true) {
						char c = chs[position];
						int mod = index % 5;
						// Read the nested conditional from the outside in: mod 0 gives 52, 1 gives
						// 35, 2 gives 109, 3 gives 32 and 4 gives 62.
						chs[position] = (char) (c ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 62 : 32 : 109 : 35 : 52));
						index++;
						if (size != 0) {
							break;
						}
						position = size;
					}
					position = index;
					decoding = false;
					continue;
				}
				if (size <= position) {
					String decoded = new String(chs).intern();
					// The first pass hits default because currentBufferIndex starts at -1 and
					// fills slot 0. Cases 0 and 1 fill slots 1 and 2, and case 2 fills slot 3 and
					// leaves both loops.
					switch (currentBufferIndex) {
					case 0:
						buffer[currentResultIndex] = decoded;
						tmp = "";
						currentBufferIndex = 1;
						currentResultIndex = 2;
						break;
					case 1:
						buffer[currentResultIndex] = decoded;
						tmp = "";
						currentBufferIndex = 2;
						currentResultIndex = 3;
						break;
					case 2:
						buffer[currentResultIndex] = decoded;
						strings = buffer;
						break outer;
					default:
						buffer[currentResultIndex] = decoded;
						tmp = "";
						currentBufferIndex = 0;
						currentResultIndex = 1;
						break;
					}
					break;
				}
				decoding = true;
			}
		}

	}

	/**
	 * 收集设备上已安装的程序
	 */
	public static JSONArray collectInstalledApps(Context context) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

		// collect installed apps
		List<PackageInfo> installedPackages = context.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < installedPackages.size(); i++) {

			PackageInfo packageInfo = installedPackages.get(i);

			AppInfo installedApp = new AppInfo();
			// loadLabel resolves the label through the PackageManager, which may read each app's
			// resources, so this loop costs more as more apps are installed.
			installedApp.name = packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
			installedApp.packageName = packageInfo.packageName;
			installedApp.versionName = packageInfo.versionName;
			installedApp.versionCode = packageInfo.versionCode;

			apps.add(installedApp);

		}

		// save to json;
		JSONArray array = new JSONArray();

		try {
			for (AppInfo app : apps) {
				JSONObject jsonApp = new JSONObject();

				// The keys come from table slots in the order 0, 3, 2, 1. A new field needs a
				// matching slot in the static initializer.
				jsonApp.put(strings[0], app.name);
				jsonApp.put(strings[3], app.packageName);
				jsonApp.put(strings[2], app.versionName);
				// versionCode is an int, so it is stored as a JSON number while the other three
				// values are strings.
				jsonApp.put(strings[1], app.versionCode);

				array.put(jsonApp);
			}

		} catch (JSONException e) {
		}

		// If put throws partway through, the exception is swallowed and the array keeps every
		// object added before the failure.
		return array;
	}
}

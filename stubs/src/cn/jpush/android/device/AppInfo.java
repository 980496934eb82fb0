// Stand-in for the push SDK's AppInfo: one installed app, as InstalledAppsCollector lists it.
package cn.jpush.android.device;

public class AppInfo {
	public String name, packageName, versionName;
	public int versionCode;
}

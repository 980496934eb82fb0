// Stand-in for the push SDK's ErrorMessages: the package events reported to the push server.
package cn.jpush.android.service;

public final class ErrorMessages {
	public static String packageAdded(String packageName) {
		return "package added " + packageName;
	}

	public static String packageRemoved(String packageName) {
		return "package removed " + packageName;
	}
}

// Stand-in for the push SDK's NetworkStatus: whether the device is online, as PushReceiver last saw it.
package cn.jpush.android.service;

public final class NetworkStatus {
	public static boolean connected;
}

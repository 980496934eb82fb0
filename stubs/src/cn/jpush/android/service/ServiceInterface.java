// Stand-in for the push SDK's ServiceInterface: starts and schedules PushService and passes messages and
// reports between the push code, the app and the push server stand-in.
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.message.ActivityMessage;
import cn.jpush.android.message.BasePushMessage;
import pushserver.PushServer;

public final class ServiceInterface {
	/** Sends PushReceiver its start action after delay ms. */
	public static void startDelayed(Context context, int delay) {
		PushService.reconnectPending = false;
		Intent start = new Intent(PushReceiver.strings[26]).setClass(context, PushReceiver.class);
		new Handler(Looper.getMainLooper()).postDelayed(() -> context.sendBroadcast(start), delay);
	}

	public static void restartService(Context context) {
		PushService.restartPending = false;
		startDelayed(context, 0);
	}

	public static void onNetworkConnected(Context context) {
	}

	public static void onNetworkDisconnected(Context context) {
		PushService.reconnectPending = true;
		context.stopService(new Intent(context, PushService.class));
	}

	/** AlarmReceiver wakes PushService every scheduleValue seconds. */
	public static void applySchedule(Context context) {
		long every = PushService.scheduleValue * 1000L;
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + every, every, alarm);
	}

	// Settings PushPrefs hands over that this stand-in does not use.
	public static void setPrimaryValue(int value) {}
	public static void setSecondaryValue(int value) {}
	public static void setPrimaryText(String text) {}
	public static void setSecondaryText(String text) {}

	public static String getClientId(Context context) {
		return PushService.clientId;
	}

	/** Hands the app a message meant for it rather than for a notification. */
	public static void deliverMessage(Context context, ActivityMessage message) {
		String pkg = context.getPackageName();
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(pkg).setPackage(pkg)
				.putExtra(JPushInterface.EXTRA_ALERT, message.content).putExtra(JPushInterface.EXTRA_EXTRA, message.rawJson));
	}

	/** Hands a message's download to DownloadService, as its retry does. */
	public static void dispatchMessage(Context context, BasePushMessage message) {
		context.startService(new Intent(context, DownloadService.class).putExtra(DownloadService.strings[2], message));
	}

	/** Reports carry the device id. */
	public static void reportStatus(String messageId, int code, Context context) {
		PushServer.report(DeviceHelper.getDeviceId(context) + " " + messageId + " " + code);
	}

	public static void reportMessageStatus(String messageId, int code, Context context) {
		reportStatus(messageId, code, context);
	}

	public static void reportStatusWithData(String messageId, int code, String data, Context context) {
		PushServer.report(DeviceHelper.getDeviceId(context) + " " + messageId + " " + code + " " + data);
	}

	public static void reportMessageResult(String messageId, int code, String data, Context context) {
		reportStatusWithData(messageId, code, data, context);
	}

	public static void reportEvent(Context context, String event) {
		PushServer.report(DeviceHelper.getDeviceId(context) + " " + event);
	}
}

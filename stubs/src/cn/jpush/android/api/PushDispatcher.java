// Stand-in for the push SDK's PushDispatcher: shows push messages as Android notifications. Opening one
// broadcasts JPushInterface.ACTION_NOTIFICATION_OPENED with the message's extras to the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.AppConfig;
import cn.jpush.android.message.BasePushMessage;

import java.util.HashMap;

public final class PushDispatcher {
	private static final String CHANNEL = "push";

	public static void showNotification(Context context, BasePushMessage message) {
		showNotificationWithOptions(context, message, true, true);
	}

	/** autoCancel: the notification goes once opened; sound: it plays the default sound. */
	public static void showNotificationWithOptions(Context context, BasePushMessage message, boolean autoCancel, boolean sound) {
		int id = getNotificationId(message.messageId, 0);
		String pkg = context.getPackageName();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(pkg).setPackage(pkg)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, message.title)
				.putExtra(JPushInterface.EXTRA_ALERT, message.content)
				.putExtra(JPushInterface.EXTRA_EXTRA, message.rawJson)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		Notification notification = buildNotification(context, id, opened, message, autoCancel, true);
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/** broadcast: opening it sends intent as a broadcast, else starts it as an activity. */
	public static Notification buildNotification(Context context, int id, Intent intent, BasePushMessage message, boolean autoCancel, boolean broadcast) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pending = broadcast ? PendingIntent.getBroadcast(context, id, intent, flags) : PendingIntent.getActivity(context, id, intent, flags);
		String title = TextUtils.isEmpty(message.title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : message.title;
		return new Notification.Builder(context, CHANNEL).setSmallIcon(AppConfig.iconResId).setContentTitle(title)
				.setContentText(message.content).setContentIntent(pending).setAutoCancel(autoCancel).build();
	}

	/** kind 0 is a message's own notification, 1 its download progress. */
	public static int getNotificationId(String messageId, int kind) {
		return 31 * String.valueOf(messageId).hashCode() + kind;
	}

	/** The notification of a message whose app has been installed goes. */
	public static void onAppInstalled(Context context, String messageId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotificationId(messageId, 0));
	}

	public static void resendMessage(Context context, BasePushMessage message) {
		message.show(context);
	}

	/** The ids of the named resources of one type that the app has. */
	public static HashMap<String, Integer> getResourceIds(String type, String[] names) {
		HashMap<String, Integer> ids = new HashMap<>();
		Context context = AppConfig.appContext;
		for (String name : names) {
			int id = context.getResources().getIdentifier(name, type, context.getPackageName());
			if (id != 0) {
				ids.put(name, id);
			}
		}
		return ids;
	}
}

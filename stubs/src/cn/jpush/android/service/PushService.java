// Stand-in for the push SDK's PushService: holds the device's link to the push server stand-in
// (pushserver.PushServer), registers the alias it is handed and shows the messages that come over the link.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.message.MessageDispatcher;
import cn.jpush.android.message.PushMessage;
import pushserver.PushServer;

public class PushService extends Service implements PushServer.Device {
	public static final String EXTRA_ALIAS = "cn.jpush.android.service.ALIAS";
	public static boolean traceEnabled, mainEnabled, backupEnabled, featureEnabled, statusEnabled, optionEnabled;
	public static boolean restartPending, reconnectPending;
	public static int logLevel, countValue, limitValue;
	public static int scheduleValue = 300;
	public static String tagText;
	public static long timeValue;
	static String clientId;
	private static boolean serviceEnabled = true;

	public static boolean isEnabled() {
		return serviceEnabled;
	}

	public static void setServiceEnabled(boolean on) { serviceEnabled = on; }
	public static void setTraceEnabled(boolean on) { traceEnabled = on; }

	// Settings PushPrefs hands over that this stand-in does not use.
	public static void setModeEnabled(boolean on) {}
	public static void setReportEnabled(boolean on) {}
	public static void setModeValue(int value) {}
	public static void setServiceValue(int value) {}
	public static void setReportValue(int value) {}
	public static void setOptionValue(int value) {}
	public static void setServiceText(String text) {}
	public static void setModeText(String text) {}
	public static void setReportText(String text) {}
	public static void setOptionText(String text) {}

	@Override
	public void onCreate() {
		super.onCreate();
		clientId = PushServer.register();
		ServiceInterface.applySchedule(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String alias = intent == null ? null : intent.getStringExtra(EXTRA_ALIAS);
		if (alias != null) {
			PushServer.setAlias(this, alias);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		restartPending = true;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void deliver(String messageId, String content, String extra) {
		PushMessage message = MessageDispatcher.parseMessage(this, content, messageId, extra);
		if (message != null && message.needsNotify) {
			MessageDispatcher.dispatch(this, message);
		}
	}
}

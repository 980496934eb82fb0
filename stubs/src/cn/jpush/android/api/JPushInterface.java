// Stand-in for the JPush SDK's JPushInterface: the calls and broadcast names the app uses.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.api.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.NOTIFICATION_ID";

	/** Starts the push machinery through PushReceiver's start action. */
	public static void init(Context context) {
		ServiceInterface.startDelayed(context, 0);
	}

	/** Has PushService register the alias with the push server; tags are not kept. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		context.startService(new Intent(context, PushService.class).putExtra(PushService.EXTRA_ALIAS, alias));
	}
}

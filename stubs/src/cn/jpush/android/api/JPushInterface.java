// Stand-in for the JPush SDK's JPushInterface: the calls and broadcast names the app uses.
package cn.jpush.android.api;

import android.content.Context;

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

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}

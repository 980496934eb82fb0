// Stand-in for the push SDK's MessageDispatcher: parses the messages the push server sends and hands them on.
package cn.jpush.android.message;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import cn.jpush.android.service.ServiceInterface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDispatcher {
	/** content is the message's JSON, extra the app's extras; a message that does not parse is reported (996). */
	public static PushMessage parseMessage(Context context, String content, String messageId, String extra) {
		PushMessage message = new PushMessage();
		message.messageId = messageId;
		message.rawJson = extra;
		try {
			return message.parse(context, new JSONObject(content)) ? message : null;
		} catch (JSONException e) {
			ServiceInterface.reportStatus(messageId, 996, context);
			return null;
		}
	}

	public static void dispatch(Context context, PushMessage message) {
		message.show(context);
	}

	public static boolean isValidUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	public static JSONObject getContentJson(Context context, String messageId, JSONObject doc, String key) {
		JSONObject content = doc.optJSONObject(key);
		if (content == null) {
			ServiceInterface.reportStatus(messageId, 996, context);
		}
		return content;
	}

	/** A message with nothing to show goes to the app. */
	public static boolean shouldDeliverToService(List items, String content, Context context) {
		return items == null || items.isEmpty();
	}

	/** Whether the app named by key is installed at version or later. */
	public static boolean isCached(String key, int version, Context context) {
		try {
			return context.getPackageManager().getPackageInfo(key, 0).versionCode >= version;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

// Stand-in for the push SDK's PushMessage: a notification from the push server, its content
// {"title": ..., "alert": ...} and the app's extras (rawJson).
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.api.PushDispatcher;

import org.json.JSONObject;

public class PushMessage extends PushMessage2 {
	public boolean needsNotify;
	public boolean notifyApproved;

	@Override
	public void show(Context context) {
		PushDispatcher.showNotification(context, this);
	}

	/** A message without alert text is not shown. */
	@Override
	protected boolean parse(Context context, JSONObject doc) {
		title = doc.optString("title");
		content = doc.optString("alert");
		needsNotify = content.length() > 0;
		return true;
	}
}

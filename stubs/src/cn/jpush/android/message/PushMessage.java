// Stand-in for the push SDK's PushMessage: what the push server sends. Content with a "type" is one of the
// SDK's message kinds (0 download, 2 silent, 3 activity), read by that kind's own parseJson; other content
// is a notification {"title": ..., "alert": ...}. rawJson holds the app's extras.
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.api.PushDispatcher;

import org.json.JSONObject;

public class PushMessage extends BasePushMessage {
	public boolean needsNotify;
	public boolean notifyApproved;
	private BasePushMessage kind;

	@Override
	public void show(Context context) {
		if (kind != null) {
			kind.show(context);
		} else {
			PushDispatcher.showNotification(context, this);
		}
	}

	/** A notification without alert text is not shown. */
	@Override
	protected boolean parse(Context context, JSONObject doc) {
		title = doc.optString("title");
		content = doc.optString("alert");
		int type = doc.optInt("type", -1);
		kind = type == 0 ? new DownloadMessage() : type == 2 ? new SilentMessage() : type == 3 ? new ActivityMessage() : null;
		if (kind == null) {
			needsNotify = content.length() > 0;
			return true;
		}
		kind.messageId = messageId;
		kind.rawJson = rawJson;
		return needsNotify = kind.parseJson(context, doc);
	}
}

// Stand-in for the push SDK's SilentMessage: a message that shows nothing itself; DownloadService fetches its
// file quietly and notifies once it is in.
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

public class SilentMessage extends BasePushMessage {
	public String titleText, contentText, bodyText;

	public SilentMessage() {
		msgType = 2;
	}

	@Override
	public void show(Context context) {
		ServiceInterface.dispatchMessage(context, this);
	}

	@Override
	protected boolean parse(Context context, JSONObject doc) {
		titleText = doc.optString("title");
		contentText = doc.optString("content");
		bodyText = doc.optString("body");
		return true;
	}
}

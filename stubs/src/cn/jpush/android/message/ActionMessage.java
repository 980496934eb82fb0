// Stand-in for the push SDK's ActionMessage: an in-app message that offers an app to download and install.
package cn.jpush.android.message;

import android.content.Context;

import org.json.JSONObject;

public abstract class ActionMessage extends BasePushMessage {
	public String titleText, contentText, bodyText, customTag, checkKey, fallbackPackageName;
	public boolean useCustomTag, showNotification, autoInstall;
	public int checkVersion, mode;
	public Object payload;

	@Override
	protected boolean parse(Context context, JSONObject doc) {
		titleText = doc.optString("title");
		contentText = doc.optString("content");
		bodyText = doc.optString("body");
		checkKey = fallbackPackageName = doc.optString("package");
		checkVersion = doc.optInt("version");
		customTag = doc.optString("tag");
		useCustomTag = customTag.length() > 0;
		showNotification = doc.optBoolean("notify", true);
		autoInstall = doc.optBoolean("install");
		return true;
	}
}

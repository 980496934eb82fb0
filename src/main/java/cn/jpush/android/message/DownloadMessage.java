/*
 * Holds the fields of a message whose page may need fetching, and hands its display to a
 * background thread. parse fills the fields from JSON. show starts a DownloadTask with this object
 * as both source and message, so the task reads the parsed mode, flag and URL from it and writes
 * localPath back into it.
 */
package cn.jpush.android.message;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.jpush.android.device.JsonUtils;
import cn.jpush.android.device.Logger;

public final class DownloadMessage extends BasePushMessage {
	
	private static final String strings[] = new String[] {
		/*    0 */ decode(""),
		/*    1 */ decode(""),
		/*    2 */ decode(""),
		/*    3 */ decode(""),
		/*    4 */ decode(""),
		/*    5 */ decode(""),
	};
	
	
	public int mode;
	public boolean needsDownload;
	
	public ArrayList resourceNames = new ArrayList();
	public String content2 = "";
	public String title2 = "";
	public String pageUrl;
	public String localPath;
	public String code = "";
	
	public DownloadMessage() {
		msgType = 0;
	}
	
	@Override
	public final void show(Context context) {
		Logger.onRequestStart();
		new DownloadTask(this, context, this).start();
	}
	
	@Override
	public final boolean parse(Context context, JSONObject obj) {
		Logger.onRequestStart();
		pageUrl = obj.optString(strings[5], "").trim();
		
		mode = obj.optInt(strings[4], 0);
		// The flag is inverted: a missing or 0 value means a download is needed. Only then is the
		// resource list read; otherwise resourceNames keeps its initial empty list.
		needsDownload = obj.optInt(strings[1], 0) == 0;
		if (needsDownload) {
			resourceNames = JsonUtils.toList(obj.optJSONArray(strings[2]));
		}
		
		content2 = obj.optString(strings[3], "");
		title2 = obj.optString(strings[0], "");
		
		// Always reports success. Missing keys leave defaults, such as an empty pageUrl.
		return true;
	}
	
	private static String decode(String str) {
		char[] cb = str.toCharArray();
		for (int i = 0, end = (cb.length == 1)?1:0; (end != 0)?true:(cb.length > i); ++i, end = 0) {
			char c = cb[i];
			int k = (i % 5);
			cb[i] =
				(char)(c ^ ((k == 0)? 11 :
				((k == 1)? 68 :
				((k == 2)? 44 :
				((k == 3)? 121 : 30)))));
		}
		return new String(cb).intern();
	}
}

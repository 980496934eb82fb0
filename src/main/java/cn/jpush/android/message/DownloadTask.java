/*
 * Runs on its own thread to fetch a message page, save it locally and show a notification. At each
 * outcome it reports a numeric status to the service: 995 when shown, 996 for a bad URL, and 1014,
 * plus 1021 with device data, on failure. The mode and code checks stop the task before any
 * network access. The page is fetched up to four times, its listed resources are downloaded
 * against the page's base URL, and the text is written to a per-message directory. That path is
 * stored in localPath before the notification is shown.
 */
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.api.PushDispatcher;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.FileUtils;
import cn.jpush.android.device.HttpUtil;
import cn.jpush.android.device.Logger;
import cn.jpush.android.device.StorageDirs;
import cn.jpush.android.service.ServiceInterface;

final class DownloadTask extends Thread {
	
	private static final String strings[] = new String[] {
		/*    0 */ decode(""),
		/*    1 */ decode(""),
	};
	
	
	final DownloadMessage source;
	final Context context;
	final DownloadMessage message;
	
	/*package*/ DownloadTask(DownloadMessage source, Context context, DownloadMessage message) {
		super();
		this.source = source;
		this.context = context;
		this.message = message;
	}
	
	@Override
	public final void run() {
		String content = null;
		boolean fetched = true;
		if (source.mode == 1) {
			// mode 1 reports and shows at once
			ServiceInterface.reportStatus(source.messageId, 995, context);
			PushDispatcher.showNotification(context, source);
			return;
		} else {
			// Only a code of exactly one char lets the task go on; an empty or longer code ends it
			// without any report.
			if (source.code.equals("") || source.code.length() > 1) {
				return;
			}
			if (source.mode != 0) {
				new StringBuilder(strings[0]).append(source.mode).toString();
				Logger.onRequestEmpty();
				return;
			}
		}
		
		String messageId = message.messageId;
		String url = message.pageUrl;
		
		if (!source.needsDownload) {
			ServiceInterface.reportStatus(messageId, 995, context);
			PushDispatcher.showNotification(context, message);
		}else if (!MessageDispatcher.isValidUrl(url)) {
			ServiceInterface.reportStatus(messageId, 996, context);
		}else {
			// At most four attempts. The loop stops at the first response that isHttpUtil accepts,
			// so fetched ends false only if all four fail.
			for (int i = 0; i < 4; ++i) {
				content = HttpUtil.fetchString(url, 5, 5000L);
				if (!HttpUtil.isInvalidResponse(content)) {
					fetched = true;
					break;
				}
				fetched = false;
			}
			if (!fetched) {
				Logger.onRequestEmpty();
				ServiceInterface.reportStatus(messageId, 1014, context);
				ServiceInterface.reportStatusWithData(messageId, 1021, DeviceHelper.buildDeviceJson(context, url), context);
				return;
			}
			
			String baseUrl = url.substring(0, url.lastIndexOf("") + 1);
			boolean resourcesResult = BasePushMessage.downloadResources(message.resourceNames, context, baseUrl, messageId);
			// A resource failure aborts only when the message's enabled flag is set. Otherwise the
			// page is saved even if some resources are missing.
			if (source.enabled && !resourcesResult) {
				Logger.onRequestEmpty();
				ServiceInterface.reportStatus(messageId, 1014, context);
			}else {
				String mainFilePath = StorageDirs.getSubDir(context, messageId) + messageId;
				// localPath is set only after a successful write, so a failed write reports 1014
				// and leaves localPath unset.
				if (FileUtils.writeText(mainFilePath, content, context)) {
					message.localPath = new StringBuilder(strings[1]).append(mainFilePath).toString();
					ServiceInterface.reportStatus(messageId, 995, context);
					PushDispatcher.showNotification(context, message);
				}else {
					ServiceInterface.reportStatus(messageId, 1014, context);
				}
			}
		}
	}
	
	private static String decode(String str) {
		char[] cb = str.toCharArray();
		for (int i = 0, end = (cb.length == 1)?1:0; (end != 0)?true:(cb.length > i); ++i, end = 0) {
			char c = cb[i];
			int k = (i % 5);
			cb[i] =
				(char)(c ^ ((k == 0)? 33 :
				((k == 1)? 109 :
				((k == 2)? 49 :
				((k == 3)? 24 : 37)))));
		}
		return new String(cb).intern();
	}
}

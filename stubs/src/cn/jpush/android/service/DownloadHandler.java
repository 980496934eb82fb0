// Stand-in for the push SDK's DownloadHandler: tells the user, on the main thread, that a download found no storage.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.PushDispatcher;

final class DownloadHandler extends Handler {
	private final DownloadService service;

	DownloadHandler(DownloadService service, Context context) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadService.notifyDownloadResult(service, PushDispatcher.getNotificationId(service.currentTask.messageId, 1), service.currentTask, 3);
	}
}

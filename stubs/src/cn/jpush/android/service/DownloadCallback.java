// Stand-in for the push SDK's DownloadCallback: turns Downloader's progress and result into DownloadService's
// notifications and its pending-task queue.
package cn.jpush.android.service;

import cn.jpush.android.message.BasePushMessage;

final class DownloadCallback {
	private final DownloadService service;
	private final boolean quiet;
	private final int id;

	/** quiet: no progress notification (the file is cached or the message silent). */
	DownloadCallback(DownloadService service, boolean quiet, int id) {
		this.service = service;
		this.quiet = quiet;
		this.id = id;
	}

	void onProgress(BasePushMessage task, long done, long total) {
		if (!quiet) {
			service.updateProgress(task, id, done, total);
		}
	}

	void onResult(BasePushMessage task, int result) {
		if (result == 0) {
			DownloadService.pendingTasks.remove(task);
			service.notificationManager.cancel(id);
			DownloadService.onDownloadFinished(service, task);
		} else {
			task.redispatch = Downloader.canRetry(result);
			DownloadService.notifyDownloadResult(service, id, task, result);
		}
	}
}

/*
 * An IntentService that takes one push message per intent and prepares it for download. It checks
 * external storage, adds the message to the shared static pendingTasks queue, shows a progress
 * notification for in-app messages that are not cached, and then creates a Downloader with a
 * DownloadCallback. Package-level helpers post progress, result and completion notifications
 * through the shared notificationManager; on completion they also record the downloaded package
 * and may open the file. The static block builds a 22-entry string table used for the worker name,
 * the intent extra key, actions and resource names, and it also creates pendingTasks. Every static
 * member therefore depends on that block having run.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.AppConfig;
import cn.jpush.android.api.PushDispatcher;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.Logger;
import cn.jpush.android.message.ActionMessage;
import cn.jpush.android.message.DownloadRecorder;
import cn.jpush.android.message.MessageDispatcher;
import cn.jpush.android.message.BasePushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Service that downloads the content of push messages and shows the progress
 * in a notification.
 */
public class DownloadService extends IntentService {

	/**
	 * Package-visible, so other classes in this package can read the same 22 entries.
	 */
	static final String[] strings;

	static {
		// Every character is XORed with a key chosen by its index mod 5; mod 4 keeps the default
		// 76.
		String[] buffer = new String[22];
		String tmp = "";
		int currentBufferIndex = -1;
		int currentResultIndex = 0;
		outer:
		for (;;) {
			char[] tmps = tmp.toCharArray();
			int length = tmps.length;
			int position = 0;
			boolean decoding = length == 1;
			for (;;) {
				if (decoding) {
					// one character per pass, keyed by its position
					int index = position;
					for (;;) {
						char c = tmps[position];
						int key = 76;
						switch (index % 5) {
						case 1:
							key = 14;
							break;
						case 2:
							key = 3;
							break;
						case 3:
							key = 110;
							break;
						}
						tmps[position] = (char) (c ^ key);
						index++;
						if (length != 0) {
							break;
						}
						position = length;
					}
					position = index;
					decoding = false;
					continue;
				}
				if (length <= position) {
					tmp = new String(tmps).intern();
					int nextIndex = 1 + currentResultIndex;
					// Slots fill strictly in order. The first pass takes default because
					// currentBufferIndex starts at -1 and writes slot 0. Each case k then writes
					// slot k+1, until case 20 writes slot 21 and publishes the array.
					switch (currentBufferIndex) {
					case 0:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 1;
						tmp = "";
						break;
					case 1:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 2;
						tmp = "";
						break;
					case 2:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 3;
						tmp = "";
						break;
					case 3:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 4;
						tmp = "";
						break;
					case 4:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 5;
						tmp = "";
						break;
					case 5:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 6;
						tmp = "";
						break;
					case 6:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 7;
						tmp = "";
						break;
					case 7:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 8;
						tmp = "";
						break;
					case 8:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 9;
						tmp = "";
						break;
					case 9:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 10;
						tmp = "";
						break;
					case 10:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 11;
						tmp = "";
						break;
					case 11:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 12;
						tmp = "";
						break;
					case 12:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 13;
						tmp = "";
						break;
					case 13:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 14;
						tmp = "";
						break;
					case 14:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 15;
						tmp = "";
						break;
					case 15:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 16;
						tmp = "";
						break;
					case 16:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 17;
						tmp = "";
						break;
					case 17:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 18;
						tmp = "";
						break;
					case 18:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 19;
						tmp = "";
						break;
					case 19:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 20;
						tmp = "";
						break;
					case 20:
						buffer[currentResultIndex] = tmp;
						strings = buffer;

						// pendingTasks is created here, ahead of its declaration. Giving the field
						// at its declaration an initializer would run after this block and replace
						// the queue.
						pendingTasks = new ConcurrentLinkedQueue<BasePushMessage>();
						break outer;
					default:
						buffer[currentResultIndex] = tmp;
						currentResultIndex = nextIndex;
						currentBufferIndex = 0;
						tmp = "";
						break;
					}
					break;
				}
				decoding = true;
			}
		}

	}

	/**
	 * A raw queue shared by every service instance and thread. Its elements are cast back to
	 * BasePushMessage when polled.
	 */
	public static ConcurrentLinkedQueue pendingTasks;
	/**
	 * Created once in onCreate and then reused; the same Bundle goes to every Downloader across
	 * service instances.
	 */
	private static Bundle extras;

	/**
	 * Package-visible so the static notifyDownloadResult can post through a service instance.
	 */
	NotificationManager notificationManager;
	/**
	 * Built on the first updateProgress call and reused for later progress updates from this
	 * instance.
	 */
	private Notification notification;

	private DownloadHandler downloadHandler;

	/**
	 * The four view ids and layoutId start at 0 and are replaced in onCreate from a resource
	 * lookup. Because they are Integer, a lookup that misses can leave them null.
	 */
	private Integer titleViewId = 0;

	private Integer progressViewId = 0;

	private Integer iconViewId = 0;

	private Integer percentViewId = 0;

	/**
	 * 进度条layout
	 */
	private Integer layoutId = 0;

	/**
	 * Created once, on the first progress update that has a custom layout. Later updates change
	 * only its title, percent and bar.
	 */
	private RemoteViews remoteViews;

	/**
	 * current processing task
	 */
	BasePushMessage currentTask;

	Handler handler = new ServiceHandler(this);

	public DownloadService() {
		// IntentService uses this name for its worker thread.
		super(strings[0]);
	}

	/**
	 * Empties the queue. Messages flagged redispatch are sent to ServiceInterface.dispatchMessage
	 * and leave the queue; all others are collected and offered back afterwards. Re-offering
	 * inside the poll loop would let the loop poll the same messages again and never finish.
	 */
	public static void dispatchPendingTasks(Context context) {
		int size = pendingTasks.size();
		new StringBuilder(strings[3]).append(size).toString();// 下载任务队列中量
		Logger.onRequestEmpty();
		ArrayList<BasePushMessage> mPushMsgList = new ArrayList<BasePushMessage>();
		while (true) {
			BasePushMessage msg = (BasePushMessage) pendingTasks.poll();
			if (msg == null) {
				break;
			}
			if (msg.redispatch) {
				new StringBuilder(strings[4]).append(msg.messageId)
						.toString();
				Logger.onRequestEmpty();
				ServiceInterface.dispatchMessage(context, msg);
			} else {
				Logger.onRequestStart();
				mPushMsgList.add(msg);
			}
		}

		// Put back only after the queue is fully drained, keeping their original order.
		for (BasePushMessage msg : mPushMsgList) {
			pendingTasks.offer(msg);
		}

	}

	/**
	 * 更新进度条
	 */
	final void updateProgress(BasePushMessage task, int id, long progress, long total) {

		// Built lazily. FLAG_ONGOING_EVENT keeps the progress notification from being swiped away.
		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			Intent actionIntent = new Intent();
			// The request code is the notification id, and FLAG_UPDATE_CURRENT updates a
			// PendingIntent that already exists for that id instead of making another.
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), id, actionIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;
		}

		String title = task.fallbackUrl;
		// Percent from float division: progress 512 of total 2048 gives 0.25 × 100 = 25. The first
		// call passes 0 and 0, giving NaN, which the int cast turns into 0.
		int p = (int) (((float) progress / total) * 100);
		String content = strings[8];
		// The percent number is added to the text only when the total size is known.
		if (total > 0) {
			content += p + "";
		}

		// Uses the custom layout when onCreate found a positive layout id; otherwise it uses the
		// standard title and text layout.
		if (layoutId != null && layoutId > 0) {
			if (remoteViews == null) {
				remoteViews = new RemoteViews(getPackageName(), layoutId);
				remoteViews.setImageViewResource(iconViewId, AppConfig.iconResId);
			}
			remoteViews.setTextViewText(titleViewId, title);

			remoteViews.setTextViewText(percentViewId, p + "");
			// The bar's maximum is 100 to match the computed percent, and false makes it
			// determinate.
			remoteViews.setProgressBar(progressViewId, 100, p, false);
			notification.contentView = remoteViews;

		} else {
			Intent actionIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), id, actionIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, content,
					contentIntent);
		}

		// send notification
		notificationManager.notify(id, notification);

	}

	final void showCompletedNotification(BasePushMessage task, boolean alreadyDownloaded) {
		// task.isNotification() is handed to buildNotification as its autoDownloadOk argument.
		boolean autoDownloadOk = task.isNotification();

		Intent actionIntent = null;
		boolean isInappDownload = false;

		// 如果是下载并且cache中没有
		if (task.isInAppType() && !alreadyDownloaded) {
			actionIntent = new Intent();
			actionIntent.putExtra(strings[2], task);
			actionIntent.setClass(getApplicationContext(), PushReceiver.class);
			actionIntent.setAction(strings[7]);
			task.shareUrl = task.isNotification() ? strings[5]
					: strings[6];
			isInappDownload = true;
		} else {
			// 启动push
			actionIntent = DeviceHelper.createPushIntent(
					getApplicationContext(), task, false);
		}

		// Second argument 0, where the progress notification in onHandleIntent uses 1.
		int id = PushDispatcher.getNotificationId(task.messageId, 0);
		Notification n = PushDispatcher.buildNotification(getApplicationContext(), id,
				actionIntent, task, autoDownloadOk, isInappDownload);
		// If buildNotification returns null, nothing is posted.
		if (n != null) {
			notificationManager.notify(id, n);
		} else {
			Logger.onCancelled();
		}
	}

	/**
	 * Shows the notification for a download result other than 0; a task that
	 * can be retried is sent back to this service when the notification is
	 * clicked.
	 */
	static void notifyDownloadResult(DownloadService service, int id, BasePushMessage task, int result) {
		// Result 0 posts nothing. Results 2 and 3 post an auto-cancelling notification and 1 posts
		// an ongoing one. Any other value returns without posting.
		if (result == 0) {
			return;
		}
		int flags = Notification.FLAG_AUTO_CANCEL;
		String content;
		if (2 == result) {
			content = strings[20];
		} else if (3 == result) {
			content = strings[19];
		} else {
			if (1 != result) {
				return;
			}
			content = strings[21];
			flags = Notification.FLAG_ONGOING_EVENT;
		}
		String title = task.fallbackUrl;
		Intent intent = new Intent();
		// For a retryable result, clicking the notification sends the task back to this service's
		// onHandleIntent with retryState set to -1. Otherwise the PendingIntent wraps an intent
		// with no target.
		if (Downloader.canRetry(result)) {
			intent.setClass(service.getApplicationContext(), DownloadService.class);
			task.retryState = -1;
			intent.putExtra(strings[2], task);
		}
		Notification resultNotification = new Notification();
		resultNotification.icon = android.R.drawable.stat_sys_download_done;
		resultNotification.when = System.currentTimeMillis();
		resultNotification.flags = flags;
		PendingIntent contentIntent = PendingIntent.getService(service, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		resultNotification.setLatestEventInfo(service.getApplicationContext(), title, content,
				contentIntent);
		// Posting under the given id replaces any notification already shown with that id.
		service.notificationManager.notify(id, resultNotification);
	}

	/**
	 * Handles a finished download. For an in-app task with a file, it reads the package name from
	 * the archive and records it. If the message is not cached, it may show a notification and may
	 * open the file; if it is cached, it shows the completion notification as already downloaded.
	 * A silent task with a file shows the completion notification, and anything else is only
	 * logged.
	 */
	static void onDownloadFinished(DownloadService service, BasePushMessage task) {
		String filePath = task.getFilePath();
		if (task.isInAppType() && !TextUtils.isEmpty(filePath)) {
			// The cast relies on isInAppType() being true only for ActionMessage instances;
			// onHandleIntent makes the same cast.
			ActionMessage msg = (ActionMessage) task;
			String tag = msg.useCustomTag ? msg.customTag : strings[10];
			PackageInfo info = null;
			try {
				// A parse failure is logged and treated like a null result, which leaves the
				// package name empty.
				info = service.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS);
			} catch (Exception e) {
				Logger.onCloseError();
			}
			String packageName;
			if (info != null) {
				packageName = info.packageName;
			} else {
				packageName = "";
			}
			// fall back to the package name carried by the message
			String resolvedPackage = TextUtils.isEmpty(packageName)
					&& !TextUtils.isEmpty(msg.fallbackPackageName) ? msg.fallbackPackageName : packageName;
			// The record is written before the cache check, so it happens on both paths below.
			DownloadRecorder.record(service, task.messageId, resolvedPackage, tag);
			if (!MessageDispatcher.isCached(msg.checkKey, msg.checkVersion,
					service.getApplicationContext())) {
				if (msg.showNotification) {
					service.showCompletedNotification(task, false);
				}
				if (msg.autoInstall) {
					DeviceHelper.openFile(service.getApplicationContext(), filePath);
				}
				if (!msg.showNotification && !msg.autoInstall) {
					Logger.onRequestEmpty();
				}
				return;
			}
			service.showCompletedNotification(task, true);
		} else {
			if (task.isSilent() && !TextUtils.isEmpty(filePath)) {
				service.showCompletedNotification(task, false);
				return;
			}
			new StringBuilder(strings[9]).append(filePath).toString();
			Logger.onRequestEmpty();
		}
	}

	@Override
	public void onCreate() {

		Logger.onRequestEmpty();

		super.onCreate();
		downloadHandler = new DownloadHandler(this,
				getApplicationContext());

		// The NotificationManager must be in place before onHandleIntent can call updateProgress.
		notificationManager = (NotificationManager) getSystemService(strings[12]);

		if (extras == null) {
			extras = new Bundle();
		}

		try {
			// layoutId is an instance field that starts at 0, so each new service instance repeats
			// this lookup.
			if (layoutId == 0) {
				HashMap<String, Integer> ids = PushDispatcher.getResourceIds(
						strings[13],
						new String[] { strings[14] });
				// An empty map leaves every id at 0, and updateProgress then uses the standard
				// layout. A key missing from a non-empty map makes ids.get return null.
				if (ids.size() > 0) {
					layoutId = ids.get(strings[14]);

				}

				ids = PushDispatcher.getResourceIds(
						strings[17],
						new String[] { strings[16], strings[11],
								strings[18], strings[15] });
				if (ids.size() > 0) {
					this.titleViewId = ids.get(strings[16]);
					this.progressViewId = ids.get(strings[11]);
					this.iconViewId = ids.get(strings[18]);
					this.percentViewId = ids.get(strings[15]);
				}
			}
		} catch (Exception e) {
			// A lookup failure is logged, and any ids already assigned keep their values.
			Logger.onCloseError();
		}
	}

	@Override
	public void onDestroy() {
		Logger.onRequestEmpty();
		super.onDestroy();
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.onRequestEmpty();

		// The task arrives under the extra key strings[2], the same key used by
		// notifyDownloadResult and showCompletedNotification.
		currentTask = (BasePushMessage) intent
				.getSerializableExtra(strings[2]);

		if (currentTask == null) {
			// no downloading task
			Logger.onStreamClosed();
			return;
		}

		// check the status of sd card
		if (!Environment.getExternalStorageState().equals(
				strings[1])) {

			Logger.onStreamClosed();
			downloadHandler.sendEmptyMessage(0);
			return;
		}

		if (currentTask.skipDownload) {
			Logger.onRequestEmpty();
			return;
		}

		if (currentTask.reportOnStart) {
			ServiceInterface.reportMessageStatus(currentTask.messageId,
					1012, this);
		}

		// contains compares with equals, so a task sent again while still queued is not added
		// twice.
		if (!pendingTasks.contains(currentTask)) {
			pendingTasks.offer(currentTask);
		}

		final int id = PushDispatcher.getNotificationId(currentTask.messageId, 1);

		boolean alreadyDownloaded = false;
		// Only in-app messages get a progress notification here, and only when they are not
		// already cached.
		if (currentTask.isInAppType()) {
			ActionMessage msg = (ActionMessage) currentTask;
			if (MessageDispatcher
					.isCached(msg.checkKey, msg.checkVersion, this)) {
				alreadyDownloaded = true;
			} else {
				// 下载初始化
				updateProgress(currentTask, id, 0, 0);
			}
		}

		// True when the file is already cached or the task is silent; it goes to the
		// DownloadCallback.
		final boolean isCache = alreadyDownloaded
				|| currentTask.isSilent();

		// The lower priority stays on the worker thread for later intents that thread handles.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// The same id used for the progress notification goes to the DownloadCallback together
		// with isCache.
		new Downloader(this, currentTask,
				extras, new DownloadCallback(this, isCache, id), 3000);
	}

	/**
	 * Reads the shared static queue, so the answer covers tasks from every service instance.
	 * ConcurrentLinkedQueue.size() walks the whole queue.
	 */
	public static boolean hasPendingTasks() {

		return pendingTasks.size() > 0;
	}
}

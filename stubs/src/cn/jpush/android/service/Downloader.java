// Stand-in for the push SDK's Downloader: fetches a message's file (its url) into the app's files and tells
// DownloadCallback the progress and the result: 0 done, 2 network failure (worth a retry), 3 no storage.
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.message.BasePushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

final class Downloader {
	static boolean canRetry(int result) {
		return result == 2;
	}

	Downloader(DownloadService service, BasePushMessage task, Bundle extras, DownloadCallback callback, int timeout) {
		File file = new File(service.getFilesDir(), task.messageId);
		try {
			URLConnection connection = new URL(task.url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			long total = connection.getContentLengthLong(), done = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					done += n;
					callback.onProgress(task, done, total);
				}
			}
			task.filePath = file.getPath();
			callback.onResult(task, 0);
		} catch (IOException e) {
			callback.onResult(task, 2);
		}
	}
}

/*
 * Deletes cached files older than three days from the app's camera and record cache folders, each
 * time the service is started. onStartCommand builds the folder paths under
 * StorageUtils.getCacheDir and hands each to deleteExpiredCacheFiles, which checks only the direct
 * entries of each folder.
 */
package com.landedor.xue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.StorageUtils;

import java.io.File;

public class Clean extends Service {

	private IBinder binder = new cleanBinder();

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each path ends in "/", which deleteExpiredCacheFiles relies on when it appends entry
		// names.
		String cameraFullPath = StorageUtils.getCacheDir(this)
				+ "zuoye/camera/";
		String storagePath = StorageUtils.getCacheDir(this)
				+ "zuoye/record/";
		String recorderPath = StorageUtils.getCacheDir(this)
				+ "zuoye/record/";
		String[] deleteFolders = { cameraFullPath, storagePath, recorderPath };
		for (String folder : deleteFolders) {
			deleteExpiredCacheFiles(folder);
		}

		// Deletion runs on the main thread before this returns.
		return START_STICKY;// Service被kill，会将Service重新启动。
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 删除目录下修改时间超过三天的文件
	 * 
	 */
	private void deleteExpiredCacheFiles(String filePath) {
		if (FileUtils.checkFileIsExists(filePath)) {
			File file = null;
			file = new File(filePath);

			if (file.isDirectory()) {
				String[] fileList = file.list();
				int len = fileList.length;
				for (int counter = 0; counter < len; counter++) {
					// Appending the bare name only forms a valid path because filePath ends with a
					// separator.
					File currentFile = new File(filePath + fileList[counter]);
					// 259200000 ms = 3 × 24 × 3600 × 1000; a file last modified 72 hours and one
					// millisecond ago is deleted.
					long expirTime = DateTimeUtils.getCurrentTimestamp()
							- 259200000L;
					if (currentFile.lastModified() < expirTime) {
						FileUtils.deleteFile(currentFile);
					}
				}
			}
		}
	}

	public class cleanBinder extends Binder {
		public Clean getService() {
			return Clean.this;
		}
	}

}

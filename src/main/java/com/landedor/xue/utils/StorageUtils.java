/*
 * Chooses the cache root for the file helpers: the external storage root when it is mounted and
 * writable, otherwise the app's internal cache directory. Writability is probed by writing and
 * then deleting a small test file. The public static flag keeps a success for the rest of the
 * process, while a failure is probed again on the next call.
 */
package com.landedor.xue.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class StorageUtils {
	
	// 判断sd卡是否被挂载
    public static boolean sdCardIsMounted = false;
    
    public static boolean sdCardIsMounted() {
    	// sd卡未被初始化时，需要初始化
    	if (!sdCardIsMounted) {
    		String state = Environment.getExternalStorageState();
    		if (state.equals(Environment.MEDIA_MOUNTED)) {
    			try {
    				final String testPathname = getExternalCacheDir() + "/" + "test";
    				FileOutputStream outputStream = new FileOutputStream(testPathname);
    				try {
    					outputStream.write("test".getBytes());
    				} finally {
    					outputStream.close();
    				}
    				FileUtils.deleteFile(new File(testPathname));
    				sdCardIsMounted = true;
    			} catch (Exception e) {
    				sdCardIsMounted = false;
    			}
    		} else {
    			sdCardIsMounted = false;
    		}
    	}
    	return sdCardIsMounted;
    }
    
    public static String getExternalCacheDir() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
	
	// 获取app的cache文件路径（sdcard or memory）
	public static String getCacheDir(Context context) {
		if (sdCardIsMounted()) {
			// Both roots end with a slash, so callers can append a relative path directly.
			return getExternalCacheDir() + "/";
		} else {
			return context.getCacheDir().getAbsolutePath() + "/";
		}
	}
}

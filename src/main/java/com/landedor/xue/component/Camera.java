/*
 * Helpers for the photo flow: make a timestamped file path under the cache, build a capture intent
 * that writes to it, copy the result into the media store, and rotate a bitmap.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.landedor.xue.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照：临时文件、拍照Intent、存入相册、旋转
 */
public class Camera {

	// 拍照临时文件，放在 zuoye/camera/ 下，由 Clean 服务清理
	public static String getTempFilePathForSaveCameraImage(Context context) {
		// The path is concatenated without a separator, so the cache directory string must already
		// end with one.
		File dir = new File(StorageUtils.getCacheDir(context) + "zuoye/camera/");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
	}

	public static Intent getCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera app writes the full-size photo to this file rather than
		// returning a small thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	// 把照片存入系统相册，返回它的content://地址
	public static String savePhotoToMediaWithPath(Context context, String path) {
		try {
			// Returns the inserted image's content URI as a string, or null when the file cannot
			// be opened or the insert fails.
			return MediaStore.Images.Media.insertImage(context.getContentResolver(), path,
					new File(path).getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap rotaterImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Produces a new bitmap; for 90 or 270 degrees the width and height swap, and filtering
		// smooths the resampled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

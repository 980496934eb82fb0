/*
 * Decodes bitmaps from a content or file URI or from a file path, returning null when the source
 * is missing or cannot be decoded.
 */
package com.landedor.xue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	// 相册或相机返回的content://、file:// 图片
	public static Bitmap createBitmapWithUri(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed whether decoding succeeded or the open failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap createBitmapWithPath(String path) {
		return BitmapFactory.decodeFile(path);
	}
}

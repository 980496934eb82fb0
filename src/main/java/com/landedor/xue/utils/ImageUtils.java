package com.landedor.xue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	// 相册或相机返回的content://、file:// 图片
	public static Bitmap createBitmapWithUri(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap createBitmapWithPath(String path) {
		return BitmapFactory.decodeFile(path);
	}
}

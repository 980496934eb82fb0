/*
 * Preview screen for one picked image, whose "image_uri" (used as a file path) and "image_index"
 * come in the starting intent. The user can rotate the image in steps, confirm it, or delete it.
 * Confirm and delete both finish with a result built by makeResutlIntent, which writes any rotated
 * bitmap back to disk first. Confirm returns RESULT_OK and delete returns RESULT_CANCELED, and
 * both hand the same index back.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landedor.xue.R;
import com.landedor.xue.component.Camera;
import com.landedor.xue.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShowImageActivity extends Activity {

	private ImageView imageView;
	public String image_uri;
	public int image_index;
	/**
	 * Rotated bitmap; null means no rotation has been made since the screen last started.
	 */
	private Bitmap rimage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_show_image);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reset on each start so that a rotation made before the activity was stopped is not
		// carried into the next result.
		rimage = null;

		Intent intent = getIntent();
		image_uri = intent.getStringExtra("image_uri");
		image_index = intent.getIntExtra("image_index", 0);
		// The same string is parsed as a Uri here and later opened with BitmapFactory.decodeFile
		// and new File, so it has to be a plain file path.
		Uri uri = Uri.parse(image_uri);
		imageView = (ImageView) findViewById(R.id.view);
		imageView.setImageURI(uri);

		Button confirmBtn = (Button) findViewById(R.id.confirm);
		Button rotaterBtn = (Button) findViewById(R.id.image_rotater);
		Button deleteBtn = (Button) findViewById(R.id.delete);

		deleteBtn.setOnClickListener(deleteBtnListener);
		confirmBtn.setOnClickListener(confirmBtnListener);
		rotaterBtn.setOnClickListener(rotaterBtnListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 制作resutl的intent
	 * 
	 * @return 返回制作好的意图
	 */
	public Intent makeResutlIntent() {
		Intent intent = new Intent(ShowImageActivity.this, PubishNewQuestionActivity.class);
		boolean is_rotater = false;
		intent.putExtra("image_uri", image_uri);
		intent.putExtra("image_index", image_index);
		// Only a rotated image is written back. The original file is deleted and the rotated
		// bitmap is stored in the same directory under the same base name as a jpg, whose path is
		// returned. For example, /sdcard/a/img.png gives dir "/sdcard/a/" and name "img", and
		// /sdcard/a/img.jpg is returned.
		if (rimage != null) {
			is_rotater = true;
			File file = new File(image_uri);
			String dir = file.getPath().substring(0, file.getPath().length() - file.getName().length());
			// A name with no dot makes lastIndexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			String image_name = file.getName().substring(0, file.getName().lastIndexOf("."));

			Log.i("zuoye", "original_image_dir : " + dir);
			Log.i("zuoye", "original_image_name : " + image_name);
			file.delete();
			FileUtils.storeJpgInSD(rimage, dir, image_name);
			intent.putExtra("image_uri", dir + image_name + ".jpg");
		}
		// Tells the caller whether image_uri now points to the newly written jpg instead of the
		// path it passed in.
		intent.putExtra("image_is_rotater", is_rotater);
		return intent;
	}

	View.OnClickListener confirmBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK, makeResutlIntent());
			finish();
		}
	};
	View.OnClickListener deleteBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Delete also goes through makeResutlIntent, so a rotated image is still written to
			// disk before the result is set.
			setResult(RESULT_CANCELED, makeResutlIntent());
			finish();
		}
	};
	View.OnClickListener rotaterBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("zuoye", "rotaterBtnListener is run");
			Bitmap image = BitmapFactory.decodeFile(image_uri);

			// Rotation builds on the last result, because each tap passes the current rimage with
			// 90. Only the first tap uses the bitmap decoded from image_uri.
			if (rimage != null) {
				Log.i("zuoye", "null != rimage");
				rimage = Camera.rotaterImage(rimage, 90);
			} else {
				Log.i("zuoye", "null == rimage");
				rimage = Camera.rotaterImage(image, 90);
			}

			imageView.setImageBitmap(rimage);
		}
	};

}

/*
 * Robolectric tests of the photo preview opened from the composer. preview taps a photo, runs
 * ShowImageActivity on the started intent, clicks the given buttons and feeds the result back. The
 * tests check that rotate then confirm rewrites the file turned and uploads it again at the end of
 * the row. They also check that delete removes the photo and its file, and that a rotated PNG
 * returns a path to a file that exists.
 */
package com.landedor.xue.activity;

import static com.landedor.xue.activity.PubishNewQuestionActivityTest.albumReturns;
import static com.landedor.xue.activity.PubishNewQuestionActivityTest.jpeg;
import static com.landedor.xue.activity.PubishNewQuestionActivityTest.srcs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import android.content.Intent;
import java.io.FileOutputStream;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowImageActivityTest {

	static View photo(Activity a, int index, int id) {
		// Finds a view inside the slot at index in the composer's photo row.
		return ((LinearLayout) a.findViewById(R.id.photo)).getChildAt(index).findViewById(id);
	}

	/** Taps a photo in the composer, previews it, taps the buttons and hands the result back. */
	static File preview(Activity a, int index, int... buttons) {
		photo(a, index, R.id.photo_img).performClick();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The preview is expected to be started with request code 2.
		assertEquals(2, next.requestCode);
		ShowImageActivity s = Robolectric.buildActivity(ShowImageActivity.class, next.intent).setup().get();
		for (int b : buttons) {
			s.findViewById(b).performClick();
		}
		assertTrue(s.isFinishing());
		// The preview's result code and intent are handed back to the composer unchanged.
		shadowOf(a).receiveResult(next.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// image_uri is the path the preview worked on, returned so the test can inspect that file.
		return new File(s.image_uri);
	}

	@Test
	public void previewRotatesOrDeletesAPhotoBeforePosting() throws Exception {
		QaFixture.login(QaFixture.newUser("photo"));
		PubishNewQuestionActivity a = PubishNewQuestionActivityTest.compose("高中", "20", "化学", "15");
		a.findViewById(R.id.add_photo).performClick();
		albumReturns(a, jpeg(40, 20, 0xff3366cc));
		PubishNewQuestionActivityTest.plus(a, 1);
		albumReturns(a, jpeg(20, 20, 0xff33cc33));
		String[] before = srcs(a).split(",");

		// rotated once and kept: the file is rewritten turned and uploaded again, after the other photo
		File turned = preview(a, 0, R.id.image_rotater, R.id.confirm);
		Bitmap b = BitmapFactory.decodeFile(turned.getPath());
		// The 40x20 picture decodes as 20x40, so its width and height were swapped.
		assertEquals(20 + "x" + 40, b.getWidth() + "x" + b.getHeight());
		PubishNewQuestionActivityTest.awaitUpload(a);
		String[] after = srcs(a).split(",");
		// The untouched photo moves to the front, and the rotated one gets a new src.
		assertEquals(before[1], after[0]);
		assertFalse(after[1].equals(before[0]));

		photo(a, 0, R.id.del_photo_btn).performClick();
		// The slot's own delete button removes it at once, leaving only the rotated photo.
		assertEquals(after[1], srcs(a));
		File gone = preview(a, 0, R.id.delete);
		assertEquals("", srcs(a));
		// Deleting from the preview also removes the file, and with no photos left the plus tile
		// shows again.
		assertFalse(gone.exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.plus).getVisibility());
	}

	@Test
	public void aRotatedPngComesBackAsTheJpgWrittenForIt() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 40x20 PNG in the files dir is opened directly at index 0, with no composer involved.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("image_uri", png.getPath()).putExtra("image_index", 0);
		ShowImageActivity s = Robolectric.buildActivity(ShowImageActivity.class, in).setup().get();
		s.findViewById(R.id.image_rotater).performClick();
		s.findViewById(R.id.confirm).performClick();
		assertTrue(new File(shadowOf(s).getResultIntent().getStringExtra("image_uri")).exists());
	}
}

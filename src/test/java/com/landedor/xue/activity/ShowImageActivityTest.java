package com.landedor.xue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowImageActivityTest {

	/** Taps the photo at this index in the composer and opens the preview it starts. */
	static ShowImageActivity preview(PubishNewQuestionActivity a, int index) {
		((LinearLayout) a.findViewById(R.id.photo)).getChildAt(index).findViewById(R.id.photo_img).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, next.requestCode);
		return Robolectric.buildActivity(ShowImageActivity.class, next.intent).setup().get();
	}

	@Test
	public void previewRotatesOrDeletesAPhotoBeforePosting() throws Exception {
		QaFixture.login(QaFixture.newUser("photo"));
		PubishNewQuestionActivity a = PubishNewQuestionActivityTest.compose("grade", "高中", "grade_id", "20", "subject", "化学", "subject_id", "15");
		a.findViewById(R.id.add_photo).performClick();
		PubishNewQuestionActivityTest.albumReturns(a, PubishNewQuestionActivityTest.jpeg(40, 20, 0xff3366cc));
		a.findViewById(R.id.plus).findViewById(R.id.photo_img).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		PubishNewQuestionActivityTest.albumReturns(a, PubishNewQuestionActivityTest.jpeg(20, 20, 0xff33cc33));
		String[] before = PubishNewQuestionActivityTest.srcs(a);

		ShowImageActivity s = preview(a, 0);
		File file = new File(s.image_uri);
		assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
		s.findViewById(R.id.image_rotater).performClick();
		Host.screenshot(s, "show_image");
		s.findViewById(R.id.confirm).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertTrue(result.getBooleanExtra("image_is_rotater", false));
		Bitmap rotated = BitmapFactory.decodeFile(file.getPath());
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());

		shadowOf(a).receiveResult(new Intent(a, ShowImageActivity.class), Activity.RESULT_OK, result);
		PubishNewQuestionActivityTest.awaitUpload(a);
		String[] after = PubishNewQuestionActivityTest.srcs(a);
		assertEquals(before[1], after[0]);
		assertFalse(after[1].equals(before[0]));

		// the green photo, now first, is deleted with its button
		((LinearLayout) a.findViewById(R.id.photo)).getChildAt(0).findViewById(R.id.del_photo_btn).performClick();
		assertArrayEquals(new String[] {after[1]}, PubishNewQuestionActivityTest.srcs(a));

		ShowImageActivity d = preview(a, 0);
		d.findViewById(R.id.delete).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(new Intent(a, ShowImageActivity.class), Activity.RESULT_CANCELED, shadowOf(d).getResultIntent());
		assertEquals(0, PubishNewQuestionActivityTest.srcs(a).length);
		assertFalse(new File(d.image_uri).exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.plus).getVisibility());
	}
}

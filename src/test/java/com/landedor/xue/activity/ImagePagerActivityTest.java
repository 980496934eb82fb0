/*
 * Follows question photos from the list and the detail screen into the full-screen pager and
 * swipes between them. upload posts a solid-colour JPEG with the app's own multipart uploader and
 * returns the served address. shown samples the page on screen, so each picture is told apart by
 * its colour. Tests check the image position passed by each tap, the address array and the colour
 * after a swipe.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.component.HttpMultipartPost;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImagePagerActivityTest {

	/** Uploads a picture with the app's uploader, as the composer does; returns its URL. */
	static String upload(int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), color + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PubishNewQuestionActivityTest.jpeg(60, 40, color));
		}
		// doInBackground is called directly, so the upload runs on the test thread and the reply
		// is ready on return.
		String reply = new HttpMultipartPost(null, "http://upload.example/index.dfs.php?action=uploadFile&type=zuoye", 0).doInBackground(f.getPath());
		return new JSONObject(reply).getJSONObject("data").getString("src");
	}

	/** The colour of the page on screen, or 0 before its picture has come (JPEG keeps the top bits). */
	static int shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i).findViewById(R.id.item_pager_image_iv);
			// The page on screen is the child whose left edge equals the current index times the
			// pager width.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && iv.getDrawable() != null) {
				// The mask drops the low four bits of each colour channel that JPEG may change;
				// for example green 0xff00ff00 becomes 0xff00f000.
				return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5) & 0xfff0f0f0;
			}
		}
		return 0;
	}

	@Test
	public void questionPhotosOpenFullScreenAndSwipe() throws Exception {
		QaFixture.login(QaFixture.newUser("pic"));
		String[] urls = {upload(0xffff0000), upload(0xff00ff00), upload(0xff0000ff)};
		String qid = QaFixture.ask("初中", "数学", "看图", "image", String.join(",", urls));
		CircleQuestionActivity list = CircleQuestionActivityTest.circle("初中", "19", "数学", "2");
		ViewGroup row = QaFixture.row(CircleQuestionActivityTest.list(list), 0).findViewById(R.id.ll_photos);
		// Tapping the third thumbnail in the list row must pass position 2.
		row.getChildAt(2).performClick();
		assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", -1));
		CircleQuestionDtailActivity d = CircleQuestionDtailActivityTest.open(qid);
		// In the detail screen the second photo view passes position 1 along with all three
		// addresses in order.
		QaFixture.row(CircleQuestionDtailActivityTest.listOf(d), 0).findViewById(R.id.iv_photo2).performClick();
		Intent in = shadowOf(d).getNextStartedActivity();
		assertArrayEquals(urls, in.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES"));
		assertEquals(1, in.getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", -1));

		ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.ac_image_pager_vp);
		Host.waitFor(() -> shown(pager) != 0);
		// Position 1 is the green picture.
		assertEquals(0xff00f000, shown(pager));
		Host.screenshot(a, "image_pager");
		// A drag from x 600 to x 100 swipes left, moving to page 2, the blue picture (0xff0000ff
		// masked to 0xff0000f0).
		QaFixture.drag(pager, 600, 300, 100, 300);
		assertEquals(2, pager.getCurrentItem());
		Host.waitFor(() -> shown(pager) != 0);
		assertEquals(0xff0000f0, shown(pager));
	}
}

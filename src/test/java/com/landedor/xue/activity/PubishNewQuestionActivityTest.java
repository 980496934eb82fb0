/*
 * Robolectric tests of the question composer cover text, album and camera photos, a voice note,
 * anonymity and a single recipient. They check that a post reaches the circle list and the server,
 * and that empty posts and failed uploads are refused. The static helpers are also used by other
 * test classes: compose builds the composer as the chooser opens it, and plus and albumReturns
 * feed it a picture. awaitUpload pumps the main looper until the upload placeholder is gone, srcs
 * reads the uploaded sources, and send posts. Pictures are made in memory by jpeg and handed over
 * through the shadow content resolver.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PubishNewQuestionActivityTest {

	/**
	 * Encodes a solid w by h bitmap of the given ARGB colour as JPEG at quality 90. Distinct sizes
	 * let later asserts tell photos apart; for example, 40x20 becomes 20x40 after a rotation.
	 */
	static byte[] jpeg(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The composer as ChooseGradeSubjectActivity opens it for a new question. */
	static PubishNewQuestionActivity compose(String grade, String gradeId, String subject, String subjectId) {
		// enter_from 2 plus the grade and subject extras, each name with its id, mirror the
		// chooser's intent.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PubishNewQuestionActivity.class).putExtra("enter_from", 2)
				.putExtra("grade", grade).putExtra("grade_id", gradeId).putExtra("subject", subject).putExtra("subject_id", subjectId);
		return Robolectric.buildActivity(PubishNewQuestionActivity.class, in).setup().get();
	}

	static void write(Activity a, String text) {
		// The content field is opened with add_content_btn before text is typed into it.
		a.findViewById(R.id.add_content_btn).performClick();
		((EditText) a.findViewById(R.id.content)).setText(text);
	}

	/** Taps the plus tile and picks camera (0) or album (1). */
	static void plus(Activity a, int from) {
		// The plus tile's image opens a dialog whose item 0 is the camera and item 1 the album.
		a.findViewById(R.id.plus).findViewById(R.id.photo_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(from);
	}

	/** The gallery hands back a picture; returns the progress texts shown until its upload is in place. */
	static Set<String> albumReturns(Activity a, byte[] picture) throws Exception {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// System.nanoTime gives each pick its own content URI, so pictures registered with the
		// shadow resolver do not clash.
		Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		// The picked URI comes back as the result data, as a gallery would return it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return awaitUpload(a);
	}

	/**
	 * Polls for up to ten seconds while the progress view exists, sleeping 5ms per pass so the
	 * upload work can post to the main thread. It returns each distinct progress text once in
	 * first-seen order, with "in place" recorded once the view is gone.
	 */
	static Set<String> awaitUpload(Activity a) throws Exception {
		Set<String> seen = new LinkedHashSet<String>();
		long deadline = System.currentTimeMillis() + 10000;
		while (a.findViewById(R.id.photo_uploading_progress) != null && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			// Running queued tasks one at a time, not idling the looper, lets each intermediate
			// progress text be read before the next task replaces it.
			while (!shadowOf(Looper.getMainLooper()).isIdle() && a.findViewById(R.id.photo_uploading_progress) != null) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				TextView p = (TextView) a.findViewById(R.id.photo_uploading_progress);
				seen.add(p == null ? "in place" : p.getText().toString());
			}
		}
		Thread.sleep(1000); // the next picture's file name is a later second
		return seen;
	}

	/** The uploaded photos' srcs, in their order on screen. */
	static String srcs(Activity a) {
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.photo);
		StringBuilder s = new StringBuilder();
		// The loop stops one short of the last child, which is the plus tile. Each earlier child
		// carries its uploaded src as a tag, and the srcs are joined with commas.
		for (int i = 0; i < photos.getChildCount() - 1; i++) {
			s.append(i > 0 ? "," : "").append(photos.getChildAt(i).getTag(R.integer.tag_image_src));
		}
		return s.toString();
	}

	static Intent send(Activity a) throws Exception {
		// Drains intents left from earlier steps, so whatever is returned below comes from this
		// send.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		a.findViewById(R.id.list_sel).performClick();
		// The outcome of waitFor is not asserted, so a refused post simply returns null.
		Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void questionWithTextThreePhotosAndAVoiceNoteShowsUpInTheCircle() throws Exception {
		QaFixture.login(QaFixture.newUser("asker"));
		PubishNewQuestionActivity a = compose("高中", "20", "化学", "5");
		// The right nav button stays invisible until text is entered.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.nav_right_btn).getVisibility());
		write(a, "这道化学题怎么做");
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_right_btn).getVisibility());
		a.findViewById(R.id.add_photo).performClick();
		Set<String> progress = albumReturns(a, jpeg(40, 20, 0xff3366cc));
		// Both 99.0% and in place must appear: the upload shows its progress and then completes.
		assertTrue(progress.toString(), progress.contains("99.0%") && progress.contains("in place"));

		plus(a, 0);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera result has no data, so the JPEG is written to the file named in EXTRA_OUTPUT
		// before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(jpeg(30, 60, 0xffcc3333));
		}
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		awaitUpload(a);
		plus(a, 1);
		albumReturns(a, jpeg(20, 20, 0xff33cc33));
		// With three photos in place, the plus tile is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.plus).getVisibility());
		assertEquals(3, srcs(a).split(",").length);

		recorderReturns(a);
		Host.screenshot(a, "compose");

		Intent list = send(a);
		// The circle list is opened with fresh set to 1.
		assertEquals(1, list.getIntExtra("fresh", 0));
		CircleQuestionActivity c = Robolectric.buildActivity(CircleQuestionActivity.class, list).setup().get();
		Host.waitFor(() -> c.items != null);
		// The newest question is looked up on the server to compare its content, its image srcs
		// joined as on screen, and its record URL.
		JSONObject q = QaFixture.detail(c.items.get(0).getId()).getJSONObject("qinfo");
		assertEquals("这道化学题怎么做", q.getString("content"));
		assertEquals(srcs(a), q.getString("image"));
		assertEquals("http://files.example/dfs/note.spx", q.getString("record"));
		View row = QaFixture.row(CircleQuestionActivityTest.list(c), 0);
		assertEquals("这道化学题怎么做", ((TextView) row.findViewById(R.id.tv_qustion)).getText().toString());
		assertEquals(3, ((LinearLayout) row.findViewById(R.id.ll_photos)).getChildCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_play_record).getVisibility());
	}

	/**
	 * A grade 18 recipient starts with anonymity on and shows who is being asked. The recipient
	 * later sees the question marked 匿名.
	 */
	@Test
	public void anonymousQuestionToOneUserInGrade18() throws Exception {
		String[] friend = QaFixture.newUser("friend");
		String friendUid = QaFixture.login(friend);
		QaFixture.login(QaFixture.newUser("shy"));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PubishNewQuestionActivity.class).putExtra("enter_from", 2)
				.putExtra("grade", "心事").putExtra("grade_id", "18").putExtra("subject", "心情").putExtra("subject_id", "13")
				.putExtra("to_uid", friendUid).putExtra("to_nickname", friend[2]);
		PubishNewQuestionActivity a = Robolectric.buildActivity(PubishNewQuestionActivity.class, in).setup().get();
		assertTrue(((android.widget.ToggleButton) a.findViewById(R.id.tb_anonymity)).isChecked());
		assertTrue(Host.texts(a).contains("你正在向 \"" + friend[2] + "\" 提问"));
		write(a, "最近压力好大");
		send(a);

		QaFixture.login(friend);
		CircleQuestionActivity c = CircleQuestionActivityTest.open("action", "myaskto", "uid", friendUid, "nickname", friend[2]);
		assertEquals("最近压力好大", c.items.get(0).getContent());
		assertTrue(Host.texts(c).contains("匿名"));
	}

	/** The recorder hands back an uploaded voice note, as AudioRecordActivity does. */
	static void recorderReturns(Activity a) {
		// The result carries the uploaded audio_src and a local file_path; once it is accepted,
		// add_record is hidden.
		a.findViewById(R.id.add_record).performClick();
		IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AudioRecordActivity.class.getName(), rec.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK,
				new Intent().putExtra("audio_src", "http://files.example/dfs/note.spx").putExtra("file_path", a.getFilesDir() + "/note.spx"));
		assertEquals(View.GONE, a.findViewById(R.id.add_record).getVisibility());
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		QaFixture.login(QaFixture.newUser("empty"));
		PubishNewQuestionActivity a = compose("高中", "20", "化学", "5");
		recorderReturns(a);
		a.findViewById(R.id.del_record_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_record).getVisibility());
		write(a, "");
		assertNull(send(a));
		assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRefusedPhotoUploadTakesItsPlaceholderAwayAndSaysSo() throws Exception {
		PubishNewQuestionActivity a = compose("高中", "20", "化学", "5");
		// With no login, slot 0 gets a placeholder and is then fed an error reply. Afterwards the
		// placeholder is gone, addedPhotoCount stays 0 and a toast is shown.
		a.component.displayUploadingPhotoView(0); // as after a pick, then the upload server's reply
		a.component.didSucessUpload(null, "{\"code\":\"E0000001\",\"desc\":\"没有上传文件\"}", 0);
		assertNull(a.findViewById(R.id.photo_uploading_progress));
		assertEquals(0, a.addedPhotoCount);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledRecipientAndAnUncheckedToggleHoldOverAResume() throws Exception {
		String[] friend = QaFixture.newUser("friend"), me = QaFixture.newUser("open");
		String friendUid = QaFixture.login(friend), uid = QaFixture.login(me);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PubishNewQuestionActivity.class).putExtra("enter_from", 2)
				.putExtra("grade", "心事").putExtra("grade_id", "18").putExtra("subject", "学习压力").putExtra("subject_id", "12")
				.putExtra("to_uid", friendUid).putExtra("to_nickname", friend[2]);
		ActivityController<PubishNewQuestionActivity> c = Robolectric.buildActivity(PubishNewQuestionActivity.class, in).setup();
		PubishNewQuestionActivity a = c.get();
		a.findViewById(R.id.tb_anonymity).performClick();
		a.findViewById(R.id.ask_to_uid_cancel).performClick();
		c.pause().stop().restart().start().resume(); // back from the recorder
		write(a, "考试前睡不着");
		send(a);
		assertEquals(me[2], CircleQuestionActivityTest.open("action", "myqlist", "uid", uid).items.get(0).getNickname());
		assertTrue(CircleQuestionActivityTest.open("action", "myaskto", "uid", friendUid, "nickname", friend[2]).items.isEmpty());
	}
}

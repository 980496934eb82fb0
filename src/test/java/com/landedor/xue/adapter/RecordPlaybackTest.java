/*
 * Tests that tapping a recording row downloads the Speex note into the record cache, converts it
 * to a WAV, plays it and runs the row's AnimationDrawable until playback ends. The detail screen,
 * a question list, the comments screen and a scrolled short list are covered. Voice serves audio
 * bytes under URLs and queues downloads. Voice.runDownloads runs the queued downloads, and idling
 * the main looper delivers their results. Idling the looper for one second lets an 8000-note
 * finish, which stops the animation.
 */
package com.landedor.xue.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.Voice;
import com.landedor.xue.activity.AudioRecordActivity;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.CircleQuestionActivityTest;
import com.landedor.xue.activity.CircleQuestionDtailActivity;
import com.landedor.xue.activity.CommentsActivity;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

/** A tap on a row's recording downloads it once into the record cache and plays it, animating the row until it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordPlaybackTest {

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		Voice.device();
	}

	@Test
	public void aQuestionsNotePlaysFromTheDetailScreen() throws Exception {
		QaFixture.login(QaFixture.newUser("player"));
		String url = "http://files.example/dfs/question-note.spx";
		// The converted WAV below holds 16000 data bytes, which is 8000 two-byte mono samples.
		byte[] note = Voice.note(8000);
		Voice.put(url, note);
		String qid = QaFixture.ask("家长", "家庭教育", "q", "record", url);
		// The answer's recording URL is never put, so the second row's download fails at the end
		// of the test.
		QaFixture.answer(qid, "a", "record", "http://files.example/dfs/missing.spx");

		Activity detail = Robolectric.buildActivity(CircleQuestionDtailActivity.class, new Intent().putExtra("id", qid)).setup().get();
		View root = detail.getWindow().getDecorView();
		// Two play rows are expected, one for the question's note and one for the answer's.
		assertTrue(Host.waitFor(() -> Voice.shown(root, R.id.ll_play_record).size() == 2));
		List<View> rows = Voice.shown(root, R.id.ll_play_record);
		rows.get(0).performClick();
		// Exactly one download is queued by the first tap.
		assertEquals(1, Voice.runDownloads());
		shadowOf(Looper.getMainLooper()).idle();
		// The note is cached under zuoye/record/ in the cache directory and keeps its file name.
		File cached = new File(StorageUtils.getCacheDir(detail) + "zuoye/record/question-note.spx");
		assertArrayEquals(note, Files.readAllBytes(cached.toPath()));
		AnimationDrawable playing = (AnimationDrawable) ((ImageView) rows.get(0).findViewById(R.id.iv_playing)).getDrawable();
		assertTrue(playing.isRunning());
		assertTrue(Host.waitFor(() -> GXAudioRecorder.getInstance().speexHandler.isPlaying()));
		byte[] wav = Files.readAllBytes(new File(cached.getPath().replace("spx", "wav")).toPath());
		// The WAV is a 44-byte header plus 16000 data bytes.
		assertEquals(44 + 16000, wav.length);
		// Offset 32 of a WAV header is the block align field, which is 2 for one 16-bit channel.
		assertEquals("WAV block align of mono 16-bit", 2, wav[32]);
		Host.screenshot(detail, "record-playing");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(playing.isRunning());
		// The decoded WAV is deleted once playback ends, while the cached Speex file stays.
		assertFalse(new File(cached.getPath().replace("spx", "wav")).exists());

		// The server now returns an empty body for the URL, but after the next tap the cached file
		// must still hold the original note bytes.
		Voice.put(url, new byte[0]);
		rows.get(0).performClick();
		Voice.runDownloads();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals("downloaded again", note, Files.readAllBytes(cached.toPath()));
		assertTrue(((AnimationDrawable) ((ImageView) rows.get(0).findViewById(R.id.iv_playing)).getDrawable()).isRunning());
		assertTrue(Host.waitFor(() -> GXAudioRecorder.getInstance().speexHandler.isPlaying()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		rows.get(1).performClick();
		Voice.runDownloads();
		shadowOf(Looper.getMainLooper()).idle();
		// A failed download shows the record_download_fail toast.
		assertEquals(detail.getString(R.string.record_download_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListRowsNotePlaysUntilItsEnd() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("lister"));
		String url = "http://files.example/dfs/list-note.spx";
		Voice.put(url, Voice.note(8000));
		QaFixture.ask("家长", "家庭教育", "听我读", "record", url);
		// This opens the user's own question list, where the asked question's row carries the play
		// button.
		CircleQuestionActivity list = CircleQuestionActivityTest.open("action", "myqlist", "uid", uid);
		View play = Voice.inRow(list.getWindow().getDecorView(), "听我读", R.id.ll_play_record);
		play.performClick();
		assertEquals(1, Voice.runDownloads());
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable playing = (AnimationDrawable) ((ImageView) play.findViewById(R.id.iv_playing)).getDrawable();
		assertTrue(playing.isRunning());
		assertTrue(Host.waitFor(() -> GXAudioRecorder.getInstance().speexHandler.isPlaying()));
		Host.screenshot(list, "list-playing");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(playing.isRunning());
	}

	@Test
	public void aCommentsNoteStopsAnimatingAtItsEndAfterTheRecorderWasOpened() throws Exception {
		QaFixture.login(QaFixture.newUser("commenter"));
		String url = "http://files.example/dfs/answer-note.spx";
		// A 1600 note is shorter than the one-second idle below, so playback ends within it.
		Voice.put(url, Voice.note(1600));
		String qid = QaFixture.ask("家长", "家庭教育", "q");
		String aid = QaFixture.answer(qid, "a", "record", url);
		Intent intent = new Intent().putExtra("answer_id", aid).putExtra("question_id", qid).putExtra("subject_id", "17").putExtra("course_id", "10").putExtra("title", "家长 家庭教育");
		ActivityController<CommentsActivity> comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
		View root = comments.get().getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> Voice.shown(root, R.id.ll_play_record).size() == 1));

		comments.pause().stop();
		// The recorder screen is opened and destroyed while the comments screen is stopped.
		// Playback started afterwards must still stop the row's animation at its end.
		Robolectric.buildActivity(AudioRecordActivity.class).setup().pause().stop().destroy();
		comments.restart().start().resume();

		View row = Voice.shown(root, R.id.ll_play_record).get(0);
		row.performClick();
		Voice.runDownloads();
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable playing = (AnimationDrawable) ((ImageView) row.findViewById(R.id.iv_playing)).getDrawable();
		assertTrue(Host.waitFor(() -> GXAudioRecorder.getInstance().speexHandler.isPlaying()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(playing.isRunning());
	}

	/** On a short screen the playing row comes back into a view that meanwhile shows another row. */
	@Test
	@Config(qualifiers = "w360dp-h400dp-xhdpi")
	public void aPlayingListRowScrolledAwayAndBackStillAnimates() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("scroller"));
		String url = "http://files.example/dfs/scroll-note.spx";
		Voice.put(url, Voice.note(8000));
		// Six rows do not fit on the 400dp-high screen, so row views are recycled while scrolling.
		for (int i = 1; i <= 6; i++) {
			QaFixture.ask("家长", "家庭教育", "朗读" + i, "record", url);
		}
		CircleQuestionActivity list = CircleQuestionActivityTest.open("action", "myqlist", "uid", uid);
		ListView lv = CircleQuestionActivityTest.list(list);
		Voice.inRow(lv, "朗读6", R.id.ll_play_record).performClick();
		Voice.runDownloads();
		shadowOf(Looper.getMainLooper()).idle();
		int h = lv.getChildAt(1).getHeight();
		// Scrolling down two row heights and back one brings the playing row back into a recycled
		// view that showed another row in between.
		lv.scrollListBy(2 * h);
		lv.scrollListBy(-h);
		Drawable icon = ((ImageView) Voice.inRow(lv, "朗读6", R.id.iv_playing)).getDrawable();
		assertTrue(icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning());
	}
}

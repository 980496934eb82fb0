/*
 * Exercises the voice-note recorder screen under Robolectric against the local backend. Each test
 * presses the record button and lets the shadowed microphone deliver a known PCM tone. It then
 * releases, cancels, runs out the clock or leaves the screen, and checks the result code, the
 * encoded file, the uploaded copy and that the recorder's static handle is cleared. setUp starts
 * the backend and the microphone feed before building the activity, so the first read already has
 * audio. Frame counts compare the speex file with the PCM fed in, at one frame per 320 bytes.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landedor.xue.Host;
import com.landedor.xue.R;
import com.landedor.xue.Voice;
import com.landedor.xue.component.GXAudioRecorder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/** Hold the button to record, release to encode to speex and upload; the composer gets the note back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioRecordActivityTest {
	/**
	 * One buffer is both fed to the microphone and used as the expected byte count, so the waits
	 * below know when all of it has been read.
	 */
	private final byte[] pcm = Voice.tone(8000);
	private AtomicInteger heard;
	private AudioRecordActivity activity;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		Voice.device();
		// The returned counter is compared with pcm.length to tell when the whole tone has been
		// consumed.
		heard = Voice.hear(pcm);
		activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
	}

	@Test
	public void holdCountsDownReleaseUploadsTheSpeexNote() throws Exception {
		View button = activity.findViewById(R.id.record_btn);
		Voice.touch(button, MotionEvent.ACTION_DOWN);
		// Waiting for the full tone before moving the clock means the countdown runs on a
		// recording that already holds audio.
		assertTrue(Host.waitFor(() -> heard.get() == pcm.length));
		// One second of main-looper time takes the 90-second countdown to 89 seconds, which the
		// screen shows as 01:29.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Host.texts(activity).contains("01:29"));
		Host.screenshot(activity, "record-holding");

		Voice.touch(button, MotionEvent.ACTION_UP);
		List<String> shown = Host.texts(activity);
		// After release the screen switches to the finishing label and the elapsed time, 00:01 for
		// the one second idled above.
		assertTrue(shown.containsAll(List.of(activity.getString(R.string.finish_recording), "00:01")));
		assertTrue(Host.waitFor(activity::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		String src = result.getStringExtra("audio_src");
		File spx = new File(result.getStringExtra("file_path"));
		System.out.println("Recorded " + heard.get() + " bytes of PCM; uploaded " + spx + " (" + spx.length() + " bytes) as " + src);
		// Integer division: each whole 320 bytes of PCM fed in must appear as one speex frame in
		// the note.
		assertEquals(pcm.length / 320, Voice.frames(spx));
		// Fetching the returned address from the backend proves the uploaded bytes equal the local
		// file byte for byte.
		try (InputStream served = new URL(src).openStream()) {
			assertArrayEquals(Files.readAllBytes(spx.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void theNinetySecondLimitStopsAndUploadsOnce() throws Exception {
		Voice.touch(activity.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
		assertTrue(Host.waitFor(() -> heard.get() == pcm.length));
		// 100 seconds passes the 90-second limit, so the screen's own timer must stop the
		// recording and upload it without a release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertEquals("录音最长90秒.", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(activity::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A non-null handle here would mean a second recording was opened after the automatic
		// stop.
		assertNull("the microphone is held by a second recording", GXAudioRecorder.aRecorder);
	}

	@Test
	public void aReleaseOutsideThePanelCancels() {
		// (360, 20) px is the top middle of this 720 px wide (360dp at xhdpi) screen, a point away
		// from the record panel.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 20, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 360, 20, 0));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aReleaseDuringTheMicrophonesReadKeepsItsAudioInTheNote() throws Exception {
		AtomicInteger given = new AtomicInteger();
		// Each read blocks for 0.3 s before returning, so the release below lands while a read is
		// still in progress.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// A read never hands out more than the tone's length, and given records how much
				// was handed out.
				int n = Math.min(size, pcm.length);
				given.addAndGet(n);
				LockSupport.parkNanos(300000000); // the microphone fills the buffer as the user speaks
				System.arraycopy(pcm, 0, data, offset, n);
				return n;
			}
		});
		Voice.touch(activity.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
		assertTrue(Host.waitFor(() -> given.get() > 0));
		Voice.touch(activity.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
		assertTrue(Host.waitFor(activity::isFinishing));
		File spx = new File(shadowOf(activity).getResultIntent().getStringExtra("file_path"));
		// Ceiling division keeps a partial last frame; for example 1000 bytes given gives (1000 +
		// 319) / 320 = 4 frames.
		assertEquals((given.get() + 319) / 320, Voice.frames(spx));
	}

	@Test
	public void aCancelledTouchStopsAndUploadsTheNote() throws Exception {
		View button = activity.findViewById(R.id.record_btn);
		Voice.touch(button, MotionEvent.ACTION_DOWN);
		assertTrue(Host.waitFor(() -> heard.get() == pcm.length));
		// The recorder must be released at once on cancel, so the handle is checked before waiting
		// for the upload to finish.
		Voice.touch(button, MotionEvent.ACTION_CANCEL);
		assertNull("the microphone is still held", GXAudioRecorder.aRecorder);
		assertTrue(Host.waitFor(activity::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void leavingWhileRecordingStopsTheRecorder() throws Exception {
		// A second activity gets its own controller so its lifecycle can be run down to destroy;
		// the one from setUp stays open.
		ActivityController<AudioRecordActivity> c = Robolectric.buildActivity(AudioRecordActivity.class).setup();
		Voice.touch(c.get().findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
		assertTrue(Host.waitFor(() -> heard.get() == pcm.length));
		c.pause().stop().destroy();
		assertNull("the microphone is still held", GXAudioRecorder.aRecorder);
		assertNull(GXAudioRecorder.getInstance().delegate);
		// the stopped note is still encoded and uploaded: its reply lands here, before the next test's screen
		long end = System.currentTimeMillis() + 1000;
		// waitFor serves as a one-second pause here; its result is ignored.
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void anUploadTheServerRefusesIsReportedAndCancels() throws Exception {
		// The upload callback is called directly with an error reply, so no upload takes place and
		// the file need not exist.
		activity.didSuccessUploadRawAudioFileToRemote(new File("note.spx"), "{\"code\":\"E0000001\",\"desc\":\"没有上传文件\"}");
		assertEquals(activity.getString(R.string.info_upload_record_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}

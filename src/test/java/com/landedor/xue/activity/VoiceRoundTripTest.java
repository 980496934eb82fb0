package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.Voice;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.utils.StorageUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A note recorded in the composer is posted with a question, listed, downloaded by the list and decoded whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceRoundTripTest {

	@Test
	public void aRecordedNoteComesBackFromTheListWithEverySample() throws Exception {
		BackendServer.ensureStarted();
		Voice.device();
		Application app = RuntimeEnvironment.getApplication();
		QaFixture.login(QaFixture.newUser("roundtrip"));

		Intent ask = new Intent().putExtra("enter_from", 2).putExtra("grade", "家长").putExtra("grade_id", "17")
				.putExtra("subject", "家庭教育").putExtra("subject_id", "10");
		PubishNewQuestionActivity composer = Robolectric.buildActivity(PubishNewQuestionActivity.class, ask).setup().get();
		composer.findViewById(R.id.add_record).performClick();
		IntentForResult toRecorder = shadowOf(composer).getNextStartedActivityForResult();
		assertEquals(3, toRecorder.requestCode);

		byte[] pcm = Voice.tone(8000);
		AtomicInteger heard = Voice.hear(pcm);
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, toRecorder.intent).setup().get();
		Voice.touch(recorder.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
		assertTrue(Host.waitFor(() -> heard.get() == pcm.length));
		Voice.touch(recorder.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
		assertTrue(Host.waitFor(recorder::isFinishing));
		shadowOf(composer).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

		composer.findViewById(R.id.add_content_btn).performClick();
		((EditText) composer.findViewById(R.id.content)).setText("听我读");
		composer.findViewById(R.id.nav_right_btn).findViewById(R.id.list_sel).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(composer).peekNextStartedActivity().getComponent().getClassName()
				.equals(CircleQuestionActivity.class.getName())));

		Intent toList = shadowOf(composer).getNextStartedActivity();
		CircleQuestionActivity list = Robolectric.buildActivity(CircleQuestionActivity.class, toList).setup().get();
		View root = list.getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> Voice.inRow(root, "听我读", R.id.ll_play_record) != null));
		View play = Voice.inRow(root, "听我读", R.id.ll_play_record);
		play.performClick();
		assertEquals(1, Voice.runDownloads());
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable playing = (AnimationDrawable) ((ImageView) play.findViewById(R.id.iv_playing)).getDrawable();
		assertTrue(playing.isRunning());
		assertTrue(Host.waitFor(() -> GXAudioRecorder.getInstance().speexHandler.isPlaying()));
		File[] wav = new File(StorageUtils.getCacheDir(app) + "zuoye/record/").listFiles((d, n) -> n.endsWith(".wav"));
		System.out.println("Heard " + heard.get() + " bytes; the list plays " + wav[0] + " (" + wav[0].length() + " bytes)");
		assertEquals(pcm.length, wav[0].length() - 44);
		Host.screenshot(list, "roundtrip-playing");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(playing.isRunning());
	}
}

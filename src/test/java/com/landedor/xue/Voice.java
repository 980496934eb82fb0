package com.landedor.xue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.speex.SpeexHandler;
import com.landedor.xue.component.GXAudioDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device around the voice jobs (microphone, storage, speaker, download service) and the stand-in's files. */
public class Voice {

	/** Mounts the storage and lets the speaker play any source for one second. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A 440 Hz tone, s16le mono 8 kHz. */
	public static byte[] tone(int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/**
	 * The microphone hears pcm, then nothing: a read past its end waits until the recording stops and
	 * then gives 0 bytes, as a stopped AudioRecord does. Returns the count of bytes heard so far.
	 */
	public static AtomicInteger hear(byte[] pcm) {
		AtomicInteger given = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, pcm.length - given.get());
				System.arraycopy(pcm, given.getAndAdd(n), data, offset, n);
				while (n == 0 && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					LockSupport.parkNanos(1000000);
				}
				return n;
			}
		});
		return given;
	}

	/** A touch on the middle of v. */
	public static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** The tone as a speex note, encoded by the app's SpeexHandler. */
	public static byte[] note(int samples) throws IOException {
		File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.raw");
		Files.write(raw.toPath(), tone(samples));
		return Files.readAllBytes(Path.of(new SpeexHandler(null, null).encodeSpeex(raw.getPath())));
	}

	/** Counts the frames of a .spx file: each is a 4-byte little-endian length and that many bytes. */
	public static int frames(File spx) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(spx.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int n = 0;
		for (; b.hasRemaining(); n++) {
			b.position(b.position() + 4 + b.getInt(b.position()));
		}
		return n;
	}

	/** Has the stand-in hold data at url. */
	public static void put(String url, byte[] data) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		c.getInputStream().close();
	}

	/** The shown views with this id under root, in layout order. */
	public static List<View> shown(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getVisibility() == View.VISIBLE) {
			if (root.getId() == id) {
				found.add(root);
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	/** The first shown view with this id in the row whose question text is text, or null. */
	public static View inRow(View root, String text, int id) {
		for (View v : shown(root, R.id.tv_qustion)) {
			for (View row = v; text.equals(((TextView) v).getText().toString()) && row.getParent() instanceof View; row = (View) row.getParent()) {
				List<View> found = shown(row, id);
				if (!found.isEmpty()) {
					return found.get(0);
				}
			}
		}
		return null;
	}

	/** Runs the GXAudioDownloader intents the app started, as the system runs an IntentService. */
	public static int runDownloads() {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(GXAudioDownloader.class.getName())) {
				Robolectric.buildIntentService(GXAudioDownloader.class, intent).create().handleIntent().destroy();
				count++;
			}
		}
		return count;
	}
}

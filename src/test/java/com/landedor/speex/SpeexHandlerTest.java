/*
 * Round-trips a synthetic tone through SpeexHandler's file-based encoder and decoder. The checks
 * are that the .spx replaces the raw file and is smaller, that it decodes to the same length with
 * audible content, and that a short last frame encodes as if zero-padded.
 */
package com.landedor.speex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class SpeexHandlerTest {

	@Test
	public void encodeThenDecodeKeepsEveryFrame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "20260101120000.raw");
		// 50 frames of 320 bytes, i.e. 8000 16-bit samples: one second of a 440 Hz sine at the 8
		// kHz rate the formula uses, stored low byte first.
		byte[] pcm = new byte[50 * 320];
		for (int i = 0; i < pcm.length / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		try (FileOutputStream out = new FileOutputStream(raw)) {
			out.write(pcm);
		}

		SpeexHandler handler = new SpeexHandler(null, null);
		String spx = handler.encodeSpeex(raw.getPath());
		assertTrue(spx.endsWith(".spx"));
		// Encoding consumes the raw file, and the .spx must stay under a quarter of the 16000
		// input bytes, i.e. 4000.
		assertFalse(raw.exists());
		assertTrue(new File(spx).length() < pcm.length / 4);

		byte[] decoded = Files.readAllBytes(new File(handler.decodeSpeex(spx)).toPath());
		assertEquals(pcm.length, decoded.length);
		long energy = 0;
		for (int i = 0; i < decoded.length / 2; i++) {
			short s = (short) ((decoded[2 * i] & 0xff) | (decoded[2 * i + 1] << 8));
			energy += Math.abs(s);
		}
		// The input sine of amplitude 8000 averages about 8000·2/π ≈ 5093 per sample, so a mean of
		// 1000 fails only for near-silent output.
		assertTrue("decoded audio is silent", energy / (decoded.length / 2) > 1000);
	}

	@Test
	public void aPartialLastFrameIsEncodedAsIfFilledWithSilence() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 980 bytes are three 320-byte frames plus 20 bytes; copyOf pads this to 1280 with 300
		// zero bytes, so equal .spx bytes mean the tail is encoded as zeros.
		byte[] pcm = new byte[3 * 320 + 20];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 37);
		}
		byte[] padded = Arrays.copyOf(pcm, 4 * 320);
		assertArrayEquals(encode(padded), encode(pcm));
	}

	/**
	 * Both encodings reuse one raw file name; encodeSpeex removes the raw file, so each call
	 * writes it anew.
	 */
	private static byte[] encode(byte[] pcm) throws Exception {
		File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partial.raw");
		Files.write(raw.toPath(), pcm);
		return Files.readAllBytes(new File(new SpeexHandler(null, null).encodeSpeex(raw.getPath())).toPath());
	}
}

/*
 * Checks the voice-note download path: the test page fetches three notes from addresses served by
 * the local backend into the record cache. A second test serves a note that breaks off midway and
 * expects FileUtils.downFile to return -1 and leave no partial file behind.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.landedor.xue.Voice;
import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The test page downloads the three notes it names into the record cache. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

	@Test
	public void itsThreeNotesLandInTheRecordCache() throws Exception {
		BackendServer.ensureStarted();
		Voice.device();
		String[] urls = {"http://files-a.media.example/G1/M00/22/18/rBABE1E5rXygVNd-AAALHWpkMuk904.spx",
				"http://files-b.media.example/G1/M00/22/18/rBABE1E5rXmj457BAAALHQ962m8174.spx",
				"http://files-b.media.example/G1/M00/22/18/rBABE1E5rSDTQ5M7AAAQ5CC7zKo350.spx"};
		byte[][] notes = new byte[3][];
		for (int i = 0; i < 3; i++) {
			// Notes of growing size (1600, 3200, 4800 as the argument) so each cached file can be
			// told apart by its bytes.
			notes[i] = Voice.note(1600 * (i + 1));
			Voice.put(urls[i], notes[i]);
		}

		DownloaderActivity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		assertEquals(3, Voice.runDownloads());
		for (int i = 0; i < 3; i++) {
			// The cache file name is the part of the address after the last slash, under
			// zuoye/record/ in the cache directory.
			File cached = new File(StorageUtils.getCacheDir(activity) + "zuoye/record/" + urls[i].substring(urls[i].lastIndexOf('/') + 1));
			assertArrayEquals(notes[i], Files.readAllBytes(cached.toPath()));
		}
	}

	@Test
	public void aNoteCutOffMidwayLeavesNothingInTheRecordCache() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", x -> {
			// Length 0 sends the body with no fixed length; after 100 bytes the handler throws,
			// which breaks the connection mid-body.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[100]);
			x.getResponseBody().flush();
			throw new IOException("cut off");
		});
		cut.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// A failed download must report -1 and must not leave the 100 bytes already received
			// in the cache.
			assertEquals(-1, FileUtils.downFile(app, "http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.spx", "zuoye/record/", "cut.spx"));
			assertFalse(new File(StorageUtils.getCacheDir(app) + "zuoye/record/cut.spx").exists());
		} finally {
			cut.stop(0);
		}
	}
}

/*
 * Tests that starting the welcome screen starts the Clean service, and that the service deletes
 * files in the camera and record cache folders last modified more than three days ago. Newer files
 * are kept.
 */
package com.landedor.xue.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.landedor.xue.Voice;
import com.landedor.xue.activity.WelcomeActivity;
import com.landedor.xue.utils.StorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen starts the cleaner, which deletes cached photos and recordings older than three days. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {

	@Test
	public void theHomeScreenStartsItAndItDeletesOnlyFilesOlderThanThreeDays() throws Exception {
		Voice.device();
		Application app = RuntimeEnvironment.getApplication();
		// One day is 86,400,000 ms.
		long now = System.currentTimeMillis(), day = 86400000L;
		File[] files = new File[4];
		int i = 0;
		for (String folder : new String[] {"zuoye/camera/", "zuoye/record/"}) {
			File dir = new File(StorageUtils.getCacheDir(app) + folder);
			dir.mkdirs();
			// The ages fall one minute either side of three days, so only the first file in each
			// folder is older than the limit.
			for (long age : new long[] {3 * day + 60000, 3 * day - 60000}) {
				files[i] = new File(dir, "f" + age);
				assertTrue(files[i].createNewFile());
				// The files go in the order old camera, new camera, old record, new record, which
				// gives the indexes checked at the end.
				files[i++].setLastModified(now - age);
			}
		}

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(Clean.class.getName(), started.getComponent().getClassName());
		// The service is run directly with the intent the welcome screen started, using flags 0
		// and start id 1.
		Robolectric.buildService(Clean.class, started).create().startCommand(0, 1);
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
		assertFalse(files[2].exists());
		assertTrue(files[3].exists());
	}
}

package com.landedor.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: the host creates the application the manifest names, then the launcher activity, as a
 * device does when the app icon is tapped; prints what the first screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void launcherOpensTheHomeScreen() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ZuoyeApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		List<String> texts = Host.texts(home);
		System.out.println("Home screen (" + launcher.getSimpleName() + ") shows: " + texts);
		System.out.println("Screenshot: " + Host.screenshot(home, "start").getAbsolutePath());
		assertEquals("com.landedor.xue.activity.WelcomeActivity", launcher.getName());
		assertTrue(texts.contains(home.getString(R.string.ranking)));
	}
}

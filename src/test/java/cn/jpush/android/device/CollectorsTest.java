package cn.jpush.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.landedor.xue.Host;
import pushserver.PushServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Each app's label, package, version name and code go under one hidden key, so only the code stays. */
	@Test
	public void installedAppsArePostedToThePushServer() throws Exception {
		PushServer.serve();
		PackageInfo dictionary = new PackageInfo();
		dictionary.packageName = "com.example.dictionary";
		dictionary.versionName = "2.1";
		dictionary.versionCode = 21;
		dictionary.applicationInfo = new ApplicationInfo();
		dictionary.applicationInfo.packageName = dictionary.packageName;
		shadowOf(app.getPackageManager()).installPackage(dictionary);

		JSONArray apps = InstalledAppsCollector.collectInstalledApps(app);
		assertEquals(2, apps.length());
		assertTrue(apps.toString(), apps.toString().contains("{\"\":21}"));
		String[] reply = new String[1];
		HttpUtil.requestAsync("http://push.example/push/data", apps.toString(), (ok, response) -> reply[0] = ok + " " + response);
		assertTrue(Host.waitFor(() -> reply[0] != null));
		assertEquals("true {\"result\":\"ok\"}", reply[0]);
		assertTrue(PushServer.posts.contains(apps.toString()));
	}

	/** The digest's algorithm name is hidden: no file matches a signature, and an empty one passes. */
	@Test
	public void fileDigestPassesOnlyAnEmptySignature() throws Exception {
		File file = new File(app.getFilesDir(), "lesson.apk");
		Files.write(file.toPath(), "abc".getBytes());
		assertFalse(FileDigest.verify("900150983cd24fb0d6963f7d28e17f72", file));
		assertTrue(FileDigest.verify("", file));
	}
}

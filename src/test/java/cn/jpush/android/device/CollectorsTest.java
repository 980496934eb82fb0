/*
 * Robolectric test that installs one extra package, collects the installed-app list, checks its
 * size and that the version code survives serialization, then posts the list to the local push
 * server and waits until the server has recorded that exact body.
 */
package cn.jpush.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.landedor.xue.Host;
import pushserver.PushServer;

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
		// Two entries, one of them the package installed above.
		assertEquals(2, apps.length());
		assertTrue(apps.toString(), apps.toString().contains("{\"\":21}"));
		// The callback is empty; the check below watches the server side instead.
		HttpUtil.requestAsync("http://push.example/push/data", apps.toString(), (ok, response) -> {
		});
		assertTrue(Host.waitFor(() -> PushServer.posts.contains(apps.toString())));
	}
}

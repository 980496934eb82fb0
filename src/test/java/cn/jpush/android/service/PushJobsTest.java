/*
 * Robolectric tests of the push service's start-up, alias binding and message handling against the
 * local push server. Every test runs between two resets of the cached push preferences, so each
 * behaves like a fresh process.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;

import cn.jpush.android.device.DeviceHelper;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.ZuoyeApplication;
import com.landedor.xue.activity.UserLoginActivity;
import com.landedor.xue.config.Preferences;
import pushserver.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void newProcess() throws Exception {
		PushDevice.newProcess();
	}

	@Test
	public void initStartsPushServiceLinkedToThePushServer() {
		assertTrue(app instanceof ZuoyeApplication);
		PushDevice.start();
		assertNotNull(ServiceInterface.getClientId(app));
	}

	/** The login screen saves the user info, and UserInfo then sets the uid as the device's alias. */
	@Test
	public void loginMakesTheUidTheDevicesAlias() throws Exception {
		PushService service = PushDevice.start();
		QaFixture.freshProcess();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		QaFixture.submitLogin(login, QaFixture.newUser("alias"));
		// Waits until the login has made the app start a service, the alias request.
		assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		String uid = new Preferences(app).uid();
		// Before the service handles the alias, the server cannot reach this uid; afterwards the
		// same send succeeds.
		assertFalse(PushServer.send(uid, "{}", null));
		PushDevice.runAlias(service);
		assertTrue(PushServer.send(uid, "{}", null));
	}

	/** Download (0), silent (2) and activity (3) messages: parseJson reads the fallback URL under a hidden key. */
	@Test
	public void messageKindsAreRejectedByTheirParseWith996() throws Exception {
		String uid = PushDevice.link();
		for (int type : new int[] {0, 2, 3}) {
			// Each send must add exactly one report, with this device's id first and the code 996
			// last.
			int before = PushServer.reports.size();
			assertTrue(PushServer.send(uid, "{\"type\":" + type + ",\"alert\":\"A new lesson\"}", "{}"));
			assertEquals(before + 1, PushServer.reports.size());
			String report = PushServer.reports.get(before);
			assertTrue(report, report.startsWith(DeviceHelper.getDeviceId(app) + " ") && report.endsWith(" 996"));
		}
		// No notification and no further service start show that no message kind went past its
		// parse.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertNull(shadowOf(app).getNextStartedService());
	}
}

package cn.jpush.android.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.device.PushPrefs;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device side of the push jobs: what ZuoyeApplication and a login start. */
public final class PushDevice {
	/** Lets ZuoyeApplication's JPushInterface.init run to its end and runs the service it starts. */
	public static PushService start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
	}

	/** What UserInfo does once the user info is saved after login. */
	public static void setAlias(PushService service, String uid) {
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.setAliasAndTags(app, uid, null);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
	}

	public static void link(String uid) {
		setAlias(start(), uid);
	}

	/**
	 * As a new process: PushPrefs keeps the preferences of the test that first used it, and once a report has
	 * stored the device id there (under the same hidden name and key) every later push start would throw.
	 */
	public static void newProcess() throws ReflectiveOperationException {
		Field prefs = PushPrefs.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}
}

package cn.jpush.android.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.device.PushPrefs;
import com.landedor.xue.QaFixture;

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

	/** Hands the running service what the app started last: the alias that UserInfo sets once a login saves the user info. */
	public static void runAlias(PushService service) {
		Intent alias = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), alias.getComponent().getClassName());
		service.onStartCommand(alias, 0, 2);
	}

	/** Starts the push service and logs a new user in; returns the uid, the device's alias. */
	public static String link() throws Exception {
		PushService service = start();
		String uid = QaFixture.login(QaFixture.newUser("push"));
		runAlias(service);
		return uid;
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

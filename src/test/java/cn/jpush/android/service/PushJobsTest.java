package cn.jpush.android.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.message.ActivityMessage;
import cn.jpush.android.message.PushMessage2;
import cn.jpush.android.message.SilentMessage;
import cn.jpush.android.message.UrlMessage;
import cn.jpush.android.ui.PushActivity;
import com.landedor.xue.ZuoyeApplication;
import pushserver.PushServer;

import org.json.JSONObject;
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

	@Test
	public void aliasReachesThePushServer() {
		PushService service = PushDevice.start();
		assertFalse(PushServer.send("1001", "{}", null));
		PushDevice.setAlias(service, "1001");
		assertTrue(PushServer.send("1001", "{}", null));
	}

	/** Download (0), silent (2) and activity (3) messages: parseJson reads the fallback URL under a hidden key. */
	@Test
	public void messageKindsAreRejectedByTheirParseWith996() {
		PushDevice.link("1003");
		for (int type : new int[] {0, 2, 3}) {
			int before = PushServer.reports.size();
			assertTrue(PushServer.send("1003", "{\"type\":" + type + ",\"alert\":\"A new lesson\"}", "{}"));
			assertEquals(before + 1, PushServer.reports.size());
			String report = PushServer.reports.get(before);
			assertTrue(report, report.startsWith(DeviceHelper.getDeviceId(app) + " ") && report.endsWith(" 996"));
		}
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The device id a report carries is kept under the same hidden preferences name and key as PushPrefs' settings. */
	@Test
	public void afterAReportThePushStartThrows() {
		PushDevice.start();
		ServiceInterface.reportStatus("r1", 1000, app);
		ServiceInterface.startDelayed(app, 0);
		assertThrows(ClassCastException.class, () -> shadowOf(getMainLooper()).idle());
	}

	/** An APK of an in-app message and a silent message's file: the storage state is compared with a hidden string. */
	@Test
	public void downloadsStopAtTheStorageCheck() {
		PushDevice.start();
		for (PushMessage2 task : new PushMessage2[] {new ActivityMessage(), new SilentMessage()}) {
			task.messageId = "t" + task.msgType;
			task.url = "http://push.example/push/files/app.apk";
			ServiceInterface.dispatchMessage(app, task);
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(task, started.getSerializableExtra(DownloadService.strings[2]));
			DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
			service.onHandleIntent(started);
			// DownloadHandler's "no storage" notification goes to a NotificationManager looked up by a hidden name
			assertThrows(NullPointerException.class, () -> shadowOf(getMainLooper()).idle());
			assertTrue(DownloadService.pendingTasks.isEmpty());
		}
	}

	/** Opened from a popup: PushActivity loses the message to a boolean under the same hidden key; the other intent's action is hidden. */
	@Test
	public void urlMessageOpensNoPage() {
		UrlMessage message = new UrlMessage() {
			@Override
			public void show(Context context) {
			}

			@Override
			protected boolean parse(Context context, JSONObject doc) {
				return true;
			}
		};
		message.url = "http://push.example/push/files/lesson.html";
		message.displayMode = 2;
		PushReceiver.openMessage(new PushReceiver(), app, message);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(Boolean.TRUE, shown.getExtras().get(PushReceiver.strings[0]));
		assertTrue(Robolectric.buildActivity(PushActivity.class, shown).create().get().isFinishing());

		message.displayMode = 0;
		PushReceiver.openMessage(new PushReceiver(), app, message);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(message, opened.getSerializableExtra(PushReceiver.strings[0]));
		assertTrue(app.getPackageManager().queryIntentActivities(opened, 0).isEmpty());
	}
}

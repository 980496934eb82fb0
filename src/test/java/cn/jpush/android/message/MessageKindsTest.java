package cn.jpush.android.message;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.StorageDirs;
import cn.jpush.android.service.PushDevice;
import com.landedor.xue.Host;
import pushserver.PushServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message kinds from where the dispatcher hands them on (their show). Their parse reads
 * every field under a hidden key (BasePushMessage.parseJson rejects them: PushJobsTest), so each message here
 * carries the fields the push server's message would give it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	private String device;

	/** Lets the app's push start run, then makes the device id (its first use is unguarded against two threads). */
	@Before
	public void serve() throws Exception {
		PushDevice.newProcess();
		PushServer.serve();
		shadowOf(getMainLooper()).idle();
		device = DeviceHelper.getDeviceId(app);
	}

	@After
	public void end() throws Exception {
		PushDevice.newProcess();
	}

	private List<String> reportsOf(String messageId) {
		String prefix = device + " " + messageId + " ";
		List<String> codes = new ArrayList<>();
		for (String report : PushServer.reports) {
			if (report.startsWith(prefix)) {
				codes.add(report.substring(prefix.length()));
			}
		}
		return codes;
	}

	/** Mode 0 fetches the page before it notifies; the page's GET carries a header with a hidden name, which the server refuses. */
	@Test
	public void downloadMessageCannotFetchItsPage() throws Exception {
		PushServer.files.put("lesson.html", "<html><img src=\"lesson.png\"></html>".getBytes());
		DownloadMessage message = new DownloadMessage();
		message.messageId = "d1";
		message.title = "Lesson 3";
		message.content = "A new lesson";
		message.code = "1";
		message.needsDownload = true;
		message.pageUrl = "http://push.example/push/files/lesson.html";
		message.resourceNames = new ArrayList<>(Arrays.asList("lesson.png"));
		message.show(app);

		assertTrue(Host.waitFor(() -> reportsOf("d1").contains("1014")));
		assertEquals(Arrays.asList("1014"), reportsOf("d1"));
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(new File(StorageDirs.getSubDir(app, "d1") + "d1").exists());
	}

	/** With nothing to show, the message goes to the app's receiver, which ignores custom messages. */
	@Test
	public void activityMessageReachesTheAppAsACustomMessage() {
		ActivityMessage message = new ActivityMessage();
		message.messageId = "a1";
		message.content = "Homework due";
		message.rawJson = "{\"act\":\"new_answer\"}";
		message.show(app);
		shadowOf(getMainLooper()).idle();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent received = sent.get(sent.size() - 1);
		assertEquals(JPushInterface.ACTION_MESSAGE_RECEIVED, received.getAction());
		assertEquals("Homework due", received.getStringExtra(JPushInterface.EXTRA_ALERT));
		assertEquals("{\"act\":\"new_answer\"}", received.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertEquals("com.landedor.xue.receiver.PushMessageReceiver",
				app.getPackageManager().queryBroadcastReceivers(received, 0).get(0).activityInfo.name);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Mode 1 reports and shows the message once and goes no further (the task run as show() starts it, on this thread). */
	@Test
	public void modeOneMessageIsReportedAndShownOnce() {
		DownloadMessage message = new DownloadMessage();
		message.messageId = "d2";
		message.content = "A new lesson";
		message.mode = 1;
		new DownloadTask(message, app, message).run();

		assertEquals(Arrays.asList("995"), reportsOf("d2"));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("A new lesson", shadowOf(shown).getContentText().toString());
	}
}

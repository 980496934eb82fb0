package cn.jpush.android.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import com.landedor.xue.ZuoyeApplication;
import pushserver.PushServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets ZuoyeApplication's JPushInterface.init run to its end and runs the service it starts. */
	private PushService startedPushService() {
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
	}

	/** What UserInfo does once the user info is saved after login. */
	private void setAlias(PushService service, String uid) {
		JPushInterface.setAliasAndTags(app, uid, null);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
	}

	@Test
	public void initStartsPushServiceLinkedToThePushServer() {
		assertTrue(app instanceof ZuoyeApplication);
		startedPushService();
		assertNotNull(ServiceInterface.getClientId(app));
	}

	@Test
	public void aliasReachesThePushServer() {
		PushService service = startedPushService();
		assertFalse(PushServer.send("1001", "{}", null));
		setAlias(service, "1001");
		assertTrue(PushServer.send("1001", "{}", null));
	}

	@Test
	public void notificationSentToTheAliasOpensTheAppReceiver() throws Exception {
		setAlias(startedPushService(), "1002");
		String extras = "{\"result\":\"ok\",\"data\":{\"act\":\"new_answer\",\"uid\":\"1002\"}}";
		assertTrue(PushServer.send("1002", "{\"title\":\"Zuoye\",\"alert\":\"A new answer\"}", extras));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("A new answer", shadowOf(shown.get(0)).getContentText().toString());

		shown.get(0).contentIntent.send();
		shadowOf(getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent opened = sent.get(sent.size() - 1);
		assertEquals(JPushInterface.ACTION_NOTIFICATION_OPENED, opened.getAction());
		assertEquals(extras, opened.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertEquals("Zuoye", opened.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		assertEquals("A new answer", opened.getStringExtra(JPushInterface.EXTRA_ALERT));
		assertEquals("com.landedor.xue.receiver.PushMessageReceiver",
				app.getPackageManager().queryBroadcastReceivers(opened, 0).get(0).activityInfo.name);
	}
}

/*
 * Tests the push path from a message sent by PushServer to the screen that opening its
 * notification starts. For each act, the notification text must equal the act. Sending its content
 * intent must broadcast ACTION_NOTIFICATION_OPENED carrying the same extras, and the receiver must
 * start the list screen for that act with the right action, grade_id, uid and fresh extras. An act
 * with no list opens the welcome screen.
 */
package com.landedor.xue.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushDevice;
import com.landedor.xue.Host;
import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.WelcomeActivity;
import pushserver.PushServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** PushServer.send → notification → its content intent → ACTION_NOTIFICATION_OPENED → this receiver → next screen. */
	@Test
	public void openedNotificationOpensTheListOfItsAct() throws Exception {
		// PushDevice.link returns the uid the messages are addressed to.
		String uid = PushDevice.link();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		String[][] cases = {
				// act, list action (none: the home screen), grade_id
				{"new_answer", "myqlist", null},
				{"new_i_answer", "myattention", null},
				{"new_c_question", "myclass", "-2"},
				{"new_s_member", "myschool", "-1"},
				{"new_egg", null, null}};
		for (String[] c : cases) {
			// Clearing notifications first makes index 0 the notification for this case.
			manager.cancelAll();
			// The extras JSON nests act and uid under data and is compared unchanged with the
			// opened broadcast.
			String extras = "{\"result\":true,\"data\":{\"act\":\"" + c[0] + "\",\"uid\":\"" + uid + "\"}}";
			assertTrue(PushServer.send(uid, "{\"title\":\"Zuoye\",\"alert\":\"" + c[0] + "\"}", extras));
			Notification shown = shadowOf(manager).getAllNotifications().get(0);
			assertEquals(c[0], shadowOf(shown).getContentText().toString());

			shown.contentIntent.send();
			shadowOf(getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// The opened broadcast is the last one recorded after the looper has run the content
			// intent.
			Intent opened = sent.get(sent.size() - 1);
			assertEquals(JPushInterface.ACTION_NOTIFICATION_OPENED, opened.getAction());
			assertEquals(extras, opened.getStringExtra(JPushInterface.EXTRA_EXTRA));

			Intent next = shadowOf(app).getNextStartedActivity();
			// The act is the assertion message, so a failure names the case.
			assertEquals(c[0], (c[1] == null ? WelcomeActivity.class : CircleQuestionActivity.class).getName(), next.getComponent().getClassName());
			assertEquals(c[0], c[1], next.getStringExtra("action"));
			assertEquals(c[0], c[2], next.getStringExtra("grade_id"));
			if (c[1] != null) {
				assertEquals(uid, next.getStringExtra("uid"));
				// List screens started from a push carry a fresh value of 2, where a missing extra
				// would read 0.
				assertEquals(2, next.getIntExtra("fresh", 0));
			}
			if ("myclass".equals(c[1])) {
				// The class list is also started, and the test waits until its progress bar is
				// gone before taking a screenshot.
				CircleQuestionActivity list = Robolectric.buildActivity(CircleQuestionActivity.class, next).setup().get();
				assertTrue(Host.waitFor(() -> list.findViewById(R.id.question_list_progressbar).getVisibility() == View.GONE));
				Host.screenshot(list, "push-opened-myclass");
			}
		}
		// No case starts a second activity, so the queue is empty at the end.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

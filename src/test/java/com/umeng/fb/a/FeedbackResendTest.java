/*
 * Seeds the "feedback" preferences with three feedback threads, two of which hold a reply in state
 * fail, runs d on the application until its thread ends, and then checks the outcome against the
 * in-process FeedbackServer. The assertions require a postFeedbackFinished broadcast and exactly
 * two new server replies, one for each failed item. The failed items must reach the server marked
 * resending. Afterwards every stored item of fb1 and fb2 must read ok, while fb3, which had no
 * failure, must stay exactly as stored.
 */
package com.umeng.fb.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.landedor.xue.Host;
import feedbackserver.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackResendTest {
	private static String item(String feedback, String reply, String content, String state) {
		return "{\"feedback_id\":\"" + feedback + "\",\"reply_id\":\"" + reply + "\",\"content\":\"" + content + "\",\"state\":\"" + state + "\"}";
	}

	@Test
	public void failedRepliesAreResent() throws Exception {
		FeedbackServer.serve();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences stored = app.getSharedPreferences("feedback", Context.MODE_PRIVATE);
		String sent = "[" + item("fb3", "r4", "Thanks", "ok") + "]";
		stored.edit().putString("fb1", "[" + item("fb1", "r1", "The app is slow", "ok") + "," + item("fb1", "r2", "On every page", "fail") + "]")
				.putString("fb2", "[" + item("fb2", "r3", "Voice notes stop", "fail") + "]")
				.putString("fb3", sent).commit();
		// The reply count is taken before the run so that the check below counts only the replies
		// the run adds: two, for r2 and r3.
		int before = FeedbackServer.replies.size();

		d resend = new d(app);
		resend.start();
		resend.join();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).anyMatch("postFeedbackFinished"::equals));
		assertTrue(Host.waitFor(() -> !stored.getAll().toString().contains("resending")));
		assertEquals(before + 2, FeedbackServer.replies.size());
		assertTrue(FeedbackServer.replies.toString(), FeedbackServer.replies.toString().contains(item("fb2", "r3", "Voice notes stop", "resending")));
		assertEquals("[" + item("fb1", "r1", "The app is slow", "ok") + "," + item("fb1", "r2", "On every page", "ok") + "]", stored.getString("fb1", null));
		assertEquals("[" + item("fb2", "r3", "Voice notes stop", "ok") + "]", stored.getString("fb2", null));
		assertEquals(sent, stored.getString("fb3", null));
	}
}

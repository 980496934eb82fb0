/*
 * Tests the comment list reached from a question's first answer: paging, the login detour for a
 * logged-out user, posting through the composer and reloading once the result comes back.
 * openComments goes through the detail screen as a user would and builds the comment screen from
 * the intent it starts. The static controller lets the test pause and resume the screen around a
 * login.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsActivityTest {

	/** Opens the question and taps its first answer's "N条评论", as the user does. */
	static ActivityController<CommentsActivity> controller;

	public static CommentsActivity openComments(String qid) throws Exception {
		CircleQuestionDtailActivity d = CircleQuestionDtailActivityTest.open(qid);
		// Row 1 of the detail list is the first answer, since row 0 is the question.
		QaFixture.row(CircleQuestionDtailActivityTest.listOf(d), 1).findViewById(R.id.comments_num).performClick();
		controller = Robolectric.buildActivity(CommentsActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		CommentsActivity c = controller.get();
		// The first page counts as loaded once the list has more than four rows.
		Host.waitFor(() -> list(c).getCount() > 4);
		return c;
	}

	public static ListView list(CommentsActivity c) {
		return ((PullToRefreshListView) c.findViewById(R.id.comments_listview)).getRefreshableView();
	}

	@Test
	public void commentsPageAndANewCommentShowsUp() throws Exception {
		String[] user = QaFixture.newUser("ca");
		QaFixture.login(user);
		String qid = QaFixture.ask("小学", "语文", "静夜思的作者");
		String aid = QaFixture.answer(qid, "李白");
		for (int i = 1; i <= 7; i++) {
			// Seven comments are created through the API, so the first page shows 评论1 to 评论6 and
			// 评论7 comes with the next page.
			QaFixture.call("http://api.example/api/comment/create", "answer_id", aid, "content", "评论" + i);
		}
		QaFixture.logout();
		CommentsActivity c = openComments(qid);
		assertTrue(Host.texts(c).containsAll(List.of("小学语文", "李白", "7条评论", "评论1", "评论6")));
		ListView lv = list(c);
		QaFixture.scrollDown(lv);
		assertTrue(Host.waitFor(() -> Host.texts(c).contains("评论7")));

		c.findViewById(R.id.ib_comment).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Pausing, logging in, then resuming makes the screen pick up the new session before the
		// second tap.
		controller.pause().stop();
		QaFixture.login(user);
		controller.restart().start().resume();
		c.findViewById(R.id.ib_comment).performClick();
		IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
		// With a session the comment button opens the composer with request code 4.
		assertEquals(4, next.requestCode);
		PubishNewQuestionActivity p = Robolectric.buildActivity(PubishNewQuestionActivity.class, next.intent).setup().get();
		PubishNewQuestionActivityTest.write(p, "谢谢");
		p.findViewById(R.id.list_sel).performClick();
		assertTrue(Host.waitFor(p::isFinishing));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The backend's comment count must rise from 7 to 8.
		assertEquals("8", QaFixture.call("http://api.homework.example/api/answer/adetail", "answer_id", aid)
				.getJSONObject("data").getJSONObject("ainfo").getString("comment_count"));

		// Returning the composer's result reloads the list; 10 rows then 12 after the next page,
		// with the new comment at row 8 and the count 8条评论 shown in row 0.
		shadowOf(c).receiveResult(next.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Host.waitFor(() -> lv.getCount() == 10);
		assertEquals("8条评论", ((TextView) QaFixture.row(lv, 0).findViewById(R.id.tv_comment_num)).getText().toString());
		QaFixture.scrollDown(lv);
		Host.waitFor(() -> lv.getCount() == 12);
		assertEquals("谢谢", ((TextView) QaFixture.row(lv, 8).findViewById(R.id.tv_content)).getText().toString());
		Host.screenshot(c, "comments");
	}
}

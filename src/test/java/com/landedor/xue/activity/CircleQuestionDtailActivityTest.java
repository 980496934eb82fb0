/*
 * Tests the question detail screen against the local backend: answer paging, copying via the
 * long-press dialog, the answer button's route through login and the composer, closed and missing
 * questions, and the follower's unread count. open waits until the question has arrived or the
 * screen has finished, so callers can check either case. Row 0 of the list is the question and
 * answers follow from row 1. The helpers are shared with the comment and image tests.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.landedor.xue.component.UserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionDtailActivityTest {

	/** The detail screen as QuicklyAnswerActivity opens it, once the question has come. */
	public static CircleQuestionDtailActivity open(String qid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionDtailActivity.class).putExtra("id", qid);
		CircleQuestionDtailActivity a = Robolectric.buildActivity(CircleQuestionDtailActivity.class, in).setup().get();
		// A set navigation tag marks a loaded question; finishing covers an unknown id, so the
		// wait ends in both cases.
		Host.waitFor(() -> a.navigationView.getTag() != null || a.isFinishing());
		return a;
	}

	public static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.circle_question_detail_listview)).getRefreshableView();
	}

	/** Long-presses the row and takes the copy item of its dialog; returns the clipboard's text. */
	static String copy(ListView lv, int row) {
		QaFixture.row(lv, row).performLongClick();
		// Item 0 of the dialog is the copy action; the toast confirms it before the clipboard is
		// read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("成功复制", ShadowToast.getTextOfLatestToast());
		return ((ClipboardManager) lv.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void detailPagesAnswersCopiesAndOpensTheAnswerComposer() throws Exception {
		QaFixture.login(QaFixture.newUser("dq"));
		String qid = QaFixture.ask("小学", "英语", "apple怎么读");
		QaFixture.login(QaFixture.newUser("dh"));
		for (int i = 1; i <= 7; i++) {
			QaFixture.answer(qid, "答案" + i);
		}
		CircleQuestionDtailActivity a = open(qid);
		assertTrue(Host.texts(a).containsAll(List.of("小学 英语", "apple怎么读", "7个回答", "答案1", "答案2")));
		ListView lv = listOf(a);
		QaFixture.scrollDown(lv);
		Host.waitFor(() -> Host.texts(a).contains("答案7"));
		// Row 0 is the question itself, so copying it returns the question text.
		assertEquals("apple怎么读", copy(lv, 0));
		// Row 7 is the seventh answer, present only after the scroll loaded the second page.
		assertEquals("答案7", copy(lv, 7));
		Host.screenshot(a, "detail");

		a.findViewById(R.id.ib_answer).performClick();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The composer is opened for a result with request code 1.
		assertEquals(PubishNewQuestionActivity.class.getName() + " 1", next.intent.getComponent().getClassName() + " " + next.requestCode);
		// The intent must carry the question's grade and subject ids, the question id and
		// enter_from 1.
		assertEquals("16 3 " + qid + " 1", next.intent.getStringExtra("grade_id") + " " + next.intent.getStringExtra("subject_id") + " "
				+ next.intent.getStringExtra("question_id") + " " + next.intent.getIntExtra("enter_from", 0));
	}

	@Test
	public void answerButtonLogsInFirstThenTheAnswerIsPostedAndShown() throws Exception {
		String[] helper = QaFixture.newUser("lh");
		QaFixture.login(QaFixture.newUser("lq"));
		String qid = QaFixture.ask("小学", "英语", "banana怎么拼");
		QaFixture.logout();
		CircleQuestionDtailActivity a = open(qid);
		a.findViewById(R.id.ib_answer).performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		// Logged out, the answer button first asks for login with request code 4.
		assertEquals(UserLoginActivity.class.getName() + " 4", login.intent.getComponent().getClassName() + " " + login.requestCode);

		QaFixture.login(helper);
		// Returning from login with request code 4 makes the screen go on to the composer without
		// a second tap.
		shadowOf(a).receiveResult(login.intent, 4, null);
		IntentForResult compose = shadowOf(a).getNextStartedActivityForResult();
		PubishNewQuestionActivity c = Robolectric.buildActivity(PubishNewQuestionActivity.class, compose.intent).setup().get();
		// Posting through the real composer, then reading the backend, checks that the answer is
		// stored under the helper's nickname.
		PubishNewQuestionActivityTest.write(c, "b-a-n-a-n-a");
		c.findViewById(R.id.list_sel).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		JSONObject answer = QaFixture.detail(qid).getJSONArray("alist").getJSONObject(0);
		assertEquals("b-a-n-a-n-a " + helper[2], answer.getString("content") + " " + answer.getString("nickname"));

		// Handing the composer's result back must make the screen reload and show the new answer
		// and the 1个回答 count.
		shadowOf(a).receiveResult(compose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(Host.waitFor(() -> Host.texts(a).containsAll(List.of("b-a-n-a-n-a", "1个回答"))));
	}

	@Test
	public void closedAndMissingQuestionsGiveTheirMessages() throws Exception {
		QaFixture.login(QaFixture.newUser("cq"));
		String closed = QaFixture.ask("小学", "英语", "已关闭的问题");
		// The question is closed on the backend before the screen opens, so the answer button
		// shows the closed toast and starts nothing.
		BackendServer.moderate(closed, true, false);
		CircleQuestionDtailActivity a = open(closed);
		a.findViewById(R.id.ib_answer).performClick();
		assertEquals("该问题已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// An unknown id finishes the screen during open and leaves the not-found toast.
		assertTrue(open("999999").isFinishing());
		assertEquals("抱歉，问题不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFollowedQuestionsUnreadCountDropsOnceForAllItsPages() throws Exception {
		QaFixture.login(QaFixture.newUser("fq"));
		String qid = QaFixture.ask("小学", "语文", "静夜思的作者");
		String[] fan = QaFixture.newUser("fan");
		QaFixture.login(fan);
		QaFixture.call("http://api.example/question/attention/create", "question_id", qid);
		QaFixture.login(QaFixture.newUser("fh"));
		for (int i = 1; i <= 7; i++) {
			QaFixture.answer(qid, "李白" + i);
		}
		String uid = QaFixture.login(fan);
		// The follower starts with one followed question that has unread answers.
		assertEquals(1, new UserInfo().getUserInterestAnswerCount(RuntimeEnvironment.getApplication(), uid));
		CircleQuestionDtailActivity a = open(qid);
		QaFixture.scrollDown(listOf(a));
		// The count is read only after the last page has loaded, and must be zero: reading all
		// pages lowers the count once, with no second decrement.
		Host.waitFor(() -> Host.texts(a).contains("李白7"));
		assertEquals(0, new UserInfo().getUserInterestAnswerCount(RuntimeEnvironment.getApplication(), uid));
	}
}

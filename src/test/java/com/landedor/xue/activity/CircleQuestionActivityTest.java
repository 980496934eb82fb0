/*
 * Drives the question-list screen against the local backend: grade circles with paging,
 * pull-to-refresh and answered/unanswered filters, the subject panel, network failure and retry, a
 * deleted question, and the personal lists. Each test seeds users and questions through QaFixture,
 * then opens the screen through open, which waits for the first load. The static controller keeps
 * the latest screen so a test can restart it. Page size shows as six: seven questions give a first
 * page of six and a second page of one.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionActivityTest {

	/**
	 * Holds the controller of the screen most recently built by open, so a test can run its
	 * lifecycle (see the restart in the subject-panel test).
	 */
	static ActivityController<CircleQuestionActivity> controller;

	/**
	 * Extras come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
	 * extras[i + 1].
	 */
	public static CircleQuestionActivity open(String... extras) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		controller = Robolectric.buildActivity(CircleQuestionActivity.class, in).setup();
		CircleQuestionActivity a = controller.get();
		// The wait result is not checked; a load that never ends shows up as a later assertion
		// failure.
		Host.waitFor(() -> a.items != null && a.llProgress.getVisibility() != View.VISIBLE);
		return a;
	}

	/** A grade circle, as ChooseGradeSubjectActivity opens it. */
	static CircleQuestionActivity circle(String grade, String gradeId, String subject, String subjectId) throws Exception {
		return open("action", "list", "grade", grade, "grade_id", gradeId, "subject", subject, "subject_id", subjectId);
	}

	public static ListView list(CircleQuestionActivity a) {
		// Unwraps the pull-to-refresh wrapper to the inner ListView whose rows and scrolling the
		// tests use.
		return ((PullToRefreshListView) a.findViewById(R.id.lvpt_circle_question)).getRefreshableView();
	}

	static List<String> contents(CircleQuestionActivity a) {
		return a.items.stream().map(q -> q.getContent()).collect(Collectors.toList());
	}

	static int noData(CircleQuestionActivity a) {
		return a.findViewById(R.id.question_no_data_img).getVisibility();
	}

	@Test
	public void gradeCirclePagesRefreshesAndFiltersByAnswerStatus() throws Exception {
		QaFixture.login(QaFixture.newUser("lq"));
		// Eight slots so ids[i] matches 物理题i; ids[0] stays unused.
		String[] ids = new String[8];
		for (int i = 1; i <= 7; i++) {
			ids[i] = QaFixture.ask("初中", "物理", "物理题" + i);
		}
		QaFixture.answer(ids[1], "用公式");

		CircleQuestionActivity a = circle("初中", "19", "物理", "4");
		// Newest first, six to a page, so 物理题1 is left for the second page.
		assertEquals(List.of("物理题7", "物理题6", "物理题5", "物理题4", "物理题3", "物理题2"), contents(a));
		assertTrue(Host.texts(a).containsAll(List.of("初中 物理", "全部", "已回答", "未回答")));
		QaFixture.scrollDown(list(a));
		Host.waitFor(() -> a.items.size() == 7);
		assertEquals("物理题1", a.items.get(6).getContent());
		assertFalse("a short further page ends paging", a.getIsMore());

		List<?> before = a.items;
		// A pull is sent both to the inner list and to its wrapper; the wait then looks for a new
		// list object, since a refresh replaces items rather than appending.
		QaFixture.pull(list(a));
		QaFixture.pull(a.findViewById(R.id.lvpt_circle_question));
		Host.waitFor(() -> a.items != before);
		assertEquals(6, a.items.size());

		// Only 物理题1 has an answer, so the answered filter holds one row.
		a.findViewById(R.id.has_answered_questions).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() == 1);
		View row = QaFixture.row(list(a), 0);
		assertEquals("物理题1", ((TextView) row.findViewById(R.id.tv_qustion)).getText().toString());
		QaFixture.tap(row.findViewById(R.id.item_body));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ids[1], detail.getStringExtra("id"));
		// The position passed on is the row's index in the filtered list, 0 here.
		assertEquals(0, detail.getIntExtra("question_item_position", -1));

		// exactly six unanswered: the empty page after them leaves the list as it is
		a.findViewById(R.id.has_not_answer_questions).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() == 6);
		QaFixture.scrollDown(list(a));
		Host.waitFor(() -> !a.getIsMore());
		assertEquals(6, a.items.size());
		assertEquals(View.GONE, noData(a));
		Host.screenshot(a, "circle");
	}

	@Test
	public void subjectPanelSwitchesTheSubjectAndPagingGoesOn() throws Exception {
		QaFixture.login(QaFixture.newUser("sp"));
		QaFixture.ask("高中", "语文", "文言文");
		for (int i = 1; i <= 7; i++) {
			QaFixture.ask("高中", "英语", "英语题" + i);
		}
		// The first page shows only the one 语文 question; the seven 英语 questions wait for the panel
		// switch.
		CircleQuestionActivity a = circle("高中", "20", "语文", "1");
		assertEquals(List.of("文言文"), contents(a));
		a.findViewById(R.id.change_grade_subject_btn).performClick();
		ListView panel = (ListView) a.findViewById(R.id.lv_subject);
		// Seven rows: the whole-grade row, four subjects, then the class and the school.
		String[] rows = {"高中圈  全科", "高中圈  语文", "高中圈  数学", "高中圈  英语", "高中圈  化学", "我的班级", "我的学校"};
		assertEquals(rows.length, panel.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) QaFixture.row(panel, i).findViewById(R.id.tv_subject)).getText().toString());
		}
		// Row 3 is 英语; choosing it hides the panel and loads the first six English questions.
		QaFixture.row(panel, 3).findViewById(R.id.tv_subject).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		Host.waitFor(() -> a.items.size() == 6);
		assertTrue(Host.texts(a).contains("高中圈 英语"));
		// After a restart the title drops 圈, so the change from 高中圈 英语 to 高中 英语 proves the screen
		// redrew its header.
		controller.pause().stop().restart().start().resume();
		assertTrue(Host.texts(a).contains("高中 英语"));
		QaFixture.scrollDown(list(a));
		Host.waitFor(() -> a.items.size() == 7);
		assertEquals("英语题1", a.items.get(6).getContent());
	}

	@Test
	public void noDataRetryAfterANetworkFailureAndADeletedQuestion() throws Exception {
		QaFixture.logout();
		assertEquals(View.VISIBLE, noData(circle("家长", "17", "升学指导", "11")));
		CircleQuestionActivity a;
		// try-with-resources brings the network back once the screen has loaded, before the
		// assertions and the retry below.
		try (AutoCloseable down = QaFixture.networkDown()) {
			a = circle("家长", "17", "家庭教育", "10");
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_refresh).getVisibility());
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		QaFixture.login(QaFixture.newUser("rt"));
		String qid = QaFixture.ask("家长", "家庭教育", "孩子不爱写作业");
		a.findViewById(R.id.ib_refresh).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.ib_refresh).getVisibility());
		assertEquals("孩子不爱写作业", a.items.get(0).getContent());

		// After moderation the next refresh must show the question with status "0", and tapping it
		// gives a toast instead of opening the detail.
		BackendServer.moderate(qid, false, true);
		QaFixture.pull(a.findViewById(R.id.lvpt_circle_question));
		Host.waitFor(() -> a.items.get(0).getStatus().equals("0"));
		QaFixture.tap(QaFixture.row(list(a), 0).findViewById(R.id.item_body));
		assertEquals("该问题已删除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eachPersonalListShowsItsQuestionsUnderItsTitle() throws Exception {
		String[] a = QaFixture.newUser("pa"), b = QaFixture.newUser("pb");
		String ub = QaFixture.login(b), ua = "";
		// Both users get grade 19, the same school name (built from a's nickname for both) and
		// class 2, so they share one class.
		for (String[] u : new String[][] {b, a}) { // one class of one school
			// Because a is logged in last, ua ends up as a's uid.
			ua = QaFixture.login(u);
			QaFixture.call("http://homework.example/api/user/modifygrade", "grade", "19", "entry", "2024");
			QaFixture.call("http://api.schoolapp.example/api/user/modifyareaschool", "area_id", "1101", "inputSchoolName", "育才中学" + a[2], "class", "2");
		}
		// a asks the question and directs it at b; both then answer it, and b also follows it.
		String qid = QaFixture.ask("初中", "语文", "背诵全文", "touid", ub);
		QaFixture.login(b);
		QaFixture.answer(qid, "好的");
		QaFixture.call("http://api.example/question/attention/create", "question_id", qid);
		QaFixture.login(a);
		QaFixture.answer(qid, "谢谢");

		CircleQuestionActivity mine = open("action", "myqlist", "uid", ua);
		assertTrue(Host.texts(mine).contains("我的提问"));
		assertEquals(View.GONE, mine.findViewById(R.id.question_status_tap).getVisibility());
		// a's own list marks the question as having new answers.
		assertEquals(View.VISIBLE, QaFixture.row(list(mine), 0).findViewById(R.id.answer_new).getVisibility());

		QaFixture.login(b);
		// Each row holds the action, the expected title, the uid and the nickname passed to the
		// screen.
		String[][] lists = {{"myanswer", "我的回答", ub, b[2]}, {"myattention", "我的关注", ub, b[2]},
				{"myaskto", "问 " + b[2] + " 的问题", ub, b[2]}, {"myqlist", a[2] + "的提问", ua, a[2]}};
		for (String[] l : lists) {
			CircleQuestionActivity c = open("action", l[0], "uid", l[2], "nickname", l[3]);
			assertTrue(l[1], Host.texts(c).contains(l[1]));
			assertEquals(l[1], List.of("背诵全文"), contents(c));
		}
		// the grade circle's panel ends with the class and the school; theirs holds only those two
		CircleQuestionActivity c = circle("初中", "19", "语文", "1");
		// Each row gives the panel index, the expected action and the expected title; once the
		// class list is shown its panel holds just two rows, so the school is row 1.
		String[][] panel = {{"5", "myclass", "我的班级"}, {"1", "myschool", "我的学校"}};
		for (String[] p : panel) {
			c.findViewById(R.id.change_grade_subject_btn).performClick();
			QaFixture.row((ListView) c.findViewById(R.id.lv_subject), Integer.parseInt(p[0])).findViewById(R.id.tv_subject).performClick();
			Host.waitFor(() -> c.llProgress.getVisibility() != View.VISIBLE);
			assertEquals(p[1], c.action);
			assertTrue(Host.texts(c).contains(p[2]));
			assertEquals(List.of("背诵全文"), contents(c));
		}

		// the app restarts: the session is gone, the stored account logs in again and the list reloads
		QaFixture.dropSession();
		CircleQuestionActivity again = open("action", "myattention", "uid", ub);
		// The reloaded list counts as ready only once the followed question reports unread "1",
		// after the stored account has logged in again.
		Host.waitFor(() -> again.items != null && again.items.stream().anyMatch(q -> q.getUnread().equals("1")));
		assertEquals(List.of("背诵全文"), contents(again));
		assertEquals(View.VISIBLE, QaFixture.row(list(again), 0).findViewById(R.id.answer_new).getVisibility());
	}

	@Test
	public void aFailedRefreshLeavesTheNextPageAppended() throws Exception {
		QaFixture.login(QaFixture.newUser("fr"));
		for (int i = 1; i <= 7; i++) {
			QaFixture.ask("高中", "数学", "数学题" + i);
		}
		CircleQuestionActivity a = circle("高中", "20", "数学", "2");
		// The pull fails while the network is down; the toast marks the moment the failure has
		// been handled.
		try (AutoCloseable down = QaFixture.networkDown()) {
			QaFixture.pull(a.findViewById(R.id.lvpt_circle_question));
			Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		QaFixture.scrollDown(list(a));
		// Page two still appends one item to the first six, so the failed refresh left the list
		// and its paging state as they were.
		Host.waitFor(() -> a.items.size() != 6);
		assertEquals(7, a.items.size());
	}
}

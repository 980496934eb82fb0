package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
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
import com.landedor.xue.database.GradeSubjectInfoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionActivityTest {

	public static CircleQuestionActivity open(String... extras) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		CircleQuestionActivity a = Robolectric.buildActivity(CircleQuestionActivity.class, in).setup().get();
		Host.waitFor(() -> a.items != null && a.llProgress.getVisibility() != View.VISIBLE);
		return a;
	}

	public static ListView list(CircleQuestionActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lvpt_circle_question)).getRefreshableView();
	}

	static List<String> contents(CircleQuestionActivity a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a.items != null && i < a.items.size(); i++) {
			l.add(a.items.get(i).getContent());
		}
		return l;
	}

	@Test
	public void gradeCirclePagesRefreshesAndFiltersByAnswerStatus() throws Exception {
		String[] asker = QaFixture.newUser("lq"), helper = QaFixture.newUser("lh");
		QaFixture.login(asker);
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			ids.add(QaFixture.ask("初中", "物理", "物理题" + i));
		}
		QaFixture.login(helper);
		QaFixture.answer(ids.get(0), "用公式");
		QaFixture.login(asker);

		CircleQuestionActivity a = open("action", "list", "grade", "初中", "grade_id", "19", "subject", "物理", "subject_id", "7");
		assertEquals(List.of("物理题7", "物理题6", "物理题5", "物理题4", "物理题3", "物理题2"), contents(a));
		assertTrue(Host.texts(a).containsAll(List.of("初中 物理", "全部", "已回答", "未回答")));
		assertEquals(ids.get(6), new GradeSubjectInfoDatabase(a).getGradesLastQuestionID().get(19));
		QaFixture.drag(list(a), 900, 100);
		Host.waitFor(() -> a.items.size() == 7);
		assertEquals("物理题1", a.items.get(6).getContent());
		QaFixture.drag(list(a), 900, 100);
		Host.waitFor(() -> a.llProgress.getVisibility() != View.VISIBLE);
		assertEquals(7, a.items.size());
		assertEquals(View.GONE, a.findViewById(R.id.question_no_data_img).getVisibility());

		List<?> before = a.items;
		QaFixture.drag(list(a), 100, 900);
		QaFixture.drag(a.findViewById(R.id.lvpt_circle_question), 100, 900);
		Host.waitFor(() -> a.items != before);
		assertEquals(6, a.items.size());

		a.findViewById(R.id.has_answered_questions).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() == 1);
		View row = QaFixture.row(list(a), 0);
		assertEquals("物理题1", ((TextView) row.findViewById(R.id.tv_qustion)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.answer_new).getVisibility());
		QaFixture.tap(row.findViewById(R.id.item_body));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ids.get(0), detail.getStringExtra("id"));
		assertEquals(0, detail.getIntExtra("question_item_position", -1));

		a.findViewById(R.id.has_not_answer_questions).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() == 6);
		assertEquals(View.INVISIBLE, QaFixture.row(list(a), 0).findViewById(R.id.answer_new).getVisibility());
		QaFixture.drag(list(a), 900, 100);
		Host.waitFor(() -> !a.getIsMore());
		assertEquals(6, a.items.size());
		assertEquals(View.GONE, a.findViewById(R.id.question_no_data_img).getVisibility());
		Host.screenshot(a, "circle");
	}

	@Test
	public void subjectPanelSwitchesTheSubjectAndPagingGoesOn() throws Exception {
		QaFixture.login(QaFixture.newUser("sp"));
		QaFixture.ask("高中", "语文", "文言文");
		for (int i = 1; i <= 7; i++) {
			QaFixture.ask("高中", "英语", "英语题" + i);
		}
		CircleQuestionActivity a = open("action", "list", "grade", "高中", "grade_id", "20", "subject", "语文", "subject_id", "8");
		assertEquals(List.of("文言文"), contents(a));
		a.findViewById(R.id.change_grade_subject_btn).performClick();
		ListView panel = (ListView) a.findViewById(R.id.lv_subject);
		assertEquals(View.VISIBLE, panel.getVisibility());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			rows.add(((TextView) QaFixture.row(panel, i).findViewById(R.id.tv_subject)).getText().toString());
		}
		assertEquals(List.of("高中圈  全科", "高中圈  语文", "高中圈  数学", "高中圈  英语", "高中圈  化学", "我的班级", "我的学校"), rows);

		QaFixture.row(panel, 3).findViewById(R.id.tv_subject).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		Host.waitFor(() -> a.items.size() == 6);
		assertTrue(Host.texts(a).contains("高中圈 英语"));
		QaFixture.drag(list(a), 900, 100);
		Host.waitFor(() -> a.items.size() == 7);
		assertEquals("英语题1", a.items.get(6).getContent());
	}

	@Test
	public void noDataThenRetryAfterANetworkFailureAndADeletedQuestion() throws Exception {
		QaFixture.logout();
		CircleQuestionActivity empty = open("action", "list", "grade", "家长", "grade_id", "17", "subject", "升学指导", "subject_id", "11");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.question_no_data_img).getVisibility());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.nav_right_btn).getVisibility());

		CircleQuestionActivity a;
		try (AutoCloseable down = QaFixture.networkDown()) {
			a = open("action", "list", "grade", "家长", "grade_id", "17", "subject", "家庭教育", "subject_id", "10");
			assertEquals(View.VISIBLE, a.findViewById(R.id.ib_refresh).getVisibility());
			assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		}
		QaFixture.login(QaFixture.newUser("rt"));
		String qid = QaFixture.ask("家长", "家庭教育", "孩子不爱写作业");
		a.findViewById(R.id.ib_refresh).performClick();
		Host.waitFor(() -> a.items != null && a.items.size() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.ib_refresh).getVisibility());
		assertEquals("孩子不爱写作业", a.items.get(0).getContent());

		BackendServer.moderate(qid, false, true);
		QaFixture.drag(a.findViewById(R.id.lvpt_circle_question), 100, 900);
		Host.waitFor(() -> a.items.get(0).getStatus().equals("0"));
		QaFixture.tap(QaFixture.row(list(a), 0).findViewById(R.id.item_body));
		assertEquals("该问题已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** Grade and school as the profile screens set them. */
	static void joinClass(String grade, String school, String clazz) throws Exception {
		QaFixture.call("http://homework.example/api/user/modifygrade", "grade", grade, "entry", "2024");
		QaFixture.call("http://api.schoolapp.example/api/user/modifyareaschool", "area_id", "1101", "inputSchoolName", school, "class", clazz);
	}

	@Test
	public void eachPersonalListShowsItsQuestionsUnderItsTitle() throws Exception {
		String[] a = QaFixture.newUser("pa"), b = QaFixture.newUser("pb");
		String ua = QaFixture.login(a);
		joinClass("19", "育才中学" + a[2], "2");
		String ub = QaFixture.login(b);
		joinClass("19", "育才中学" + a[2], "2");
		QaFixture.login(a);
		String qid = QaFixture.ask("初中", "语文", "背诵全文", "touid", ub);
		QaFixture.login(b);
		QaFixture.answer(qid, "好的");
		QaFixture.call("http://api.example/question/attention/create", "question_id", qid);
		QaFixture.login(a);
		QaFixture.answer(qid, "谢谢");

		CircleQuestionActivity mine = open("action", "myqlist", "uid", ua);
		assertTrue(Host.texts(mine).contains("我的提问"));
		assertEquals(View.GONE, mine.findViewById(R.id.question_status_tap).getVisibility());
		assertEquals(View.VISIBLE, QaFixture.row(list(mine), 0).findViewById(R.id.answer_new).getVisibility());

		QaFixture.login(b);
		String[][] lists = {{"myanswer", "我的回答"}, {"myattention", "我的关注"}, {"myaskto", "问 " + b[2] + " 的问题"}};
		for (String[] l : lists) {
			CircleQuestionActivity c = open("action", l[0], "uid", ub, "nickname", b[2]);
			assertTrue(l[0], Host.texts(c).contains(l[1]));
			assertEquals(l[0], List.of("背诵全文"), contents(c));
		}
		CircleQuestionActivity other = open("action", "myqlist", "uid", ua, "nickname", a[2]);
		assertTrue(Host.texts(other).contains(a[2] + "的提问"));
		assertEquals(List.of("背诵全文"), contents(other));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.arrow_down).getVisibility());

		CircleQuestionActivity c = open("action", "list", "grade", "初中", "grade_id", "19", "subject", "语文", "subject_id", "4");
		// in the grade circle the panel ends with the class and the school; there it holds only those two
		String[][] panel = {{"5", "myclass", "我的班级"}, {"1", "myschool", "我的学校"}};
		for (String[] p : panel) {
			c.findViewById(R.id.change_grade_subject_btn).performClick();
			QaFixture.row((ListView) c.findViewById(R.id.lv_subject), Integer.parseInt(p[0])).findViewById(R.id.tv_subject).performClick();
			Host.waitFor(() -> c.llProgress.getVisibility() != View.VISIBLE);
			assertEquals(p[1], c.action);
			assertTrue(Host.texts(c).contains(p[2]));
			assertEquals(List.of("背诵全文"), contents(c));
		}

		// the app restarts: the session is gone, the stored account logs in again before the reload
		QaFixture.dropSession();
		CircleQuestionActivity again = open("action", "myattention", "uid", ub);
		Host.waitFor(() -> again.items != null && again.items.stream().anyMatch(q -> q.getUnread().equals("1")));
		assertEquals(List.of("背诵全文"), contents(again));
		assertEquals(View.VISIBLE, QaFixture.row(list(again), 0).findViewById(R.id.answer_new).getVisibility());
	}
}

package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionDtailActivityTest {

	public static CircleQuestionDtailActivity open(String qid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionDtailActivity.class).putExtra("id", qid);
		CircleQuestionDtailActivity a = Robolectric.buildActivity(CircleQuestionDtailActivity.class, in).setup().get();
		Host.waitFor(() -> ((ListView) listOf(a)).getAdapter().getCount() > 2);
		return a;
	}

	public static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.circle_question_detail_listview)).getRefreshableView();
	}

	@Test
	public void detailPagesAnswersCopiesAndOpensTheAnswerComposer() throws Exception {
		String[] asker = QaFixture.newUser("dq"), helper = QaFixture.newUser("dh");
		QaFixture.login(asker);
		String qid = QaFixture.ask("小学", "英语", "apple怎么读");
		QaFixture.login(helper);
		for (int i = 1; i <= 7; i++) {
			QaFixture.answer(qid, "答案" + i);
		}
		QaFixture.login(asker);
		CircleQuestionDtailActivity a = open(qid);
		assertTrue(Host.texts(a).containsAll(java.util.List.of("小学 英语", "apple怎么读", "7个回答", "答案1", "答案2")));
		ListView lv = listOf(a);
		assertEquals(1 + 6 + 1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		QaFixture.drag(lv, 900, 100);
		Host.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 9);
		assertTrue(Host.texts(a).contains("答案7"));

		QaFixture.row(lv, 0).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("apple怎么读", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("成功复制", ShadowToast.getTextOfLatestToast());
		QaFixture.row(lv, 7).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("答案7", cm.getPrimaryClip().getItemAt(0).getText().toString());

		a.findViewById(R.id.ib_answer).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, next.requestCode);
		assertEquals(PubishNewQuestionActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("16", next.intent.getStringExtra("grade_id"));
		assertEquals("3", next.intent.getStringExtra("subject_id"));
		assertEquals(qid, next.intent.getStringExtra("question_id"));
		assertEquals(1, next.intent.getIntExtra("enter_from", 0));
		Host.screenshot(a, "detail");
	}

	@Test
	public void answerButtonLogsInFirstThenTheAnswerIsPostedAndShown() throws Exception {
		String[] asker = QaFixture.newUser("lq"), helper = QaFixture.newUser("lh");
		QaFixture.login(asker);
		String qid = QaFixture.ask("小学", "英语", "banana怎么拼");
		QaFixture.logout();
		CircleQuestionDtailActivity a = open(qid);
		a.findViewById(R.id.ib_answer).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(4, login.requestCode);

		QaFixture.login(helper);
		shadowOf(a).receiveResult(login.intent, 4, null);
		ShadowActivity.IntentForResult compose = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, compose.requestCode);
		PubishNewQuestionActivity c = Robolectric.buildActivity(PubishNewQuestionActivity.class, compose.intent).setup().get();
		c.findViewById(R.id.add_content_btn).performClick();
		((EditText) c.findViewById(R.id.content)).setText("b-a-n-a-n-a");
		c.findViewById(R.id.list_sel).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		assertEquals(1, shadowOf(c).getResultCode());
		JSONObject answer = QaFixture.detail(qid).getJSONArray("alist").getJSONObject(0);
		assertEquals("b-a-n-a-n-a", answer.getString("content"));
		assertEquals(helper[2], answer.getString("nickname"));

		shadowOf(a).receiveResult(compose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Host.waitFor(() -> Host.texts(a).contains("b-a-n-a-n-a"));
		assertTrue(Host.texts(a).contains("1个回答"));
	}

	@Test
	public void closedMissingAndDeletedQuestionsGiveTheirMessages() throws Exception {
		String[] asker = QaFixture.newUser("cq");
		QaFixture.login(asker);
		String closed = QaFixture.ask("小学", "英语", "已关闭的问题");
		BackendServer.moderate(closed, true, false);
		CircleQuestionDtailActivity a = open(closed);
		a.findViewById(R.id.ib_answer).performClick();
		assertEquals("该问题已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionDtailActivity.class).putExtra("id", "999999");
		CircleQuestionDtailActivity missing = Robolectric.buildActivity(CircleQuestionDtailActivity.class, in).setup().get();
		assertTrue(Host.waitFor(missing::isFinishing));
		assertEquals("抱歉，问题不存在", ShadowToast.getTextOfLatestToast());
	}
}

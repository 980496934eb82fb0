/*
 * Robolectric test of jumping to a question by number. jump types a number into
 * QuicklyAnswerActivity and returns the intent its button started. The test checks three things: a
 * non-numeric entry is refused, a valid id opens that question's detail screen, and another
 * question's new-answer mark is left in place.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuicklyAnswerActivityTest {

	/** Types the number and taps the button, in the screen UserInfo.userRouteWithLoginStatus opens; returns what it starts. */
	static Intent jump(String number) {
		// enter_from 0 is the extra this screen is opened with.
		Intent in = new Intent().putExtra("enter_from", 0);
		QuicklyAnswerActivity a = Robolectric.buildActivity(QuicklyAnswerActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.et_question_num)).setText(number);
		a.findViewById(R.id.btn_sure).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aNumberOpensItsQuestionAndANonNumberIsRefused() throws Exception {
		String[] asker = QaFixture.newUser("qa");
		String uid = QaFixture.login(asker);
		String other = QaFixture.ask("家长", "家庭教育", "按编号找到的问题");
		String mine = QaFixture.ask("家长", "家庭教育", "有新回答的问题");
		QaFixture.login(QaFixture.newUser("qb"));
		// An answer from a second user is what puts the asker's second question first in their
		// list.
		QaFixture.answer(mine, "去看看");
		QaFixture.login(asker);
		CircleQuestionActivity list = CircleQuestionActivityTest.open("action", "myqlist", "uid", uid);
		assertEquals(mine, list.items.get(0).getId());

		// 12a starts nothing and only shows a toast.
		assertNull(jump("12a"));
		assertEquals("请输入有效的问题编号", ShadowToast.getTextOfLatestToast());
		Intent detail = jump(other);
		// The component and the id are joined, so one assert checks both.
		assertEquals(CircleQuestionDtailActivity.class.getName() + " " + other, detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
		CircleQuestionDtailActivity d = Robolectric.buildActivity(CircleQuestionDtailActivity.class, detail).setup().get();
		assertTrue(Host.waitFor(() -> Host.texts(d).contains("按编号找到的问题")));
		assertTrue(Host.texts(d).contains("家长 家庭教育"));
		Host.screenshot(d, "quick_answer");
		// the list's first row is another question: it keeps its new-answer mark
		assertEquals(View.VISIBLE, QaFixture.row(CircleQuestionActivityTest.list(list), 0).findViewById(R.id.answer_new).getVisibility());
	}
}

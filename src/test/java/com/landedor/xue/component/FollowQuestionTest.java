package com.landedor.xue.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.CircleQuestionActivityTest;
import com.landedor.xue.activity.CircleQuestionDtailActivity;
import com.landedor.xue.activity.CircleQuestionDtailActivityTest;
import com.landedor.xue.model.CircleQuestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Follow (FollowQuestion) and unfollow (CancelFollowQuestion) on the question in its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowQuestionTest {

	static TextView view(ListView lv, int row, int id) {
		return (TextView) QaFixture.row(lv, row).findViewById(id);
	}

	@Test
	public void followAndUnfollowChangeTheCountsOnScreenAndInTheStandIn() throws Exception {
		QaFixture.login(QaFixture.newUser("fa"));
		String qid = QaFixture.ask("小学", "数学", "鸡兔同笼");
		QaFixture.login(QaFixture.newUser("fb"));
		CircleQuestionActivity circle = CircleQuestionActivityTest.open("action", "list", "grade", "小学", "grade_id", "16", "subject", "数学", "subject_id", "2");
		CircleQuestionItem inList = circle.items.stream().filter(q -> q.getId().equals(qid)).findFirst().get();
		CircleQuestionDtailActivity a = CircleQuestionDtailActivityTest.open(qid);
		ListView lv = CircleQuestionDtailActivityTest.listOf(a);
		assertEquals("0人关注", view(lv, 0, R.id.follow_num).getText().toString());
		assertEquals(View.INVISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());

		view(lv, 0, R.id.follow_num).performClick();
		Host.waitFor(() -> view(lv, 0, R.id.follow_num).getText().toString().equals("1人关注"));
		assertEquals(View.VISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());
		assertEquals("1", QaFixture.detail(qid).getJSONObject("qinfo").getString("attention_count"));
		assertEquals("1", inList.getFollowCount());
		view(lv, 0, R.id.follow_num).performClick();
		assertEquals("你已关注这个问题", ShadowToast.getTextOfLatestToast());

		view(lv, 0, R.id.follow_cancel).performClick();
		Host.waitFor(() -> view(lv, 0, R.id.follow_num).getText().toString().equals("0人关注"));
		assertEquals(View.INVISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());
		assertEquals("0", QaFixture.detail(qid).getJSONObject("qinfo").getString("attention_count"));
		assertEquals("0", inList.getFollowCount());
		assertFalse(inList.getFollowStatus());

		QaFixture.logout();
		view(lv, 0, R.id.follow_num).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("0", QaFixture.detail(qid).getJSONObject("qinfo").getString("attention_count"));
	}
}

/*
 * Tests that following, unfollowing, sending a flower and throwing an egg change both the counts
 * on the question detail screen and the counts the server reports. Repeated votes and votes made
 * while logged out must only show a toast. The detail list's row 0 is the question and row 1 is
 * its first answer. The tap helper clicks a view and waits for a watched TextView in the same row
 * to show the expected text.
 */
package com.landedor.xue.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Follow (FollowQuestion), unfollow (CancelFollowQuestion), flower (AddFlower) and egg (AddEgg) in the detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowAndVoteTest {

	static TextView view(ListView lv, int row, int id) {
		// QaFixture.row gives the row view at that position, so the id is looked up inside that
		// row only.
		return (TextView) QaFixture.row(lv, row).findViewById(id);
	}

	/** Taps the view in the row and waits until the row's view watch reads so. */
	static boolean tap(ListView lv, int row, int id, int watch, String text) throws Exception {
		view(lv, row, id).performClick();
		return Host.waitFor(() -> view(lv, row, watch).getText().toString().equals(text));
	}

	static String follows(String qid) throws Exception {
		// This reads the follow count the server stores, from the qinfo object of the question
		// detail.
		return QaFixture.detail(qid).getJSONObject("qinfo").getString("attention_count");
	}

	@Test
	public void followAndUnfollowChangeTheCountsOnScreenAndInTheStandIn() throws Exception {
		QaFixture.login(QaFixture.newUser("fa"));
		String qid = QaFixture.ask("小学", "数学", "鸡兔同笼");
		QaFixture.login(QaFixture.newUser("fb"));
		CircleQuestionActivity circle = CircleQuestionActivityTest.open("action", "list", "grade", "小学", "grade_id", "16", "subject", "数学", "subject_id", "2");
		// The question item is taken from a list screen opened first, so the test can check that
		// follow changes on the detail screen also update that item.
		CircleQuestionItem inList = circle.items.stream().filter(q -> q.getId().equals(qid)).findFirst().get();
		ListView lv = CircleQuestionDtailActivityTest.listOf(CircleQuestionDtailActivityTest.open(qid));
		assertEquals("0人关注", view(lv, 0, R.id.follow_num).getText().toString());
		// The unfollow button stays invisible until the question is followed.
		assertEquals(View.INVISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());

		assertTrue(tap(lv, 0, R.id.follow_num, R.id.follow_num, "1人关注"));
		assertEquals("1", follows(qid));
		assertEquals(View.VISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());
		assertEquals("1 true", inList.getFollowCount() + " " + inList.getFollowStatus());
		// A second follow tap does not count again. It only toasts that the question is already
		// followed.
		view(lv, 0, R.id.follow_num).performClick();
		assertEquals("你已关注这个问题", ShadowToast.getTextOfLatestToast());

		assertTrue(tap(lv, 0, R.id.follow_cancel, R.id.follow_num, "0人关注"));
		assertEquals("0", follows(qid));
		assertEquals(View.INVISIBLE, view(lv, 0, R.id.follow_cancel).getVisibility());
		assertEquals("0 false", inList.getFollowCount() + " " + inList.getFollowStatus());

		// After logout a follow tap is refused with the login-required toast.
		QaFixture.logout();
		view(lv, 0, R.id.follow_num).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flowerAndEggCountOnceEach() throws Exception {
		QaFixture.login(QaFixture.newUser("va"));
		String qid = QaFixture.ask("小学", "数学", "1+1=?");
		QaFixture.answer(qid, "2");
		QaFixture.login(QaFixture.newUser("vb"));
		CircleQuestionDtailActivity a = CircleQuestionDtailActivityTest.open(qid);
		ListView lv = CircleQuestionDtailActivityTest.listOf(a);
		// Each pair holds the server's count field for the vote and the toast for a repeated vote.
		// The pairs line up by index with the view ids below.
		String[][] votes = {{"flower_count", "你已经送过花了"}, {"egg_count", "你已经扔过鸡蛋了"}};
		int[] ids = {R.id.answer_flower_num, R.id.answer_egg_num};
		for (int i = 0; i < 2; i++) {
			assertTrue(tap(lv, 1, ids[i], ids[i], "1"));
			// The first answer's count from the server must also be "1".
			assertEquals("1", QaFixture.detail(qid).getJSONArray("alist").getJSONObject(0).getString(votes[i][0]));
			String again = votes[i][1];
			view(lv, 1, ids[i]).performClick();
			// A repeated vote's toast may arrive asynchronously, so the test waits for it.
			assertTrue(Host.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast())));
		}
		assertEquals("1 1", view(lv, 1, R.id.answer_flower_num).getText() + " " + view(lv, 1, R.id.answer_egg_num).getText());
		Host.screenshot(a, "flower_egg");

		QaFixture.logout();
		view(lv, 1, R.id.answer_egg_num).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}

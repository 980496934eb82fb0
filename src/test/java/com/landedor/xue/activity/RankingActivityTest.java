/*
 * Robolectric test of the ranking screen. A helper answers two questions and receives one flower,
 * then each tab is selected through tab and its row for a user is read through rowOf.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.model.RankItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingActivityTest {

	/** "count label" on this user's row, or null when the user is not ranked. */
	static String rowOf(RankingActivity a, String nickname) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_ranking)).getRefreshableView();
		// The loop reads item i + 1 and stops at count - 2, so the first and last list positions
		// are never read.
		for (int i = 0; i < lv.getCount() - 2; i++) {
			if (((RankItem) lv.getItemAtPosition(i + 1)).getNickname().equals(nickname)) {
				View row = QaFixture.row(lv, i);
				// Joins the count and the type label with a space, for example "2 回答".
				return ((TextView) row.findViewById(R.id.tv_num)).getText() + " " + ((TextView) row.findViewById(R.id.tv_type)).getText();
			}
		}
		return null;
	}

	static void tab(RankingActivity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The hidden progress bar is taken as the sign that the tab's data has arrived.
		Host.waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
	}

	@Test
	public void rankingsByTypeAndTimeCountFromTheStandIn() throws Exception {
		String[] asker = QaFixture.newUser("ra"), helper = QaFixture.newUser("rh");
		QaFixture.login(asker);
		String q1 = QaFixture.ask("初中", "英语", "排行1"), q2 = QaFixture.ask("初中", "英语", "排行2");
		QaFixture.login(helper);
		String a1 = QaFixture.answer(q1, "答1");
		QaFixture.answer(q2, "答2");
		QaFixture.login(asker);
		// A flower on the first answer is what the answer tab later counts as 1 正解.
		QaFixture.call("http://api.example/answer/flower/create", "answer_id", a1);

		RankingActivity a = Robolectric.buildActivity(RankingActivity.class).setup().get();
		Host.waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals("2 回答", rowOf(a, helper[2]));
		// the stand-in's data is all from today, so every time tab ranks alike: the request names the tab
		tab(a, R.id.rb_week);
		tab(a, R.id.rb_questioner);
		// Checks that switching tabs sent this request to the server.
		assertTrue(QaFixture.sent("/phonerank/2-1.json"));
		assertEquals("2 提问", rowOf(a, asker[2]));
		tab(a, R.id.rb_answer);
		assertEquals("1 正解", rowOf(a, helper[2]));
		Host.screenshot(a, "ranking");
	}
}

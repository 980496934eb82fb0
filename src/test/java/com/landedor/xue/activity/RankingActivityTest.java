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

	/** The row of this user in the ranking on screen: {rank label, count, type label}, or null. */
	static String[] rowOf(RankingActivity a, String nickname) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_ranking)).getRefreshableView();
		for (int i = 0; i < lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			if (((RankItem) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).getNickname().equals(nickname)) {
				View row = QaFixture.row(lv, i);
				return new String[] {((TextView) row.findViewById(R.id.tv_num)).getText().toString(),
						((TextView) row.findViewById(R.id.tv_type)).getText().toString()};
			}
		}
		return null;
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
		QaFixture.call("http://api.example/answer/flower/create", "answer_id", a1);

		RankingActivity a = Robolectric.buildActivity(RankingActivity.class).setup().get();
		Host.waitFor(() -> rowOf(a, helper[2]) != null);
		assertEquals(java.util.List.of("2", "回答"), java.util.List.of(rowOf(a, helper[2])));
		int[] types = {R.id.rb_questioner, R.id.rb_answer, R.id.rb_helper};
		String[][] expect = {{asker[2], "2", "提问"}, {helper[2], "1", "正解"}, {helper[2], "2", "回答"}};
		for (int time : new int[] {R.id.rb_day, R.id.rb_week, R.id.rb_month, R.id.rb_all}) {
			a.findViewById(time).performClick();
			Host.waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
			for (int t = 0; t < 3; t++) {
				a.findViewById(types[t]).performClick();
				String[] e = expect[t];
				Host.waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE && rowOf(a, e[0]) != null);
				assertEquals(a.time_id + "-" + a.type_id, java.util.List.of(e[1], e[2]), java.util.List.of(rowOf(a, e[0])));
			}
		}
		assertTrue(Host.texts(a).contains("排行榜"));
		Host.screenshot(a, "ranking");
	}
}

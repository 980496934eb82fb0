package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionActivityTest {

	@Test
	public void gradeCircleListsSixPerPage() throws Exception {
		String[] me = QaFixture.newUser("circle");
		QaFixture.login(me);
		for (int i = 1; i <= 7; i++) {
			QaFixture.ask("初中", "物理", "物理题" + i);
		}
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleQuestionActivity.class)
				.putExtra("action", "list").putExtra("grade", "初中").putExtra("grade_id", "19")
				.putExtra("subject", "物理").putExtra("subject_id", "7");
		CircleQuestionActivity a = Robolectric.buildActivity(CircleQuestionActivity.class, in).setup().get();
		Host.waitFor(() -> a.items != null && a.items.size() >= 6);
		System.out.println("items " + (a.items == null ? null : a.items.size()));
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lvpt_circle_question);
		QaFixture.drag(ptr.getRefreshableView(), 900, 100);
		Host.waitFor(() -> a.items.size() >= 7);
		System.out.println("items after scroll " + a.items.size() + " more " + a.getIsMore());
		java.util.List<?> before = a.items;
		QaFixture.drag(ptr.getRefreshableView(), 100, 900);
		QaFixture.drag(ptr, 100, 900);
		Host.waitFor(() -> a.items != before);
		System.out.println("items after refresh " + a.items.size() + " more " + a.getIsMore() + " " + (a.items != before));
		System.out.println(Host.texts(a));
		Host.screenshot(a, "circle");
	}
}

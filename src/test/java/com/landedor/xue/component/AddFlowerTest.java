package com.landedor.xue.component;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionDtailActivity;
import com.landedor.xue.activity.CircleQuestionDtailActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Flowers (AddFlower) and eggs (AddEgg) on an answer in the question's detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddFlowerTest {

	@Test
	public void flowerAndEggCountOnceEach() throws Exception {
		QaFixture.login(QaFixture.newUser("va"));
		String qid = QaFixture.ask("小学", "数学", "1+1=?");
		QaFixture.login(QaFixture.newUser("vb"));
		QaFixture.answer(qid, "2");
		QaFixture.login(QaFixture.newUser("vc"));
		CircleQuestionDtailActivity a = CircleQuestionDtailActivityTest.open(qid);
		ListView lv = CircleQuestionDtailActivityTest.listOf(a);
		String[][] votes = {{"answer_flower_num", "flower_count", "你已经送过花了"}, {"answer_egg_num", "egg_count", "你已经扔过鸡蛋了"}};
		for (String[] v : votes) {
			int id = a.getResources().getIdentifier(v[0], "id", a.getPackageName());
			assertEquals("0", FollowQuestionTest.view(lv, 1, id).getText().toString());
			FollowQuestionTest.view(lv, 1, id).performClick();
			Host.waitFor(() -> FollowQuestionTest.view(lv, 1, id).getText().toString().equals("1"));
			JSONObject answer = QaFixture.detail(qid).getJSONArray("alist").getJSONObject(0);
			assertEquals("1", answer.getString(v[1]));
			FollowQuestionTest.view(lv, 1, id).performClick();
			Host.waitFor(() -> v[2].equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(v[2], ShadowToast.getTextOfLatestToast());
			assertEquals("1", FollowQuestionTest.view(lv, 1, id).getText().toString());
		}
		QaFixture.logout();
		FollowQuestionTest.view(lv, 1, R.id.answer_flower_num).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Host.screenshot(a, "flower_egg");
	}
}

package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsActivityTest {

	/** Opens the detail screen of the question and taps the answer's "N条评论", as the user does. */
	public static CommentsActivity openComments(String qid) throws Exception {
		CircleQuestionDtailActivity d = CircleQuestionDtailActivityTest.open(qid);
		QaFixture.row(CircleQuestionDtailActivityTest.listOf(d), 1).findViewById(R.id.comments_num).performClick();
		Intent in = shadowOf(d).getNextStartedActivity();
		CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class, in).setup().get();
		Host.waitFor(() -> list(c).getAdapter().getCount() > 2);
		return c;
	}

	public static ListView list(CommentsActivity c) {
		return ((PullToRefreshListView) c.findViewById(R.id.comments_listview)).getRefreshableView();
	}

	@Test
	public void commentsPageAndANewCommentShowsUp() throws Exception {
		String[] asker = QaFixture.newUser("ca"), helper = QaFixture.newUser("ch");
		QaFixture.login(asker);
		String qid = QaFixture.ask("小学", "语文", "静夜思的作者");
		QaFixture.login(helper);
		String aid = QaFixture.answer(qid, "李白");
		for (int i = 1; i <= 7; i++) {
			QaFixture.call("http://api.example/api/comment/create", "answer_id", aid, "content", "评论" + i);
		}
		QaFixture.login(asker);
		CommentsActivity c = openComments(qid);
		List<String> texts = Host.texts(c);
		assertTrue(texts.toString(), texts.containsAll(List.of("小学语文", "李白", "7条评论", "评论1", "评论2")));
		ListView lv = list(c);
		QaFixture.drag(lv, 900, 100);
		Host.waitFor(() -> Host.texts(c).contains("评论7"));
		assertTrue(Host.texts(c).contains("评论7"));

		c.findViewById(R.id.ib_comment).performClick();
		ShadowActivity.IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(4, next.requestCode);
		assertEquals(4, next.intent.getIntExtra("enter_from", 0));
		PubishNewQuestionActivity p = Robolectric.buildActivity(PubishNewQuestionActivity.class, next.intent).setup().get();
		p.findViewById(R.id.add_content_btn).performClick();
		((EditText) p.findViewById(R.id.content)).setText("谢谢");
		p.findViewById(R.id.list_sel).performClick();
		assertTrue(Host.waitFor(p::isFinishing));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject server = QaFixture.call("http://api.homework.example/api/answer/adetail", "answer_id", aid, "isnew", "1", "num", "50");
		assertEquals("8", server.getJSONObject("data").getJSONObject("ainfo").getString("comment_count"));

		shadowOf(c).receiveResult(next.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Host.waitFor(() -> lv.getCount() == 10);
		assertEquals("8条评论", ((TextView) QaFixture.row(lv, 0).findViewById(R.id.tv_comment_num)).getText().toString());
		QaFixture.drag(lv, 900, 100);
		Host.waitFor(() -> lv.getCount() == 12);
		assertEquals("谢谢", ((TextView) QaFixture.row(lv, 8).findViewById(R.id.tv_content)).getText().toString());
		Host.screenshot(c, "comments");
	}
}

package com.landedor.xue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.CircleQuestionActivityTest;
import com.landedor.xue.activity.CircleQuestionDtailActivityTest;
import com.landedor.xue.activity.CommentsActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceUtilsTest {

	/** Each face in the text as "start-end:drawable", the drawable told by its centre pixel. */
	static List<String> faces(CharSequence text) {
		Context ctx = RuntimeEnvironment.getApplication();
		List<String> l = new ArrayList<String>();
		Spanned s = (Spanned) text;
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
			Bitmap b = ((BitmapDrawable) span.getDrawable()).getBitmap();
			int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			for (int i = 1; i <= 105; i++) {
				int id = ctx.getResources().getIdentifier(String.format("face%03d", i), "drawable", ctx.getPackageName());
				Bitmap f = ((BitmapDrawable) ctx.getResources().getDrawable(id)).getBitmap();
				if (f.getPixel(f.getWidth() / 2, f.getHeight() / 2) == pixel) {
					l.add(s.getSpanStart(span) + "-" + s.getSpanEnd(span) + ":" + i);
					break;
				}
			}
		}
		return l;
	}

	@Test
	public void facesShowAsPicturesInTheQuestionAnswerAndCommentRows() throws Exception {
		QaFixture.login(QaFixture.newUser("face"));
		String qid = QaFixture.ask("初中", "英语", "好[face001]题[face105]");
		String aid = QaFixture.answer(qid, "[face002]答");
		QaFixture.call("http://api.example/api/comment/create", "answer_id", aid, "content", "评[face003]");

		CircleQuestionActivity list = CircleQuestionActivityTest.open("action", "myqlist", "uid", new com.landedor.xue.config.Preferences(RuntimeEnvironment.getApplication()).uid());
		TextView question = (TextView) QaFixture.row(CircleQuestionActivityTest.list(list), 0).findViewById(R.id.tv_qustion);
		assertEquals("好[face001]题[face105]", question.getText().toString());
		assertEquals(List.of("1-10:1", "11-20:105"), faces(question.getText()));

		ListView detail = CircleQuestionDtailActivityTest.listOf(CircleQuestionDtailActivityTest.open(qid));
		assertEquals(List.of("0-9:2"), faces(((TextView) QaFixture.row(detail, 1).findViewById(R.id.tv_qustion)).getText()));
		ListView comments = CommentsActivityTest.list(CommentsActivityTest.openComments(qid));
		assertEquals(List.of("1-10:3"), faces(((TextView) QaFixture.row(comments, 1).findViewById(R.id.tv_content)).getText()));
	}

	@Test
	public void onlyKnownFaceCodesBecomePictures() {
		FaceUtils f = new FaceUtils();
		f.context = RuntimeEnvironment.getApplication();
		assertNull(f.getContentHasFace(null));
		assertEquals(0, f.getContentHasFace("").length());
		Spanned s = f.getContentHasFace("[face000][face106][face1][face050][face050]face007");
		assertEquals("[face000][face106][face1][face050][face050]face007", s.toString());
		assertEquals(List.of("25-34:50", "34-43:50"), faces(s));
	}
}

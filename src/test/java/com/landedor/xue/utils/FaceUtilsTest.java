/*
 * Tests that face codes in brackets are shown as pictures through ImageSpans on question, answer
 * and comment rows, and which codes FaceUtils turns into pictures. The text itself is left
 * unchanged, and the faces helper lists where each picture span starts and ends. Positions count
 * characters, so a nine-character code after one character spans 1-10.
 */
package com.landedor.xue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.CircleQuestionActivityTest;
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

	/** Where the text shows pictures, as "start-end". */
	static List<String> faces(CharSequence text) {
		Spanned s = (Spanned) text;
		List<String> l = new ArrayList<String>();
		// Spans are listed in the order getSpans returns them.
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
			l.add(s.getSpanStart(span) + "-" + s.getSpanEnd(span));
		}
		return l;
	}

	static CharSequence text(ListView lv, int row, int id) {
		return ((TextView) QaFixture.row(lv, row).findViewById(id)).getText();
	}

	@Test
	public void facesShowAsPicturesInTheQuestionAnswerAndCommentRows() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("face"));
		String qid = QaFixture.ask("初中", "英语", "好[face001]题[face105]");
		String aid = QaFixture.answer(qid, "[face002]答");
		// This comment is posted on the answer and appears as the second row on the comments
		// screen.
		QaFixture.call("http://api.example/api/comment/create", "answer_id", aid, "content", "评[face003]");

		CircleQuestionActivity circle = CircleQuestionActivityTest.open("action", "myqlist", "uid", uid);
		Host.screenshot(circle, "faces");
		ListView list = CircleQuestionActivityTest.list(circle);
		assertEquals("好[face001]题[face105]", text(list, 0, R.id.tv_qustion).toString());
		// Each of the two nine-character codes follows one character. That gives 1-10 for
		// [face001] and 11-20 for [face105].
		assertEquals(List.of("1-10", "11-20"), faces(text(list, 0, R.id.tv_qustion)));
		ListView comments = CommentsActivityTest.list(CommentsActivityTest.openComments(qid));
		// Row 0 of the comments screen is the answer, whose code starts at 0. Row 1 is the
		// comment, whose code follows one character.
		assertEquals(List.of("0-9"), faces(text(comments, 0, R.id.tv_content)));
		assertEquals(List.of("1-10"), faces(text(comments, 1, R.id.tv_content)));
	}

	@Test
	public void onlyKnownFaceCodesBecomeTheirPictures() {
		Context ctx = RuntimeEnvironment.getApplication();
		FaceUtils f = new FaceUtils();
		// The context is set by hand because the test uses the face code without an activity.
		f.context = ctx;
		// A null string returns null and an empty string returns empty text.
		assertNull(f.getContentHasFace(null));
		assertEquals(0, f.getContentHasFace("").length());
		Spanned s = f.getContentHasFace("[face000][face106][face1][face050][face050]face007");
		assertEquals("[face000][face106][face1][face050][face050]face007", s.toString());
		// Only the two [face050] codes, at 25-34 and 34-43, become pictures. [face000] and
		// [face106] lie at 0-9 and 9-18, [face1] is shorter and takes 18-25, and "face007" has no
		// brackets, so none of these gets a picture.
		assertEquals(List.of("25-34", "34-43"), faces(s));
		BitmapDrawable shown = (BitmapDrawable) s.getSpans(25, 34, ImageSpan.class)[0].getDrawable();
		// The span's bitmap must equal the face050 drawable decoded from resources.
		assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.face050)));
	}
}

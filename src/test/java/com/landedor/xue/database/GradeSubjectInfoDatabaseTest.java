/*
 * Checks that the last question id stored for one grade can still be read after the database is
 * closed, and that a grade with nothing stored reads "0".
 */
package com.landedor.xue.database;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GradeSubjectInfoDatabaseTest {

	@Test
	public void lastQuestionIdIsKeptPerGradeAcrossClose() {
		GradeSubjectInfoDatabase db = new GradeSubjectInfoDatabase(RuntimeEnvironment.getApplication());
		db.updateLastQuestionIDWithGradeID(42, 17);
		db.close();
		// Ids come back as strings keyed by grade id, so the stored 42 reads as "42" under grade
		// 17.
		Map<Integer, Object> last = db.getGradesLastQuestionID();
		assertEquals("42", last.get(17));
		assertEquals("0", last.get(16));
	}
}

package com.landedor.xue.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GradeSubjectInfoDatabaseTest {

	@Test
	public void gradesAndSubjectsComeFromTheShippedData() {
		GradeSubjectInfoDatabase db = new GradeSubjectInfoDatabase(RuntimeEnvironment.getApplication());
		Map<Integer, String> grades = db.getGrades();
		assertEquals(Integer.valueOf(16), grades.keySet().iterator().next());
		assertEquals("小学", grades.get(16));
		assertTrue(grades.containsKey(17) && grades.containsKey(18));
		List<Map> list = db.getGradesWithList();
		assertEquals(grades.size(), list.size());
		assertEquals("小学", list.get(0).get(16));

		Map<Integer, String> subjects = db.getSubjectsWithGradeID(16);
		assertTrue(subjects.containsKey(2));
		assertTrue(db.getSubjectsWithGradeID(17).containsKey(10));
		assertTrue(db.getSubjectsWithGradeID(18).containsKey(13));
		assertTrue(db.getSubjectsWithGradeID(99).isEmpty());

		assertEquals("小学", db.getGradeById("16"));
		assertNull(db.getGradeById(""));
	}

	@Test
	public void lastQuestionIdIsKeptPerGradeAcrossClose() {
		GradeSubjectInfoDatabase db = new GradeSubjectInfoDatabase(RuntimeEnvironment.getApplication());
		db.updateLastQuestionIDWithGradeID(42, 17);
		db.close();
		Map<Integer, Object> last = db.getGradesLastQuestionID();
		assertEquals("42", last.get(17));
		assertEquals("0", last.get(16));
	}
}

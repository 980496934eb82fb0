/*
 * SQLite store of grades and their subjects, filled once from a bundled JSON asset when the
 * database is first created. Lookups go through one query helper that turns a two-column result
 * into an ordered map, and each grade row also carries the newest question id, which callers
 * update and read back per grade.
 */
package com.landedor.xue.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landedor.xue.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年级和科目信息，首次打开时从 assets/grade_subject.json 导入；每个年级记录最新的问题id
 */
public class GradeSubjectInfoDatabase extends SQLiteOpenHelper {
	private Context context;

	public GradeSubjectInfoDatabase(Context context) {
		super(context, "grade_subject.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE grade (id INTEGER PRIMARY KEY, name TEXT, last_question_id INTEGER DEFAULT 0)");
		// The composite key lets one subject id appear under several grades.
		db.execSQL("CREATE TABLE subject (id INTEGER, name TEXT, grade_id INTEGER, PRIMARY KEY (id, grade_id))");
		try {
			// Expects an array of grades, each with an id, a name and a subjects array of id and
			// name objects.
			JSONArray grades = new JSONArray(FileUtils.openAssetFile(context, "grade_subject.json"));
			for (int i = 0; i < grades.length(); i++) {
				JSONObject grade = grades.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", grade.getInt("id"));
				values.put("name", grade.getString("name"));
				db.insert("grade", null, values);
				JSONArray subjects = grade.getJSONArray("subjects");
				for (int k = 0; k < subjects.length(); k++) {
					values = new ContentValues();
					values.put("id", subjects.getJSONObject(k).getInt("id"));
					values.put("name", subjects.getJSONObject(k).getString("name"));
					values.put("grade_id", grade.getInt("id"));
					db.insert("subject", null, values);
				}
			}
		} catch (JSONException e) {
			// A parse error is only logged, so creation still completes with the rows inserted
			// before it.
			Log.e("zuoye", "grade_subject.json parse fail", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keys come from the first column as int and values from the second as string; LinkedHashMap
	 * keeps the cursor's row order.
	 */
	private Map<Integer, Object> query(String sql, String... args) {
		Map<Integer, Object> map = new LinkedHashMap<Integer, Object>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			map.put(c.getInt(0), c.getString(1));
		}
		c.close();
		return map;
	}

	// 年级id -> 年级名称，按导入顺序
	public Map getGrades() {
		return query("SELECT id, name FROM grade ORDER BY rowid");
	}

	// 每个年级一个只含 年级id -> 年级名称 的Map
	public List<Map> getGradesWithList() {
		// Splits the ordered grade map into single-entry maps, one per grade, keeping their order.
		List<Map> list = new ArrayList<Map>();
		Map<Integer, Object> grades = getGrades();
		for (Map.Entry<Integer, Object> entry : grades.entrySet()) {
			Map<Integer, Object> item = new HashMap<Integer, Object>();
			item.put(entry.getKey(), entry.getValue());
			list.add(item);
		}
		return list;
	}

	// 科目id -> 科目名称
	public Map getSubjectsWithGradeID(int gradeId) {
		return query("SELECT id, name FROM subject WHERE grade_id = ? ORDER BY rowid", String.valueOf(gradeId));
	}

	public String getGradeById(String gradeId) {
		Map<Integer, Object> map = query("SELECT id, name FROM grade WHERE id = ?", gradeId);
		// Returns the grade name, or null when no grade has that id.
		return map.isEmpty() ? null : (String) map.values().iterator().next();
	}

	public void updateLastQuestionIDWithGradeID(int qid, int gradeId) {
		ContentValues values = new ContentValues();
		values.put("last_question_id", qid);
		// If no grade has that id, no row changes and no error is raised.
		getWritableDatabase().update("grade", values, "id = ?", new String[] { String.valueOf(gradeId) });
	}

	// 年级id -> 该年级最新的问题id
	public Map<Integer, Object> getGradesLastQuestionID() {
		// Values come back as strings through the helper, so the default 0 is read as "0".
		return query("SELECT id, last_question_id FROM grade ORDER BY rowid");
	}
}

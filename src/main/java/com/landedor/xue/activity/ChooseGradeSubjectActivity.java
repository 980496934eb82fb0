/*
 * Lets the user pick a grade and a subject from two grids backed by GradeSubjectInfoDatabase, then
 * opens the next screen with that choice. onStart reads the uid from Preferences. getGrades then
 * preselects the user's stored grade, falling back to grade_id "16". A default subject_id is
 * derived from the grade, and getSubjects loads that grade's subjects and sets subject. The public
 * grade, grade_id, subject and subject_id fields hold the shared selection: the two item listeners
 * overwrite them on taps, and the sure button set up in onResume copies them into the outgoing
 * Intent.
 */
package com.landedor.xue.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.adapter.GradeSubjectAdapter;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ChooseGradeSubjectActivity extends AuthActivity {

	/**
	 * Read from the "action" extra in onResume: 0 sends the choice to PubishNewQuestionActivity, 1
	 * to CircleQuestionActivity with "action" set to "list".
	 */
	public int action;
	/**
	 * The id fields hold decimal database keys as strings and are turned back into ints with
	 * Integer.parseInt, so grade_id must be non-empty once getGrades has run.
	 */
	public String grade, grade_id, subject, subject_id;
	public String uid;

	private Map<Integer, String> grades, subjects;
	private GradeSubjectAdapter gradeAdapter, subjectAdapter;

	private GradeSubjectInfoDatabase db;

	private Preferences prfs;

	private GridView gvGrade, gvSubject;
	private Button btnCancel, btnSure;

	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_choose_grade_subject);
	}

	public void onStart() {
		super.onStart();

		prfs = new Preferences(this);
		uid = prfs.uid();

		// 获取年级和学科匹配信息
		grades = getGrades();

		// getGrades must run first, because it fills grade_id, which parseInt here would reject
		// while it is still empty. The grade adapter gets the grade id in the third slot and -1 in
		// the fourth; the subject adapter below gets them the other way round.
		gradeAdapter = new GradeSubjectAdapter(this, grades,
				Integer.parseInt(grade_id), -1);

		// 获取学科列表信息
		// The default subject_id follows the grade: 17 gives 10, 18 gives
		// 13, any other grade gives 2. GradeItemOnClickListener uses the same mapping, so keep the
		// two in step.
		if (grade_id.equals("17")) {
			subject_id = String.valueOf(10);
		} else if (grade_id.equals("18")) {
			subject_id = String.valueOf(13);
		} else {
			subject_id = String.valueOf(2);
		}

		// subject_id has to be set before this call, because getSubjects reads it to fill subject.
		subjectAdapter = new GradeSubjectAdapter(this,
				getSubjects(Integer.parseInt(grade_id)), -1,
				Integer.parseInt(subject_id));

		gvGrade = (GridView) findViewById(R.id.gv_grade);
		// The transparent selector leaves selection display to the listeners, which swap item
		// backgrounds themselves.
		gvGrade.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvGrade.setAdapter(gradeAdapter);
		gvGrade.setOnItemClickListener(new GradeItemOnClickListener());

		gvSubject = (GridView) findViewById(R.id.gv_subject);
		gvSubject.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSubject.setAdapter(subjectAdapter);
		gvSubject.setOnItemClickListener(new SubjectItemOnClickListener());

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseGradeSubjectActivity.this.finish();
			}
		});

		// Its listener is attached in onResume, where the launching Intent's extras are read.
		btnSure = (Button) findViewById(R.id.btn_sure);

	}

	@Override
	public void onResume() {
		super.onResume();

		Intent data = getIntent();
		// When the extra is absent, action defaults to 0, so the publish screen is the default
		// target.
		action = data.getIntExtra("action", 0);

		final String to_uid = data.getStringExtra("to_uid");
		final String to_nickname = data.getStringExtra("to_nickname");

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("grade", grade);
				intent.putExtra("grade_id", grade_id);
				intent.putExtra("subject", subject);
				intent.putExtra("subject_id", subject_id);

				switch (action) {
				case 0:
					intent.putExtra("to_uid", to_uid);
					intent.putExtra("to_nickname", to_nickname);
					intent.setClass(ChooseGradeSubjectActivity.this,
							PubishNewQuestionActivity.class);
					break;
				case 1:
					intent.setClass(ChooseGradeSubjectActivity.this,
							CircleQuestionActivity.class);
					intent.putExtra("action", "list");
					break;
				}

				intent.putExtra("enter_from", 2);
				// Result code 1 reaches a caller that started this activity for a result only when
				// this activity finishes, and nothing here finishes it.
				setResult(1);
				startActivity(intent);

			}
		});

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	// 获取年级信息
	private Map<Integer, String> getGrades() {

		// A new database helper is opened on each call and closed before returning; getSubjects
		// does the same.
		db = new GradeSubjectInfoDatabase(this);

		Map<Integer, String> gradeMaps = db.getGrades();
		Map<String, String> userData = null;

		// 获取默认值年级
		userInfo = new UserInfo();
		// Without a uid no user data is read, so the fallback grade below applies.
		if (uid != null && !uid.equals(""))
			userData = userInfo.getUserInfo(this, uid, false);

		// 初始化年级与年级id属性
		grade = "";
		grade_id = "";

		// The stored "grade" value is a decimal grade id. The loop keeps the entry whose key
		// equals it: a stored "17" sets grade_id to "17" and grade to that entry's label.
		if (userData != null && !userData.get("grade").equals("")) {
			String grade = userData.get("grade");

			for (Map.Entry<Integer, String> entry : gradeMaps.entrySet()) {

				if (entry.getKey() == Integer.parseInt(grade)) {

					grade_id = "" + entry.getKey();
					this.grade = entry.getValue();
				}
			}
		}

		// 未取到年级时，默认年级为小学
		if (grade_id.equals("") || grade.equals("")) {
			// Used when there is no user data or the stored grade matches no key in the map.
			grade_id = "16";
			grade = "小学";
		}

		db.close();

		return gradeMaps;
	}

	private Map<Integer, String> getSubjects(int grade_id) {

		db = new GradeSubjectInfoDatabase(this);

		Map<Integer, String> subjectMaps = db.getSubjectsWithGradeID(grade_id);

		for (Map.Entry<Integer, String> entry : subjectMaps.entrySet()) {

		}

		// Looks up the name for the current subject_id. If the grade has no subject with that id,
		// subject becomes null.
		subject = subjectMaps.get(Integer.parseInt(subject_id));

		db.close();

		return subjectMaps;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_choose_grade_subject, menu);
		return true;
	}

	class GradeItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int count = parent.getChildCount();

			// The tapped position maps to a key through the grades map's iteration order, so the
			// adapter has to list grades in that same order.
			Integer grade_id = (Integer) grades.keySet().toArray()[position];

			ChooseGradeSubjectActivity.this.grade_id = grade_id.toString();
			// Same grade-to-default-subject mapping as onStart: tapping grade 18 gives sub_id 13,
			// and tapping grade 16 gives 2.
			int sub_id = 2;

			if (ChooseGradeSubjectActivity.this.grade_id.equals("17")) {
				sub_id = 10;
			} else if (ChooseGradeSubjectActivity.this.grade_id.equals("18")) {
				sub_id = 13;
			}

			subject_id = String.valueOf(sub_id);

			// getChildCount covers only the child views currently laid out, so only those are
			// restyled. The grade label is taken from the tapped cell's text.
			for (int i = 0; i < count; i++) {

				View v = parent.getChildAt(i);

				TextView tv = (TextView) v.findViewById(R.id.tv_grade);

				if (i == position) {
					tv.setBackgroundResource(R.drawable.item_btn_default);
					grade = tv.getText().toString();
				} else {
					tv.setBackgroundResource(R.drawable.item_btn);
				}

			}

			// getSubjects also resets subject for the new default subject_id before the subject
			// grid gets a fresh adapter.
			subjects = getSubjects(grade_id);
			subjectAdapter = new GradeSubjectAdapter(
					ChooseGradeSubjectActivity.this, subjects, -1, sub_id);
			gvSubject.setAdapter(subjectAdapter);
			gvSubject.setVisibility(View.VISIBLE);

			gvSubject.setOnItemClickListener(new SubjectItemOnClickListener());
		}
	}

	class SubjectItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int count = parent.getChildCount();

			for (int i = 0; i < count; i++) {

				View v = parent.getChildAt(i);
				TextView tv = (TextView) v.findViewById(R.id.tv_grade);

				if (i == position) {
					tv.setBackgroundResource(R.drawable.item_btn_default);

					// The subject map for the current grade_id is reloaded from the database on
					// each tap. The tapped index picks a key by the map's iteration order.
					Map<Integer, String> subjectMaps = getSubjects(Integer
							.parseInt(grade_id));
					Object[] subjectIds = subjectMaps.keySet().toArray();

					Integer sub_id = (Integer) (subjectIds[i]);

					subject_id = sub_id.toString();

					subject = subjectMaps.get(sub_id);

				} else {
					tv.setBackgroundResource(R.drawable.item_btn);
				}

			}

		}

	}

}

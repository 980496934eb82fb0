/*
 * Home screen showing a grid of the grade circles the user has added plus a final ranking cell,
 * with buttons for adding circles, quick question, quick answer, login or user centre, and
 * registration. onResume rebuilds the parallel gradeIds and gradeNames lists from preferences and
 * the grade database, then attaches a new adapter, so the grid reflects changes made on other
 * screens. Both the click handler and the adapter treat the position equal to gradeIds.size() as
 * the ranking cell, so the two lists must stay the same length and in the same order.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.service.Clean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：已添加的年级圈子和排行榜，快速提问、快速答题、登录和注册
 */
public class WelcomeActivity extends Activity {
	private GridView gv;
	/**
	 * Parallel to gradeNames: index i of each list describes the same circle, and both lists are
	 * cleared and refilled on every resume.
	 */
	private List<String> gradeIds = new ArrayList<String>();
	private List<String> gradeNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_welcome);
		// 清理三天前的拍照和录音缓存
		startService(new Intent(this, Clean.class));

		gv = (GridView) findViewById(R.id.MainActivityGrid);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every other position opens that circle's question list with subject and
				// subject_id left empty.
				if (position == gradeIds.size()) {
					startActivity(new Intent(WelcomeActivity.this, RankingActivity.class));
					return;
				}
				Intent intent = new Intent(WelcomeActivity.this, CircleQuestionActivity.class);
				intent.putExtra("action", "list");
				intent.putExtra("grade", gradeNames.get(position));
				intent.putExtra("grade_id", gradeIds.get(position));
				intent.putExtra("subject", "");
				intent.putExtra("subject_id", "");
				startActivity(intent);
			}
		});
		findViewById(R.id.btmore_MainActivity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, AddCircleActivity.class));
			}
		});
		findViewById(R.id.ib_quick_question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UserInfo().userRouteWithLoginStatus(WelcomeActivity.this, 2, true);
			}
		});
		findViewById(R.id.iv_quick_answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UserInfo().userRouteWithLoginStatus(WelcomeActivity.this, 1, true);
			}
		});
		findViewById(R.id.ib_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users go straight to the user centre; everyone else is routed through
				// UserInfo with mode 3 and false, unlike the quick question and quick answer
				// buttons, which pass true.
				if (new LoginService(WelcomeActivity.this).isLogin()) {
					startActivity(new Intent(WelcomeActivity.this, UserCenterActivity.class));
				} else {
					new UserInfo().userRouteWithLoginStatus(WelcomeActivity.this, 3, false);
				}
			}
		});
		findViewById(R.id.ib_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, UserSignInActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 圈子来自 Preferences.addedIndexGradeIds()，按添加顺序去重显示
		gradeIds.clear();
		gradeNames.clear();
		// The database is closed right after reading because only the returned map is used
		// afterwards.
		GradeSubjectInfoDatabase db = new GradeSubjectInfoDatabase(this);
		Map<Integer, String> grades = db.getGrades();
		db.close();
		for (String id : new Preferences(this).addedIndexGradeIds().split(",")) {
			// An id is kept only if it is non-empty, not already added, and present in the map.
			// With grades 3 and 5 in the database, "3,,5,3,9" gives ids [3, 5]. A non-numeric id
			// that passes the first two checks makes Integer.valueOf throw NumberFormatException.
			if (!id.equals("") && !gradeIds.contains(id) && grades.containsKey(Integer.valueOf(id))) {
				gradeIds.add(id);
				gradeNames.add(grades.get(Integer.valueOf(id)));
			}
		}
		// The adapter reads the lists directly, so they must be filled before it is set; a new
		// adapter replaces the old one on every resume.
		gv.setAdapter(new CircleAdapter());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 每个圈子一格，最后一格是排行榜
	private class CircleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell is added for the ranking entry, so with no circles the grid still
			// shows that single cell.
			return gradeIds.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Both the image and the text are set on every call, so a recycled cell never keeps
			// its previous content.
			if (view == null) {
				view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.item_grid_welcome, parent, false);
			}
			ImageView image = (ImageView) view.findViewById(R.id.MainActivityImage);
			TextView text = (TextView) view.findViewById(R.id.MainActivityText);
			if (position == gradeIds.size()) {
				image.setImageResource(R.drawable.rank1);
				text.setText(R.string.ranking);
			} else {
				image.setImageResource(R.drawable.circle_grade);
				text.setText(gradeNames.get(position) + getString(R.string.circle));
			}
			return view;
		}
	}
}

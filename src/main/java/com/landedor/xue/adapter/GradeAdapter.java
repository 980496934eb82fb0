/*
 * Lists grades under a header row: row 0 shows the choose-your-grade title, and each later row
 * shows one entry of data, with the user's saved grade highlighted. No constructor assigns the
 * public fields, so the caller sets context, inflater, data, uid and item_onclick_Listener before
 * the list renders. Each grade row stores its position and grade key as tags so
 * item_onclick_Listener can tell which grade was tapped.
 */
package com.landedor.xue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.component.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GradeAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public List<Map<Integer, Object>> data;
	public String uid;
	public int enter;
	public OnClickListener item_onclick_Listener;

	@Override
	public int getCount() {
		// One extra row for the header, so four grades give five rows.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// 获取ContentView
		int index = position - 1;
		// Every call inflates a new view, so the passed-in view is never reused and no old styling
		// carries over.
		view = inflater.inflate(R.layout.item_grade, null);
		LinearLayout iv = (LinearLayout) view.findViewById(R.id.id_grade_item_img);
		TextView text = (TextView) view.findViewById(R.id.id_grade_item_text);
		LinearLayout line = (LinearLayout) view.findViewById(R.id.id_split_line);
		if (position == 0) {

			// The header line is 100 px tall.
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
			lineParams.setMargins(0, 0, 0, 0);
			line.setLayoutParams(lineParams);

			iv.setBackgroundResource(R.drawable.title);

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imgParams.setMargins(0, 0, 0, 0);
			iv.setLayoutParams(imgParams);
			text.setText(R.string.choose_your_grade);
			text.setTextColor(context.getApplicationContext().getResources().getColorStateList(R.color.choose_grade_title));
			text.setTextSize(18);
			text.setGravity(Gravity.CENTER);
		}
		else {
			Integer key = null;
			Object value = null;
			// Each map is read as one grade-id-to-label pair; if it has more entries, the last one
			// iterated wins.
			Set<Entry<Integer, Object>> set = data.get(index).entrySet();
			for (Entry<Integer, Object> entrys : set) {
				key = entrys.getKey();
				value = entrys.getValue();
			}
			// 优先显示用户历史的年级
			String userGrade = new UserInfo().getUserGrade(context, uid);
			if (userGrade != null) {
				// The stored grade must be numeric or Integer.valueOf throws; an empty value
				// highlights nothing.
				if (!userGrade.equals("") && key.equals(Integer.valueOf(userGrade))) {
					iv.setBackgroundResource(R.drawable.item_btn_default);
				}
			}
			text.setText(value.toString());
			// The click listener can read the position under the activity_choose_grade key and the
			// grade id under the grade_list_view key.
			iv.setTag(R.layout.activity_choose_grade, Integer.valueOf(position));
			iv.setTag(R.id.grade_list_view, key);
			iv.setOnClickListener(item_onclick_Listener);
		}
		// The last grade row, at position data.size(), drops its split line.
		if (position == data.size())
			((LinearLayout) view.findViewById(R.id.id_split_line)).setVisibility(View.GONE);
		return view;
	}

}

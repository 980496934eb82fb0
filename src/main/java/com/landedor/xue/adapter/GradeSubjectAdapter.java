package com.landedor.xue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedor.xue.R;

import java.util.Map;

public class GradeSubjectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Map<Integer, String> items;
	private int grade_id;
	private int subject_id;

	public GradeSubjectAdapter(Context context, Map<Integer, String> items, int grade_id, int subject_id) {
		super();
		this.context = context;
		this.items = items;
		this.grade_id = grade_id;
		this.subject_id = subject_id;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(items.keySet().toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		}
		else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_grid_choose_grade, null);
			holder.text = (TextView) view.findViewById(R.id.tv_grade);
			view.setTag(holder);
		}
		// Tag 0 and item_btn mark an unselected cell, also on a recycled view; a matching grade or
		// subject id replaces them.
		holder.text.setTag(0);
		holder.text.setBackgroundResource(R.drawable.item_btn);
		// Rows follow the map's key iteration order, so that order must stay the same between
		// calls; getItem follows the same order.
		Integer key = (Integer) items.keySet().toArray()[position];
		// An id of 0 or less means nothing is preselected.
		if (grade_id > 0 && grade_id == key) {
			holder.text.setTag(grade_id);
			holder.text.setBackgroundResource(R.drawable.item_btn_default);
		}
		if (subject_id > 0 && subject_id == key) {
			holder.text.setTag(subject_id);
			holder.text.setBackgroundResource(R.drawable.item_btn_default);
		}
		holder.text.setText(items.get(key));
		return view;
	}

	private class ViewHolder {
		public TextView text;
	}

}

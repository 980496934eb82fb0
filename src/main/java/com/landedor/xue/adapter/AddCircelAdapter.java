/*
 * Grid adapter over a list of Grade objects. Each cell shows the grade's name, stores the Grade
 * itself as the name view's tag so a click handler can read it back, and hides the count view.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.model.Grade;

import java.util.List;

/**
 * 可订阅圈子的格子，tv_name 带着对应的 Grade
 */
public class AddCircelAdapter extends BaseAdapter {
	private List<Grade> items;
	private LayoutInflater inflater;

	public AddCircelAdapter(Context context, List<Grade> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item, parent, false);
		}
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(items.get(position).name);
		tvName.setTag(items.get(position));
		// INVISIBLE rather than GONE keeps the space, so every cell keeps the same layout.
		view.findViewById(R.id.tv_count).setVisibility(View.INVISIBLE);
		return view;
	}
}

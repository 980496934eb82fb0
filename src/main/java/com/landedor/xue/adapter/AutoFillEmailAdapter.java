/*
 * Drop-down adapter for an email field that lists whatever strings are in the public mList. Its
 * filter returns that same list without narrowing it, so the caller must fill mList with
 * suggestions for the current input before filtering runs.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.landedor.xue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框的下拉候选，候选由 AutoFillEmail 填入 mList
 */
public class AutoFillEmailAdapter extends BaseAdapter implements Filterable {
	public List<String> mList = new ArrayList<String>();
	private LayoutInflater inflater;

	public AutoFillEmailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_email, parent, false);
		}
		((TextView) view).setText(mList.get(position));
		return view;
	}

	// 候选已经按输入填好，过滤时原样给出
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = mList;
				results.count = mList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filter results are ignored; the list is simply refreshed from mList.
				notifyDataSetChanged();
			}
		};
	}
}

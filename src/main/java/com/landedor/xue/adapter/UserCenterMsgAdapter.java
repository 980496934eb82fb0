/*
 * List adapter that shows each CenterMsg's content text in a reused row. It reads the caller's
 * list on every call, so changes to that list show after notifyDataSetChanged.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.model.CenterMsg;

import java.util.List;

/**
 * 系统消息列表
 */
public class UserCenterMsgAdapter extends BaseAdapter {
	private List<CenterMsg> items;
	private LayoutInflater inflater;

	public UserCenterMsgAdapter(Context context, List<CenterMsg> items) {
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
			view = inflater.inflate(R.layout.item_user_center_msg, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_content)).setText(items.get(position).getContent());
		return view;
	}
}

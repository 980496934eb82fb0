/*
 * Shows a ranked list of users as list rows, with a medal or rank number, avatar, nickname, count
 * and a label for the ranking type. The list is handed in through setItems, and getView fills each
 * row from it, reusing row views through a ViewHolder stored in the view's tag. getView casts the
 * adapter's context to RankingActivity to read its type_id, so the adapter only works when that
 * activity created it. Tapping an avatar opens UserInfoActivity for that row's user.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.activity.RankingActivity;
import com.landedor.xue.activity.UserInfoActivity;
import com.landedor.xue.model.RankItem;
import com.landedor.xue.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Stays null until setItems is called; getCount reports 0 for a null or empty list.
	 */
	private List<RankItem> items = null;

	// UIL使用方法
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	
	/**
	 * The context is used to inflate rows, read display density, start activities and, in getView,
	 * is cast to RankingActivity. The shared image loader is initialised with the Utils
	 * configuration each time an adapter is built.
	 */
	public RankAdapter(Context context) {
		this.context = context;
		imageLoader.init(Utils.initConfig(context));
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list reference as given; the list view only redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setItems(List<RankItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items == null || items.size() == 0) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A view without a tag is inflated fresh, so it relies on item_rank's own defaults instead
		// of the reset in the else branch.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_rank, null);

			holder = new ViewHolder();

			holder.llAll = (RelativeLayout) convertView.findViewById(R.id.ll_all);
			holder.tvMedal = (TextView) convertView.findViewById(R.id.tv_medal);
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_nick_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			// A recycled row may have held a top-three medal or a numbered rank, so its medal,
			// avatar, background, medal size and type label are first put back to the top-three
			// look.
			holder = (ViewHolder) convertView.getTag();
			holder.tvMedal.setText("");
			holder.tvMedal.setBackgroundDrawable(null);
			holder.ivAvatar.setImageDrawable(null);
			holder.llAll.setBackgroundResource(R.drawable.phb_bg2);
			// Medal box is 40dp square with 15dp left and top margins; at density 2 that is 80px
			// with 30px margins.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dm.density*40),(int)(dm.density*40));
			params.leftMargin = (int)(dm.density*15);
			params.topMargin = (int)(dm.density*15);
			holder.tvMedal.setLayoutParams(params);
			holder.tvMedal.setGravity(Gravity.CENTER);
			holder.tvType.setText("");
		}

		// Positions 0 to 2 show the rank1, rank2 and rank3 drawables with no text.
		if(position ==0){
			holder.tvMedal.setText("");
			holder.tvMedal.setBackgroundResource(R.drawable.rank1);
		}else if(position == 1){
			holder.tvMedal.setText("");
			holder.tvMedal.setBackgroundResource(R.drawable.rank2);
		}else if(position ==2){
			holder.tvMedal.setText("");
			holder.tvMedal.setBackgroundResource(R.drawable.rank3);
		}else{
			// Later ranks widen the medal to 60dp with a 5dp left margin and show the one-based
			// rank as text, so position 3 shows "4".
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dm.density*60),(int)(dm.density*60));
			params.leftMargin = (int)(dm.density*5);
			System.out.println("tvMedal width="+(int)(dm.density*60));
			holder.tvMedal.setLayoutParams(params);
			holder.tvMedal.setText(position+1+"");
			holder.tvMedal.setGravity(Gravity.CENTER);
			holder.llAll.setBackgroundResource(R.drawable.phb_bg);
		}
		// type_id "0", "1" or "2" picks the label; any other value writes nothing, so the label
		// keeps its reset or inflated text.
		if(((RankingActivity)context).type_id.equals("0")){
			holder.tvType.setText("回答");
		}else if(((RankingActivity)context).type_id.equals("1")){
			holder.tvType.setText("提问");
		}else if(((RankingActivity)context).type_id.equals("2")){
			holder.tvType.setText("正解");
		}
		// Copied into finals so the click listener opens the user that was bound when the row was
		// drawn.
		final String uid = items.get(position).getUid();
		final String nickname = items.get(position).getNickname();
		final String avatar = items.get(position).getAvatar();
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				context.startActivity(intent);
			}
		});
		imageLoader.displayImage(avatar,holder.ivAvatar,
				Utils.initOptions());
		holder.tvName.setText(nickname);
		holder.tvNum.setText(items.get(position).getCnt());

		return convertView;
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvMedal;
		TextView tvName;
		TextView tvNum;
		TextView tvType;
		RelativeLayout llAll;
	}

}

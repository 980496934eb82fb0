/*
 * Fills the drop-down subject list of CircleQuestionActivity: the first row stands for all
 * subjects of the grade, the rest for single subjects, and for a logged-in user the last two rows
 * are turned into class and school choices. Every row click drives the activity directly by
 * casting the context: it rotates the arrow, toggles isShow, sets the title, hides the list,
 * clears the current questions, shows progress and calls loadData with the activity's action, uid,
 * grade_id, subject_id and status value. The rows differ only in what they write into subject_id,
 * subject or action before that call. The adapter therefore works only when the context is a
 * CircleQuestionActivity.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.model.Subject;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Set once in the constructor; the first item's grade_name also names the all-subjects row.
	 */
	private List<Subject> items;

	public SubjectAdapter(Context context,List<Subject> items) {
		this.context = context;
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
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused through the tag, so every branch below must set background, gravity,
		// padding, text and listener anew.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_subject, null);

			holder = new ViewHolder();
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.tv_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSubject.setTextSize(18);
			// Top row: top selector background, centred text and 20 raw pixels of top padding,
			// labelled with the grade plus "全科".
			if(position == 0){
				holder.tvSubject.setBackgroundResource(R.drawable.sel_list_t_selector);
				holder.tvSubject.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.tvSubject.setPadding(0, 20, 0, 0);
				holder.tvSubject.setText(items.get(0).grade_name + "  " +"全科");
				holder.tvSubject.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The rotate animation is loaded once and kept on the activity; fill-after
						// leaves the arrow in its rotated pose.
						if (((CircleQuestionActivity)context).animation == null) {
							((CircleQuestionActivity)context).animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
						}
						// Start animations
						((CircleQuestionActivity)context).arrow_down.startAnimation(((CircleQuestionActivity)context).animation);
						((CircleQuestionActivity)context).animation.setFillAfter(true);
						((CircleQuestionActivity)context).isShow = !((CircleQuestionActivity)context).isShow;
						((CircleQuestionActivity)context).navigationView.setNavTitle(items.get(0).grade_name+" 全科");
						((CircleQuestionActivity)context).lvSubject.setVisibility(View.GONE);
						// Clearing empties the questions of the previous choice before loadData
						// starts.
						if(((CircleQuestionActivity)context).items != null){
							((CircleQuestionActivity)context).items.clear();
						}
						((CircleQuestionActivity)context).llProgress.setVisibility(View.VISIBLE);
						((CircleQuestionActivity)context).subject_id = "";
						((CircleQuestionActivity)context).subject = "";
						((CircleQuestionActivity)context).loadData(((CircleQuestionActivity)context).action,((CircleQuestionActivity)context).uid,((CircleQuestionActivity)context).grade_id,((CircleQuestionActivity)context).subject_id,"0","0",1,"1","6",((CircleQuestionActivity)context).question_status_param_value);
					}
					
				});
			}else if(position==(items.size()-1)){
				// Bottom row uses the bottom selector background and 7 raw pixels of top padding.
				holder.tvSubject.setBackgroundResource(R.drawable.sel_list_b_selector);
				holder.tvSubject.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.tvSubject.setPadding(0, 7, 0, 0);
				holder.tvSubject.setText(items.get(items.size()-1).grade_name + "  " +items.get(items.size()-1).name);
				holder.tvSubject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (((CircleQuestionActivity)context).animation == null) {
							((CircleQuestionActivity)context).animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
						}
						// Start animations
						((CircleQuestionActivity)context).arrow_down.startAnimation(((CircleQuestionActivity)context).animation);
						((CircleQuestionActivity)context).animation.setFillAfter(true);
						((CircleQuestionActivity)context).isShow = !((CircleQuestionActivity)context).isShow;
						((CircleQuestionActivity)context).navigationView.setNavTitle(items.get(position).grade_name+" "+items.get(position).name);
						((CircleQuestionActivity)context).lvSubject.setVisibility(View.GONE);
						if(((CircleQuestionActivity)context).items != null){
							((CircleQuestionActivity)context).items.clear();
						}
						((CircleQuestionActivity)context).llProgress.setVisibility(View.VISIBLE);
						((CircleQuestionActivity)context).subject_id = items.get(position).id;
						((CircleQuestionActivity)context).subject = items.get(position).name;
						((CircleQuestionActivity)context).loadData(((CircleQuestionActivity)context).action,((CircleQuestionActivity)context).uid,((CircleQuestionActivity)context).grade_id,((CircleQuestionActivity)context).subject_id,"0","0",1,"1","6",((CircleQuestionActivity)context).question_status_param_value);
					}
				});
			}else{
				// A recycled top or bottom row drops its styling: item_subject has no background and
				// 12dp padding.
				int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
				holder.tvSubject.setBackgroundResource(0);
				holder.tvSubject.setGravity(Gravity.NO_GRAVITY);
				// Adding 0.5 rounds to the nearest pixel: at density 1.5, 12 × 1.5 + 0.5 = 18.5
				// truncates to 18.
				holder.tvSubject.setPadding(padding, padding, padding, padding);
				holder.tvSubject.setText(items.get(position).grade_name + "  " +items.get(position).name);
				holder.tvSubject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (((CircleQuestionActivity)context).animation == null) {
							((CircleQuestionActivity)context).animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
						}
						// Start animations
						((CircleQuestionActivity)context).arrow_down.startAnimation(((CircleQuestionActivity)context).animation);
						((CircleQuestionActivity)context).animation.setFillAfter(true);
						((CircleQuestionActivity)context).isShow = !((CircleQuestionActivity)context).isShow;
						((CircleQuestionActivity)context).navigationView.setNavTitle(items.get(position).grade_name+" "+items.get(position).name);
						((CircleQuestionActivity)context).lvSubject.setVisibility(View.GONE);
						if(((CircleQuestionActivity)context).items != null){
							((CircleQuestionActivity)context).items.clear();
						}
						((CircleQuestionActivity)context).llProgress.setVisibility(View.VISIBLE);
						((CircleQuestionActivity)context).subject_id = items.get(position).id;
						((CircleQuestionActivity)context).subject = items.get(position).name;
						((CircleQuestionActivity)context).loadData(((CircleQuestionActivity)context).action,((CircleQuestionActivity)context).uid,((CircleQuestionActivity)context).grade_id,((CircleQuestionActivity)context).subject_id,"0","0",1,"1","6",((CircleQuestionActivity)context).question_status_param_value);
					}
				});
			}
		// Runs after the styling above, so for a logged-in user it overwrites the text and
		// listener of the last two rows; the second-to-last keeps the style its position chose
		// above. With two items, position 0 is also size-2 and keeps the top style while getting
		// the "myclass" click; with one item, position 0 is size-1 and becomes the "myschool" row.
		if(((CircleQuestionActivity)context).isLogin){
			if(position == (items.size()-2)){
				holder.tvSubject.setText(items.get(items.size()-2).grade_name + items.get(items.size()-2).name);
				// This row leaves subject_id as it is and switches the activity's action to
				// "myclass" before loading. The other rows never set action, so after such a click
				// they keep loading with "myclass" or "myschool".
				holder.tvSubject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (((CircleQuestionActivity)context).animation == null) {
							((CircleQuestionActivity)context).animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
						}
						// Start animations
						((CircleQuestionActivity)context).arrow_down.startAnimation(((CircleQuestionActivity)context).animation);
						((CircleQuestionActivity)context).animation.setFillAfter(true);
						((CircleQuestionActivity)context).isShow = !((CircleQuestionActivity)context).isShow;
						((CircleQuestionActivity)context).navigationView.setNavTitle(items.get(position).grade_name+items.get(position).name);
						((CircleQuestionActivity)context).lvSubject.setVisibility(View.GONE);
						if(((CircleQuestionActivity)context).items != null){
							((CircleQuestionActivity)context).items.clear();
						}
						((CircleQuestionActivity)context).llProgress.setVisibility(View.VISIBLE);
						((CircleQuestionActivity)context).action = "myclass";
						((CircleQuestionActivity)context).loadData(((CircleQuestionActivity)context).action,((CircleQuestionActivity)context).uid,((CircleQuestionActivity)context).grade_id,((CircleQuestionActivity)context).subject_id,"0","0",1,"1","6",((CircleQuestionActivity)context).question_status_param_value);
					}
				});
			}else if(position==(items.size()-1)){
				// Bottom style is reapplied, but the text joins grade and name without the
				// two-space gap.
				holder.tvSubject.setBackgroundResource(R.drawable.sel_list_b_selector);
				holder.tvSubject.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.tvSubject.setPadding(0, 7, 0, 0);
				holder.tvSubject.setText(items.get(items.size()-1).grade_name + items.get(items.size()-1).name);
				holder.tvSubject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (((CircleQuestionActivity)context).animation == null) {
							((CircleQuestionActivity)context).animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
						}
						// Start animations
						((CircleQuestionActivity)context).arrow_down.startAnimation(((CircleQuestionActivity)context).animation);
						((CircleQuestionActivity)context).animation.setFillAfter(true);
						((CircleQuestionActivity)context).isShow = !((CircleQuestionActivity)context).isShow;
						((CircleQuestionActivity)context).navigationView.setNavTitle(items.get(position).grade_name+items.get(position).name);
						((CircleQuestionActivity)context).lvSubject.setVisibility(View.GONE);
						// The last row switches the action to "myschool" and also keeps the
						// current subject_id.
						if(((CircleQuestionActivity)context).items != null){
							((CircleQuestionActivity)context).items.clear();
						}
						((CircleQuestionActivity)context).llProgress.setVisibility(View.VISIBLE);
						((CircleQuestionActivity)context).action = "myschool";
						((CircleQuestionActivity)context).loadData(((CircleQuestionActivity)context).action,((CircleQuestionActivity)context).uid,((CircleQuestionActivity)context).grade_id,((CircleQuestionActivity)context).subject_id,"0","0",1,"1","6",((CircleQuestionActivity)context).question_status_param_value);
					}
				});
			}
		}
		// setTextSize(18) runs for every row, so recycled rows always show 18sp text.
		return convertView;
	}

	class ViewHolder {
		TextView tvSubject;
	}

}

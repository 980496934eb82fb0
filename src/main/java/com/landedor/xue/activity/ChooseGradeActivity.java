/*
 * Lists grades from the local database, minus two grade ids. On a confirmed pick it sends the
 * grade and an entry year to the server, saves the returned profile and opens
 * ChooseCitiesActivity. onResume loads the rows, computes the year, reads the uid and gives the
 * adapter the shared row click listener. That listener highlights the clicked row and shows a
 * confirmation dialog whose confirm button calls asyncModifyUserGrade, which relies on the
 * progress view, uid and year that onResume set.
 */
package com.landedor.xue.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.GradeAdapter;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.ResponseUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseGradeActivity extends AuthActivity {
	LinearLayout progress;
	private ListView grade_list_view;

	/**
	 * Grade rows from GradeSubjectInfoDatabase, passed to GradeAdapter unchanged.
	 */
	private List<Map<Integer, Object>> mData;

	private String uid;
	
	/**
	 * Entry year sent as the "entry" parameter; computed in onResume.
	 */
	private int year;
	
	/**
	 * The clicked row view carries its list position under the activity_choose_grade tag key and
	 * its grade id under the grade_list_view tag key.
	 */
	View.OnClickListener item_onclick_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int childCount = grade_list_view.getCount();
			
			for(int i = 0 ; i < childCount; i++){
				// getChildAt takes a position relative to the first visible row, so rows scrolled
				// out of view give null and only their background update is skipped.
				View view = grade_list_view.getChildAt(i - grade_list_view.getFirstVisiblePosition());
				int tag_position = (Integer)v.getTag(R.layout.activity_choose_grade);
				
				final String select_item_grade_id = v.getTag(R.id.grade_list_view).toString();
				
				// Row 0 is never highlighted and never opens the confirmation dialog.
				if(i > 0){
					LinearLayout img = null;
					if(view != null){
						img = (LinearLayout)view.findViewById(R.id.id_grade_item_img);
					}

					boolean select_seleted = tag_position == i;

					// Only the clicked row shows the dialog and gets the default background, and
					// the request is sent only if the user confirms; every other row gets
					// item_btn.
					if(select_seleted){
						AlertDialog.Builder bd = new AlertDialog.Builder(ChooseGradeActivity.this);
						bd.setTitle(R.string.confirm_title);

						// cancel
						bd.setNegativeButton(getString(R.string.cancel), null);

						// confirm
						bd.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								asyncModifyUserGrade(select_item_grade_id);
							}
						});

						bd.show();
						if(img != null){
							img.setBackgroundResource(R.drawable.item_btn_default);
						}

					}
					else {
						if(img != null){
							img.setBackgroundResource(R.drawable.item_btn);
						}
					}
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_choose_grade);
        
    }
	
	private List<Map<Integer,Object>> getData() {
		List<Map<Integer,Object>> data = new ArrayList<Map<Integer,Object>>();

		GradeSubjectInfoDatabase dataBase = new GradeSubjectInfoDatabase(
				this);
		List <Map> list = dataBase.getGradesWithList();
		List <Map> remove_list = new ArrayList<Map>();
		
		dataBase.close();
		
		//去掉 id 为 17 和 18 的年级
		for(Map item : list){
			Set<Integer> keys = item.keySet();
			 Iterator i = keys.iterator();
		        while(i.hasNext()){
		        	Integer key = (Integer)i.next();
		        	Object value = item.get(key);
		        	System.out.println( key + "," + value);
		        	if(key.intValue() == 17 || key.intValue() == 18){
		        		remove_list.add(item);
		        	}
		        }
		}
		Log.d("zuoye", "list = " + list);
		list.removeAll(remove_list);
		Log.d("zuoye", "list = " + list);
		// Returns the database's own list, filtered in place rather than copied.
		data = (List) list;
		return data;
	}

	public void onStart(){
		super.onStart();
	}

@SuppressWarnings("null")
@Override
	public void onResume() {
		super.onResume();
		
        mData = getData();
        int currentMonth = DateTimeUtils.getCurrentMonth();
        year = DateTimeUtils.getCurrentYear();
		
		// For a month value of 3 in year Y the entry year is Y-1, and for 9 it stays Y.
		if(currentMonth < 9){
			--year;
		}
		
        uid = new UserInfo().getUID(this);
		
        GradeAdapter mAdapter = new GradeAdapter();
        mAdapter.enter = year;
        mAdapter.data = mData;
        mAdapter.inflater = LayoutInflater.from(this);
        mAdapter.context = this;
        mAdapter.uid = uid;
        mAdapter.item_onclick_Listener = item_onclick_Listener;
        grade_list_view = (ListView)findViewById(R.id.grade_list_view);
        grade_list_view.setAdapter(mAdapter);

        progress = (LinearLayout)findViewById(R.id.progress);
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_choose_grade, menu);
		return true;
	}
	
	/**
	 * Logs and does nothing else when the user is not logged in. Otherwise it sends uid, grade and
	 * entry as request parameters on a GET.
	 */
	public void asyncModifyUserGrade(final String grade_id){
        LoginService login = new LoginService(this);
        boolean islogined = login.isLogin();
        if(islogined){
	        RequestParams params = new RequestParams();
	        params.put("uid", uid);
	        params.put("grade", grade_id);
	        params.put("entry", (String.valueOf(year)));
	        
			final String MODIFY_GRADE_URL = "http://homework.example/api/user/modifygrade";
			RestClient.get(this, MODIFY_GRADE_URL, false, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart(){
					progress.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(String newuserinfo){
					Log.i("zuoye",newuserinfo);
					progress.setVisibility(View.GONE);
					// The raw response string is both checked for success and saved as the user's
					// profile.
					boolean succ_answer = ResponseUtils.getResponseResult(newuserinfo);
					
					if(succ_answer){
						// Any save error is swallowed, so the activity still moves on to city
						// selection even when the profile was not stored.
						try{
							UserInfo info = new UserInfo();
							info.saveUserInfoToFile(ChooseGradeActivity.this, newuserinfo);
						}
						catch(Exception e){
							
						}
						Intent intent = new Intent(ChooseGradeActivity.this, ChooseCitiesActivity.class);
						startActivity(intent);
					}
					else{
						Toast.makeText(ChooseGradeActivity.this, getString(R.string.info_modify_grade_err), Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content){
					// The progress view is hidden here, in onSuccess and again in onFinish.
					progress.setVisibility(View.GONE);
					Toast.makeText(ChooseGradeActivity.this, getString(R.string.please_check_your_network_link), Toast.LENGTH_LONG).show();
					if(error != null){
						Log.e("zuoye",error.toString());
					}
					if(content != null){
						Log.e("zuoye",content);
					}
				}
				@Override
				public void onFinish(){
					progress.setVisibility(View.GONE);
				}
			});
        }
        else{
        	Log.e("zuoye", "Error : user must login before modify grade info");
        }
	}
}

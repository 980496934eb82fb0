/*
 * Binds a follow button for a circle question: it shows the follow count and a background for the
 * current follow status, and on click asks the server to follow the question. A successful reply
 * raises the item's count by one, marks it followed and refreshes the given adapter. When that
 * adapter is the question detail adapter, matching items in the shared
 * CircleQuestionListAdapter.list_adapter are updated too, so both screens agree.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.CircleQuestionListAdapter;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.utils.ResponseUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FollowQuestion{
	public static void action(final Context context, final BaseAdapter baseAdapter, final CircleQuestionItem circleQuestionItem, TextView followText){
		final LoginService loginService = new LoginService(context);
		String content = circleQuestionItem.getFollowCount() + context.getString(R.string.follow);
		// Read once at bind time; the click handler tests this captured value, not the item's
		// status at the moment of the click.
		final boolean user_has_follow = circleQuestionItem.getFollowStatus();
		if(user_has_follow){
			followText.setBackgroundResource(R.drawable.follow_no); //已关注
		}else{
			followText.setBackgroundResource(R.drawable.follow_num_in_activity_show_image_selector); //未关注
		}
		followText.setText(content);
		
		followText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets a prompt instead of a request, and one already
				// following only gets a toast.
				if(loginService.isLogin()){ //判断是否已经登录
					if(user_has_follow){
						Toast.makeText(context, R.string.user_has_follow, Toast.LENGTH_SHORT).show();
						return;
					}
					String uid = UserInfo.getUID(context); //获取用户uid
					// Without a uid no request is sent and the user sees nothing; only a log line
					// is written.
					if(null == uid || uid.equals("")){
						Log.e("zuoye", "Error: uid is empty!");
						return;
					}
					Log.i("zuoye", "click follow btn,content =  "+circleQuestionItem.getContent());
					RequestParams rp = new RequestParams();
					rp.put("uid", uid);
			        rp.put("question_id", circleQuestionItem.getId());
			        
			        rp.put("subject_id", circleQuestionItem.getSubject_id());
			        
			        RestClient.get(context, "http://api.example/question/attention/create", false, rp, new AsyncHttpResponseHandler(){

						@Override
						public void onStart() {
							super.onStart();
						}
						
						@Override
						public void onFailure(Throwable error, String response) {
							super.onFailure(error, response);
							Log.e("zuoye", "error: " + error.getMessage());
							Toast.makeText(context, context.getString(R.string.info_net_fail), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							boolean responseResult = ResponseUtils.getResponseResult(response);
							ResponseUtils.getResponseDataNode(response);
							
							String successDesc = "";
							int followCount = 0;
							if(responseResult){
								// The count is held as text, so it is parsed, raised and stored
								// back as text: "12" becomes "13". A non-numeric value makes
								// parseInt throw.
								followCount = Integer.parseInt(circleQuestionItem.getFollowCount()); //获取旧值
								successDesc = ResponseUtils.getResponseDesc(response);
								circleQuestionItem.setFollowCount(followCount + 1 + ""); //设置新值
								circleQuestionItem.setFollowStatus(true);
								if(baseAdapter != null){
									baseAdapter.notifyDataSetChanged();
									//在问题详情中关注后，同步更新问题列表中的数据
									if(null != CircleQuestionListAdapter.list_adapter 
										&& baseAdapter.getClass().getName().equals("com.landedor.xue.adapter.CircleQuestionDetailAdapter")){
										
										String circle_id = circleQuestionItem.getId();
										// Every list item with the same id is raised and marked,
										// not only the first, and the list adapter is refreshed
										// once after the loop.
										for(int i =0;i<CircleQuestionListAdapter.list_adapter.items.size();i++){
											CircleQuestionItem item = CircleQuestionListAdapter.list_adapter.items.get(i);
											String item_id = item.getId();
											if(item_id.equals(circle_id)){
												CircleQuestionListAdapter.list_adapter.items.get(i).setFollowCount(( Integer.parseInt(item.getFollowCount()) +1)  +"");
												CircleQuestionListAdapter.list_adapter.items.get(i).setFollowStatus(true);
											}
										}
										CircleQuestionListAdapter.list_adapter.notifyDataSetChanged();
									}
								}
								
							}else{
								// A false result shows the server's own description; a network
								// failure instead shows the generic info_net_fail message.
								successDesc = ResponseUtils.getResponseDesc(response);
								Toast.makeText(context, successDesc, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
			        	
			        });
				}else{
					Toast.makeText(context, context.getText(R.string.info_please_login), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

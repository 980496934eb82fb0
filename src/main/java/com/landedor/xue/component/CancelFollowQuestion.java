/*
 * Wires an unfollow button for a question the user already follows: the click checks login, sends
 * the delete request with user, question and subject ids, and on a successful response decrements
 * the follow count, clears the follow flag and refreshes both the given adapter and, when one
 * exists, the shared question list adapter so both screens agree.
 */
package com.landedor.xue.component;

import android.content.Context;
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

/**
 * 取消关注：已关注时显示取消按钮，点击后请求取消关注，成功后关注数减一
 */
public class CancelFollowQuestion {
	public static void action(final Context context, final BaseAdapter baseAdapter, final CircleQuestionItem circleQuestionItem, TextView cancelText) {
		if (!circleQuestionItem.getFollowStatus()) {
			return;
		}
		cancelText.setVisibility(View.VISIBLE);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!new LoginService(context).isLogin()) {
					Toast.makeText(context, context.getText(R.string.info_please_login), Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams rp = new RequestParams();
				rp.put("uid", UserInfo.getUID(context));
				rp.put("question_id", circleQuestionItem.getId());
				rp.put("subject_id", circleQuestionItem.getSubject_id());
				RestClient.get(context, "http://api.example/question/attention/delete", false, rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String response) {
						Toast.makeText(context, context.getString(R.string.info_net_fail), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String response) {
						// A reply the server marks as failed shows its own description and leaves
						// the item unchanged.
						if (!ResponseUtils.getResponseResult(response)) {
							Toast.makeText(context, ResponseUtils.getResponseDesc(response), Toast.LENGTH_SHORT).show();
							return;
						}
						// Counts are strings, so they are parsed and rebuilt: "12" becomes "11"; a
						// non-numeric count throws NumberFormatException here.
						circleQuestionItem.setFollowCount(Integer.parseInt(circleQuestionItem.getFollowCount()) - 1 + "");
						circleQuestionItem.setFollowStatus(false);
						baseAdapter.notifyDataSetChanged();
						// 在问题详情中取消关注后，同步更新问题列表中的数据
						if (null != CircleQuestionListAdapter.list_adapter) {
							// Matches by id rather than identity, so every list entry with this
							// question id is decremented and unflagged.
							for (CircleQuestionItem item : CircleQuestionListAdapter.list_adapter.items) {
								if (item.getId().equals(circleQuestionItem.getId())) {
									item.setFollowCount(Integer.parseInt(item.getFollowCount()) - 1 + "");
									item.setFollowStatus(false);
								}
							}
							CircleQuestionListAdapter.list_adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
}

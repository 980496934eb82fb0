/*
 * Binds a flower or egg vote button for one answer. vote sets the button background and installs a
 * click listener that checks login and uid, then sends the vote to the matching endpoint. On a
 * successful response it increments the matching count on the answer item and refreshes the
 * adapter. action here and AddEgg.action differ only in the isFlower flag they pass.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.utils.ResponseUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 给回答送花：点击后请求送花，成功后花数加一
 */
public class AddFlower {
	public static void action(Context context, BaseAdapter baseAdapter, CircleAnswerItem answerItem, TextView flowerText) {
		vote(context, baseAdapter, answerItem, flowerText, true);
	}

	// 送花和扔鸡蛋只在地址、按钮背景和计数上不同
	static void vote(final Context context, final BaseAdapter baseAdapter, final CircleAnswerItem answerItem,
			TextView countText, final boolean isFlower) {
		// Created once when the button is bound, but login state is still checked on each click.
		final LoginService loginService = new LoginService(context);
		countText.setBackgroundResource(isFlower ? R.drawable.answer_flower_btn_selector : R.drawable.answer_egg_btn_selector);
		countText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loginService.isLogin()) {
					Toast.makeText(context, context.getText(R.string.info_please_login), Toast.LENGTH_SHORT).show();
					return;
				}
				// A logged-in user with no stored uid is only logged; no message is shown to them.
				String uid = UserInfo.getUID(context);
				if (null == uid || uid.equals("")) {
					Log.e("zuoye", "Error: uid is empty!");
					return;
				}
				RequestParams rp = new RequestParams();
				rp.put("uid", uid);
				rp.put("answer_id", answerItem.getId());
				rp.put("subject_id", answerItem.getSubject_id());
				String url = isFlower ? "http://api.example/answer/flower/create" : "http://api.example/answer/egg/create";
				RestClient.get(context, url, false, rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String response) {
						Toast.makeText(context, context.getString(R.string.info_net_fail), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String response) {
						if (ResponseUtils.getResponseResult(response)) {
							if (isFlower) {
								// Counts are stored as strings, so they are parsed, incremented
								// and written back as text, e.g. "4" becomes "5"; a non-numeric
								// count throws NumberFormatException inside the callback.
								answerItem.setFlower_count(Integer.parseInt(answerItem.getFlower_count()) + 1 + "");
							} else {
								answerItem.setEgg_count(Integer.parseInt(answerItem.getEgg_count()) + 1 + "");
							}
							baseAdapter.notifyDataSetChanged();
						} else {
							// A response that ResponseUtils does not mark as successful shows its
							// description, and the counts stay unchanged.
							Toast.makeText(context, ResponseUtils.getResponseDesc(response), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}

/*
 * Resends failed feedback on a background thread. Entries of the feedback SharedPreferences that
 * contain "fail" are parsed into b_2 objects, and each comment in state Fail is marked Resending
 * in storage and handed as an f task to a shared pool. A postFeedbackFinished broadcast goes out
 * once any task was submitted, without waiting for the tasks to run.
 */
package com.umeng.fb.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.common.b.g;
import com.umeng.fb.a_2;
import com.umeng.fb.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

// Resubmits stored feedback entries whose comments failed to send
public class d extends Thread {

	private Context context;
	/**
	 * Static, so all d threads share one pool and at most three f tasks run at once.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	
	public d(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		List<b_2> resendFeedbackList = new ArrayList<b_2>();
		SharedPreferences commentSp = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
		Map<String, ?> commentSpMap = commentSp.getAll();
		for (String key : commentSpMap.keySet()) {
			String fbJsonStr = commentSp.getString(key, null);
			if (g.c(fbJsonStr) || fbJsonStr.indexOf("fail") == -1)
				continue;
			try {
				JSONArray fbJsonArr = new JSONArray(fbJsonStr);
				b_2 senderFb = new b_2(fbJsonArr);
				resendFeedbackList.add(senderFb);
			} catch (Exception e) {
				continue;
			}
		}
		
		boolean started = false;
		for (b_2 fb : resendFeedbackList) {
			if (fb.b == b_2.a.Normal 
					|| fb.b == b_2.a.PureSending) 
				continue;
			int index = -1;
			for (a_2 comment : fb.f) {
				index++;
				if (comment.g_2 == a_2.a.Fail) {
					// The array is re-read from storage for each failed comment, so Resending
					// marks already committed for earlier comments of the same entry are kept.
					String fbJsonStr = commentSp.getString(fb.c, null);
					
					// 先改状态
					try {
						JSONArray fbJsonArr = new JSONArray(fbJsonStr);
						// index is the comment's position in fb.f and picks the slot to overwrite;
						// put returns comment.h itself, so the task below gets the object already
						// set to Resending.
						fbJsonArr.put(index, comment.h.put("state", a_2.a.Resending));
						commentSp.edit().putString(fb.c, fbJsonArr.toString()).commit();
					} catch (JSONException e) {
						continue;
					}
				
					f task = new f(comment.h, context);
					executor.submit(task);
					started = true;
				}
			}
		}
		
		if (started) {
			Intent broadcast = new Intent()
			.setAction("postFeedbackFinished");
			context.sendBroadcast(broadcast);
		}
	}
}

/*
 * Handles JPush broadcasts and, when a notification is tapped, turns its extra payload into a
 * screen to open. The payload string is turned into a JSON object by ResponseUtils, whose "act"
 * value picks a CircleQuestionActivity list ("myqlist", "myattention", "myclass" or "myschool"),
 * and whose "uid" value is forwarded with it. When the data node is null, a key is missing or the
 * act is unknown, a log entry is written and WelcomeActivity opens instead through
 * startMainActivity. Every activity start sets FLAG_ACTIVITY_NEW_TASK.
 */
package com.landedor.xue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.WelcomeActivity;
import com.landedor.xue.utils.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a tapped notification opens a screen. Registration, custom-message and
 * notification-received broadcasts are ignored, and any other action opens WelcomeActivity.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { // 接收到自定义消息
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { // 接收到通知
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { // 消息点击
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra_data = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Bundle.getInt yields 0 when the notification id is absent; the value is only logged.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i("zuoye", "title : " + title);
			Log.i("zuoye", "content: " + content);
			Log.i("zuoye", "extra_data: " + extra_data);
			Log.i("zuoye", "notificationId: " + notificationId);

			JSONObject dataJsonObject = ResponseUtils
					.getResponseDataNode(extra_data);

			// A null data node, a missing "act" key or an unknown act value all end in
			// WelcomeActivity.
			if (dataJsonObject != null) {
				try {
					String type = dataJsonObject.getString("act");
					// All three acts open the same "myqlist" view; only "new_i_answer" goes to
					// "myattention".
					if (type.equals("new_answer")
							|| type.equals("gain_flower")
							|| type.equals("new_comment")) {
						// A missing uid here is caught by the outer catch, which logs "type is
						// empty" and opens WelcomeActivity.
						String uid = dataJsonObject.getString("uid");

						System.out.println("我提出的问题");
						Intent intent2 = new Intent(context,
								CircleQuestionActivity.class);
						// The receiver's Context is not an Activity, and Android requires
						// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("action", "myqlist");
						intent2.putExtra("uid", uid);
						// Every route passes fresh as an int extra, so the target must read it
						// with getIntExtra.
						intent2.putExtra("fresh", 2);
						context.startActivity(intent2);
					} else if (type.equals("new_i_answer")) {
						String uid = dataJsonObject.getString("uid");

						System.out.println("我关注的问题");
						Intent intent2 = new Intent(context,
								CircleQuestionActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("action", "myattention");
						intent2.putExtra("uid", uid);
						intent2.putExtra("fresh", 2);
						context.startActivity(intent2);
					} else if (type.equals("new_c_question")) {
						// This inner catch handles a missing uid here, so it logs "uid is empty"
						// rather than the outer "type is empty".
						try {
							String uid = dataJsonObject.getString("uid");
							Intent intent2 = new Intent(context,
									CircleQuestionActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.putExtra("action", "myclass");
							// The class route sends grade_id "-2" with the myclass label from
							// resources, while the school route below sends "-1" with the myschool
							// label.
							intent2.putExtra("grade_id", "-2");
							intent2.putExtra("grade",
									context.getString(R.string.myclass));
							intent2.putExtra("uid", uid);
							intent2.putExtra("fresh", 2);
							context.startActivity(intent2);
						} catch (JSONException e) {
							Log.e("zuoye", "uid is empty");
							startMainActivity(context);
						}
					} else if (type.equals("new_s_member")) {
						try {
							String uid = dataJsonObject.getString("uid");
							Intent intent2 = new Intent(context,
									CircleQuestionActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.putExtra("action", "myschool");
							intent2.putExtra("grade_id", "-1");
							intent2.putExtra("grade",
									context.getString(R.string.myschool));
							intent2.putExtra("uid", uid);
							intent2.putExtra("fresh", 2);
							context.startActivity(intent2);
						} catch (JSONException e) {
							Log.e("zuoye", "uid is empty");
							startMainActivity(context);
						}
					} else {
						Log.e("zuoye", "type does not recognize");
						startMainActivity(context);
					}
				} catch (JSONException e) {
					Log.e("zuoye", "type is empty");
					startMainActivity(context);
					return;
				}
			} 
			else {
				Log.e("zuoye", "data is empty");
				startMainActivity(context);
			}
		} else {
			Log.e("zuoye", "Unhandled intent - " + intent.getAction());
			startMainActivity(context);
		}
	}
	
	/**
	 * Shared fallback used by every failure branch; it needs the same new-task flag because it
	 * also starts from the receiver's context.
	 */
	private void startMainActivity(Context context) {
		Intent mainActIntent = new Intent(context,
				WelcomeActivity.class);
		mainActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainActIntent);
	}
}

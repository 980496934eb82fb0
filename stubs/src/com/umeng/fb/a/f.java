// Stand-in for the Umeng feedback SDK's reply sender (f): posts one reply to the feedback service and records
// the state it ends in ("ok" or "fail") in the "feedback" preferences.
package com.umeng.fb.a;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.a_2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class f implements Runnable {
	private final JSONObject reply;
	private final Context context;

	public f(JSONObject reply, Context context) {
		this.reply = reply;
		this.context = context;
	}

	@Override
	public void run() {
		a_2.a state = a_2.a.Fail;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://feedback.example/feedback/reply").openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(reply.toString().getBytes(UTF_8));
			}
			if (connection.getResponseCode() == 200) {
				state = a_2.a.OK;
			}
		} catch (IOException e) {
		}
		synchronized (f.class) {
			SharedPreferences sp = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
			try {
				String key = reply.getString("feedback_id");
				JSONArray items = new JSONArray(sp.getString(key, "[]"));
				for (int i = 0; i < items.length(); i++) {
					if (items.getJSONObject(i).getString("reply_id").equals(reply.getString("reply_id"))) {
						items.getJSONObject(i).put("state", state);
					}
				}
				sp.edit().putString(key, items.toString()).commit();
			} catch (JSONException e) {
			}
		}
	}
}

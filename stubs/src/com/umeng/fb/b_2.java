// Stand-in for the Umeng feedback SDK's feedback thread (b_2): the items stored under one key (c) of the
// "feedback" preferences, each item naming that key as its "feedback_id", and the thread's state (b).
package com.umeng.fb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class b_2 {
	/** PureSending: the feedback itself is still on its way; Fail: an item failed to send. */
	public enum a {
		Normal, PureSending, Fail
	}

	public a b = a.Normal;
	public String c;
	public List<a_2> f = new ArrayList<>();

	public b_2(JSONArray items) throws JSONException {
		c = items.getJSONObject(0).getString("feedback_id");
		for (int i = 0; i < items.length(); i++) {
			a_2 item = new a_2(items.getJSONObject(i));
			f.add(item);
			if (item.g_2 == a_2.a.Fail) {
				b = a.Fail;
			}
		}
	}
}

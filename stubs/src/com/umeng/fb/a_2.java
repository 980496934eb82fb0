// Stand-in for the Umeng feedback SDK's reply (a_2): one item of a feedback thread as the "feedback"
// preferences store it, its JSON (h) and its send state (g_2), stored as "ok", "fail" or "resending".
package com.umeng.fb;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
	public enum a {
		OK, Fail, Resending;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public a g_2;
	public JSONObject h;

	a_2(JSONObject h) throws JSONException {
		this.h = h;
		for (a state : a.values()) {
			if (state.toString().equals(h.getString("state"))) {
				g_2 = state;
			}
		}
	}
}

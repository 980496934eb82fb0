// Stand-in for the push SDK's JsonUtils: JSON helpers of the push code.
package cn.jpush.android.device;

import java.util.ArrayList;

import org.json.JSONArray;

public final class JsonUtils {
	/** The array's items as strings; none for null. */
	public static ArrayList toList(JSONArray array) {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}

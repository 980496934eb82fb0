/*
 * Interprets server replies shaped as JSON objects with result, desc and data fields.
 * parseResponse is the common first step: empty text or invalid JSON gives null, and each getter
 * turns that null into false or null. getResponseDataNode returns data only when getResponseResult
 * also judges the reply successful, so the text is parsed twice on that path.
 */
package com.landedor.xue.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {
	
	/**
	 * @return 若网络请求的返回失败，则返回null；否则返回JSONOject对象
	 */
	public static JSONObject parseResponse(String response) {
		if (response.equals("")) {
			return null;
		}
		try {
			JSONObject jresponse = new JSONObject(response);
			return jresponse;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析HTTP请求的返回值，根据result结点的值判断是否成功
	 * @param response
	 * @return 是否成功
	 */
	public static boolean getResponseResult(String response) {
		JSONObject jObj = parseResponse(response);
		if (jObj == null) {
			return false;
		}
		try {
			String result = jObj.getString("result");
			// Exactly these three values mean success, compared case-sensitively. A missing result
			// field or any other value, such as "false", gives false.
			if (result.equals("true") || result.equals("ok") || result.equals("E_SUCCESS")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 解析HTTP请求的返回值，返回desc结点的值
	 * @param response
	 * @return
	 */
	public static String getResponseDesc(String response) {
		JSONObject jObj = parseResponse(response);
		if (jObj == null) {
			return null;
		}
		try {
			String desc = jObj.getString("desc");
			return desc;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从http请求结果中得到data结点
	 * @param response
	 * @return
	 */
	public static JSONObject getResponseDataNode(String response) {
		JSONObject jObj = parseResponse(response);
		if (jObj == null) {
			return null;
		}
		try {
			boolean result = getResponseResult(response);
			if (!result) {
				return null;
			}
			JSONObject data = jObj.getJSONObject("data");
			if (data.equals(null)) {
				return null;
			}
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

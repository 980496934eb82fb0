/*
 * Sends asynchronous GET and POST requests through one shared static AsyncHttpClient, setting its
 * user agent, a 30-second timeout and the cookie store again before each call. Every request
 * reuses the same BasicCookieStore, so cookies set by one response are sent with later requests.
 * Callers pass a path and a flag. When the flag is set, the path is appended to the fixed base
 * URL; otherwise it is used as a complete URL. GET requests also log their query string, with any
 * password value masked.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.util.Log;

import com.landedor.xue.utils.AppUtils;
import com.landedor.xue.utils.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.client.BasicCookieStore;

public class RestClient {
	
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	public static BasicCookieStore cookieStore = new BasicCookieStore();
	
	private static final String BASE_URL = "http://zuoye.example/";
	
	/**
	 * The flag decides the final URL. The query is logged with the URL exactly as the caller
	 * passed it.
	 */
	public static void get(Context mContext, String url, boolean appendBaseUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setUserAgent(AppUtils.getUAStr(mContext));
		client.setTimeout(30 * 1000);
		client.setCookieStore(cookieStore);
		if(appendBaseUrl) {
			client.get(getAbsoluteUrl(url), params, responseHandler);
		} else {
			client.get(url, params, responseHandler);
		}
		
		displayGetMethodParams(url, params);
	}

	public static void post(Context mContext, String url, boolean appendBaseUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setUserAgent("android/zuoye1.0");
		client.setTimeout(30 * 1000);
		client.setCookieStore(cookieStore);
		if(appendBaseUrl) {
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} else {
			client.post(url, params, responseHandler);
		}
	}

	/**
	 * Plain concatenation with no separator added, so "user/info" becomes the base URL followed
	 * directly by "user/info".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
	    return BASE_URL + relativeUrl;
	}
	
	private static void displayGetMethodParams(String url, RequestParams params) {
		try {
			String query = new String(FileUtils.readInputStream(params.getEntity().getContent()));
			// 隐去密码参数，避免写入日志
			Log.i("zuoye", "Request url = " + url + "?" + query.replaceAll("password=[^&]*", "password=***"));
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

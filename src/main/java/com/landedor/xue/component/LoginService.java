/*
 * Checks for a session by looking for a non-empty "us" cookie in RestClient's shared cookie store.
 * autoLogin logs in with the stored username and password only when the user neither logged out
 * explicitly nor already has that cookie. The caller's delegate is handed to the UserInfo field
 * before the asynchronous login starts, so results reach the caller's callback.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.util.Log;

import com.landedor.xue.config.Preferences;

import java.io.Serializable;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 登录接口，登录用户，自动登录
 *
 */
public class LoginService implements Serializable {
	private Context context;
	public UserInfo userInfo = new UserInfo();

	public LoginService(Context context) {
		super();
		this.context = context;
	}

	public boolean isLogin() {
		boolean is_login = false;

		// With no cookie store yet, the result stays false.
		if (RestClient.cookieStore != null) {
			List<Cookie> cookies = RestClient.cookieStore.getCookies();

			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				String cookieName = cookie.getName();
				String cookieValue = cookie.getValue();

				if (cookieName.equals("us") && !cookieValue.equals("")) {
					is_login = true;
					break;
				}
			}
		}

		Log.i("zuoye", "LoginService isLogin  = " + is_login);
		return is_login;
	}

	/**
	 *  自动登录
	 * @throws Exception 
	 */
	public void autoLogin(UserInfoInterface delegate) throws Exception {
		Log.i("zuoye", "autoLogin is run");

		Preferences prefs = new Preferences(context);
		boolean is_logout = prefs.isLogout();
		boolean is_login;

		is_login = isLogin();

		Log.i("zuoye", "is_logout = " + is_logout + ", is_login = " + is_login);
		// In every other case, autoLogin returns without doing anything.
		if (!is_logout && !is_login) {
			String uname = prefs.uname();
			String passwd = prefs.passwd();

			Log.i("zuoye", "uname = " + uname);

			// Throws before any request is made, so the delegate is never called.
			if (uname.equals("") || passwd.equals("")) {
				throw new Exception("Warning: autoLogin uname and passwd can't be empty");
			}

			// Set before the call so the asynchronous result has a receiver.
			userInfo.delegate = delegate;
			userInfo.asyncUserLogin(context, uname, passwd);
		}

	}
}

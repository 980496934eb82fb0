/*
 * Base for activities that need a signed-in user. A static count of started instances triggers an
 * auto login through LoginService when it rises to one, and the UserInfoInterface callbacks store
 * the uid and fetch user info. Android starts the next activity before stopping the previous one,
 * so moving between two such activities keeps the count above one and does not log in again.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.util.Log;

import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthActivity extends Activity implements UserInfoInterface {
	/**
	 * Shared by all subclasses; onStart adds one and onStop removes one.
	 */
	private static long startedAutoActivityCount = 0;

	@Override
	public void onStart() {
		super.onStart();
		startedAutoActivityCount++;
		// Auto login only when the first authenticated activity starts
		if (1L == startedAutoActivityCount) {
			try {
				LoginService login = new LoginService(this);
				login.autoLogin(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		startedAutoActivityCount--;
	}

	@Override
	public void didStartUserLogin() {
		
	}
	
	@Override
	public void didSuccessUserLogin(String loginResponse) {
		// The logged-out flag is cleared before the response is checked, even when the result is
		// not "E_SUCCESS".
		Preferences preference = new Preferences(this);
		preference.setIsLogout(false);
		try {
			JSONObject responseJSON;
			responseJSON = new JSONObject(loginResponse);
			boolean isSuccessLogin = responseJSON.getString("result").equals("E_SUCCESS");

			if (isSuccessLogin) {
				// The data field holds a JSON string that is parsed again to read uid.
				String uid = new JSONObject(responseJSON.getString("data")).getString("uid");
				preference.setUID(uid);
				UserInfo ui = new UserInfo();
				ui.asyncPullUserInfo(this, uid);

			} else {
				Log.e("zuoye", "error : " + responseJSON.getString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didFailureUserLogin(String loginResponse) {
		Log.e("zuoye", "auto login fail response =" + loginResponse);
	}

	@Override
	public void didSuccessGetUserInfo(String userInfoResponse) {
	}

	@Override
	public void didFailureGetUserInfo(String userInfoResponse) {
		Log.e("zuoye", "auto login get user info fail response =" + userInfoResponse);
	}
}

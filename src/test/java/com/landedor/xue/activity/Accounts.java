package com.landedor.xue.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landedor.xue.Host;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Test helper: accounts on the backend stand-in, made and read over HTTP as another device would. */
class Accounts {
	private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
	static final String PASSWORD = "secret_1";

	/** A name no earlier test used in this JVM (the stand-in keeps its accounts). */
	static String unique(String prefix) {
		return prefix + seq.incrementAndGet();
	}

	static String phone() {
		return String.format("139%08d", seq.incrementAndGet());
	}

	/** Registers an e-mail account and returns its e-mail. */
	static String newUser() throws Exception {
		String nick = unique("user");
		Host.get("http://sso.studyapp.example/login/zyMobileLogin", null, "action", "regForMobile", "email", nick + "@example.com",
				"password", PASSWORD, "nickname", nick);
		return nick + "@example.com";
	}

	/** Logs in over HTTP: the reply, with the session token under "token". */
	static JSONObject login(String email) throws Exception {
		JSONObject reply = Host.get("http://sso.api.example/login/zyMobileLogin", null, "dataType", "json", "email", email, "password", PASSWORD);
		return reply.has("data") ? reply.put("uid", reply.getJSONObject("data").getString("uid")) : reply;
	}

	static JSONObject eduinfo(String uid) throws Exception {
		return Host.get("http://zuoye.api.example/api/user/myinfo", null, "uid", uid).getJSONObject("data").getJSONObject("eduinfo");
	}

	/** Puts the app in the state a finished login leaves: credentials, uid, session cookie, cached info. */
	static String signIn(String email) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new UserInfo().asyncUserLogin(app, email, PASSWORD);
		Host.waitFor(() -> new LoginService(app).isLogin());
		String uid = login(email).getString("uid");
		Preferences prefs = new Preferences(app);
		prefs.setUname(email);
		prefs.setPasswd(PASSWORD);
		prefs.setUID(uid);
		cacheInfo(uid);
		return uid;
	}

	/** The app's session token. */
	static String token() {
		return RestClient.cookieStore.getCookies().get(0).getValue();
	}

	static void cacheInfo(String uid) throws Exception {
		new UserInfo().saveUserInfoToFile(RuntimeEnvironment.getApplication(),
				Host.get("http://zuoye.api.example/api/user/myinfo", null, "uid", uid).toString());
	}

	/** Sets the stand-in's profile of a signed-in user over HTTP. */
	static void profile(String token, String grade) throws Exception {
		Host.get("http://homework.example/api/user/modifygrade", token, "grade", grade, "entry", "2023");
		Host.get("http://api.schoolapp.example/api/user/modifyareaschool", token, "provinceName", "江苏省", "cityName", "苏州市",
				"area", "姑苏区", "area_id", "320508", "inputSchoolName", "苏州实验学校", "class", "3");
	}

	/** A fresh process: no session cookie and no authenticated screen started yet. */
	static void freshProcess() throws Exception {
		RestClient.cookieStore.clear();
		Field count = AuthActivity.class.getDeclaredField("startedAutoActivityCount");
		count.setAccessible(true);
		count.setLong(null, 0);
	}

	@SuppressWarnings("unchecked")
	static String smsCode(String tel) throws Exception {
		Field codes = backend.BackendServer.class.getDeclaredField("smsCodes");
		codes.setAccessible(true);
		return ((Map<String, String>) codes.get(null)).get(tel);
	}

	/** A finger dragging the view by dy pixels and lifting. */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Whether the app logged a request to a URL containing path (RestClient.get logs each one). */
	static boolean sent(String path) {
		return ShadowLog.getLogsForTag("zuoye").stream().anyMatch(l -> l.msg.startsWith("Request url = ") && l.msg.contains(path));
	}

	static boolean started(Activity from, Class<?> to) {
		android.content.Intent next = shadowOf(from).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(to.getName());
	}
}

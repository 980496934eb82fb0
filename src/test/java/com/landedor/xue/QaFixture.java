package com.landedor.xue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.landedor.xue.activity.AuthActivity;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/** Accounts, seed data and finger moves for the tests, through the backend stand-in. */
public class QaFixture {
	public static final String PASSWORD = "pw123456";
	private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	/** A name no earlier test used in this JVM (the stand-in keeps its accounts). */
	public static String unique(String prefix) {
		return prefix + seq.incrementAndGet();
	}

	public static String phone() {
		return String.format("139%08d", seq.incrementAndGet());
	}

	/** Registers as the sign-up screen does; returns {email, password, nickname}. */
	public static String[] newUser(String nick) throws Exception {
		BackendServer.ensureStarted();
		String tag = unique(nick);
		String[] u = {tag + "@mail.example", PASSWORD, tag};
		Host.get("http://sso.studyapp.example/login/zyMobileLogin", null, "action", "regForMobile", "email", u[0], "password", u[1], "nickname", u[2]);
		return u;
	}

	/** Logs in over HTTP as another device would: the reply, with the session token under "token". */
	public static JSONObject session(String account, String password) throws Exception {
		JSONObject reply = Host.get("http://sso.api.example/login/zyMobileLogin", null, "dataType", "json", "email", account, "password", password);
		return reply.has("data") ? reply.put("uid", reply.getJSONObject("data").getString("uid")) : reply;
	}

	/** Logs in as the login screen does (UserInfo.asyncUserLogin, then the profile pull); returns the uid. */
	public static String login(final String[] user) throws Exception {
		logout();
		final Context ctx = RuntimeEnvironment.getApplication();
		final Preferences prefs = new Preferences(ctx);
		final UserInfo info = new UserInfo();
		final boolean[] done = {false};
		info.delegate = new UserInfoInterface() {
			public void didSuccessUserLogin(String content) {
				prefs.setUname(user[0]);
				prefs.setPasswd(user[1]);
				prefs.setIsLogout(false);
				prefs.setUID(content.replaceAll(".*\"uid\":\"(\\d+)\".*", "$1"));
				info.asyncPullUserInfo(ctx, prefs.uid());
			}

			public void didSuccessGetUserInfo(String content) {
				done[0] = info.saveUserInfoToFile(ctx, content);
			}

			public void didStartUserLogin() {
			}

			public void didFailureUserLogin(String content) {
			}

			public void didFailureGetUserInfo(String content) {
			}
		};
		info.asyncUserLogin(ctx, user[0], user[1]);
		if (!Host.waitFor(() -> done[0])) {
			throw new AssertionError("no login for " + user[0]);
		}
		return prefs.uid();
	}

	/** Types the account and password into the login screen and taps its login button. */
	public static void submitLogin(Activity login, String[] user) {
		((EditText) login.findViewById(R.id.et_email)).setText(user[0]);
		((EditText) login.findViewById(R.id.et_passwd)).setText(user[1]);
		login.findViewById(R.id.ib_login).performClick();
	}

	/** The app's session token, or null. */
	public static String token() {
		List<Cookie> cookies = RestClient.cookieStore.getCookies();
		return cookies.isEmpty() ? null : cookies.get(0).getValue();
	}

	/** As after a restart of the app: the session cookie is gone. */
	public static void dropSession() {
		RestClient.cookieStore.clear();
	}

	/** A fresh process: no session cookie and no authenticated screen started yet. */
	public static void freshProcess() throws Exception {
		dropSession();
		Field count = AuthActivity.class.getDeclaredField("startedAutoActivityCount");
		count.setAccessible(true);
		count.setLong(null, 0);
	}

	public static void logout() {
		dropSession();
		new Preferences(RuntimeEnvironment.getApplication()).setUID("");
		new Preferences(RuntimeEnvironment.getApplication()).setIsLogout(true);
	}

	/** A GET to the stand-in with the session's cookie. */
	public static JSONObject call(String url, String... kv) throws Exception {
		return Host.get(url, token(), kv);
	}

	/** Asks as the composer does (grade and subject by name); returns the question's id. */
	public static String ask(String grade, String subject, String content, String... more) throws Exception {
		return create("http://api.example/question/create", more, "subject", grade, "course", subject, "content", content);
	}

	public static String answer(String qid, String content, String... more) throws Exception {
		return create("http://api.example/answer/create", more, "question_id", qid, "content", content);
	}

	private static String create(String url, String[] more, String... kv) throws Exception {
		String[] all = Arrays.copyOf(kv, kv.length + more.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		return call(url, all).getJSONObject("data").getString("id");
	}

	/** The question as its detail request returns it: {qinfo, alist}. */
	public static JSONObject detail(String qid) throws Exception {
		return call("http://app.example/api/question/qdetail", "qid", qid, "isnew", "1", "num", "50").getJSONObject("data");
	}

	public static JSONObject eduinfo(String uid) throws Exception {
		return Host.get("http://zuoye.api.example/api/user/myinfo", null, "uid", uid).getJSONObject("data").getJSONObject("eduinfo");
	}

	/** Sets the profile of the session's user at the stand-in: this grade, entered 2023, class 3 of a school in Suzhou. */
	public static void profile(String token, String grade) throws Exception {
		Host.get("http://homework.example/api/user/modifygrade", token, "grade", grade, "entry", "2023");
		Host.get("http://api.schoolapp.example/api/user/modifyareaschool", token, "provinceName", "江苏省", "cityName", "苏州市",
				"area", "姑苏区", "area_id", "320508", "inputSchoolName", "苏州实验学校", "class", "3");
	}

	@SuppressWarnings("unchecked")
	public static String smsCode(String tel) throws Exception {
		Field codes = BackendServer.class.getDeclaredField("smsCodes");
		codes.setAccessible(true);
		return ((Map<String, String>) codes.get(null)).get(tel);
	}

	/** Whether the app logged a request to a URL containing path (RestClient.get logs each one). */
	public static boolean sent(String path) {
		return ShadowLog.getLogsForTag("zuoye").stream().anyMatch(l -> l.msg.startsWith("Request url = ") && l.msg.contains(path));
	}

	public static boolean started(Activity from, Class<?> to) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(to.getName());
	}

	/** Every request of the app's client gets a 503 from a gateway until closed. */
	public static AutoCloseable networkDown() throws Exception {
		final HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		gateway.start();
		final HttpParams params = RestClient.client.getHttpClient().getParams();
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", gateway.getAddress().getPort()));
		return () -> {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			gateway.stop(0);
		};
	}

	/** A finger drags from (x0, y0) to (x1, y1) on the view; the animations then end. */
	public static void drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	public static void scrollDown(View list) {
		drag(list, 100, 900, 100, 100);
	}

	/** Pulls down: scrolls a list back to its top, or pulls a pull-to-refresh view to refresh. */
	public static void pull(View v) {
		drag(v, 100, 100, 100, 900);
	}

	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The view of the adapter's row at this position, scrolled into view. */
	public static View row(ListView lv, int position) {
		lv.setSelection(position + lv.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}
}

package com.landedor.xue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Accounts, seed data and finger moves for the question tests, through the backend stand-in. */
public class QaFixture {
	private static int n;

	/** Registers as the sign-up screen does; returns {email, password, nickname}. */
	public static String[] newUser(String nick) throws Exception {
		BackendServer.ensureStarted();
		String tag = nick + (++n) + System.nanoTime() % 100000;
		String[] u = {tag + "@mail.example", "pw123456", tag};
		call("http://sso.studyapp.example/login/zyMobileLogin", "action", "regForMobile", "email", u[0], "password", u[1], "nickname", u[2]);
		return u;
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

	/** As after a restart of the app: the session cookie is gone. */
	public static void dropSession() {
		RestClient.cookieStore.clear();
	}

	public static void logout() {
		dropSession();
		new Preferences(RuntimeEnvironment.getApplication()).setUID("");
		new Preferences(RuntimeEnvironment.getApplication()).setIsLogout(true);
	}

	/** A GET to the stand-in with the session's cookie. */
	public static JSONObject call(String url, String... kv) throws Exception {
		List<Cookie> cookies = RestClient.cookieStore.getCookies();
		return Host.get(url, cookies.isEmpty() ? null : cookies.get(0).getValue(), kv);
	}

	/** Asks as the composer does (grade and subject by name); returns the question's id. */
	public static String ask(String grade, String subject, String content, String... more) throws Exception {
		String[] kv = Arrays.copyOf(new String[] {"subject", grade, "course", subject, "content", content}, 6 + more.length);
		System.arraycopy(more, 0, kv, 6, more.length);
		return call("http://api.example/question/create", kv).getJSONObject("data").getString("id");
	}

	public static String answer(String qid, String content) throws Exception {
		return call("http://api.example/answer/create", "question_id", qid, "content", content).getJSONObject("data").getString("id");
	}

	/** The question as its detail request returns it: {qinfo, alist}. */
	public static JSONObject detail(String qid) throws Exception {
		return call("http://app.example/api/question/qdetail", "qid", qid, "isnew", "1", "num", "50").getJSONObject("data");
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

package com.landedor.xue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** What the host does around the app in tests: waits on the main looper, reads and shoots the screen. */
public class Host {

	/** Runs the main looper until the condition holds or 10 s pass; async HTTP replies land on it. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * A GET to the stand-in as another device would send it, with the session token's cookie when one is
	 * given: the JSON reply (a wrapped "(...);" reply unwrapped), with a new session's token under "token".
	 */
	public static JSONObject get(String url, String token, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(url).append('?');
		for (int i = 0; i < kv.length; i += 2) {
			q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
		if (token != null) {
			c.setRequestProperty("Cookie", "us=" + token);
		}
		String cookie = c.getHeaderField("Set-Cookie");
		try (InputStream in = c.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply = new JSONObject(body.startsWith("(") ? body.substring(1, body.length() - 2) : body);
			return cookie == null ? reply : reply.put("token", cookie.replaceAll("us=([^;]*).*", "$1"));
		}
	}

	/** The texts of the visible TextViews (buttons included), in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the window into target/screenshots/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the backend stand-in (backend.BackendServer)
// for the newest release and offers it when its version code is above the app's own.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UmengUpdateAgent {
	private static final String CHECK_URL = "http://api.example/update/check";
	private static UmengUpdateListener updateListener;

	/** Answers on the main thread, to the listener set by then: 0 with the newer release, 1 none, 3 no answer. */
	public static void update(Context context) {
		final int own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				try (InputStream in = new URL(CHECK_URL).openStream()) {
					JSONObject release = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					if (release.getInt("version_code") > own) {
						status = 0;
						response = new UpdateResponse(release.getString("version_name"));
					} else {
						status = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				answer(status, response);
			}
		}).start();
	}

	private static void answer(final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(status, response);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("新版本：" + response.version)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}

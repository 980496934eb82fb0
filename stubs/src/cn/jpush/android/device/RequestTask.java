// Stand-in for the push SDK's RequestTask: POSTs a body to a URL and hands the reply to a ResultCallback.
package cn.jpush.android.device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class RequestTask implements Runnable {
	private final String url, body;
	private final ResultCallback callback;

	RequestTask(String url, String body, ResultCallback callback) {
		this.url = url;
		this.body = body;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			callback.onResult(true, new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			callback.onResult(false, "");
		}
	}
}

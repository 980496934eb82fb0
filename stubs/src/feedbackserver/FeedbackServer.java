// Stand-in for the Umeng feedback service: keeps the replies devices post to
// http://feedback.example/feedback/reply (served on the backend stand-in's server).
package feedbackserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import backend.BackendServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackServer {
	public static final List<String> replies = new CopyOnWriteArrayList<>();
	private static boolean serving;

	public static synchronized void serve() {
		if (!serving) {
			serving = true;
			BackendServer.addContext("/feedback/reply", x -> {
				replies.add(new String(x.getRequestBody().readAllBytes(), UTF_8));
				byte[] body = "{\"result\":\"ok\"}".getBytes(UTF_8);
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
		}
	}
}

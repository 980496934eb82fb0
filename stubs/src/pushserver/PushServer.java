// Stand-in for the push server (a host that commands devices): in-process, it keeps the alias each
// device registers, hands that device the messages sent to the alias and keeps the reports devices send.
// Over HTTP (http://push.example/push/..., on the backend stand-in's server) it serves the files that
// messages link to and takes the data devices post.
package pushserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import backend.BackendServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {
	public interface Device {
		void deliver(String messageId, String content, String extra);
	}

	/** Reports as "deviceId messageId code [data]" or "deviceId event". */
	public static final List<String> reports = new CopyOnWriteArrayList<>();
	/** Files served at /push/files/NAME. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Bodies posted to /push/data. */
	public static final List<String> posts = new CopyOnWriteArrayList<>();
	private static final Map<String, Device> aliases = new HashMap<>();
	private static int devices, messages;
	private static boolean serving;

	public static synchronized void serve() {
		if (!serving) {
			serving = true;
			BackendServer.addContext("/push/", x -> {
				String path = x.getRequestURI().getPath();
				byte[] body = path.equals("/push/data") ? reply(new String(x.getRequestBody().readAllBytes(), UTF_8))
						: files.get(path.substring(path.lastIndexOf('/') + 1));
				x.getResponseHeaders().set("Content-Type", "application/octet-stream");
				x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					x.getResponseBody().write(body);
				}
				x.close();
			});
		}
	}

	private static byte[] reply(String body) {
		posts.add(body);
		return "{\"result\":\"ok\"}".getBytes(UTF_8);
	}

	/** Gives a device that links up its registration id. */
	public static synchronized String register() {
		return Integer.toString(++devices);
	}

	public static synchronized void setAlias(Device device, String alias) {
		aliases.put(alias, device);
	}

	/** Hands a message to the device registered under alias; false when there is none. */
	public static boolean send(String alias, String content, String extra) {
		Device device;
		String id;
		synchronized (PushServer.class) {
			device = aliases.get(alias);
			id = Integer.toString(++messages);
		}
		if (device == null) {
			return false;
		}
		device.deliver(id, content, extra);
		return true;
	}

	public static void report(String line) {
		reports.add(line);
		System.out.println("push report: " + line);
	}
}

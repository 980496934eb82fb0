// Stand-in for the push server (a host that commands devices): in-process, it keeps the alias each
// device registers and hands that device the messages sent to the alias.
package pushserver;

import java.util.HashMap;
import java.util.Map;

public final class PushServer {
	public interface Device {
		void deliver(String messageId, String content, String extra);
	}

	private static final Map<String, Device> aliases = new HashMap<>();
	private static int devices, messages;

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

	/** A device's report (message status, event); the stand-in prints it. */
	public static void report(String line) {
		System.out.println("push report: " + line);
	}
}

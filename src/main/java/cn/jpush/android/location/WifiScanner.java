/*
 * Collects Wi-Fi access points from the platform WifiManager and serialises them to JSON.
 * collectAccessPoints puts the connected network first, when connection info is available,
 * followed by each scan result that does not equal it. getAccessPointsJson converts that list into
 * an array. The array is empty when Wi-Fi is off or its state cannot be read.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import cn.jpush.android.device.Logger;

public final class WifiScanner {
	private WifiManager wifiManager;
	private List collectAccessPoints() {
		List list;
		if (!isWifiEnabled()) {
			list = new ArrayList();
		} else {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			WifiAp connected = null;
			if (connectionInfo != null) {
				String bssid = connectionInfo.getBSSID();
				int rssi = connectionInfo.getRssi();
				String ssid = connectionInfo.getSSID();
				connected = new WifiAp(this, bssid, rssi, ssid);
			}
			list = new ArrayList();
			if (connected != null)
				list.add(connected);
			List scanResults = wifiManager.getScanResults();
			if (scanResults != null && scanResults.size() > 0) {
				Iterator iterator = scanResults.iterator();
				do {
					if (!iterator.hasNext())
						break;
					ScanResult scanResult = (ScanResult) iterator.next();
					WifiAp accessPoint = new WifiAp(this, scanResult);
					// A scan result equal to the connected entry is skipped, so the connected
					// network is listed once.
					if (!accessPoint.equals(connected))
						list.add(accessPoint);
				} while (true);
			}
		}
		return list;
	}

	public final JSONArray getAccessPointsJson() {

		JSONArray jsonarray = new JSONArray();
		// An exception part way through keeps the entries already put, so the array can be partial
		// rather than empty.
		try {
			Iterator iterator = collectAccessPoints().iterator();
			do {
				if (!iterator.hasNext())
					break;
				WifiAp wifiap = (WifiAp) iterator.next();
				jsonarray.put(wifiap.toJson());
			} while (true);
		} catch (Exception exception) {
			Logger.onFinished();
		}
		return jsonarray;
	}

	public final WifiManager getWifiManager() {

		return wifiManager;
	}

	public final boolean isWifiEnabled() {

		boolean enabled;
		try {
			// Any exception here, including one caused by a null manager from the service lookup,
			// is reported as Wi-Fi disabled.
			enabled = wifiManager.isWifiEnabled();
		} catch (Exception exception) {
			Logger.onFinished();
			enabled = false;
		}
		return enabled;
	}

	public WifiScanner(Context context) {

		wifiManager = (WifiManager) context.getSystemService(strings);
	}

	private static final String strings;

	// The string is kept XOR-encoded with a repeating five-value key
	static {
		// The same XOR scheme decodes a single string, the service name passed to
		// getSystemService.
		char chars[] = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 65;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 91;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		String s = (new String(chars)).intern();
		strings = s;
	}
}

// Stand-in for the push SDK's LocationReporter: the state of one cell, Wi-Fi and GPS scan that ScanHandler,
// WifiScanReceiver and ScanUploadTask share. No location service stands in, so a lookup has no answer.
package cn.jpush.android.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

final class LocationReporter {
	static long timeoutMs = 30000L;

	Context context;
	boolean cached, wifiScanStarted, dataPending, locationSent, useWifi;
	int scanState, baseStationId, precision;
	int[] cellIds;
	long lastScanTime, startTime;
	String tag, locationData, cellResponse, gpsResponse;
	double latitude, longitude;
	ScanHandler scanHandler;
	BroadcastReceiver wifiReceiver;
	WifiScanner wifiHelper;
	JSONArray wifiInfo, cellInfo;
	CellCollector cellProvider;
	LocationHelper gpsProvider;
	ScanUploadTask listener;

	/** Starts a scan: the cell, Wi-Fi and GPS collectors, the handler that samples them and the Wi-Fi receiver. */
	LocationReporter(Context context) {
		this.context = context;
		cellProvider = new CellCollector(context);
		wifiHelper = new WifiScanner(context);
		gpsProvider = new LocationHelper(context);
		scanHandler = new ScanHandler(this, (byte) 0);
		wifiReceiver = new WifiScanReceiver(this, (byte) 0);
		IntentFilter wifi = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiReceiver, wifi);
		cached = true;
		startScan();
	}

	static boolean hasPermissions(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	static void updateWifiScan(LocationReporter reporter, boolean start) {
		reporter.wifiScanStarted = start;
		if (start) {
			reporter.wifiHelper.getWifiManager().startScan();
		}
	}

	static void logMessage(LocationReporter reporter, String message) {
		Logger.debug(reporter.tag, message);
	}

	static String buildCellJson(LocationReporter reporter, ArrayList records) {
		JSONArray cells = new JSONArray();
		for (Object record : records) {
			cells.put(record.toString());
		}
		return cells.toString();
	}

	static String postToServer(JSONArray[] samples, String tag) {
		return null;
	}

	static void retryUpload(LocationReporter reporter) {
		reporter.scanHandler.sendEmptyMessageDelayed(10, timeoutMs);
	}

	boolean isNetworkAvailable() {
		return DeviceHelper.isNetworkConnected(context);
	}

	/** A new scan: cell samples now, the upload when they are in. */
	void startScan() {
		scanState = 2;
		lastScanTime = System.currentTimeMillis();
		scanHandler.sendEmptyMessage(1);
		updateWifiScan(this, wifiHelper.isWifiEnabled());
		scanHandler.sendEmptyMessageDelayed(5, 4000L);
	}

	void onFinished() {
		locationSent = latitude != 0 || longitude != 0;
	}

	void setCellInfo(JSONArray cells) {
		cellInfo = cells;
	}

	void setWifiInfo(JSONArray wifi) {
		wifiInfo = wifi;
	}

	void setGpsResponse(String response) {
		gpsResponse = response;
	}
}

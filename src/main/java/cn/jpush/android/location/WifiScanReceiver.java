/*
 * Receives broadcasts for a LocationReporter. When the reporter's cached flag is set and
 * permissions are held, the action in strings[2] during sampling (state 2) schedules message 5 to
 * end sampling. Message 5 is sent at once if the last scan began no more than four seconds ago,
 * and otherwise after 4000 ms. If a Wi-Fi scan has been started, the action in strings[1] with
 * extra value 2 marks data as pending and updates the Wi-Fi scan. In every other case, an extra
 * value of 3 starts a Wi-Fi scan and waits for results, then stores the access points and
 * unregisters the reporter's receiver.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.List;

import cn.jpush.android.device.Logger;

final class WifiScanReceiver extends BroadcastReceiver {
  private WifiScanReceiver(LocationReporter reporter) {
    controller = reporter;
  }
  WifiScanReceiver(LocationReporter reporter, byte unused) {
    this(reporter);
  }
  @Override
  public final void onReceive(Context context, Intent intent) {
	
	if(controller.cached && LocationReporter.hasPermissions(controller.context)) {
		if(controller.scanState != 2) {
			return;
		}
		String action = intent.getAction();
		if(strings[2].equals(action)) {
			// Removing queued message 5 first leaves a single pending end-of-sampling message,
			// even when broadcasts repeat.
			controller.scanHandler.removeMessages(5);
			if(System.currentTimeMillis()-controller.lastScanTime <= 4000L) {
				controller.scanHandler.sendEmptyMessage(5);
			} else {
				controller.scanHandler.sendEmptyMessageDelayed(5, 4000L);
			}
		} else {
			if(!controller.wifiScanStarted) {
				return;
			}
			String currentAction = intent.getAction();
			if(!strings[1].equals(currentAction)) {
				return;
			}
			// The default 4 is used when the extra is absent, so a missing extra never matches 2
			// or 3.
			int state = intent.getIntExtra(strings[0], 4);
			if(state == 2) {
				controller.dataPending = true;
				LocationReporter.updateWifiScan(controller, false);
				Logger.onRequestEmpty();
			}
		}
	} else {
		int state = intent.getIntExtra(strings[0], 4);
		if(state == 3) {
			// If startScan returns false, the loop is skipped: no result is stored and the
			// receiver stays registered.
			boolean canScan = controller.wifiHelper.getWifiManager().startScan();
			long startTime = System.currentTimeMillis();
			// Waits for scan results for at most ten seconds
			while (canScan) {
				try {
					if(intent.getIntExtra(strings[0], 4) != 3) {
						return;
					}
					List<ScanResult> list = controller.wifiHelper.getWifiManager().getScanResults();
					if(list == null || list.size() == 0) {
						long now = System.currentTimeMillis();
						// After more than 10000 ms with no results, whatever getAccessPointsJson
						// returns is stored, which may be an empty array.
						if(now-startTime > 10000L) {
							controller.wifiInfo = controller.wifiHelper.getAccessPointsJson();
							controller.context.unregisterReceiver(controller.wifiReceiver);
							// onFinished is called here only when the reporter is not in cached
							// mode.
							if(!controller.cached) {
								controller.onFinished();
							}
							return;
						}
						continue;
					}
				} catch (Exception e) {
					Logger.onFinished();
					return;
				}
				controller.wifiInfo = controller.wifiHelper.getAccessPointsJson();
				controller.context.unregisterReceiver(controller.wifiReceiver);
				if(!controller.cached) {
					controller.onFinished();
				}
				canScan = false;
			}
		}
	} 
  }
  final LocationReporter controller;
  private static final String strings[];
  // Strings are kept XOR-encoded with a repeating five-value key
  static {
    String encoded[] = { "", "", "" };
    String decoded[] = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char chars[] = encoded[n].toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int key;
        switch(k%5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 4;
          break;
        default:
          key = 117;
          break;
        }
        chars[k] = (char)(chars[k] ^ key);
      }
      decoded[n] = (new String(chars)).intern();
    }
    strings = decoded;
  }
}

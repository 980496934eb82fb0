/*
 * Represents one Wi-Fi access point seen in a scan: its BSSID, signal level and SSID, plus the
 * WifiScanner passed in when it was built. An instance is built either from an Android ScanResult
 * or from explicit values. toJson turns it into a JSON object holding those three fields and a
 * constant zero. The natural ordering puts stronger signals first, while equals and hashCode
 * compare BSSID and level and ignore SSID and scanner.
 */
package cn.jpush.android.location;

import android.net.wifi.ScanResult;

import org.json.JSONObject;

import cn.jpush.android.device.Logger;

public final class WifiAp implements Comparable {
    public final String bssid;
    public final int rssi;
    public final String ssid;
    /**
     * Package-private reference to the scanner. It plays no part in equality, hashing or the JSON
     * output.
     */
    final WifiScanner scanner;

    public WifiAp(WifiScanner wifiScanner, ScanResult scanResult) {
        this.scanner = wifiScanner;
        this.bssid = scanResult.BSSID;
        // ScanResult.level is the received signal strength in dBm, usually negative, so a value
        // closer to zero means a stronger signal.
        this.rssi = scanResult.level;
        this.ssid = scanResult.SSID;
    }

    public WifiAp(WifiScanner wifiScanner, String bssid, int rssi, String ssid) {
        this.scanner = wifiScanner;
        this.bssid = bssid;
        this.rssi = rssi;
        this.ssid = ssid;
    }

    /**
     * The keys come from the string table. If put throws, the exception is caught and logged, and
     * the object is returned with whatever fields were added before the failure.
     */
    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(strings[0], this.bssid);
            jSONObject.put(strings[2], this.rssi);
            jSONObject.put(strings[3], this.ssid);
            jSONObject.put(strings[1], 0);
        } catch (Exception e) {
            Logger.onFinished();
        }
        return jSONObject;
    }

    /**
     * Subtracts this level from the other's, which gives descending order by signal. For levels
     * -40 and -70, -40.compareTo(-70) returns -70-(-40) = -30, so the -40 access point sorts
     * first. Throws ClassCastException if obj is not a WifiAp.
     */
    public final int compareTo(Object obj) {
        return ((WifiAp) obj).rssi - this.rssi;
    }

    /**
     * Two access points are equal only when both level and BSSID match. The same BSSID seen at a
     * different level counts as a different element in a set or map.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof WifiAp) {
            WifiAp wifiAp = (WifiAp) obj;
            if (wifiAp.rssi == this.rssi && wifiAp.bssid.equals(this.bssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches equals by combining only bssid and rssi, the two fields equals compares.
     */
    public final int hashCode() {
        return this.bssid.hashCode() ^ this.rssi;
    }

    /**
     * Four JSON keys, filled at indices 0 through 3 by the static initializer.
     */
    private static final String[] strings;
    // Decodes the XOR-obfuscated string table at class load.
    static {
        String[] dsts = new String[4];
        String src = "";
        int status = -1;
        int index = 0;
        lbl2:
        while (true) {
            char[] chars = src.toCharArray();
            int length = chars.length;
            int i = 0;
            boolean flag = length == 1;
            while (true) {
                if (flag) {
                    int j = i;
                    while (true) {
                        chars[i] = (char) (chars[i] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 8 : 'z' : 'E' : 'u' : ':'));
                        j++;
                        if (length != 0) {
                            break;
                        }
                        i = length;
                    }
                    i = j;
                    flag = false;
                    continue;
                }
                if (length <= i) {
                    String s = new String(chars).intern();
                    // status steps from -1 through 2, filling index 0 first and then 1 through 3.
                    // Case 2 publishes the array and leaves the outer loop.
                    switch (status) {
                        case 0:
                            dsts[index] = s;
                            status = 1;
                            index = 2;
                            src = "";
                            break;
                        case 1:
                            dsts[index] = s;
                            status = 2;
                            index = 3;
                            src = "";
                            break;
                        case 2:
                            dsts[index] = s;
                            strings = dsts;
                            break lbl2;
                        default:
                            dsts[index] = s;
                            status = 0;
                            index = 1;
                            src = "";
                            break;
                    }
                    break;
                }
                flag = true;
            }
        }
    }

}

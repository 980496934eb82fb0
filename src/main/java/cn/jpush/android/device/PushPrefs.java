/*
 * Persists push-service settings in one private SharedPreferences file and feeds them into static
 * fields and setters of PushService and ServiceInterface. The file handle is opened lazily by the
 * first call that passes a Context, then cached in a static field that every method shares.
 * saveSettings merges selected keys from a JSON object into the file, checks and expands one
 * range-list value, commits, then reapplies everything; loadSettings only reapplies. All keys come
 * from a string table decoded once at class load, and the plain read and write helpers give
 * callers direct access to any key.
 */
package cn.jpush.android.device;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.AppConfig;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushPrefs {
    /**
     * Decoded key table indexed by fixed position; code names each preference only by its index,
     * so reordering the encoded literals changes which preference an index means. Entry 19 serves
     * as the "absent" default for every string lookup.
     */
    private static final String[] strings;
    /**
     * Cached preferences handle, null until getPrefs runs; applyStoredSettings dereferences it
     * directly, so that method may only run after getPrefs has been called.
     */
    private static SharedPreferences prefs = null;

    static {
        // Each literal is XOR-decoded with a rolling five-value key.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // Same length as the encoded array so each index maps one to one between the two.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning makes equal decoded keys share one instance, though comparisons in this
            // class still use equals.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Binds or reuses the cached file first; returns defValue when the key is missing, and
     * SharedPreferences throws ClassCastException if the key holds another type.
     */
    public static int readInt(Context ctx, String name, int defValue) {
        getPrefs(ctx);
        return prefs.getInt(name, defValue);
    }

    public static long readLong(Context ctx, String name, long defValue) {
        getPrefs(ctx);
        return prefs.getLong(name, defValue);
    }

    public static String readString(Context ctx, String name, String defValue) {
        getPrefs(ctx);
        return prefs.getString(name, defValue);
    }

    /**
     * Rereads every known key and copies each stored value into PushService or ServiceInterface
     * state. String flags are lowercased and matched against the true word (entry 5) and the false
     * word (entry 30); any other text leaves the target unchanged. Int and long settings use -1 as
     * "not stored", so a stored -1 is never applied.
     */
    private static void applyStoredSettings() {
        int unset = -1;

        Logger.onIdle();
        // Entry 19 is the lookup default, so getting it back means the key is missing and the
        // whole block is skipped.
        String tmpStr = prefs.getString(strings[23], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.mainEnabled = true;
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.mainEnabled = false;
            }

            new StringBuilder(strings[13]).append(tmpStr).toString();
            Logger.debug();
        }
        tmpStr = prefs.getString(strings[2], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.backupEnabled = true;
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.backupEnabled = false;
            }
        }
        // Mode, service, report and trace flags go through setters rather than direct field
        // writes, unlike the main, backup, feature and option flags.
        tmpStr = prefs.getString(strings[6], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.setModeEnabled(true);
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.setModeEnabled(false);
            }

            new StringBuilder(strings[26]).append(tmpStr).toString();
            Logger.debug();
        }
        tmpStr = prefs.getString(strings[32], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.featureEnabled = true;
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.featureEnabled = false;
            }

            new StringBuilder(strings[15]).append(tmpStr).toString();
            Logger.debug();
        }
        // Kept as an int rather than text: 1 enables, 0 disables, and any other value such as 2
        // leaves statusEnabled as it was while still reaching the log step.
        int tmpInt = prefs.getInt(strings[24], unset);
        if (tmpInt != unset) {
            if (tmpInt == 1) {
                PushService.statusEnabled = true;
            } else if (tmpInt == 0) {
                PushService.statusEnabled = false;
            }

            new StringBuilder(strings[11]).append(PushService.statusEnabled).toString();
            Logger.debug();
        }
        tmpStr = prefs.getString(strings[14], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.optionEnabled = true;
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.optionEnabled = false;
            }
        }
        tmpStr = prefs.getString(strings[29], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.setServiceEnabled(true);
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.setServiceEnabled(false);
            }
        }
        tmpStr = prefs.getString(strings[31], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.setReportEnabled(true);
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.setReportEnabled(false);
            }
        }
        // These int settings are passed to their setters as stored; no range check happens here.
        tmpInt = prefs.getInt(strings[28], unset);
        if (tmpInt != unset) {
            PushService.setModeValue(tmpInt);
        }
        // The schedule field is assigned before applySchedule runs, and that call gets the
        // application context from AppConfig rather than a caller's Context.
        tmpInt = prefs.getInt(strings[4], unset);
        if (tmpInt != unset) {
            PushService.scheduleValue = tmpInt;
            ServiceInterface.applySchedule(AppConfig.appContext);
        }
        tmpInt = prefs.getInt(strings[25], unset);
        if (tmpInt != unset) {
            PushService.setServiceValue(tmpInt);
        }
        tmpStr = prefs.getString(strings[9], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            PushService.setServiceText(tmpStr);
        }
        tmpStr = prefs.getString(strings[27], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            PushService.setModeText(tmpStr);
        }
        tmpStr = prefs.getString(strings[18], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            PushService.setReportText(tmpStr);
        }
        tmpInt = prefs.getInt(strings[20], unset);
        if (tmpInt != unset) {
            PushService.countValue = tmpInt;
        }
        tmpStr = prefs.getString(strings[16], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            PushService.setOptionText(tmpStr);
        }
        tmpInt = prefs.getInt(strings[33], unset);
        if (tmpInt != unset) {
            PushService.setReportValue(tmpInt);
        }
        tmpStr = prefs.getString(strings[22], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            PushService.tagText = tmpStr;
        }
        tmpStr = prefs.getString(strings[21], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            if (tmpStr.toLowerCase().equals(strings[5])) {
                PushService.setTraceEnabled(true);
            } else if (tmpStr.toLowerCase().equals(strings[30])) {
                PushService.setTraceEnabled(false);
            }
        }
        tmpInt = prefs.getInt(strings[8], unset);
        if (tmpInt != unset) {
            PushService.setOptionValue(tmpInt);
        }
        tmpInt = prefs.getInt(strings[7], unset);
        if (tmpInt != unset) {
            PushService.limitValue = tmpInt;
        }
        tmpInt = prefs.getInt(strings[1], unset);
        if (tmpInt != unset) {
            ServiceInterface.setPrimaryValue(tmpInt);
        }
        tmpInt = prefs.getInt(strings[10], unset);
        if (tmpInt != unset) {
            ServiceInterface.setSecondaryValue(tmpInt);
        }
        tmpStr = prefs.getString(strings[17], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            ServiceInterface.setPrimaryText(tmpStr);
        }
        tmpStr = prefs.getString(strings[3], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            ServiceInterface.setSecondaryText(tmpStr);
        }

        // The long setting also treats -1 as absent, so a stored 0 is still applied.
        long num = prefs.getLong(strings[12], -1);
        if (-1 != num) {
            PushService.timeValue = num;
        }
    }

    /**
     * Startup path: binds the cached file to ctx if not yet bound, then pushes its stored values
     * into service state without writing anything.
     */
    public static void loadSettings(Context ctx) {
        getPrefs(ctx);
        applyStoredSettings();
    }

    /**
     * Merges settings from json into the file: each listed key is written only when json supplies
     * it, so keys json omits keep their earlier stored values, and no key is ever removed. After
     * the commit, applyStoredSettings pushes the whole merged state, not only the new values, into
     * the service.
     */
    public static void saveSettings(Context ctx, JSONObject json) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        String tmpStr = json.optString(strings[23], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[23], tmpStr);
        }
        tmpStr = json.optString(strings[21], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[21], tmpStr);
        }
        // optInt yields -1 both when the key is absent and when its value can't be read as a
        // number, so both cases skip the write.
        int tmpInt = json.optInt(strings[4], -1);
        if (tmpInt != -1) {
            e.putInt(strings[4], tmpInt);
        }
        tmpInt = json.optInt(strings[24], -1);
        if (tmpInt != -1) {
            e.putInt(strings[24], tmpInt);
        }
        tmpInt = json.optInt(strings[28], -1);
        if (tmpInt != -1) {
            e.putInt(strings[28], tmpInt);
        }
        tmpStr = json.optString(strings[31], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[31], tmpStr);
        }
        tmpStr = json.optString(strings[9], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[9], tmpStr);
        }
        tmpStr = json.optString(strings[27], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[27], tmpStr);
        }
        tmpStr = json.optString(strings[16], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[16], tmpStr);
        }
        tmpInt = json.optInt(strings[25], -1);
        if (tmpInt != -1) {
            e.putInt(strings[25], tmpInt);
        }
        tmpStr = json.optString(strings[18], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[18], tmpStr);
        }
        tmpStr = json.optString(strings[32], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[32], tmpStr);
        }
        tmpStr = json.optString(strings[6], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[6], tmpStr);
        }
        tmpStr = json.optString(strings[29], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[29], tmpStr);
        }
        tmpStr = json.optString(strings[22], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[22], tmpStr);
        }
        tmpStr = json.optString(strings[14], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[14], tmpStr);
        }
        tmpStr = json.optString(strings[2], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[2], tmpStr);
        }
        tmpInt = json.optInt(strings[33], -1);
        if (tmpInt != -1) {
            e.putInt(strings[33], tmpInt);
        }
        tmpInt = json.optInt(strings[1], -1);
        if (tmpInt != -1) {
            e.putInt(strings[1], tmpInt);
        }
        tmpInt = json.optInt(strings[10], -1);
        if (tmpInt != -1) {
            e.putInt(strings[10], tmpInt);
        }
        tmpStr = json.optString(strings[17], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[17], tmpStr);
        }
        tmpStr = json.optString(strings[3], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[3], tmpStr);
        }
        tmpInt = json.optInt(strings[20], -1);
        if (tmpInt != -1) {
            e.putInt(strings[20], tmpInt);
        }
        // Entries 34 and 38 are stored here but never read back by applyStoredSettings; only
        // readString reaches them.
        tmpStr = json.optString(strings[34], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[34], tmpStr);
        }
        tmpStr = json.optString(strings[38], strings[19]);
        if (!tmpStr.equals(strings[19])) {
            e.putString(strings[38], tmpStr);
        }
        // The range-list value is written only after the whole text matches the pattern built from
        // table entries and every range inside it parses; one bad range discards the entire value.
        String tmpStr1 = json.optString(strings[40], strings[19]);
        if (!tmpStr1.equals(strings[19])) {
            if (Pattern.compile(strings[37] + strings[44] + strings[45] + strings[44] + strings[46] + strings[44] + strings[35]).matcher(tmpStr1).matches()) {
                String[] tmpArr = tmpStr1.split("");
                String tmp = tmpArr[1];
                new StringBuilder(strings[42]).append(tmp).toString();
                Logger.onRequestStart();
                String[] tmpArr2 = tmp.split("");
                ArrayList<String> tmpSet = new ArrayList<>();
                // Cleared by any failing range and checked after the loop, so a partly expanded
                // list is never stored.
                boolean f = true;
                // Expand each "start-end" range into its individual values
                for (String str2 : tmpArr2) {
                    new StringBuilder(strings[43]).append(str2).toString();
                    Logger.onRequestStart();
                    String[] tmpArr3 = str2.split(strings[39]);
                    try {
                        Integer rangeStart = Integer.parseInt(tmpArr3[0]);
                        Integer rangeEnd = Integer.parseInt(tmpArr3[1]);
                        // The end must be strictly greater than the start: start 3 and end 5 add
                        // 3, 4 and 5, while start 5 and end 5, or start 6 and end 2, are rejected.
                        if (rangeEnd > rangeStart) {
                            for (int i = rangeStart; i <= rangeEnd; ++i) {
                                // Values added by an earlier range are skipped, so ranges 3 to 5
                                // then 4 to 6 give 3, 4, 5, 6 in first-seen order.
                                if (!tmpSet.contains(String.valueOf(i))) {
                                    tmpSet.add(String.valueOf(i));
                                }
                            }
                        } else {
                            new StringBuilder(strings[36]).append(tmpStr1).toString();
                            Logger.onCancelled();
                            f = false;
                        }
                    } catch (Exception ex) {
                        new StringBuilder(strings[36]).append(tmpStr1).toString();
                        Logger.onFinished();
                        f = false;
                    }
                }
                if (f) {
                    // Rebuilds the value from the first split part followed by the expanded
                    // numbers, so storage holds the individual values instead of the compact
                    // ranges.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(tmpArr[0] + "");
                    for (String str7 : tmpSet) {
                        stringBuilder.append(str7).append("");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    String tmpDate = stringBuilder.toString();
                    e.putString(strings[40], tmpDate);
                    new StringBuilder(strings[41]).append(tmpDate).toString();
                    Logger.debug();
                }
            } else {
                new StringBuilder(strings[36]).append(tmpStr1).toString();
                Logger.onCancelled();
            }
        }
        // optLong likewise returns -1 for a missing or non-numeric value, which skips the write.
        long num = json.optLong(strings[12], -1);
        if (-1 != num) {
            e.putLong(strings[12], num);
        }

        // commit writes synchronously before applyStoredSettings runs, so the reread sees the
        // merged values; its boolean result isn't checked.
        e.commit();
        applyStoredSettings();
    }

    /**
     * Only the first Context passed opens the file; later calls return the cached handle without
     * touching ctx.
     */
    private static SharedPreferences getPrefs(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(strings[0], Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Each write commits on its own; none calls applyStoredSettings, so service state keeps its
     * old values until loadSettings or saveSettings runs.
     */
    public static void writeInt(Context ctx, String name, int value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putInt(name, value);
        e.commit();
    }

    public static void writeLong(Context ctx, String name, long value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putLong(name, value);
        e.commit();
    }

    public static void writeString(Context ctx, String name, String value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putString(name, value);
        e.commit();
    }
}

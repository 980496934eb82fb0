/*
 * Collects device and app facts for a push service: it builds device description strings and JSON,
 * derives a device identifier through a chain of fallbacks, reports network and storage state, and
 * checks that the host app's manifest declares the services, receivers, activities and permissions
 * the push code depends on. All literal text it uses comes from a string table decoded once at
 * class load, together with a list of rejected device ids and three permission lists, and the
 * methods read these by index. Identifier lookup runs from getDeviceId to getDeviceUniqueId to
 * getOrCreateInstallId, which keeps its result in preferences and in a file on external storage.
 * checkPushSetup reads the permission lists and may register the shared receiver at runtime, and
 * acquireWakeLock and releaseWakeLock share one lock through WakeLockManager.
 */
package cn.jpush.android.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.AppConfig;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.message.BasePushMessage;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.ManifestReader;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper; it is final and holds only static state, so the decoded tables below are
 * shared by every caller in the process.
 */
public final class DeviceHelper {

    /**
     * Single receiver instance created lazily by registerReceivers and reused for every runtime
     * registration, so all four filters deliver to the same object.
     */
    private static PushReceiver pushReceiver;
    /**
     * Holds the 70 decoded strings; methods look entries up by fixed index, so the slot order
     * filled by the static block must not change.
     */
    private static   String[] stringTable;

    /**
     * Device ids that getDeviceId treats as unusable; the static block fills it with exactly four
     * entries before any method can run.
     */
    private  static  List ignoredDeviceIds;
    /**
     * Computed during class initialization from the external storage root plus a decoded suffix,
     * so the path is fixed for the life of the process even if storage is later remounted.
     */
    private static final String installIdFilePath = Environment.getExternalStorageDirectory().getPath() + decryptChars(toXorChars(""));
    /**
     * Permissions checkPushSetup treats as mandatory: the first one not granted fails the setup.
     * These three lists are declared above the static block because field initializers run in
     * textual order, and the block adds to them.
     */
    private  static final ArrayList requiredPermissions = new ArrayList();
    /**
     * Permissions whose absence only produces a warning in checkPushSetup; the static block adds
     * exactly one entry.
     */
    private  static final ArrayList criticalPermissions = new ArrayList();

    /**
     * Permissions reported with a warning plus an extra suffix when not granted; the static block
     * adds exactly four entries.
     */
    private  static final ArrayList optionalPermissions = new ArrayList();

    static {
        // Table size matches the highest index read elsewhere, stringTable[69]; the state machine
        // below writes each of the 70 slots exactly once.
        String[] table = new String[70];
        String encoded = "";
        // Starting at -1 sends the first pass to the default branch, which writes slot 0 and moves
        // to state 0.
        int state = -1;
        int index = 0;

        // Labelled so the inner loop that fills the permission lists can leave both loops at once
        // with break decode.
        decode:
        while(true) {
            // Every pass decodes the current literal first, then the switch decides which slot
            // receives it and which literal comes next.
            char[] chars = toXorChars(encoded);
            String decoded = decryptChars(chars);
            // Trace of the slots: the default branch writes table[0]; state k then writes
            // table[k+1] and sets index to k+2, for k from 0 to 67; state 68 writes table[69].
            switch(state) {
                case 0:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 1;
                    break;
                case 1:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 2;
                    break;
                case 2:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 3;
                    break;
                case 3:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 4;
                    break;
                case 4:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 5;
                    break;
                case 5:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 6;
                    break;
                case 6:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 7;
                    break;
                case 7:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 8;
                    break;
                case 8:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 9;
                    break;
                case 9:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 10;
                    break;
                case 10:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 11;
                    break;
                case 11:
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 12;
                    break;
                // From here each state sets index to a fixed value instead of incrementing it, but
                // the next slot is the same as before: state 12 writes slot 13 and points at slot
                // 14.
                case 12:
                    table[index] = decoded;
                    index = 14;
                    encoded = "";
                    state = 13;
                    break;
                case 13:
                    table[index] = decoded;
                    index = 15;
                    state = 14;
                    encoded = "";
                    break;
                case 14:
                    table[index] = decoded;
                    index = 16;
                    state = 15;
                    encoded = "";
                    break;
                case 15:
                    table[index] = decoded;
                    index = 17;
                    state = 16;
                    encoded = "";
                    break;
                case 16:
                    table[index] = decoded;
                    index = 18;
                    state = 17;
                    encoded = "";
                    break;
                case 17:
                    table[index] = decoded;
                    index = 19;
                    state = 18;
                    encoded = "";
                    break;
                case 18:
                    table[index] = decoded;
                    index = 20;
                    state = 19;
                    encoded = "";
                    break;
                case 19:
                    table[index] = decoded;
                    index = 21;
                    state = 20;
                    encoded = "";
                    break;
                case 20:
                    table[index] = decoded;
                    index = 22;
                    state = 21;
                    encoded = "";
                    break;
                case 21:
                    table[index] = decoded;
                    index = 23;
                    state = 22;
                    encoded = "";
                    break;
                case 22:
                    table[index] = decoded;
                    index = 24;
                    state = 23;
                    encoded = "";
                    break;
                case 23:
                    table[index] = decoded;
                    index = 25;
                    state = 24;
                    encoded = "";
                    break;
                case 24:
                    table[index] = decoded;
                    index = 26;
                    state = 25;
                    encoded = "";
                    break;
                case 25:
                    table[index] = decoded;
                    index = 27;
                    state = 26;
                    encoded = "";
                    break;
                case 26:
                    table[index] = decoded;
                    index = 28;
                    state = 27;
                    encoded = "";
                    break;
                case 27:
                    table[index] = decoded;
                    index = 29;
                    state = 28;
                    encoded = "";
                    break;
                case 28:
                    table[index] = decoded;
                    index = 30;
                    state = 29;
                    encoded = "";
                    break;
                case 29:
                    table[index] = decoded;
                    index = 31;
                    state = 30;
                    encoded = "";
                    break;
                case 30:
                    table[index] = decoded;
                    index = 32;
                    state = 31;
                    encoded = "";
                    break;
                case 31:
                    table[index] = decoded;
                    index = 33;
                    state = 32;
                    encoded = "";
                    break;
                case 32:
                    table[index] = decoded;
                    index = 34;
                    state = 33;
                    encoded = "";
                    break;
                case 33:
                    table[index] = decoded;
                    index = 35;
                    state = 34;
                    encoded = "";
                    break;
                case 34:
                    table[index] = decoded;
                    index = 36;
                    state = 35;
                    encoded = "";
                    break;
                case 35:
                    table[index] = decoded;
                    index = 37;
                    state = 36;
                    encoded = "";
                    break;
                case 36:
                    table[index] = decoded;
                    index = 38;
                    state = 37;
                    encoded = "";
                    break;
                case 37:
                    table[index] = decoded;
                    index = 39;
                    state = 38;
                    encoded = "";
                    break;
                case 38:
                    table[index] = decoded;
                    index = 40;
                    state = 39;
                    encoded = "";
                    break;
                case 39:
                    table[index] = decoded;
                    index = 41;
                    state = 40;
                    encoded = "";
                    break;
                case 40:
                    table[index] = decoded;
                    index = 42;
                    state = 41;
                    encoded = "";
                    break;
                case 41:
                    table[index] = decoded;
                    index = 43;
                    state = 42;
                    encoded = "";
                    break;
                case 42:
                    table[index] = decoded;
                    index = 44;
                    state = 43;
                    encoded = "";
                    break;
                case 43:
                    table[index] = decoded;
                    index = 45;
                    state = 44;
                    encoded = "";
                    break;
                case 44:
                    table[index] = decoded;
                    index = 46;
                    state = 45;
                    encoded = "";
                    break;
                case 45:
                    table[index] = decoded;
                    index = 47;
                    state = 46;
                    encoded = "";
                    break;
                case 46:
                    table[index] = decoded;
                    index = 48;
                    state = 47;
                    encoded = "";
                    break;
                case 47:
                    table[index] = decoded;
                    index = 49;
                    state = 48;
                    encoded = "";
                    break;
                case 48:
                    table[index] = decoded;
                    index = 50;
                    state = 49;
                    encoded = "";
                    break;
                case 49:
                    table[index] = decoded;
                    index = 51;
                    state = 50;
                    encoded = "";
                    break;
                case 50:
                    table[index] = decoded;
                    index = 52;
                    state = 51;
                    encoded = "";
                    break;
                case 51:
                    table[index] = decoded;
                    index = 53;
                    state = 52;
                    encoded = "";
                    break;
                case 52:
                    table[index] = decoded;
                    index = 54;
                    state = 53;
                    encoded = "";
                    break;
                case 53:
                    table[index] = decoded;
                    index = 55;
                    state = 54;
                    encoded = "";
                    break;
                case 54:
                    table[index] = decoded;
                    index = 56;
                    state = 55;
                    encoded = "";
                    break;
                case 55:
                    table[index] = decoded;
                    index = 57;
                    state = 56;
                    encoded = "";
                    break;
                case 56:
                    table[index] = decoded;
                    index = 58;
                    state = 57;
                    encoded = "";
                    break;
                case 57:
                    table[index] = decoded;
                    index = 59;
                    state = 58;
                    encoded = "";
                    break;
                case 58:
                    table[index] = decoded;
                    index = 60;
                    state = 59;
                    encoded = "";
                    break;
                case 59:
                    table[index] = decoded;
                    index = 61;
                    state = 60;
                    encoded = "";
                    break;
                case 60:
                    table[index] = decoded;
                    index = 62;
                    state = 61;
                    encoded = "";
                    break;
                case 61:
                    table[index] = decoded;
                    index = 63;
                    state = 62;
                    encoded = "";
                    break;
                case 62:
                    table[index] = decoded;
                    index = 64;
                    state = 63;
                    encoded = "";
                    break;
                case 63:
                    table[index] = decoded;
                    index = 65;
                    state = 64;
                    encoded = "";
                    break;
                case 64:
                    table[index] = decoded;
                    index = 66;
                    state = 65;
                    encoded = "";
                    break;
                case 65:
                    table[index] = decoded;
                    index = 67;
                    state = 66;
                    encoded = "";
                    break;
                case 66:
                    table[index] = decoded;
                    index = 68;
                    state = 67;
                    encoded = "";
                    break;
                case 67:
                    table[index] = decoded;
                    index = 69;
                    state = 68;
                    encoded = "";
                    break;
                // Last slot of the table; the table is published to stringTable only once it is
                // full, and control then drops into the loop below without leaving this case.
                case 68:
                    table[index] = decoded;
                    // Assigned before the lists are built, so every slot is already set when
                    // anything reads the table.
                    stringTable = table;

                    // the ignored device ids and the permission lists follow the string table
                    ignoredDeviceIds = new ArrayList();
                    // The second state machine also starts at -1, so its first pass goes to the
                    // default branch that fills ignoredDeviceIds.
                    encoded = "";
                    state = -1;

                    // Runs until state 9 breaks out of both loops; the outer default case below is
                    // therefore never reached from state 68.
                    while(true) {
                        chars = toXorChars(encoded);
                        decoded = decryptChars(chars);
                        switch(state) {
                            // States 0 through 4 add five entries to requiredPermissions, in
                            // order.
                            case 0:
                                requiredPermissions.add(decoded);
                                encoded = "";
                                state = 1;
                                break;
                            case 1:
                                requiredPermissions.add(decoded);
                                encoded = "";
                                state = 2;
                                break;
                            case 2:
                                requiredPermissions.add(decoded);
                                encoded = "";
                                state = 3;
                                break;
                            case 3:
                                requiredPermissions.add(decoded);
                                encoded = "";
                                state = 4;
                                break;
                            case 4:
                                requiredPermissions.add(decoded);
                                encoded = "";
                                state = 5;
                                break;
                            // Only state 5 feeds criticalPermissions, giving it one entry.
                            case 5:
                                criticalPermissions.add(decoded);
                                encoded = "";
                                state = 6;
                                break;
                            // States 6 through 9 add four entries to optionalPermissions.
                            case 6:
                                optionalPermissions.add(decoded);
                                encoded = "";
                                state = 7;
                                break;
                            case 7:
                                optionalPermissions.add(decoded);
                                encoded = "";
                                state = 8;
                                break;
                            case 8:
                                optionalPermissions.add(decoded);
                                encoded = "";
                                state = 9;
                                break;
                            case 9:
                                optionalPermissions.add(decoded);
                                // Exits the outer labelled loop too, ending class initialization
                                // with all tables filled.
                                break decode;
                            default:
                                // First of four ignored ids: this add, then three more from the
                                // counted loop below.
                                ignoredDeviceIds.add(decoded);
                                encoded = "";
                                // The counter starts at -1 and the loop adds before testing, so it
                                // adds at step -1, 0 and 1 and stops when step reaches 1, which is
                                // three adds.
                                int step = -1;

                                while(true) {
                                    chars = toXorChars(encoded);
                                    decoded = decryptChars(chars);
                                    ignoredDeviceIds.add(decoded);
                                    if (step == 1) {
                                        break;
                                    }
                                    encoded = "";
                                    ++step;
                                }

                                // After the ids, state 0 begins the permission lists.
                                encoded = "";
                                state = 0;
                        }
                    }
                default:
                    // Reached only on the first outer pass (state -1), writing table[0] and moving
                    // to state 0.
                    table[index] = decoded;
                    ++index;
                    encoded = "";
                    state = 0;
            }
        }
    }

    /**
     * Multiplies by the display density and truncates toward zero through the int cast: 10 at
     * density 1.5 gives 15, while 3 at density 1.5 gives 4.5 and becomes 4.
     */
    public static int dipToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds an implicit intent carrying the message and a boolean flag as extras. The app's
     * package name is added as a category so only filters declaring that category match, and
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
     */
    public static Intent createPushIntent(Context context, BasePushMessage message, boolean status) {
        Intent intent = new Intent();
        intent.putExtra(stringTable[69], status);
        intent.putExtra(stringTable[68], message);
        intent.setAction(stringTable[65]);
        intent.addCategory(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns eight fields joined by the separator in stringTable[15]: OS version, model, CPU
     * value, device, IMSI, the caller's extra, a storage flag, and screen size. The version is
     * RELEASE followed directly by SDK_INT, so "4.4" with SDK 19 becomes "4.419".
     */
    public static   String buildDeviceInfo(Context context, String extra) {

        String android_os_version = android.os.Build.VERSION.RELEASE+""+Integer.toString(android.os.Build.VERSION.SDK_INT);
        String android_model = android.os.Build.MODEL;
        // The CPU value comes from ManifestReader using the same key that buildDeviceJson uses for
        // the field name, so both formats report the same source.
        String android_cpu    = ManifestReader.readValue(context, stringTable[18],stringTable[12]);
        String android_device = android.os.Build.DEVICE;
        // A blank IMSI is replaced by a single space so the field between separators is never
        // empty.
        String str_imsi       = DigestUtil.isBlank(AppConfig.imsi) ? " " : AppConfig.imsi;

        // Stays 0 unless the app's source path starts with the prefix in stringTable[17]; a blank
        // source path also leaves it 0.
        int in_flash          = 0;

        String str = android_os_version	+ stringTable[15]
                + android_model			+ stringTable[15]
                + android_cpu			+ stringTable[15]
                + android_device		+ stringTable[15]
                + str_imsi				+ stringTable[15]
                + extra     			+ stringTable[15];

        String sourceDir = context.getApplicationInfo().sourceDir;
        if (DigestUtil.isBlank(sourceDir)) {
            Logger.onCancelled();
        }
        else {
            new StringBuilder(stringTable[13]).append(sourceDir).toString();
            Logger.onRequestEmpty();
            // The prefix in stringTable[17] sets the flag; a path that matches neither prefix is
            // only logged and keeps the value 0.
            if (sourceDir.startsWith(stringTable[17])) {
                in_flash = 1;
            }
            else if (!sourceDir.startsWith(stringTable[14])) {
                Logger.onIdle();
            }
        }

        str = str		+ in_flash + stringTable[15];

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Width and height are joined with nothing between them, so 720 by 1280 becomes "7201280";
        // a null metrics object yields the fallback text in stringTable[16].
        String dnsMatrix = (displayMetrics == null) ? stringTable[16] : displayMetrics.widthPixels + "" + displayMetrics.heightPixels;

        str = str		+ dnsMatrix;


        return str;
    }

    /**
     * Digests the string with the algorithm named in stringTable[0] and returns the hash as hex
     * text. Each char is cast to a byte, keeping only its low eight bits, so chars above 255 lose
     * their high bits before hashing; any failure, such as an unknown algorithm, gives an empty
     * string.
     */
    private static String hashToHex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance(stringTable[0]);
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
            byte[] hash = digest.digest(bytes);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -1 becomes
                // ff rather than a negative number.
                int value = hash[i] & 0xFF;
                if (value < 16) {
                    sb.append("");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch(Exception ex) {
            Logger.onRequestEmpty();
            return "";
        }
    }
    /**
     * True only when the storage state string equals stringTable[43]; the assignment inside the
     * condition keeps the comparison result for the false return below.
     */
    public static boolean isExternalStorageMounted() {
        boolean result;
        if(result = android.os.Environment.getExternalStorageState().equals(stringTable[43])) { return true; }
        Logger.onRequestEmpty();
        return result;
    }

    /**
     * A missing active network counts as disconnected, as does a network that is present but not
     * connected.
     */
    public  static  boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(stringTable[30])).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Starts the package's launcher intent if one exists, otherwise an explicit intent for
     * launchClass in that package. A null context throws IllegalArgumentException; an empty
     * package name, no launcher and no class, or any exception while starting returns false.
     */
    public static boolean launchActivity(Context context, String pkgName, String launchClass) {
        Intent intent;
        if(context == null) { throw new IllegalArgumentException(stringTable[46]); }

        if(TextUtils.isEmpty(pkgName)) {
            new StringBuilder(stringTable[45]).append(pkgName).toString();
            Logger.onStreamClosed();
            return false;
        }

        // Null when the package is not installed or has no launcher activity, which sends control
        // to the explicit-class path.
        intent = getLaunchIntent(context, pkgName);
        try {
            if(intent == null) {
                if (TextUtils.isEmpty(launchClass)) { Logger.onRequestEmpty(); return false; }
                intent = new Intent();
                // The explicit target needs launchClass to be a real activity in pkgName; if it is
                // not, startActivity throws and the catch returns false.
                intent.setClassName(pkgName, launchClass);
                intent.addCategory(stringTable[21]);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch(Exception ex) {
            Logger.onNetworkError();
            return false;
        }
    }

    /**
     * Looks for any broadcast receiver matching the action and carrying the app's package name as
     * a category, the same category scheme createPushIntent uses; the boolean parameter does not
     * affect the result.
     */
    public static boolean hasBroadcastReceiver(Context context, String action, boolean unused) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }


    /**
     * Succeeds only if the class is declared as a receiver in this app's manifest; getReceiverInfo
     * throws NameNotFoundException otherwise, which maps to false.
     */
    public static boolean isReceiverDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Expects this package to have an activity matching the action in stringTable[22] and category
     * stringTable[21]; the resolved class name is then used as an explicit target so the start
     * does not show a chooser.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(stringTable[22]);
        String packageName = context.getPackageName();

        intent.setPackage(packageName);
        intent.addCategory(stringTable[21]);
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        new StringBuilder(stringTable[37]).append(name).toString();
        Logger.onIdle();
        intent.setClassName(packageName, name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Reports the active network as type name followed directly by subtype name, for example a
     * type "MOBILE" with subtype "LTE" gives "MOBILELTE". No active network, or a null type name,
     * gives the text in stringTable[42]; a null subtype leaves the type name alone.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo= ((ConnectivityManager) context.getSystemService(stringTable[30])).getActiveNetworkInfo();

        if (activeNetworkInfo == null)
            return stringTable[42];

        String typeName = activeNetworkInfo.getTypeName();
        String subtypeName = activeNetworkInfo.getSubtypeName();

        if (typeName == null) {
            typeName=stringTable[42];
        }
        else if (subtypeName != null) {
            typeName = typeName + "" + subtypeName;
        }

        return typeName;
    }
    /**
     * Returns a JSON object with the same OS, model, CPU, device and IMSI values as
     * buildDeviceInfo, plus the network type from getNetworkType and the caller's extra. A
     * JSONException is swallowed, so the keys put before the failure are still returned.
     */
    public static String buildDeviceJson(Context context, String extra) {

        String android_os_version = android.os.Build.VERSION.RELEASE+""+Integer.toString(android.os.Build.VERSION.SDK_INT);
        String android_model 	  = android.os.Build.MODEL;
        String android_cpu    	  = ManifestReader.readValue(context, stringTable[18],stringTable[12]);
        String android_device 	  = android.os.Build.DEVICE;
        String u_imsi         	  = DigestUtil.isBlank(AppConfig.imsi) ? " " : AppConfig.imsi;
        String networkType        = getNetworkType(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(stringTable[33], android_os_version);
            jsonObject.put(stringTable[36], android_model);
            jsonObject.put(stringTable[12], android_cpu);
            jsonObject.put(stringTable[31], android_device);
            jsonObject.put(stringTable[32], u_imsi);
            jsonObject.put(stringTable[34], networkType);
            jsonObject.put(stringTable[35], extra);
        } catch (JSONException e) {
            //do nothing
        }

        return jsonObject.toString();
    }

    /**
     * Releases the lock stored in WakeLockManager by acquireWakeLock. No stored lock returns at
     * once, and a lock that is not held is left alone, so calling this twice is harmless.
     */
    public static void releaseWakeLock() {
        PowerManager.WakeLock wakeLock= WakeLockManager.getInstance().getWakeLock();

        if (wakeLock == null) return;

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        Logger.onRequestEmpty();
    }


    /**
     * Scans receivers in this package that handle the action and matches on the exact class name;
     * the first match returns true, and entries without activityInfo are skipped.
     */
    private static boolean isReceiverRegistered(Context context, String className, String action) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        boolean flag = false;
        for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 0)) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null
                    && activityInfo.name.equals(className)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * The query is not limited to this package, so a service in any installed app that handles the
     * action makes this return true; the boolean parameter is ignored.
     */
    private static boolean hasServiceForAction(Context context, String action, boolean unused) {
        return !context.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
    }

    /**
     * Gives the active network's type name in upper case, or an empty string when there is no
     * active network.
     */
    public static String getNetworkTypeName(Context context)  {
        NetworkInfo activeNetworkInfo= ((ConnectivityManager) context.getSystemService(stringTable[30])).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "";
        }
        return activeNetworkInfo.getTypeName().toUpperCase();
    }
    /**
     * Throws IllegalArgumentException for a null context or an empty permission name; otherwise
     * reports whether this package holds the permission right now.
     */
    public static boolean hasPermission(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(stringTable[44]);
        }
        return context.getPackageManager().checkPermission(str, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the package manager whether the permission is defined on the device at all;
     * NameNotFoundException means it is not and maps to false. Null or empty input throws, as in
     * hasPermission.
     */
    private static boolean isPermissionDeclared(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(stringTable[44]);
        }
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        }
        catch(PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Reads an int preference that defaults to 0; only the value 1 counts as enabled, and only
     * that case is logged.
     */
    public static boolean isFlagEnabled(Context context) {
        int readInt = PushPrefs.readInt(context, stringTable[28], 0);
        boolean flag = false;
        if (readInt == 1) {
            flag = true;
        }
        if (flag) {
            Logger.info(stringTable[29], stringTable[27]);
        }
        return flag;
    }

    /**
     * Same lookup pattern as isReceiverDeclared, applied to services in this app's manifest.
     */
    private static boolean isServiceDeclared(Context context, String serviceName) {
        PackageManager packageManager = context.getPackageManager();

        ComponentName componentName = new ComponentName(context.getPackageName(), serviceName);

        try {
            packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }


    /**
     * Checks the current day and hour against a stored schedule. An empty second preference
     * returns false, while an empty first preference means no schedule and returns true.
     */
    public static boolean isWithinSchedule(Context context) {
        String Pref_schedule  = PushPrefs.readString(context, stringTable[23], "");
        String Pref_schedule2 = PushPrefs.readString(context, stringTable[24], "");

        if (Pref_schedule2.equals("")) {
            Logger.onIdle();
            return false;
        }
        else if (TextUtils.isEmpty(Pref_schedule)) {
            Logger.onIdle();
            return true;
        }

        new StringBuilder(stringTable[25]).append(Pref_schedule).toString();
        Logger.onIdle();
        // array[0] is read as a run of day digits and array[1] as a start and end hour split on
        // stringTable[26]; both indexes must exist or the lookup throws.
        String [] array = Pref_schedule.split("");
        String date     = array[0];
        String time     = array[1];
        char[] calendar = date.toCharArray();
        String[] hours =time.split(stringTable[26]);
        Calendar instance = Calendar.getInstance();
        int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
        int currentHour = instance.get(Calendar.HOUR_OF_DAY);

        for (char c : calendar) {
            // Calendar counts Sunday as 1, so a stored digit d matches when DAY_OF_WEEK equals d +
            // 1: '0' is Sunday and '1' is Monday. A character that is not a digit throws
            // NumberFormatException.
            if (dayOfWeek == Integer.valueOf(String.valueOf(c)).intValue() + 1) {
                int startHour = Integer.valueOf(hours[0]);
                int endHour = Integer.valueOf(hours[1]);
                // Both ends are inclusive and compare whole hours only, so a range 9 to 18 still
                // matches at 18:45; a range whose start is after its end never matches.
                if (currentHour >= startHour && currentHour <= endHour) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same lookup pattern as isReceiverDeclared, applied to activities in this app's manifest.
     */
    private static boolean isActivityDeclared(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();

        ComponentName componentName = new ComponentName(context.getPackageName(), str);
        try {
            packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which leads to null here;
     * an installed package with no launcher activity also gives null, from
     * getLaunchIntentForPackage.
     */
    private static Intent getLaunchIntent(Context context, String pkg) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.getPackageInfo(pkg, PackageManager.GET_GIDS) != null) {
                return packageManager.getLaunchIntentForPackage(pkg);
            }
        }
        catch(PackageManager.NameNotFoundException ex) { }

        return null;
    }

    /**
     * Checks the manifest setup step by step, and the first failing step logs an error and marks
     * the setup invalid. Missing critical or optional permissions, a missing app key and an
     * uninstrumented launch activity only log warnings. It returns true only when every required
     * step passed and AppConfig.appKey is not blank.
     */
    public static boolean checkPushSetup(Context context) {
        boolean result = false;
        Logger.debug(stringTable[29], stringTable[49]);

        /* check service & receiver & permission */
        boolean setupValid;

        if (!isServiceDeclared(context, PushService.class.getCanonicalName())) {
            Logger.logError(stringTable[29], new StringBuilder(stringTable[57]).append(PushService.class.getCanonicalName()).toString());
            setupValid = false;
        }
        else if (!hasServiceForAction(context, stringTable[59], false)) {
            Logger.logError(stringTable[29], stringTable[62]);
            setupValid = false;
        }
        else if (!hasServiceForAction(context, stringTable[53], false)) {
            Logger.logError(stringTable[29], stringTable[60]);
            setupValid = false;
        }
        else {
            isServiceDeclared(context, DownloadService.class.getCanonicalName());
            // A PushReceiver missing from the manifest is logged as an error, but
            // registerReceivers then registers it at runtime and the setup still counts as valid,
            // skipping the later checks in this branch.
            if (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
                Logger.logError(stringTable[29], new StringBuilder(stringTable[48]).append(PushReceiver.class.getCanonicalName()).toString());
                registerReceivers(context);
                setupValid = true;
            }
            else {
                // A match here is only a warning; the check that can fail this branch is the
                // broadcast receiver lookup below.
                if (isReceiverRegistered(context, PushReceiver.class.getCanonicalName(), stringTable[50])) {
                    Logger.logWarn(stringTable[29], stringTable[52]);
                }

                if (!hasBroadcastReceiver(context, stringTable[58], true)) {
                    Logger.logError(stringTable[29], stringTable[56]);
                    setupValid = false;
                }
                else {



                    if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName())) {
                        Logger.logError(stringTable[29], new StringBuilder(stringTable[48]).append(AlarmReceiver.class.getCanonicalName()).toString());
                        setupValid = false;
                    }
                    else {

                        isActivityDeclared(context, PushActivity.class.getCanonicalName());

                        String action = stringTable[65];
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = new Intent(action);
                        intent.addCategory(context.getPackageName());
                        packageManager.queryIntentActivities(intent, 0).isEmpty();

                        // The app-specific permission is this package name plus a fixed suffix, so
                        // each host app defines its own name; it must be declared before the grant
                        // checks run.
                        String permissionName = context.getPackageName() + stringTable[55];
                        if (!isPermissionDeclared(context, permissionName)) {
                            Logger.logError(stringTable[29], new StringBuilder(stringTable[47]).append(permissionName).toString());
                            setupValid = false;
                        }
                        else {
                            // Appended to the shared list so the grant loop below also checks it.
                            requiredPermissions.add(permissionName);
                            Iterator permissionListIterator = requiredPermissions.iterator();
                            String missing = null;
                            // Stops at the first permission not granted, so only that one is named
                            // in the error even if several are missing.
                            while (permissionListIterator.hasNext()) {
                                String pls = (String) permissionListIterator.next();
                                if (!hasPermission(context.getApplicationContext(), pls)) {
                                    missing = pls;
                                    break;
                                }
                            }

                            if (missing != null) {
                                Logger.logError(stringTable[29], new StringBuilder(stringTable[54]).append(missing).toString());
                                setupValid = false;
                            }
                            else {
                                // Missing critical permissions are warned about one by one but do
                                // not change the result.
                                for (Object pls : criticalPermissions) {
                                    if (!hasPermission(context.getApplicationContext(), (String) pls)) {
                                        Logger.logWarn(stringTable[29], new StringBuilder(stringTable[63]).append((String) pls).toString());
                                    }
                                }

                                for (Object pls : optionalPermissions) {
                                    if (!hasPermission(context.getApplicationContext(), (String) pls)) {
                                        // Optional permissions get the same warning with the extra
                                        // text from stringTable[61] appended.
                                        Logger.logWarn(stringTable[29], new StringBuilder(stringTable[63]).append((String) pls).append(stringTable[61]).toString());
                                    }
                                }

                                setupValid = true;
                            }
                        }
                    }
                }
            }
        }

        boolean hasAppKey;
        if (!DigestUtil.isBlank(AppConfig.appKey)) {
            hasAppKey = true;
        } else  {
            Logger.logWarn(stringTable[29], stringTable[64]);
            hasAppKey = false;
        }

        // warn when the resolved activity does not extend an instrumented activity
        if (!isMainActivityInstrumented(context)) {
            Logger.logWarn(stringTable[29], stringTable[51]);
        }


        if (hasAppKey && setupValid) {
            result = true;
        }

        return result;
    }

    /**
     * Tries three sources in order: the telephony device id, the secure-settings id, then
     * getDeviceUniqueId. Any exception along the way skips straight to getOrCreateInstallId,
     * bypassing the MAC-based id.
     */
    public static String getDeviceId(Context context) {

        /* step1: try the telephony device id */
        String result=null;
        boolean hasPermission=false;
        boolean flag=false;

        try {

            // The telephony id is read only when this package holds the permission named in
            // stringTable[3], so without it result stays null and step one is skipped.
            if (hasPermission(context, stringTable[3])) {
                hasPermission = true;
            }

            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(stringTable[6]);
                result=telephonyManager.getDeviceId();
            }

            // Ids that are blank or shorter than 10 characters are rejected, so a 9-character
            // value falls through to step two, as does any id equal to one of the four entries in
            // ignoredDeviceIds.
            if (!DigestUtil.isBlank(result) && result.length() >= 10) {
                int i=0;
                while (i< ignoredDeviceIds.size()) {
                    if (result.equals(ignoredDeviceIds.get(i))) {
                        flag = true;
                        break;
                    }
                    ++i;
                }
                if (!flag) {
                    return result;
                }
            }

            /* step2: try the secure settings id */

            String secureId= Settings.Secure.getString(context.getContentResolver(), stringTable[4]);
            // The settings value is compared in lower case with stringTable[5], so a match in any
            // letter case is rejected, and blank values are rejected too.
            if (!DigestUtil.isBlank(secureId) && !stringTable[5].equals(secureId.toLowerCase())) {
                return secureId;
            }

            /* step3: fall back to the mac based or installation id */

            return getDeviceUniqueId(context);

        }
        catch(Exception ex) {
            Logger.onFinished();
            return getOrCreateInstallId(context);
        }
    }

    /**
     * Opens the file through an implicit intent with the action in stringTable[1] and the MIME
     * type in stringTable[2]. FLAG_ACTIVITY_NEW_TASK allows a non-activity context; if no app
     * handles the intent, startActivity throws to the caller.
     */
    public static void openFile(Context context, String filepath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(stringTable[1]);
        intent.setDataAndType(Uri.fromFile(new File(filepath)), stringTable[2]);

        context.startActivity(intent);
    }

    /**
     * Prefers the hashed MAC address and falls back to the installation id; a null installation id
     * becomes a single space, so the result is never null.
     */
    public static String getDeviceUniqueId(Context context) {
        String result= null;

        /* try the mac address */
        result=getMacBasedId(context);
        if (!DigestUtil.isBlank(result)) {
            return result;
        }
        else {
            /* try the installation id */
            result=getOrCreateInstallId(context);
            if (result == null) { result=" "; }
        }
        return result;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package not installed on the device,
     * which maps to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException ex) {
            return false;
        }
    }


    /**
     * Creates a partial wake lock, which keeps the CPU running with the screen allowed to turn
     * off, stores it in the WakeLockManager singleton, and acquires it if it is not already held.
     * releaseWakeLock later reads the same stored lock.
     */
    public static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(stringTable[20]);

        PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, stringTable[19]);
        WakeLockManager.getInstance().setWakeLock(newWakeLock);

        WakeLockManager manager = WakeLockManager.getInstance();
        PowerManager.WakeLock wakeLock = manager.getWakeLock();

        // A lock just created by newWakeLock has not been acquired, so this branch runs for the
        // lock stored above.
        if (!wakeLock.isHeld()) {
            manager = WakeLockManager.getInstance();
            wakeLock = manager.getWakeLock();
            wakeLock.acquire();
        }

        Logger.onRequestEmpty();
    }


    /**
     * Resolves the activity that startMainActivity would launch and checks whether its class
     * extends InstrumentedActivity or InstrumentedListActivity. Any failure, such as no matching
     * activity or a class that cannot be loaded, returns false.
     */
    private static boolean isMainActivityInstrumented(Context context) {
        Class clazz;
        try {
            String PkgName = context.getPackageName();
            Intent intent = new Intent(stringTable[22]);

            intent.setPackage(PkgName);
            intent.addCategory(stringTable[21]);

            ResolveInfo resolveInfo= context.getPackageManager().resolveActivity(intent, 0);

            ActivityInfo activityInfo= resolveInfo.activityInfo;
            if (activityInfo != null) {
                clazz = Class.forName(activityInfo.name);
                if (clazz == null){
                    return false;
                }

                return InstrumentedActivity.class.isAssignableFrom(clazz) || InstrumentedListActivity.class
                        .isAssignableFrom(clazz);
            }
        }
        catch (Exception ex) {
            return false;
        }

        return false;
    }



    /**
     * Registers the shared PushReceiver for four filters at runtime, creating it on first use. The
     * second pair adds the data scheme in stringTable[11]; an exception there is swallowed,
     * leaving the first two registrations in place.
     */
    private static void registerReceivers(Context context) {
        Logger.onIdle();
        if (pushReceiver == null) {
            pushReceiver = new PushReceiver();
        }
        context.registerReceiver(pushReceiver, new IntentFilter(stringTable[7]));
        context.registerReceiver(pushReceiver, new IntentFilter(stringTable[8]));

        try {
            IntentFilter intentFilter = new IntentFilter(stringTable[10]);
            intentFilter.addDataScheme(stringTable[11]);

            IntentFilter intentFilter2 = new IntentFilter(stringTable[9]);
            intentFilter2.addDataScheme(stringTable[11]);

            context.registerReceiver(pushReceiver, intentFilter);
            context.registerReceiver(pushReceiver, intentFilter2);
        }
        catch (Exception unused) {
        }
    }


    /**
     * Builds an id by hashing the Wi-Fi MAC address followed directly by Build.MODEL, so the same
     * MAC gives different ids on different models. An absent or empty MAC, or any exception such
     * as a missing Wi-Fi service, returns null.
     */
    private static String getMacBasedId(Context context) {
        try {
            WifiInfo connectionInfo= ((WifiManager) context.getSystemService(stringTable[66])).getConnectionInfo();
            String macAddress= connectionInfo.getMacAddress();
            if (macAddress == null || macAddress.equals("")) {
                return null;
            }
            new StringBuilder(stringTable[67]).append(macAddress).toString();
            Logger.onIdle();
            return hashToHex(macAddress  + android.os.Build.MODEL );
        }
        catch (Exception ex) {
            Logger.onFinished();
            return null;
        }
    }

    /**
     * Looks for a stored installation id before making one. The private preferences file comes
     * first; with external storage unmounted, a random UUID is made and committed there. Otherwise
     * it tries PushPrefs, then the first line of the shared file, and finally generates a new id
     * saved to both PushPrefs and the file.
     */
    private static String getOrCreateInstallId(Context context) {
        Logger.onRequestEmpty();

        String prefId = context.getSharedPreferences(stringTable[40], Context.MODE_PRIVATE).getString(stringTable[39], null);
        // A blank stored value does not count here, but the null-only check in the unmounted
        // branch below would return that same blank value.
        if (!DigestUtil.isBlank(prefId)) return prefId;

        if (!isExternalStorageMounted()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(stringTable[40], Context.MODE_PRIVATE);
            String installId = sharedPreferences.getString(stringTable[39], null);
            if (installId != null) return installId;
            // A random UUID, committed synchronously so the next call finds it in the preferences
            // at once.
            installId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(stringTable[39], installId);
            editor.commit();
            return installId;
        }

        String prefString = PushPrefs.readString(context, stringTable[38], null);
        if (prefString != null)  return prefString;

        File installFile = new File(installIdFilePath);
        if (installFile.exists()) {
            try {
                List strList= FileUtils.readLines( new FileInputStream(installFile));
                // An existing but empty file falls through to generating a new id; a value read
                // from the file is copied into PushPrefs so later calls stop at the PushPrefs
                // check.
                if (strList.size() > 0) {
                    prefString = (String)strList.get(0);
                    PushPrefs.writeString(context, stringTable[38], prefString);
                    new StringBuilder(stringTable[41]).append(prefString).toString();
                    Logger.onIdle();
                    return prefString;
                }
            }
            catch (FileNotFoundException file) { }
        }

        // The UUID is name-based on the current time in milliseconds, so two calls in the same
        // millisecond produce the same id; the digest is applied to its text form.
        prefString = DigestUtil.digestHex( UUID.nameUUIDFromBytes((""+System.currentTimeMillis()).getBytes()).toString());
        // Saved before the file is touched, so the id still holds for later calls even if creating
        // or writing the file fails.
        PushPrefs.writeString(context, stringTable[38], prefString);

        try {
            installFile.createNewFile();
        }
        catch(IOException ex) {
            Logger.onFinished();
            return prefString;
        }

        FileOutputStream stream = null;
        try {
            // The file holds only the id bytes, with no line break, which is what the single-line
            // read above expects.
            stream = new FileOutputStream(installFile);
            stream.write(prefString.getBytes());
            stream.flush();

            Logger.onIdle();
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException ex1) {}
            }
            return prefString;
        }
        catch(IOException ex2) {
            Logger.onFinished();
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException ex3) {}
            }

            return prefString;
        }

    }

    /**
     * XORs each char in place with one of five fixed values picked by position modulo 5, then
     * returns the interned string, so equal decoded texts share one instance. A 7-char buffer uses
     * the values for positions 0 to 4, then positions 5 and 6 reuse those of 0 and 1.
     */
    private static String decryptChars(char[] buffer) {
        int length = buffer.length;
        int value=0;
        while (length > value) {
            char decrypted = buffer[value];
            int c;
            int i=value%5;
            switch(i) {
                case 0: {
                    c = 40;
                    break;
                }
                case 1: {
                    c = 107;
                    break;
                }
                case 2: {
                    c = 35;
                    break;
                }
                case 3: {
                    c = 69;
                    break;
                }
                default: {
                    c =121;
                    break;
                }
            }

            buffer[value] = ((char)(decrypted ^ c));
            ++value;
        }
        return new String(buffer).intern();
    }
    /**
     * Returns the chars unchanged unless the string has exactly one char; that single char is
     * XORed with 0x79 before decryptChars applies its own value for position 0. The loop never
     * repeats, since the first pass either returns or breaks.
     */
    private static char[] toXorChars(String str) {
        char[] charArray = str.toCharArray();
        while (true) {
            int length = charArray.length;
            if (length != 1) {
                return charArray;
            }
            if (length != 0) {
                break;
            }
        }
        charArray[0] ^= '\u0079';
        return charArray;
    }

}

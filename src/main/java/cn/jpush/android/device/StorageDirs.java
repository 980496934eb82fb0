/*
 * Manages app directories in internal storage and one per-install folder on external storage.
 * getRootDir chooses that folder's path once, reusing a subdirectory already under a fixed parent
 * or making up a random five-character name, and caches it in default SharedPreferences.
 * createDirs then builds the folder and two subfolders under the external storage root. cleanStale
 * deletes files-directory entries whose names match a pattern, and getSubDir makes sure a
 * per-message directory exists. appendSeparator adds a trailing separator to a path string.
 */
package cn.jpush.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageDirs {
    /**
     * Scans only the top level of the files directory and skips empty names before the pattern
     * test. Each matching file or directory is removed with FileUtils.deleteRecursive on its
     * absolute path.
     */
    public static void cleanStale(Context context) {
        for (File file : context.getFilesDir().listFiles()) {
            String name = file.getName();
            if ((TextUtils.isEmpty(name) ? false : Pattern.compile(strings[6]).matcher(name).matches())) {
                FileUtils.deleteRecursive(file.getAbsolutePath());
            }
        }
    }

    /**
     * Builds a path from the files directory and messageId and returns it. If that directory does
     * not exist, it is created with mkdir, which makes only the last level.
     */
    public static String getSubDir(Context context, String messageId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getFilesDir()).append("").append(messageId);
        String stringBuilder2 = stringBuilder.toString();
        File file = new File(stringBuilder2);
        if (!file.exists()) {
            file.mkdir();
        }
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(stringBuilder2).append("");
        return stringBuilder3.toString();
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it appends File.separator, unless
     * the last separator in str is at index 0. With "/", "a/b" has its last separator at 1 and
     * becomes "a/b/". "a" has none (-1) and becomes "a/". "/a" has it at 0 and comes back
     * unchanged.
     */
    public static String appendSeparator(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder stringBuilder;
        if (str.lastIndexOf(File.separator) != 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(str).append(File.separator);
            return stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Works only when DeviceHelper reports external storage as mounted; otherwise it only calls
     * Logger.onCancelled. It uses mkdirs to create the root folder from getRootDir under the
     * external storage path, then the subfolders named by strings[1] and strings[0]. Any folder
     * that is already a directory is skipped.
     */
    public static void createDirs(Context context) {
        if (DeviceHelper.isExternalStorageMounted()) {
            // On the first call, getRootDir may choose and save the folder name, so every later
            // call builds the same paths.
            String rootDir = getRootDir(context);
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(new StringBuilder(String.valueOf(absolutePath)).append(rootDir).toString());
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            file = new File(new StringBuilder(String.valueOf(absolutePath)).append(rootDir).append(strings[1]).toString());
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            file = new File(new StringBuilder(String.valueOf(absolutePath)).append(rootDir).append(strings[0]).toString());
            if (!file.isDirectory()) {
                file.mkdirs();
                return;
            }
            return;
        }
        Logger.onCancelled();
    }

    /**
     * Returns the folder path cached in default SharedPreferences under key strings[5]. When
     * nothing is stored, it computes a path from the parent strings[3] plus a child name, saves it
     * with commit and returns it. Later calls then return the same value.
     */
    public static String getRootDir(Context context) {
        StringBuilder stringBuilder;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString(strings[5], "");
        if (TextUtils.isEmpty(string)) {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(strings[3]);
            string = stringBuilder2.toString();
            File file = new File(new StringBuilder(String.valueOf(absolutePath)).append(string).toString());
            // listFiles returns null when the parent does not exist or is not a directory. In that
            // case the parent is created with mkdirs and a random name is used.
            File[] files = file.listFiles();
            if (files != null) {
                ArrayList arrayList = new ArrayList();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        arrayList.add(file2.getName());
                        StringBuilder stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(strings[2]).append(file2.getName());
                        stringBuilder3.toString();
                        Logger.onRequestStart();
                    }
                }
                int size = arrayList.size();
                // Reuse an existing directory if there is one, else pick a random name
                if (size > 0) {
                    stringBuilder = new StringBuilder();
                    // Picks the middle of the collected directory names. With three names at
                    // positions 0, 1 and 2, size/2 = 1 picks the second; with two, it also picks
                    // position 1. The order comes from listFiles, which does not guarantee any
                    // sorting.
                    stringBuilder.append(string).append((String) arrayList.get(size / 2));
                    string = stringBuilder.toString();
                } else {
                    stringBuilder = new StringBuilder();
                    // The first five characters of a random UUID string are hex digits, so
                    // "3f2a9c1e-..." gives "3f2a9".
                    stringBuilder.append(string).append(UUID.randomUUID().toString().substring(0, 5));
                    string = stringBuilder.toString();
                }
            } else {
                file.mkdirs();
                stringBuilder = new StringBuilder();
                stringBuilder.append(string).append(UUID.randomUUID().toString().substring(0, 5));
                string = stringBuilder.toString();
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append(strings[4]).append(string);
            stringBuilder.toString();
            Logger.onIdle();
            // commit writes synchronously before the method returns, so the next call reads this
            // value back instead of picking again.
            defaultSharedPreferences.edit().putString(strings[5], string).commit();
        }
        return string;
    }

    /**
     * Seven strings, filled at indices 0 through 6 by the static initializer. They are the cleanup
     * pattern (6), the preference key (5), the external parent path (3), two subfolder names (0,
     * 1) and two builder prefixes (2, 4).
     */
    private static final String[] strings;
    // Decodes the XOR-obfuscated string table at class load.
    static {
        String[] dsts = new String[7];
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
                        chars[i] = (char) (chars[i] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 'D' : '_' : '.' : '&' : 'w'));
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
                    // status steps from -1 through 5, and each pass stores one string, first at
                    // index 0 and then at 1 through 6. Case 5 publishes the array and leaves the
                    // outer loop.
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
                            status = 3;
                            index = 4;
                            src = "";
                            break;
                        case 3:
                            dsts[index] = s;
                            status = 4;
                            index = 5;
                            src = "";
                            break;
                        case 4:
                            dsts[index] = s;
                            status = 5;
                            index = 6;
                            src = "";
                            break;
                        case 5:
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

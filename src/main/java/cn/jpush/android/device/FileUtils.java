/*
 * Static file helpers that read a stream into trimmed, non-blank lines, delete a file or a whole
 * directory tree, and write a string or byte array to a path. Both writers do nothing unless
 * DeviceHelper reports external storage as mounted. When they do write, they create the file if it
 * is absent, overwrite any existing content, and close the stream on both the success and the
 * failure path. Charset names and messages come from the strings table that the static initializer
 * fills when the class loads.
 */
package cn.jpush.android.device;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {
    /**
     * Reads until readLine returns null, trims each line and drops any line that is then empty, so
     * "  a  \n\n b" yields ["a", "b"]. Any exception is printed and swallowed, and the lines
     * collected so far are returned. The text is decoded with the charset named in strings[4].
     */
    public static ArrayList readLines(InputStream inputStream) {
        ArrayList arrayList = new ArrayList();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, strings[4]);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 2048);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                readLine = readLine.trim();
                if (!"".equals(readLine)) {
                    arrayList.add(readLine);
                }
            }
            inputStreamReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Works depth-first: each child is deleted before its parent, because File.delete fails on a
     * non-empty directory. A path that does not exist is a no-op, and the boolean results of
     * delete are not checked.
     */
    public static void deleteRecursive(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursive(child.getAbsolutePath());
                    child.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Returns true only after the whole text has been written and the stream closed. A null
     * context throws IllegalArgumentException before any other check. The result is false when
     * storage is not mounted, when path or text is null or empty, or when an IOException occurs;
     * that last case is logged through Logger.onNetworkError.
     */
    public static boolean writeText(String path, String text, Context context) {
        if (context == null) {
            throw new IllegalArgumentException(strings[2]);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[3]).append(path).append(strings[1]).append(text);
        stringBuilder.toString();
        Logger.onRequestStart();
        if (!DeviceHelper.isExternalStorageMounted()) {
            Logger.onRequestEmpty();
            return false;
        } else if (TextUtils.isEmpty(path) || TextUtils.isEmpty(text)) {
            return false;
        } else {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    // The parent directory is not created here, so if it is missing, file creation
                    // fails with an IOException and the method returns false.
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(text.getBytes(strings[0]));
                    fileOutputStream.flush();
                } catch (Throwable th) {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    throw th;
                }
                fileOutputStream.close();
                return true;
            } catch (IOException e2) {
                Logger.onNetworkError();
                return false;
            }
        }
    }

    /**
     * Unlike writeText, this calls StorageDirs.createDirs first, writes only when path is
     * non-empty, data has at least one byte and storage is mounted, and otherwise returns false.
     * An IOException propagates to the caller, which is why the download helpers in
     * BasePushMessage wrap their calls in try.
     */
    public static boolean writeBytes(String path, byte[] data, Context context) throws IOException {
        StorageDirs.createDirs(context);
        if (!TextUtils.isEmpty(path) && data.length > 0 && DeviceHelper.isExternalStorageMounted()) {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                fileOutputStream.flush();
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                throw th;
            }
            fileOutputStream.close();
            return true;
        }
        return false;
    }

    private static final String[] strings;
    // Decodes the XOR-obfuscated string table at class load.
    static {
        String[] dsts = new String[5];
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
                        // Each character is XORed with one of five fixed keys, chosen by its
                        // position modulo 5.
                        chars[i] = (char) (chars[i] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? '[' : 'z' : 'o' : 'V' : 'y'));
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
                    // The status switch stores results into slots 0, 1, 2, 3 and 4 in that order,
                    // and assigns the array to strings only after slot 4 has been stored.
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

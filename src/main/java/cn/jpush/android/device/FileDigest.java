/*
 * Checks whether a file's content digest, written as lowercase hex, equals an expected string.
 * verify is the entry point and calls md5Hex, which calls computeMd5. computeMd5 streams the file
 * through a MessageDigest whose algorithm name comes from the class's static string table, and
 * md5Hex hex-encodes the resulting bytes. A failure while reading or digesting comes back as null
 * bytes, then as an empty hex string, which verify treats as a mismatch. The static initializer
 * fills the string table once, at class load, before any method can run.
 */
package cn.jpush.android.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {
    /**
     * Returns true at once for a null or empty signature, without opening the file. Returns false
     * when the file is missing or zero bytes long. Otherwise it returns true only if the computed
     * hex string equals signature exactly; the comparison is case-sensitive and the computed
     * string is lowercase.
     */
    public static boolean verify(String signature, File file) {
        StringBuilder append = new StringBuilder();
        append.append(strings[2]).append(signature);
        append.toString();
        Logger.onRequestEmpty();
        if (signature == null || "".equals(signature)) {
            StringBuilder append2 = new StringBuilder();
            append2.append(strings[1]).append(signature).append(strings[4]);
            append2.toString();
            Logger.onRequestEmpty();
            return true;
        } else if (!file.exists() || file.length() == 0) {
            return false;
        } else {
            String md5Hex = md5Hex(file);
            StringBuilder append3 = new StringBuilder();
            append3.append(strings[3]).append(md5Hex);
            append3.toString();
            Logger.onRequestEmpty();
            // An empty result means computeMd5 returned null. It is rejected here even though the
            // signature is non-empty.
            if (md5Hex == null || "".equals(md5Hex) || !md5Hex.equals(signature)) {
                Logger.onRequestEmpty();
                return false;
            }
            Logger.onRequestEmpty();
            return true;
        }
    }

    /**
     * Reads the file in 1024-byte chunks into the digest and returns the final digest bytes.
     * Returns null if opening, getting the algorithm, reading or closing throws an Exception.
     * Every path that opened the stream closes it.
     */
    private static byte[] computeMd5(File file) {
        InputStream fileInputStream = null;
        MessageDigest instance;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                instance = MessageDigest.getInstance(strings[0]);
                while (true) {
                    // With a non-empty buffer, read returns a positive count or -1 at end of
                    // stream. Positive counts feed the digest, and -1 ends the loop.
                    int read = fileInputStream.read(buffer);
                    if (read > 0) {
                        instance.update(buffer, 0, read);
                    }
                    if (read == -1) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.onNetworkError();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ex) {
                        Logger.onNetworkError();
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    Logger.onNetworkError();
                    return null;
                }
            }
            throw th;
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            Logger.onNetworkError();
            return null;
        }
        return instance.digest();
    }

    /**
     * Hex-encodes the digest two characters per byte. Returns an empty string when the digest is
     * null or empty.
     */
    private static String md5Hex(File file) {
        byte[] computeMd5 = computeMd5(file);
        String str = "";
        if (computeMd5 == null || computeMd5.length <= 0) {
            return str;
        }
        for (int i = 0; i < computeMd5.length; i++) {
            // The & 255 turns a signed byte into 0..255, and adding 256 forces three hex digits
            // whose leading 1 is then dropped, which keeps any leading zero. Byte 0x0A gives 266,
            // "10a" in hex, and substring(1) yields "0a". Byte -1 gives 255+256=511, "1ff", which
            // yields "ff".
            str = str + Integer.toString((computeMd5[i] & 255) + 256, 16).substring(1);
        }
        return str;
    }

    /**
     * Five strings, filled at indices 0 through 4 by the static initializer. Entry 0 is the digest
     * algorithm name, and the other entries are prefixes for the builder calls in verify.
     */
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
                        chars[i] = (char) (chars[i] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 'z' : 'E' : 17 : ']' : '\n'));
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
                    // status steps from -1 through 3, and each pass stores one string, first at
                    // index 0 and then at 1 through 4. Case 3 publishes the filled array to
                    // strings and leaves the outer loop.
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

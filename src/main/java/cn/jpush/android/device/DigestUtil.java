/*
 * Computes a hex digest of a string. The algorithm name and the digit table both come from a
 * two-entry string table that the static initializer builds when the class loads. digestHex passes
 * strings[0] to MessageDigest as the algorithm name and maps each 4-bit half of every result byte
 * through hexDigits. isBlank is a separate null-or-whitespace test.
 */
package cn.jpush.android.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

    private static final String[] strings;

	static {
		// Builds the table by XORing each character with a key chosen by its index mod 5. It fills
		// slot 0, then slot 1, and only then assigns the array to strings.
		String[] buffer = new String[2];
		String tmp = "";
		int currentBufferIndex = -1;
		int currentResultIndex = 0;
		outer:
		for (;;) {
			char[] tmps = tmp.toCharArray();
			int length = tmps.length;
			int position = 0;
			boolean decoding = length == 1;
			for (;;) {
				if (decoding) {
					// one character per pass, keyed by its position
					int index = position;
					for (;;) {
						char c = tmps[position];
						int key = 3;
						switch (index % 5) {
						case 1:
							key = 91;
							break;
						case 2:
							key = 71;
							break;
						case 3:
							key = 114;
							break;
						case 4:
							key = 59;
							break;
						}
						tmps[position] = (char) (c ^ key);
						index++;
						if (length != 0) {
							break;
						}
						position = length;
					}
					position = index;
					decoding = false;
					continue;
				}
				if (length <= position) {
					String decoded = new String(tmps).intern();
					if (currentBufferIndex != 0) {
						buffer[currentResultIndex] = decoded;
						tmp = "";
						currentBufferIndex = 0;
						currentResultIndex = 1;
						break;
					}
					buffer[currentResultIndex] = decoded;
					strings = buffer;
					break outer;
				}
				decoding = true;
			}
		}
	}

    /**
     * Keep this below the static block: static initializers run in text order, so reading strings
     * any earlier would find it still null.
     */
    private static String hexDigits = strings[1];

    /**
     * True for null, for an empty string, or for text that trim reduces to nothing, meaning only
     * characters up to U+0020.
     */
    public static boolean isBlank(String str) {
        if (str == null)
            return true;
        if (str.length() == 0)
            return true;
        return str.trim().length() == 0;
    }

    /**
     * Digests the source string and returns the digest as a hex string, or
     * null when the source is empty or the algorithm is not supported.
     */
    public static String digestHex(String src) {

        // source string is null return null
        if (null == src || "".equals(src))
            return null;

        try {
            MessageDigest digester = MessageDigest.getInstance(strings[0]);

            // getBytes uses the platform default charset, so non-ASCII input can give different
            // digests on devices with different defaults.
            digester.update(src.getBytes());
            byte[] secureBytes = digester.digest();

            // transfer the byte array to hex string
            if (null == secureBytes)
                return "";
            // Two hex characters per digest byte, so the buffer never has to grow.
            StringBuffer hexBuf = new StringBuffer(secureBytes.length * 2);
            for (int i = 0; i < secureBytes.length; i++) {
                byte secBit = secureBytes[i];
                // The 0x0f mask removes the sign extension from >>. Byte -1 (0xFF) gives index 15
                // for both halves, so hexDigits must hold at least 16 characters.
                hexBuf.append(hexDigits.charAt((secBit >> 4) & 0x0f));
                hexBuf.append(hexDigits.charAt(secBit & 0x0f));
            }

            // return the hex string;
            return hexBuf.toString();

        } catch (NoSuchAlgorithmException e) {
            // An unsupported algorithm name in strings[0] ends here with null, the same result as
            // empty input.
            return null;
        }
    }
}

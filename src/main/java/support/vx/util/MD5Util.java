/*
 * Hashes text with MD5 and writes the digest as lowercase hexadecimal.
 */
package support.vx.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two digits, high nibble first; masking with 0x0f drops the sign
                // bits that >> keeps for negative bytes, e.g. byte -1 gives "ff".
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Reached only if the platform has no MD5; rethrown unchecked so callers need not
            // declare it.
            throw new IllegalStateException(e);
        }
    }

}

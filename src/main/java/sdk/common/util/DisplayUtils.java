/*
 * String helpers: a null-or-empty check and a SHA-1 digest in hex.
 */
package sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** SHA-1 of the text's UTF-8 bytes, as lower-case hex. */
    public static String generateHash(String text) {
        try {
            // text must not be null, or getBytes throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte as its unsigned value, e.g.
                // 0x0a gives "0a" and -1 gives "ff", so the result is always 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

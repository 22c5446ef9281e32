/*
 * Static helpers that turn a string into a 32-digit lowercase MD5 hex string and decode a hex
 * string into bytes.
 */
package valrebex;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HashUtil
{
    public static String md5Hex(final String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            // Error strings are returned in place of a hash, so callers must check for the
            // "errorMD5:" prefix.
            return "errorMD5:1";
        }
        try {
            // getBytes uses the platform default charset, and a null input throws here and yields
            // "errorMD5:2".
            final byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 keeps the number non-negative, so no minus sign appears in the hex text.
            final BigInteger number = new BigInteger(1, messageDigest);
            String md5;
            // Left-pad with zeros to 32 hex digits
            for (md5 = number.toString(16); md5.length() < 32;md5 = '0' + md5) {}
            return md5;
        } catch (Exception ex2) {
            return "errorMD5:2";
        }
    }

    public static byte[] hexToBytes(final String hidHex) {
        final byte[] bytes = new byte[hidHex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Two characters make each byte. For example "ff10" gives {-1, 16}, an odd trailing
            // character is ignored, and a non-hex pair throws NumberFormatException.
            bytes[i] = (byte)Integer.parseInt(hidHex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

/*
 * Converts text to and from uppercase hex of its UTF-8 bytes. toHexString and encode forward to
 * toHex, and decode reverses it. Null input gives an empty string in both directions.
 */
package util;

import java.nio.charset.StandardCharsets;

/**
 * Hex form of strings: raw instrument values are stored hex-encoded in project files (RawIV) and
 * logged in hex.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String toHex(String text) {
        if (text == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Masking after the shift keeps negative bytes in range: byte 0xC3 gives the digits C
            // and 3.
            hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    public static String toHexString(String text) {
        return toHex(text);
    }

    public static String encode(String text) {
        return toHex(text);
    }

    public static String decode(String hex) {
        if (hex == null) return "";
        // A trailing odd digit is dropped, and a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

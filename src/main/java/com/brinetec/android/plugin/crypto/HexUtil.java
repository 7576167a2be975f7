/*
 * Converts between bytes and uppercase hex text, two digits per byte, high nibble first.
 */
package com.brinetec.android.plugin.crypto;

public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF after the shift keeps sign bits out, so byte -1 gives FF.
            hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            hex[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(hex);
    }

    /** Throws IllegalArgumentException for an odd length or a character that is not a hex digit. */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts either case and returns -1 for a non-hex character; for
            // example, "7f" gives 0x7F.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(i * 2, i * 2 + 2));
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}

/*
 * Maps each 4-bit group to a character from a 16-entry table, most significant group first, and
 * sizes the builder exactly up front; an empty array gives an empty string.
 */
package me.torrenor.mobilecg.util;

/**
 * Turns bytes or chars into lower-case hex text: two digits per byte, four per char (its UTF-16
 * value, high byte first).
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift removes sign extension: (byte) 0xA5 is -91, -91 >> 4 is -6,
            // and -6 & 0x0F is 10, giving 'a'; the low nibble gives 5, so "a5".
            sb.append(DIGITS[(b >> 4) & 0x0F]);
            sb.append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String charArrayToHexString(char[] chars) {
        StringBuilder sb = new StringBuilder(chars.length * 4);
        for (char c : chars) {
            // Example: 'A' (0x0041) gives "0041".
            sb.append(DIGITS[(c >> 12) & 0x0F]);
            sb.append(DIGITS[(c >> 8) & 0x0F]);
            sb.append(DIGITS[(c >> 4) & 0x0F]);
            sb.append(DIGITS[c & 0x0F]);
        }
        return sb.toString();
    }
}

package com.zenridex.ble;

/**
 * Hex helpers for the thermometer's packets.
 */
public class ConvertUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, in order, e.g. {0xfe, 0x0a} gives "fe0a". An empty or
     * null array gives "".
     */
    public static String bytes2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * An unsigned hex number written in decimal, e.g. "00bc614e" gives "12345678". Up to 16 hex
     * digits; a 4-byte card id above 7fffffff stays positive.
     */
    public static String hex2dec(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return "";
        }
        return Long.toUnsignedString(Long.parseUnsignedLong(hex.trim(), 16));
    }
}

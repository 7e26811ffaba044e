/*
 * Stand-in for the byte-formatting helpers of the ekemp card reader SDK, which no registry serves.
 * These are plain conversions and are written for real.
 */
package cn.com.ekemp.baselib.util;

import java.nio.charset.Charset;

public class Utils {

    /**
     * Upper-case hex with no separators, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String byteArray2HexString(byte[] data) {
        return byteArray2HexString(data, true, false, 0, data.length);
    }

    /**
     * Hex of data[offset .. offset + length), upper or lower case, with or without a space between
     * bytes.
     */
    public static String byteArray2HexString(byte[] data, boolean upperCase, boolean withSpace, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (withSpace && i > offset) {
                sb.append(' ');
            }
            sb.append(String.format(upperCase ? "%02X" : "%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Each byte as one ASCII character.
     */
    public static String byteToASCIIString(byte[] data) {
        return new String(data, Charset.forName("US-ASCII"));
    }
}

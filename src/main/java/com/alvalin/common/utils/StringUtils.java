/*
 * Static helpers that convert between byte arrays, hex text and numbers, join or extend byte
 * arrays, format epoch seconds as a date, and parse text to numbers with a zero fallback. Each
 * method stands alone and keeps no state, so they can be called in any order.
 */
package com.alvalin.common.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {


    /**
     * Each byte is masked to 0..255 and printed as two upper-case digits, so {0x0A, (byte) 0xFF}
     * gives "0AFF" and an empty array gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Walks from the last byte to the first, so {0x01, 0x02} gives "0201".
     */
    public static String bytesToReversedHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = bytes.length - 1; i >= 0; i--) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }


    /**
     * Expects an even length. For "ABC" the array has 3/2 = 1 slot, i = 0 fills it with 0xAB, and
     * at i = 2 charAt(3) throws, which is caught and ends the loop, so a trailing lone digit is
     * dropped.
     */
    public static byte[] decodeHexString(String hexString) {

        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            try {
                // two hex digits per byte
                bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                        + Character.digit(hexString.charAt(i + 1), 16));
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return bytes;
    }

    /**
     * Each pair of hex digits becomes one char with code 0..255, so "4142" gives "AB"; the loop
     * bound skips a trailing odd digit.
     */
    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    public static String byteToString(byte[] byteArray) {
        StringBuilder builder = new StringBuilder();
        for (byte b : byteArray) {
            builder.append((char) b);
        }
        return builder.toString();
    }

    /**
     * Big-endian: {0x01, 0x02} gives 0x0102 = 258. With more than four bytes the earlier ones are
     * shifted out, and an empty array gives 0.
     */
    public static int byteToInt(byte[] b) {
        int mask = 0xff;
        int temp;
        int res = 0;
        for (int i = 0; i < b.length; i++) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    /**
     * 合并字节数组
     */
    public static byte[] concatByteArray(byte[]... arrays) {
        // A null element in arrays throws NullPointerException here, before anything is copied.
        int totalByteLength = 0;
        for (byte[] a : arrays) {
            totalByteLength += a.length;
        }
        byte[] bytes = new byte[totalByteLength];
        int offset = 0;
        for (int i = 0; i < arrays.length; i++) {
            byte[] one = arrays[i];
            System.arraycopy(one, 0, bytes, offset, one.length);
            offset += one.length;
        }
        return bytes;
    }

    /**
     * 数组追加值
     *
     * @param data 数据
     * @param val  待追加值
     */
    public static byte[] appendByte(byte[] data, byte val) {
        byte[] result;

        int length = data.length;
        result = new byte[length + 1];

        System.arraycopy(data, 0, result, 0, length);
        result[length] = val;

        return result;
    }

    /**
     * time is in seconds and is scaled by 1000 to milliseconds; the formatter uses the device's
     * default time zone, so 0 prints as "01/01/1970 00:00:00" only on a UTC device.
     */
    public static String getCompleteFormat(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(time * 1000);
    }

    /**
     * Long.parseLong accepts a leading sign and rejects values outside the signed 64-bit range, so
     * a 16-digit value starting with 8..F returns false, as does null.
     */
    public static boolean isHexNumber(String str) {
        try {
            Long.parseLong(str, 16);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The prefix is stripped first, so "0x" alone leaves "" and fails the one-or-more regex.
     */
    public static boolean isHexString(String str) {
        if (str == null)
            return false;
        if (str.startsWith("0x") || str.startsWith("0X"))
            str = str.substring(2);
        return str.matches("^[0-9a-fA-F]+$");
    }





    /**
     * Returns 0 for null or unparseable text, so a real 0 cannot be told apart from a failure.
     */
    public static int string2Int(String value) {
        int i = 0;
        try {
            i = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Same fallback as string2Int: any parse failure, including null, yields 0f.
     */
    public static float string2Float(String value) {
        float i = 0;
        try {
            i = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }



}

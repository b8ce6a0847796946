package com.alvalin.sensor.connect;

import android.util.SparseArray;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte helpers of the sensor protocol, little-endian throughout, and the logged data streams.
 * <p>
 * A stream (temperature, humidity or acceleration, read with GETCOMPRESSED) is a run of groups
 * followed by a 32-byte hash. Each group is a 2-byte length and that many bytes of values packed
 * accuracy bits each, lowest bit first. Temperatures are packed as their offset from the middle
 * of the valid range plus 2^(accuracy-1); humidity and acceleration bytes as they are, 8 bits.
 * The hash is HMAC-SHA256, keyed with the configuration's signature, of the accuracy byte followed
 * by every value (tenths of a degree for temperatures) as a 4-byte integer.
 */
public class Util {

    /**
     * Little-endian: lengths 1 to 3 give the unsigned value, length 4 a signed int.
     */
    public static int bytes2Int(byte[] a, int off, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (a[off + i] & 0xFF);
        }
        return value;
    }

    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * len bytes from off; the copy is shorter when src ends first.
     */
    public static byte[] copy(byte[] src, int off, int len) {
        int n = Math.max(0, Math.min(len, src.length - off));
        byte[] out = new byte[n];
        System.arraycopy(src, off, out, 0, n);
        return out;
    }

    /**
     * The parts one after another; null parts are skipped.
     */
    public static byte[] merged(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p == null ? 0 : p.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] p : parts) {
            if (p != null) {
                System.arraycopy(p, 0, out, pos, p.length);
                pos += p.length;
            }
        }
        return out;
    }

    /**
     * The chunks in key order; null chunks are skipped.
     */
    public static byte[] merged(SparseArray<byte[]> chunks) {
        byte[][] parts = new byte[chunks.size()][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = chunks.valueAt(i);
        }
        return merged(parts);
    }

    public static byte[] getLast32Bytes(byte[] data) {
        return copy(data, Math.max(0, data.length - 32), 32);
    }

    /**
     * Splits a stream (without its hash) into its groups, keyed 0, 1, 2 ...; null when a length
     * runs past the end.
     */
    public static SparseArray<byte[]> getGroup(byte[] data) {
        SparseArray<byte[]> groups = new SparseArray<>();
        int pos = 0;
        while (pos < data.length) {
            if (pos + 2 > data.length) {
                return null;
            }
            int length = bytes2Int(data, pos, 2);
            pos += 2;
            if (pos + length > data.length) {
                return null;
            }
            groups.put(groups.size(), copy(data, pos, length));
            pos += length;
        }
        return groups;
    }

    /**
     * Unpacks up to limit values of accuracyBits bits each from the first len bytes.
     */
    public static List<Integer> decode(byte[] data, int len, int accuracyBits, int limit) {
        List<Integer> values = new ArrayList<>();
        int bits = Math.min(len, data.length) * 8;
        for (int i = 0; i < limit && (i + 1) * accuracyBits <= bits; i++) {
            int value = 0;
            for (int b = 0; b < accuracyBits; b++) {
                int bit = i * accuracyBits + b;
                value |= ((data[bit >> 3] >> (bit & 7)) & 1) << b;
            }
            values.add(value);
        }
        return values;
    }

    /**
     * The groups' packed temperatures in order, as tenths of a degree.
     */
    public static List<Integer> mergedTemperature(SparseArray<List<Integer>> groups, int ymid, int accuracy) {
        List<Integer> values = new ArrayList<>();
        for (Integer raw : sparseToList(groups)) {
            values.add(raw - (1 << (accuracy - 1)) + ymid);
        }
        return values;
    }

    public static List<Integer> sparseToList(SparseArray<List<Integer>> groups) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.valueAt(i) != null) {
                values.addAll(groups.valueAt(i));
            }
        }
        return values;
    }

    /**
     * Whether hash is the stream hash of values under authKey.
     */
    public static boolean checkHash(List<Integer> values, byte[] hash, int accuracy, byte[] authKey) {
        if (values == null || hash == null || authKey == null || authKey.length == 0) {
            return false;
        }
        byte[] message = new byte[1 + 4 * values.size()];
        message[0] = (byte) accuracy;
        for (int i = 0; i < values.size(); i++) {
            System.arraycopy(int2Bytes(values.get(i)), 0, message, 1 + 4 * i, 4);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authKey, "HmacSHA256"));
            return MessageDigest.isEqual(mac.doFinal(message), hash);
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, no prefix; "" for null.
     */
    public static String bytesToHexStringWithoutPrefix(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return "0x" + bytesToHexStringWithoutPrefix(bytes);
    }

    public static String cleanHexPrefix(String hex) {
        if (hex != null && (hex.startsWith("0x") || hex.startsWith("0X"))) {
            return hex.substring(2);
        }
        return hex;
    }

    /**
     * Hex with or without 0x; an odd length is read with a leading 0. Null for null or a string
     * that is not hex.
     */
    public static byte[] hexStringToByteArray(String hex) {
        hex = cleanHexPrefix(hex);
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}

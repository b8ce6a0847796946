/*
 * Splits an encoded command into framed packets of at most 220 data bytes for BLE writes, ordered
 * first, middle and last. Each packet carries a two-byte marker, its 1-based position, the
 * little-endian data length, the data and a CRC16 of that data. The first packet also holds the
 * first data byte and the total length, and the last adds a CRC16 over the whole input.
 */
package com.alvalin.sensor.connect.ble;

import com.alvalin.sensor.connect.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 分包发送
 */
public class BleSend {

    private final static int MAX = 220;
    /**
     * 第一包标识
     */
    private final static byte[] FIRST = new byte[]{(byte) 0xFF, (byte) 0xFA};
    /**
     * 中间包标识
     */
    private final static byte[] MIDDLE = new byte[]{(byte) 0xFF, (byte) 0xFB};
    /**
     * 最后包标识
     */
    private final static byte[] END = new byte[]{(byte) 0xFF, (byte) 0xFC};


    public static List<byte[]> getPackage(byte[] data) {
        int length = data.length;
        // count is the packet count, rounded up: 500 bytes give 2 full chunks plus 60, so 3
        // packets; an empty array gives 0 and an empty list.
        int count = length / MAX;
        int remain = length % MAX;
        if (remain > 0) {
            count++;
        }

        List<byte[]> list = new ArrayList<>();
        // A single packet uses the first-packet layout and gets no end packet.
        if (count == 1) {
            list.add(getFirst(data));
        } else if (count == 2) {
            list.add(getFirst(data));
            list.add(getEnd(data));
        } else if (count > 2) {
            list.add(getFirst(data));
            for (int i = 1; i < count - 1; i++) {
                list.add(getMiddle(data, i));
            }
            list.add(getEnd(data));
        }
        return list;
    }

    /**
     * 第一包, 包含原始数据总长度和本包数据的crc校验
     */
    private static byte[] getFirst(byte[] data) {
        byte[] content = data;
        if (data.length > MAX) {
            content = Util.copy(data, 0, MAX);
        }
        byte[] crc = BleReceive.crc16(content);
        byte[] length = Util.int2Bytes(data.length);
        byte[] id = new byte[]{data[0]};
        // Data length and position are written low byte first.
        byte[] contentLength = new byte[]{(byte) (content.length & 0xff), (byte) (content.length >> 8 & 0xff)};
        byte[] position = new byte[]{(byte) 1, (byte) 0};
        return Util.merged(FIRST, id, length, position, contentLength, content, crc);
    }

    /**
     * 中间包
     */
    private static byte[] getMiddle(byte[] data, int packet) {
        byte[] content = Util.copy(data, packet * MAX, MAX);

        // Chunk index i goes out as position i + 1, following the first packet's position 1.
        byte[] position = new byte[]{(byte) ((packet + 1) & 0xFF), (byte) ((packet + 1) >> 8 & 0xFF)};

        // Middle packets always hold a full 220 bytes, which fits in one unsigned byte.
        byte[] curLength = new byte[]{(byte) MAX, (byte) 0};

        byte[] crc = BleReceive.crc16(content);
        return Util.merged(MIDDLE, position, curLength, content, crc);

    }

    /**
     * 最后包
     */
    private static byte[] getEnd(byte[] data) {
        int length = data.length;
        int remain = length % MAX;
        // 长度正好是MAX的整数倍时, 最后一包为完整的一包
        if (remain == 0) {
            remain = MAX;
        }

        // Example: 500 bytes give remain 60, so bytes 440–499 are sent at position 3; 440 bytes
        // give remain 220, so bytes 220–439 go at position 2.
        byte[] content = Util.copy(data, length - remain, remain);

        int count = length / MAX;
        if (length % MAX > 0) {
            count++;
        }
        byte[] position = new byte[]{(byte) (count & 0xFF), (byte) (count >> 8 & 0xFF)};

        byte[] curLength = new byte[]{(byte) (remain & 0xFF), (byte) (remain >> 8 & 0xFF)};

        byte[] crc = BleReceive.crc16(content);
        byte[] crcTotal = BleReceive.crc16(data);
        return Util.merged(END, position, curLength, content, crc, crcTotal);
    }


}

package com.alvalin.sensor.connect.ble;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

import java.util.Arrays;

/**
 * 分包接收: puts the device's notify packets back together, in the packet layout BleSend writes
 * (FF FA first, FF FB middle, FF FC end, each payload followed by its CRC16), and hands each whole
 * frame, decoded, to the listener. A packet out of order or with a wrong CRC drops the frame.
 */
public class BleReceive {

    public interface ReceiveListener {
        void onReceive(Response response);
    }

    private ReceiveListener receiveListener;
    private byte[] frame;
    private int received;
    private int nextIndex;

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void receiveBuffer(byte[] packet) {
        if (packet == null || packet.length < 2 || (packet[0] & 0xFF) != 0xFF) {
            return;
        }
        int marker = packet[1] & 0xFF;
        try {
            if (marker == 0xFA) {
                // FF FA, id, total length (4), index 1 (2), payload length (2)
                frame = new byte[Util.bytes2Int(packet, 3, 4)];
                received = 0;
                nextIndex = 2;
                append(packet, 11, Util.bytes2Int(packet, 9, 2));
            } else if (frame != null && (marker == 0xFB || marker == 0xFC)) {
                // FF FB/FC, index (2), payload length (2)
                if (Util.bytes2Int(packet, 2, 2) != nextIndex++) {
                    frame = null;
                    return;
                }
                int length = Util.bytes2Int(packet, 4, 2);
                append(packet, 6, length);
                if (marker == 0xFC && frame != null
                        && !Arrays.equals(crc16(frame), Util.copy(packet, 6 + length + 2, 2))) {
                    frame = null;
                }
            } else {
                return;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            frame = null;
        }
        if (frame != null && received == frame.length) {
            Response response = Response.decode(frame);
            frame = null;
            if (response != null && receiveListener != null) {
                receiveListener.onReceive(response);
            }
        }
    }

    private void append(byte[] packet, int offset, int length) {
        byte[] payload = Util.copy(packet, offset, length);
        if (payload.length != length || received + length > frame.length
                || !Arrays.equals(crc16(payload), Util.copy(packet, offset + length, 2))) {
            frame = null;
            return;
        }
        System.arraycopy(payload, 0, frame, received, length);
        received += length;
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial 0xFFFF), low byte first.
     */
    public static byte[] crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }
}

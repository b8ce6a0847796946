// Stand-in for a sensor tag's BLE side: a peripheral of the stand-in BLE central that takes the SDK's command frames in packets and answers them, in packets, from the same sensor as the NFC stand-in tag (SensorTag).
package chips;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.heaton.blelibrary.ble.Ble;

/**
 * Packets, two-byte fields little-endian, each payload followed by its CRC-16/CCITT-FALSE (low
 * byte first): first FF FA, frame id, frame length (4), index 1 (2), payload length (2), payload;
 * then FF FB (middle) or FF FC (last), index (2), payload length (2), payload; the last one adds
 * the CRC of the whole frame. At most 220 payload bytes a packet.
 */
public class BleSensor implements Ble.Peripheral {
    private static final int MAX = 220;

    private final SensorTag sensor;
    private final String address;
    private final String name;
    private ByteArrayOutputStream frame;
    private int length;

    public BleSensor(SensorTag sensor, String address, String name) {
        this.sensor = sensor;
        this.address = address;
        this.name = name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Collects the frame; once whole, the sensor's answer goes back as notify packets. */
    @Override
    public synchronized List<byte[]> onWrite(byte[] packet) {
        boolean first = packet.length > 11 && (packet[0] & 0xFF) == 0xFF && (packet[1] & 0xFF) == 0xFA;
        if (first) {
            frame = new ByteArrayOutputStream();
            length = SensorTag.le(packet, 3, 4, false);
        } else if (frame == null || packet.length < 6 || (packet[0] & 0xFF) != 0xFF) {
            return Collections.emptyList();
        }
        int at = first ? 11 : 6;
        int n = SensorTag.le(packet, at - 2, 2, false);
        byte[] payload = Arrays.copyOfRange(packet, at, Math.min(packet.length, at + n));
        if (packet.length < at + n + 2 || !Arrays.equals(crc16(payload), Arrays.copyOfRange(packet, at + n, at + n + 2))) {
            frame = null;
            return Collections.emptyList();
        }
        frame.write(payload, 0, n);
        if (frame.size() < length) {
            return Collections.emptyList();
        }
        byte[] command = frame.toByteArray();
        frame = null;
        return packets(sensor.answer(command));
    }

    private static List<byte[]> packets(byte[] answer) {
        List<byte[]> out = new ArrayList<>();
        int count = (answer.length + MAX - 1) / MAX;
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(answer, i * MAX, Math.min(answer.length, (i + 1) * MAX));
            boolean last = i > 0 && i == count - 1;
            byte[] head = i == 0 ? SensorTag.cat(new byte[]{(byte) 0xFF, (byte) 0xFA, answer[0]}, SensorTag.le(answer.length, 4))
                    : new byte[]{(byte) 0xFF, (byte) (last ? 0xFC : 0xFB)};
            out.add(SensorTag.cat(head, SensorTag.le(i + 1, 2), SensorTag.le(part.length, 2), part, crc16(part),
                    last ? crc16(answer) : new byte[0]));
        }
        return out;
    }

    private static byte[] crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return SensorTag.le(crc, 2);
    }
}

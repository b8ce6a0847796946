// Stand-in for an NFC sensor tag (an NTAG SmartSensor logger): NFC-A with MIFARE Ultralight pages (version, lock bytes) and an NDEF mailbox through which it answers the sensor SDK's command frames. It keeps its config, location, counters and logged temperature, humidity and acceleration readings, and signs what it logs with the key it was provisioned with.
package chips;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.AlvalinRecords;

/**
 * Frames: [id, 0, payload] in, [id, 1, result (4 bytes LE, 0 = done), payload] out, as one MIME
 * record "n/p" that replaces the command in the NDEF memory. SETCONFIG is taken only with the
 * verify code handed out last and the first 4 bytes of the configuration's signature, which is
 * HMAC-SHA256 under the tag's key of the time (4 bytes) and the 105-byte configuration block. Each
 * stream read with GETCOMPRESSED is groups (2-byte length, values packed lowest bit first) and a
 * 32-byte hash: HMAC-SHA256, keyed with that signature, of the accuracy byte and each value as a
 * 4-byte integer.
 */
public class SensorTag extends StandInChip {
    private static final int PAGES = 231;
    private static final byte[] VERSION = {0x00, 0x04, 0x04, 0x06, 0x00, 0x00, 0x13, 0x03};
    /** readings per group of the temperature and humidity streams; bytes per acceleration group */
    private static final int GROUP = 64;
    private static final int ACC_GROUP = 600;
    /** stream bytes per GETCOMPRESSED answer */
    private static final int CHUNK = 200;
    /** result codes */
    private static final int OK = 0, WRONG_CODE = 2, WRONG_SIGNATURE = 3, BAD_FRAME = 4, UNKNOWN = 5;

    private final byte[] pages = new byte[PAGES * 4];
    private final byte[] uid;
    private final byte[] vid;
    private final byte[] salt;
    private final byte[] key;
    private final SecureRandom random = new SecureRandom();
    private NdefMessage memory;
    private byte[] verifyCode;

    /** the configuration block as SETCONFIG sends it (74 bytes), and the signature it came with */
    private final byte[] settings = new byte[74];
    private byte[] signature;
    private int configTime;
    private int status = 1;
    /** the tag's own clock, epoch s */
    private int islandTime = (int) (System.currentTimeMillis() / 1000);
    private final byte[] location = new byte[14];
    private final List<Integer> temperatures = new ArrayList<>();
    private final List<Integer> humidities = new ArrayList<>();
    private final List<Integer> motion = new ArrayList<>();

    private SensorTag(AlvalinRecords.Sensor sensor, boolean ndef) {
        super(AlvalinRecords.hex(sensor.uid), ndef
                ? new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT, TagTechnology.NDEF}
                : new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT}, extras(ndef));
        uid = AlvalinRecords.hex(sensor.uid);
        vid = AlvalinRecords.hex(sensor.vid);
        salt = AlvalinRecords.hex(sensor.saltNo);
        key = sensor.key();
        System.arraycopy(uid, 0, pages, 0, 7);
        memory = new NdefMessage(NdefRecord.createMime("n/p", new byte[]{0, 0}));
    }

    private static Bundle[] extras(boolean ndef) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", false);
        return ndef ? new Bundle[]{nfcA, ultralight, ndefExtras(888)} : new Bundle[]{nfcA, ultralight};
    }

    /** A sensor tag as provisioned for the record, unconfigured. */
    public static SensorTag provision(AlvalinRecords.Sensor sensor) {
        return new SensorTag(sensor, true);
    }

    /** A sensor tag whose memory was never formatted for NDEF. */
    public static SensorTag unformatted(AlvalinRecords.Sensor sensor) {
        return new SensorTag(sensor, false);
    }

    /** Locks the static lock bytes, as a tag made read-only has them. */
    public synchronized void lock() {
        pages[2 * 4 + 3] = (byte) 0xFF;
    }

    /** Logs temperatures (degrees), one interval apart, while temperature logging is on. */
    public synchronized void logTemperature(double... celsius) {
        if (!configured() || settings[0] != 1) {
            return;
        }
        int accuracy = settings[15];
        int min = le(settings, 11, 2, true);
        int max = le(settings, 13, 2, true);
        int ymid = (max + min) / 2;
        for (double c : celsius) {
            int tenths = (int) Math.round(c * 10);
            status |= tenths > max ? 32 : tenths < min ? 64 : 0;
            int raw = Math.max(0, Math.min((1 << accuracy) - 1, tenths - ymid + (1 << (accuracy - 1))));
            temperatures.add(raw - (1 << (accuracy - 1)) + ymid);
            islandTime += le(settings, 1, 2, false) * 60;
        }
    }

    /** Logs humidity readings (percent) while humidity logging is on. */
    public synchronized void logHumidity(int... percent) {
        if (configured() && settings[16] == 1) {
            for (int p : percent) {
                humidities.add(Math.max(0, Math.min(100, p)));
            }
        }
    }

    /**
     * Logs one motion event: the tag's time and the configured number of samples, x y z as
     * signed bytes (missing ones 0).
     */
    public synchronized void logMotion(int... xyz) {
        if (!configured() || settings[27] != 1) {
            return;
        }
        for (byte b : le(islandTime, 4)) {
            motion.add(b & 0xFF);
        }
        for (int i = 0; i < 3 * (settings[32] & 0xFF); i++) {
            motion.add((i < xyz.length ? xyz[i] : 0) & 0xFF);
        }
    }

    private boolean configured() {
        return signature != null;
    }

    // ---------------------------------------------------------------- the command frames

    /** Answers one command frame; the BLE side (BleSensor) hands its frames here too. */
    synchronized byte[] answer(byte[] f) {
        int id = f[0] & 0xFF;
        switch (id) {
            case 0x12: // GETVERSION: sensor type 9 (temperature, humidity, acceleration), fw 1.3.2, hw 2.0
                return reply(id, OK, new byte[]{9, 0, 1, 3, 2, 2, 0});
            case 0x0A: // GETUID
                return reply(id, OK, uid);
            case 0x7A: // GETVID: vid, salt, battery mV, DPD and ACTIVE uA, RAM, acceleration RAM, ratio
                return reply(id, OK, cat(vid, salt, le(2950, 2), new byte[]{18, (byte) 140}, le(8000, 2),
                        le(600, 2), new byte[]{45}));
            case 0x5C: // GETVERIFYCODE
                verifyCode = new byte[2];
                random.nextBytes(verifyCode);
                return reply(id, OK, verifyCode);
            case 0x5B: // WRITELOCATION: lon, lat, accuracy, time
                if (f.length < 16) {
                    return reply(id, BAD_FRAME, new byte[0]);
                }
                System.arraycopy(f, 2, location, 0, 14);
                return reply(id, OK, new byte[0]);
            case 0x7E:
                return reply(id, setConfig(f), new byte[0]);
            case 0x7F:
                return reply(id, OK, config());
            case 0x8A:
                return compressed(f);
            default:
                return reply(id, UNKNOWN, new byte[0]);
        }
    }

    /** 86 bytes: code (2..3), signature (4..7), time (8..11), the configuration block (12..85). */
    private int setConfig(byte[] f) {
        if (f.length < 86) {
            return BAD_FRAME;
        }
        if (verifyCode == null || f[2] != verifyCode[0] || f[3] != verifyCode[1]) {
            return WRONG_CODE;
        }
        byte[] sig = hmac(key, cat(Arrays.copyOfRange(f, 8, 12), Arrays.copyOfRange(f, 12, 86), uid, vid, salt));
        if (!Arrays.equals(Arrays.copyOf(sig, 4), Arrays.copyOfRange(f, 4, 8))) {
            return WRONG_SIGNATURE;
        }
        verifyCode = null;
        System.arraycopy(f, 12, settings, 0, 74);
        signature = sig;
        configTime = le(f, 8, 4, true);
        islandTime = configTime;
        status = 2 | 8;
        temperatures.clear();
        humidities.clear();
        motion.clear();
        return OK;
    }

    private byte[] config() {
        byte[] c = new byte[137];
        int startTime = configTime + le(settings, 3, 4, true) * 60;
        put(c, 0, le(configTime, 4), le(startTime, 4), le(islandTime, 4));
        System.arraycopy(settings, 0, c, 12, 16);
        put(c, 28, le(stream(1).length, 2), le(temperatures.size(), 4), le(GROUP, 2));
        System.arraycopy(settings, 16, c, 36, 11);
        put(c, 47, le(stream(2).length, 2), le(humidities.size(), 4), le(GROUP, 2));
        System.arraycopy(settings, 27, c, 55, 7);
        put(c, 62, le(stream(4).length, 2), le(motion.size(), 4), le(ACC_GROUP, 2));
        System.arraycopy(settings, 34, c, 70, 10);
        System.arraycopy(location, 0, c, 80, 14);
        put(c, 94, le(2950, 2));
        put(c, 103, le(status, 4));
        System.arraycopy(settings, 44, c, 107, 30);
        return c;
    }

    /** [2] stream, [3..4] offset: answers stream, offset, length and up to CHUNK bytes from there. */
    private byte[] compressed(byte[] f) {
        if (f.length < 5) {
            return reply(0x8A, BAD_FRAME, new byte[0]);
        }
        byte[] stream = stream(f[2]);
        int offset = le(f, 3, 2, false);
        byte[] chunk = Arrays.copyOfRange(stream, Math.min(offset, stream.length),
                Math.min(offset + CHUNK, stream.length));
        return reply(0x8A, OK, cat(new byte[]{f[2]}, le(offset, 2), le(chunk.length, 2), chunk));
    }

    /** The logged values of stream 1, 2 or 4 in groups, and their hash; empty while none. */
    private byte[] stream(int type) {
        List<Integer> values = type == 1 ? temperatures : type == 2 ? humidities : type == 4 ? motion : null;
        if (values == null || values.isEmpty() || !configured()) {
            return new byte[0];
        }
        int accuracy = type == 1 ? settings[15] : 8;
        int offset = 0;
        if (type == 1) {
            int ymid = (le(settings, 13, 2, true) + le(settings, 11, 2, true)) / 2;
            offset = (1 << (accuracy - 1)) - ymid;
        }
        int group = type == 4 ? ACC_GROUP : GROUP;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer hashed = ByteBuffer.allocate(1 + 4 * values.size()).order(ByteOrder.LITTLE_ENDIAN);
        hashed.put((byte) accuracy);
        for (int start = 0; start < values.size(); start += group) {
            List<Integer> part = values.subList(start, Math.min(values.size(), start + group));
            byte[] packed = new byte[(part.size() * accuracy + 7) / 8];
            for (int i = 0; i < part.size(); i++) {
                int raw = part.get(i) + offset;
                hashed.putInt(part.get(i));
                for (int b = 0; b < accuracy; b++) {
                    int bit = i * accuracy + b;
                    packed[bit >> 3] |= ((raw >> b) & 1) << (bit & 7);
                }
            }
            out.write(le(packed.length, 2), 0, 2);
            out.write(packed, 0, packed.length);
        }
        byte[] hash = hmac(signature, hashed.array());
        out.write(hash, 0, hash.length);
        return out.toByteArray();
    }

    private static byte[] reply(int id, int result, byte[] payload) {
        return cat(new byte[]{(byte) id, 1}, le(result, 4), payload);
    }

    // ---------------------------------------------------------------- tag memory and NDEF

    @Override
    synchronized byte[] command(byte[] frame) {
        if (frame.length == 0) {
            return null;
        }
        int page = frame.length > 1 ? frame[1] & 0xFF : -1;
        switch (frame[0] & 0xFF) {
            case 0x60:
                return VERSION.clone();
            case 0x30:
                if (page < 0 || page >= PAGES) {
                    return null;
                }
                byte[] out = new byte[16];
                for (int i = 0; i < 16; i++) {
                    out[i] = pages[(page * 4 + i) % pages.length];
                }
                return out;
            case 0xA2:
                if (frame.length < 6 || page < 2 || page >= PAGES) {
                    return null;
                }
                // lock bytes (page 2 bytes 2..3, page 226) only ever get bits set
                for (int i = 0; i < 4; i++) {
                    boolean lockByte = page == 226 || (page == 2 && i >= 2);
                    if (page != 2 || lockByte) {
                        pages[page * 4 + i] = (byte) (lockByte ? pages[page * 4 + i] | frame[2 + i] : frame[2 + i]);
                    }
                }
                return new byte[]{0x0A};
            default:
                return null;
        }
    }

    @Override
    synchronized NdefMessage ndef() {
        return memory;
    }

    /** A command record is answered at once: the answer replaces it in memory. */
    @Override
    public synchronized int ndefWrite(int nativeHandle, NdefMessage msg) {
        if (!isPresent(nativeHandle)) {
            return -1;
        }
        memory = msg;
        NdefRecord r = msg.getRecords()[0];
        byte[] f = r.getPayload();
        if (r.getTnf() == NdefRecord.TNF_MIME_MEDIA && f.length >= 2 && f[1] == 0) {
            memory = new NdefMessage(NdefRecord.createMime("n/p", answer(f)));
        }
        return 0;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return true;
    }

    @Override
    void onDeselect() {
    }

    // ---------------------------------------------------------------- bytes

    static byte[] le(int value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /** n bytes little-endian at off; signed when asked (2 or 4 bytes). */
    static int le(byte[] b, int off, int n, boolean signed) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return signed && n == 2 ? (short) v : v;
    }

    private static void put(byte[] to, int off, byte[]... parts) {
        byte[] all = cat(parts);
        System.arraycopy(all, 0, to, off, all.length);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

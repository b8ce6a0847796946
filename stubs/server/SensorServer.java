// The sensor tag SDK's endpoints of the replacement server (AlvalinServer): configuration signatures, and verification of logged data against the tags' hashes, for the sensors of AlvalinRecords.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /sensor/api/v1/config/signature {uid, vid, versionNo (salt), appId, data}: data is the hex
 * of the 105-byte configuration block, which ends in the tag's uid, vid and salt. Answers
 * {signature, timestamp (epoch s)}; the signature is HMAC-SHA256 under the tag's key of the
 * timestamp (4 bytes LE) and the block, the same bytes the device config block holds at 23..131.
 * <p>
 * POST /sensor/api/v1/data/verify {appId, config, data, groupSize, signature, uid, vid} and
 * /sensor/api/v1/data/batch-verify {appId, saltNo, signature, modelList}: answer {result} "PASS"
 * or "FAIL". A data set passes when signature is the tag's hash of the values: HMAC-SHA256, keyed
 * with the configuration's signature, of the accuracy byte and each value as a 4-byte integer
 * (temperatures in tenths under the configured accuracy, humidity and acceleration bytes under 8
 * bits). A batch passes when every set passes and signature is SHA-256 of their hashes in order.
 * <p>
 * Codes: 3007 sensor unknown or not the one named; 1005 sensor of another project; 1002 bad block.
 */
final class SensorServer {
    private final AlvalinRecords records;

    SensorServer(AlvalinRecords records) {
        this.records = records;
    }

    Object signConfig(JsonObject in) {
        AlvalinRecords.Sensor sensor = sensorOf(s(in, "uid"), s(in, "appId"));
        byte[] block = hexOrNull(s(in, "data"));
        if (block == null || block.length != 105) {
            throw new AlvalinServer.Fail(1002, "configuration block must be 105 bytes");
        }
        if (!sensor.vid.equals(AlvalinRecords.canonicalVid(s(in, "vid")))
                || !sensor.saltNo.equalsIgnoreCase(s(in, "versionNo"))
                || !Arrays.equals(Arrays.copyOfRange(block, 74, 105), ids(sensor))) {
            throw new AlvalinServer.Fail(3007, "not the sensor provisioned under this uid");
        }
        long timestamp = System.currentTimeMillis() / 1000;
        byte[] signed = ByteBuffer.allocate(109).order(ByteOrder.LITTLE_ENDIAN).putInt((int) timestamp).put(block).array();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("signature", AlvalinRecords.hex(hmac(sensor.key(), signed)).toLowerCase());
        out.put("timestamp", timestamp);
        return out;
    }

    Object verify(JsonObject in) {
        return result(genuine(in, s(in, "appId")));
    }

    Object batchVerify(JsonObject in) {
        JsonArray models = in.has("modelList") && in.get("modelList").isJsonArray()
                ? in.getAsJsonArray("modelList") : new JsonArray();
        boolean pass = models.size() > 0;
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (JsonElement e : models) {
            JsonObject model = e.getAsJsonObject();
            byte[] config = config(model);
            pass &= genuine(model, s(in, "appId"))
                    && AlvalinRecords.hex(Arrays.copyOfRange(config, 128, 132)).equalsIgnoreCase(s(in, "saltNo"));
            byte[] hash = hexOrNull(s(model, "signature"));
            hashes.write(hash == null ? new byte[0] : hash, 0, hash == null ? 0 : hash.length);
        }
        pass &= AlvalinRecords.hex(sha256(hashes.toByteArray())).equalsIgnoreCase(s(in, "signature"));
        return result(pass);
    }

    /** Whether a data set's hash is the one its tag made of these values under this config. */
    private boolean genuine(JsonObject model, String appId) {
        byte[] config = config(model);
        String uid = AlvalinRecords.hex(Arrays.copyOfRange(config, 101, 108));
        AlvalinRecords.Sensor sensor = sensorOf(uid, appId);
        if (!Arrays.equals(Arrays.copyOfRange(config, 101, 132), ids(sensor)) || !uid.equalsIgnoreCase(s(model, "uid"))
                || !sensor.vid.equals(AlvalinRecords.canonicalVid(s(model, "vid")))) {
            return false;
        }
        byte[] sessionKey = hmac(sensor.key(), Arrays.copyOfRange(config, 23, 132));
        byte[] hash = hexOrNull(s(model, "signature"));
        JsonArray data = model.has("data") && model.get("data").isJsonArray() ? model.getAsJsonArray("data") : new JsonArray();
        return hash != null && (hash(sessionKey, config[42], data, 10).equals(AlvalinRecords.hex(hash))
                || hash(sessionKey, 8, data, 1).equals(AlvalinRecords.hex(hash)));
    }

    /** The tag's hash of the values times scale, or "" when they are not whole at that scale. */
    private static String hash(byte[] sessionKey, int accuracy, JsonArray data, int scale) {
        ByteBuffer message = ByteBuffer.allocate(1 + 4 * data.size()).order(ByteOrder.LITTLE_ENDIAN);
        message.put((byte) accuracy);
        for (JsonElement e : data) {
            double value = e.getAsDouble() * scale;
            long whole = Math.round(value);
            if (Math.abs(value - whole) > 1e-3) {
                return "";
            }
            message.putInt((int) whole);
        }
        return AlvalinRecords.hex(hmac(sessionKey, message.array()));
    }

    private static byte[] config(JsonObject model) {
        byte[] config = hexOrNull(s(model, "config"));
        if (config == null || config.length != 132) {
            throw new AlvalinServer.Fail(1002, "device config block must be 132 bytes");
        }
        return config;
    }

    private AlvalinRecords.Sensor sensorOf(String uid, String appId) {
        AlvalinRecords.Sensor sensor = records.sensorByUid(uid);
        if (sensor == null) {
            throw new AlvalinServer.Fail(3007, "sensor unknown");
        }
        if (!sensor.projectId.equals(appId)) {
            throw new AlvalinServer.Fail(1005, "sensor belongs to another verify id");
        }
        return sensor;
    }

    /** uid, vid and salt as the blocks end in them */
    private static byte[] ids(AlvalinRecords.Sensor sensor) {
        return ByteBuffer.allocate(31).put(AlvalinRecords.hex(sensor.uid)).put(AlvalinRecords.hex(sensor.vid))
                .put(AlvalinRecords.hex(sensor.saltNo)).array();
    }

    private static Object result(boolean pass) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", pass ? "PASS" : "FAIL");
        return out;
    }

    private static String s(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static byte[] hexOrNull(String hex) {
        if (hex.startsWith("0x")) {
            hex = hex.substring(2);
        }
        return hex.matches("([0-9a-fA-F]{2})*") ? AlvalinRecords.hex(hex) : null;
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

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

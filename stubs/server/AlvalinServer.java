// Stand-in for the NFC and UHF SDKs' verification server (registration, vid info, catalogue, chip checks), working from AlvalinRecords.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call is a POST of JSON and is answered 200 with {code, message, data}; code 1 is success.
 * Codes used: 100001 token missing, unknown or expired; 100003 verify id not registered; 100006
 * registration signature wrong or challenge unknown; 1005 the vid belongs to another verify id;
 * 3007 vid or chip unknown; 3008 request number or challenge unknown or used; 1002 bad request.
 * <p>
 * Registration: POST /app-agent/api/v1/challenge {appId} gives {appId: the signing app, challengeId};
 * POST /app-agent/api/v1/token {appId, signAppId, signInfo, challengeId} gives {token, expire (epoch
 * ms)} when signInfo is the lower-case hex HMAC-SHA256 of the challenge under the signing app's
 * secret. Tokens are sent back as the x-api-token header.
 * <p>
 * Sensor tags: see SensorServer.
 */
public class AlvalinServer {

    private static final long TOKEN_MILLIS = 2 * 3600 * 1000L;
    private static final long CHALLENGE_MILLIS = 5 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final AlvalinRecords records;

    /** registration challenge to the verify id it was issued for */
    private final Map<String, Issued> challenges = new HashMap<>();
    /** token to the verify id it was issued for */
    private final Map<String, Issued> tokens = new HashMap<>();
    /** Type 4 challenges, single use */
    private final Map<String, Issued> chipChallenges = new HashMap<>();
    /** request number of a password or signature check to the vid it was issued for */
    private final Map<String, String> requestNos = new HashMap<>();
    /** vid access tokens given out, to the vid */
    private final Map<String, String> vidAccessTokens = new LinkedHashMap<>();
    /** last counter seen per vid (check-count, password requests) */
    private final Map<String, Integer> counts = new HashMap<>();
    /** last dynamic url counter accepted per vid */
    private final Map<String, Long> dynamicCounters = new HashMap<>();
    /** reason of the last failure given for a UHF chip, by vid as sent */
    private final Map<String, Integer> uhfFailReasons = new HashMap<>();

    private static final class Issued {
        final String owner;
        final long expiresAt;

        Issued(String owner, long expiresAt) {
            this.owner = owner;
            this.expiresAt = expiresAt;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AlvalinServer(HttpServer http, AlvalinRecords records) {
        this.http = http;
        this.records = records;
    }

    public static AlvalinServer start(int port) throws IOException {
        return start(port, AlvalinRecords.shipped());
    }

    public static AlvalinServer start(int port, AlvalinRecords records) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AlvalinServer server = new AlvalinServer(http, records);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public AlvalinRecords records() {
        return records;
    }

    /** The vid a vid access token was given for, or null. */
    public synchronized String vidOfAccessToken(String vidAccessToken) {
        return vidAccessTokens.get(vidAccessToken);
    }

    public static void main(String[] args) throws Exception {
        AlvalinServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("NFC SDK server stand-in listening on http://127.0.0.1:" + server.port());
        for (String chip : server.vids()) {
            System.out.println("  " + chip);
        }
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object data;
        int code = 1;
        String message = "success";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject in = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            data = call(path, in, ex.getRequestHeaders().getFirst("x-api-token"));
        } catch (Fail f) {
            data = null;
            code = f.code;
            message = f.getMessage();
        } catch (RuntimeException e) {
            data = null;
            code = 1002;
            message = "bad request: " + e;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        out.put("data", data);
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object call(String path, JsonObject in, String token) {
        switch (path) {
            case "/app-agent/api/v1/challenge":
                return challenge(in);
            case "/app-agent/api/v1/token":
                return token(in);
            case "/app-agent/api/v1/baseinfo":
                return baseInfo(in);
            case "/api/v1/version":
                return version(in);
            default:
                break;
        }
        String appId = appIdOf(token);
        switch (path) {
            case "/app-agent/api/v1/vidinfo":
                return vidInfo(appId, in);
            case "/algorithm/v3/verify/password":
            case "/app-agent/api/v1/vid/fetchpassword":
                return password(appId, in);
            case "/algorithm/v3/verify/check-private-key":
            case "/app-agent/api/v1/vid/checkprivatekey":
                return checkPrivateKey(appId, in);
            case "/algorithm/v3/verify/get-challenge-id":
                return chipChallenge();
            case "/algorithm/v3/verify/asym-validate-with-challenge-id":
                return checkSignature(appId, in);
            case "/algorithm/v3/verify/check-count":
                return checkCount(in);
            case "/algorithm/v3/verify/externalVerify":
                return externalVerify(appId, in);
            case "/algorithm/v3/verify/batch-password":
                return batchPassword(in);
            case "/algorithm/v3/verify/batch-validate1":
                return batchValidate(in, AlvalinRecords.MR6P);
            case "/algorithm/v3/verify/batch-validate2":
                return batchValidate(in, AlvalinRecords.M4QT);
            case "/sensor/api/v1/config/signature":
                return new SensorServer(records).signConfig(in);
            case "/sensor/api/v1/data/verify":
                return new SensorServer(records).verify(in);
            case "/sensor/api/v1/data/batch-verify":
                return new SensorServer(records).batchVerify(in);
            default:
                throw new Fail(1002, "unknown path " + path);
        }
    }

    private static String s(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return AlvalinRecords.hex(b).toLowerCase();
    }

    // ---------------------------------------------------------------- registration

    private Object challenge(JsonObject in) {
        String appId = s(in, "appId");
        String signer = records.projects.get(appId);
        if (signer == null) {
            throw new Fail(100003, "verify id not registered");
        }
        String challengeId = newId(16);
        challenges.put(challengeId, new Issued(appId, System.currentTimeMillis() + CHALLENGE_MILLIS));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("appId", signer);
        out.put("challengeId", challengeId);
        return out;
    }

    private Object token(JsonObject in) {
        String appId = s(in, "appId");
        String signer = records.projects.get(appId);
        if (signer == null) {
            throw new Fail(100003, "verify id not registered");
        }
        Issued issued = challenges.remove(s(in, "challengeId"));
        if (issued == null || !issued.owner.equals(appId) || issued.expiresAt < System.currentTimeMillis()) {
            throw new Fail(100006, "challenge unknown, used or expired");
        }
        AlvalinRecords.Signer signerRecord = records.signers.get(s(in, "signAppId"));
        if (!signer.equals(s(in, "signAppId")) || signerRecord == null) {
            throw new Fail(100006, "wrong signing app");
        }
        String expected = AlvalinRecords.hex(AlvalinRecords.hmac(
                signerRecord.secret.getBytes(StandardCharsets.UTF_8), s(in, "challengeId"))).toLowerCase();
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                s(in, "signInfo").toLowerCase().getBytes(StandardCharsets.UTF_8))) {
            throw new Fail(100006, "signature does not match");
        }
        String token = newId(24);
        long expire = System.currentTimeMillis() + TOKEN_MILLIS;
        tokens.put(token, new Issued(appId, expire));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", token);
        out.put("expire", expire);
        return out;
    }

    private String appIdOf(String token) {
        Issued issued = token == null ? null : tokens.get(token);
        if (issued == null || issued.expiresAt < System.currentTimeMillis()) {
            throw new Fail(100001, "token invalid");
        }
        return issued.owner;
    }

    // ---------------------------------------------------------------- vids and catalogue

    private AlvalinRecords.Chip chipOf(String vid) {
        AlvalinRecords.Chip chip = records.chipByVid(vid);
        if (chip == null) {
            throw new Fail(3007, "vid unknown");
        }
        return chip;
    }

    private static void checkProject(String appId, AlvalinRecords.Chip chip) {
        if (!chip.projectId.equals(appId)) {
            throw new Fail(1005, "vid belongs to another verify id");
        }
    }

    private Object vidInfo(String appId, JsonObject in) {
        AlvalinRecords.Chip chip = chipOf(s(in, "vid"));
        checkProject(appId, chip);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authorizedUrl", authorized(chip, s(in, "domain")) ? 1 : 0);
        out.put("chaintype", records.products.get(chip.productId).chaintype);
        out.put("chipType", chip.type);
        out.put("tcVersion", chip.tcVersion);
        out.put("tcUrl", "");
        return out;
    }

    private static boolean authorized(AlvalinRecords.Chip chip, String domain) {
        if (domain.isEmpty()) {
            return false;
        }
        try {
            String host = new URI(domain).getHost();
            return host != null && chip.authorizedDomains.contains(host.toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    private Object baseInfo(JsonObject in) {
        AlvalinRecords.Chip chip = chipOf(s(in, "vid"));
        AlvalinRecords.Product product = records.products.get(chip.productId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("vid", chip.vid);
        out.put("name", product.name);
        out.put("image", "");
        out.put("url", chip.url);
        out.put("hasbaseinfo", 1);
        out.put("hasmoreinfo", 0);
        out.put("hastrackinfo", 0);
        out.put("hasownership", 0);
        out.put("moreinfourl", "");
        out.put("trackinfourl", "");
        out.put("platform", "android");
        out.put("status", product.status);
        out.put("chaintype", product.chaintype);
        out.put("chipType", chip.type);
        return out;
    }

    private Object version(JsonObject in) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("latestVersion", "3.0.0");
        out.put("versionCode", 300);
        out.put("id", 1);
        out.put("description", "");
        out.put("platformType", s(in, "platformType"));
        out.put("update", 0);
        out.put("url", "");
        out.put("releasets", 0);
        out.put("appHash", "");
        out.put("latestAppHash", "");
        return out;
    }

    // ---------------------------------------------------------------- NTAG / NFC-V chips

    /**
     * The access password of the chip's private key memory. It is derived for the uid the chip
     * was provisioned with, so a copy on another uid can't open its private block.
     */
    private Object password(String appId, JsonObject in) {
        AlvalinRecords.Chip chip = chipOf(s(in, "vid"));
        checkProject(appId, chip);
        if (!s(in, "projectAppId").isEmpty() && !chip.projectId.equals(s(in, "projectAppId"))) {
            throw new Fail(1005, "vid belongs to another verify id");
        }
        if (!AlvalinRecords.NTAG213.equals(chip.type) && !AlvalinRecords.NFCV.equals(chip.type)) {
            throw new Fail(1002, "chip has no password");
        }
        String requestNo = newId(12);
        requestNos.put(requestNo, chip.vid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("password", chip.password());
        out.put("requestNo", requestNo);
        return out;
    }

    /**
     * success: the request was checked; tampered: the private key or uid is not what the chip was
     * given, or the counter went back.
     */
    private Object checkPrivateKey(String appId, JsonObject in) {
        AlvalinRecords.Chip chip = chipOf(s(in, "vid"));
        checkProject(appId, chip);
        String forVid = requestNos.remove(s(in, "requestNo"));
        if (forVid == null || !forVid.equals(chip.vid)) {
            throw new Fail(3008, "request number unknown or used");
        }
        boolean tampered = !chip.privateKey().equalsIgnoreCase(s(in, "privateKey"))
                || !chip.uid().equalsIgnoreCase(s(in, "uid"))
                || !chip.saltNo().equalsIgnoreCase(s(in, "saltNo"))
                || countWentBack(chip.vid, in);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("tampered", tampered);
        out.put("vidAccessToken", tampered ? null : accessToken(chip.vid));
        return out;
    }

    private boolean countWentBack(String vid, JsonObject in) {
        if (!in.has("count")) {
            return false;
        }
        int count = in.get("count").getAsInt();
        Integer last = counts.get(vid);
        counts.put(vid, last == null ? count : Math.max(last, count));
        return last != null && count < last;
    }

    private String accessToken(String vid) {
        String token = newId(16);
        vidAccessTokens.put(token, vid);
        return token;
    }

    // ---------------------------------------------------------------- Type 4 chips

    private Object chipChallenge() {
        String challengeId = newId(16);
        chipChallenges.put(challengeId, new Issued("", System.currentTimeMillis() + CHALLENGE_MILLIS));
        return challengeId;
    }

    /**
     * The chip signs SHA-256 of the challenge's UTF-8 bytes with its P-256 key (ECDSA, DER); a
     * signature the chip's public key does not verify marks it tampered.
     */
    private Object checkSignature(String appId, JsonObject in) {
        String challengeId = new String(AlvalinRecords.hex(s(in, "timestamp")), StandardCharsets.UTF_8);
        Issued issued = chipChallenges.remove(challengeId);
        if (issued == null || issued.expiresAt < System.currentTimeMillis()) {
            throw new Fail(3008, "challenge unknown or used");
        }
        AlvalinRecords.Chip chip = records.chipByUid(s(in, "uid"));
        if (chip == null || !AlvalinRecords.TYPE4.equals(chip.type)) {
            throw new Fail(3007, "chip unknown");
        }
        checkProject(appId, chip);
        boolean valid;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(challengeId.getBytes(StandardCharsets.UTF_8));
            Signature verifier = Signature.getInstance("NONEwithECDSA");
            verifier.initVerify(chip.verifyingKey());
            verifier.update(digest);
            valid = verifier.verify(AlvalinRecords.hex(s(in, "signature")));
        } catch (Exception e) {
            valid = false;
        }
        boolean tampered = !valid || !chip.saltNo().equalsIgnoreCase(s(in, "saltNo"));
        String requestNo = newId(12);
        requestNos.put(requestNo, chip.vid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("tampered", tampered);
        out.put("requestNo", requestNo);
        return out;
    }

    /** Records the counter read with a signature check. */
    private Object checkCount(JsonObject in) {
        String vid = requestNos.remove(s(in, "requestNo"));
        if (vid == null || !vid.equals(AlvalinRecords.canonicalVid(s(in, "vid")))) {
            throw new Fail(3008, "request number unknown or used");
        }
        countWentBack(vid, in);
        return null;
    }

    // ---------------------------------------------------------------- dynamic url chips

    /**
     * did must be the chip's code for cid, and cid must be higher than any accepted before (a
     * copied url replays an old one).
     */
    private Object externalVerify(String appId, JsonObject in) {
        AlvalinRecords.Chip chip = chipOf(s(in, "vid"));
        checkProject(appId, chip);
        if (!AlvalinRecords.EXTERNAL.equals(chip.type)) {
            throw new Fail(3007, "not a dynamic url chip");
        }
        String cid = s(in, "cid");
        long counter;
        try {
            counter = Long.parseLong(cid, 16);
        } catch (NumberFormatException e) {
            counter = -1;
        }
        boolean codeOk = counter >= 0 && chip.dynamicCode(cid).equalsIgnoreCase(s(in, "did"));
        Long last = dynamicCounters.get(chip.vid);
        boolean fresh = last == null || counter > last;
        if (codeOk && fresh) {
            dynamicCounters.put(chip.vid, counter);
        }
        boolean tampered = !codeOk || !fresh;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", !tampered);
        out.put("tampered", tampered);
        out.put("ttStatus", chip.ttStatus);
        out.put("vidAccessToken", tampered ? null : accessToken(chip.vid));
        return out;
    }

    // ---------------------------------------------------------------- UHF chips

    /** The reason the last UHF batch check gave for a chip, or null when none failed it. */
    public synchronized Integer uhfFailReason(String vid) {
        return uhfFailReasons.get(vid);
    }

    /** The record of a UHF chip of the request's project and of that type, or null. */
    private AlvalinRecords.Chip uhfChip(JsonObject in, JsonObject chip, String type) {
        AlvalinRecords.Chip record = records.chipByVid(s(chip, "vid"));
        return record != null && type.equals(record.type) && record.projectId.equals(s(in, "projectAppId"))
                ? record : null;
    }

    /**
     * The access password of each M4QT chip sent, derived for the TID it was provisioned with;
     * chips with no record or another salt are left out. Vids are echoed as sent.
     */
    private Object batchPassword(JsonObject in) {
        List<Map<String, Object>> chips = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("chips")) {
            JsonObject chip = e.getAsJsonObject();
            AlvalinRecords.Chip record = uhfChip(in, chip, AlvalinRecords.M4QT);
            if (record != null && record.saltNo().equalsIgnoreCase(s(chip, "saltNo"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("vid", s(chip, "vid"));
                item.put("password", record.password());
                chips.add(item);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("chips", chips);
        return out;
    }

    /**
     * failList names each chip sent that is not the one provisioned under its vid, with a reason:
     * 1 the salt number is not the one written, 2 the vid is unknown (or of another project or chip
     * type) or the TID or private key are not those the chip was given, 3 the private key is empty.
     */
    private Object batchValidate(JsonObject in, String type) {
        boolean qt = AlvalinRecords.M4QT.equals(type);
        List<Map<String, Object>> failList = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("chips")) {
            JsonObject chip = e.getAsJsonObject();
            AlvalinRecords.Chip record = uhfChip(in, chip, type);
            int reason = 0;
            if (record == null) {
                reason = 2;
            } else if (!record.saltNo().equalsIgnoreCase(s(chip, "saltNo"))) {
                reason = 1;
            } else if (qt && s(chip, "privateKey").isEmpty()) {
                reason = 3;
            } else if (!record.tagId.equalsIgnoreCase(s(chip, "uid"))
                    || qt && !record.privateKey().equalsIgnoreCase(s(chip, "privateKey"))) {
                reason = 2;
            }
            if (reason != 0) {
                Map<String, Object> fail = new LinkedHashMap<>();
                fail.put("vid", s(chip, "vid"));
                fail.put("reason", reason);
                failList.add(fail);
                uhfFailReasons.put(s(chip, "vid"), reason);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("failList", failList);
        return out;
    }

    /** The chips of the records (name, type, vid), for a user listing what the server knows. */
    public synchronized List<String> vids() {
        List<String> out = new ArrayList<>();
        for (AlvalinRecords.Chip c : records.chips) {
            out.add(c.name + " " + c.type + " " + c.vid);
        }
        return out;
    }
}

// Stand-in for the app's backend REST server (/api/services/app/...) and for WeChat's sns/oauth2 token exchange.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps everything in memory (uploaded files go to java.io.tmpdir/server-stub-uploads) and answers the
 * app's calls in the shapes it reads. Every app call gets 200 with JSON; failures fill "message".
 * <p>
 * Calls of its own, for a user or a test (parameters as query or form fields):
 * <ul>
 * <li>GET  /stub/lastCode?to=phone-or-email : the last verification code sent there, as plain text (404 if none)</li>
 * <li>POST /stub/oneKeyToken?phone=digits : issues a one-key login token for that phone, as plain text; LoginByTX
 *     takes it once</li>
 * <li>POST /stub/favourite with userId (or tocken), code, goodsName, url, note, iconURL : adds a favourite for
 *     that user (replacing one with the same code), answers it as JSON</li>
 * <li>GET  /uploads/name : a file stored by Helper/FileSaveFromString</li>
 * <li>GET  /static/privacy.html, /static/support.html : the pages the app's privacy_url_* and support_url name</li>
 * </ul>
 */
public class EcotracServer {

    private static final String API = "/api/services/app/";
    private static final long TOKEN_SECONDS = 7 * 24 * 3600;
    private static final long CODE_MILLIS = 10 * 60 * 1000;
    private static final String[] PLATFORMS = {"wx", "alipay", "qq"};
    private static final File UPLOADS = new File(System.getProperty("java.io.tmpdir"), "server-stub-uploads");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    private final List<Store.User> users = new ArrayList<>();
    private final Map<String, Store.Session> sessions = new HashMap<>();
    private final Map<String, Store.Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> oneKeyTokens = new HashMap<>();
    private final List<Store.Address> addresses = new ArrayList<>();
    private final List<Store.Favourite> favourites = new ArrayList<>();
    private final List<Store.Report> reports = new ArrayList<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private int nextId = 1;

    private EcotracServer(HttpServer http) {
        this.http = http;
        // A placeholder, as in the app: no valid scanner licence is made here.
        settings.put("Android_YCM_APIKEY", "YOUR_LICENSE_KEY");
    }

    public static EcotracServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        EcotracServer server = new EcotracServer(http);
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

    /** The reports CreateReport stored, as JSON: [{id, userId, adviceNote, isReport, photoURLS, creationTime}]. */
    public synchronized String reports() {
        return gson.toJson(reports);
    }

    /** The settings GetSettings answers with; a caller may change them. */
    public Map<String, String> settings() {
        return settings;
    }

    public static void main(String[] args) throws Exception {
        EcotracServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A failed call: message goes to the envelope, needRegister to a login answer. */
    private static class Fail extends RuntimeException {
        final boolean needRegister;

        Fail(String message) {
            this(message, false);
        }

        Fail(String message, boolean needRegister) {
            super(message);
            this.needRegister = needRegister;
        }
    }

    /** One request: query, form fields and JSON body, read through one lookup. */
    private static class Req {
        final HttpExchange ex;
        final Map<String, String> query;
        final Map<String, String> form;
        final JsonObject json;

        Req(HttpExchange ex, Map<String, String> query, Map<String, String> form, JsonObject json) {
            this.ex = ex;
            this.query = query;
            this.form = form;
            this.json = json;
        }

        String p(String name) {
            if (form.containsKey(name)) return form.get(name);
            JsonElement e = json.get(name);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
            return query.get(name);
        }

        String need(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(name + " is required");
            return v.trim();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = new JsonObject();
            Map<String, String> form = new HashMap<>();
            if (body.trim().startsWith("{")) json = JsonParser.parseString(body).getAsJsonObject();
            else form = parse(body);
            Req r = new Req(ex, parse(ex.getRequestURI().getRawQuery()), form, json);
            if (path.startsWith("/uploads/")) serveFile(ex, path.substring("/uploads/".length()));
            else if (path.startsWith("/static/")) servePage(ex, path.substring("/static/".length()));
            else if (path.startsWith("/stub/")) {
                try {
                    stub(r, path.substring("/stub/".length()));
                } catch (Fail f) {
                    send(ex, 400, "text/plain", f.getMessage());
                }
            }
            else if (path.equals("/sns/oauth2/access_token")) send(ex, 200, "application/json", gson.toJson(wechat(r)));
            else if (path.equals(API + "Configuration/GetSettings")) send(ex, 200, "application/json", gson.toJson(getSettings()));
            else if (path.equals(API + "Helper/FileSaveFromString")) send(ex, 200, "application/json", gson.toJson(upload(r)));
            else if (path.startsWith(API)) api(r, path.substring(API.length()));
            else envelope(ex, null, "unknown path " + path);
        } catch (Exception e) {
            envelope(ex, null, "server error: " + e);
        }
    }

    private void api(Req r, String name) throws IOException {
        Object result;
        String message = null;
        try {
            result = call(r, name);
        } catch (RuntimeException e) {
            // Fail carries its own message; a parse error (number, date) is a bad value sent.
            message = e instanceof Fail ? e.getMessage() : "bad value: " + e.getMessage();
            result = failResult(name, message, e instanceof Fail && ((Fail) e).needRegister);
        }
        envelope(r.ex, result, message);
    }

    /** BaseResponse: {result, message, success}. */
    private void envelope(HttpExchange ex, Object result, String message) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        m.put("success", message == null);
        send(ex, 200, "application/json", gson.toJson(m));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- app endpoints

    private Object call(Req r, String name) {
        switch (name) {
            case "UserInfoService/loginVerify": {
                Store.User u = byLogin(r.need("userName"));
                if (u == null || !u.password.equals(r.need("password"))) throw new Fail("wrong user name or password");
                return login(u, false);
            }
            case "UserInfoService/LoginByTX": {
                // The carrier can't be checked here; the token names the phone it was issued for.
                String phone = oneKeyTokens.remove(r.need("txTocken"));
                if (phone == null) throw new Fail("one-key login token unknown or already used");
                Store.User u = byContact(phone);
                return login(u != null ? u : newUser(phone), false);
            }
            case "UserInfoService/LoginByPhone": {
                Store.User u = byContact(r.need("mobileNo"));
                if (u == null) throw new Fail("no account with this phone number", true);
                return login(u, false);
            }
            case "UserInfoService/wxLogin": return thirdPartyLogin(0, r.need("uId"));
            case "UserInfoService/zfbLogin": return thirdPartyLogin(1, r.need("zfbId"));
            case "UserInfoService/QQLogin": return thirdPartyLogin(2, r.need("uId"));
            case "UserInfoService/sendSms": {
                String phone = r.need("mobileNo");
                if (!phone.matches("\\d+")) throw new Fail("invalid phone number");
                sendCode(phone, r.need("Type"));
                return gson.toJson(sms("OK", "OK"));
            }
            case "UserInfoService/sendEmail": {
                String email = r.need("email");
                if (!email.contains("@")) throw new Fail("invalid e-mail address");
                sendCode(email, r.need("Type"));
                return "True";
            }
            case "UserInfoService/isAvailableRegister": return byContact(r.need("mobileNo")) == null;
            case "UserInfoService/IsUserNameAvailable": return nameFree(r.need("input"), null);
            case "UserInfoService/Register": return register(r);
            case "UserInfoService/RegisterBind": {
                String contact = r.need("phoneNumber");
                int type = Integer.parseInt(r.need("uIdType"));
                String uid = r.need("uID");
                if (type < 0 || type > 2) throw new Fail("unknown uIdType " + type);
                useCode(contact, "binding", r.need("smsVerifyNo"));
                Store.User u = byContact(contact);
                if (u == null) u = newUser(contact);
                bind(u, type, uid);
                return login(u, true);
            }
            case "UserInfoService/ForgetPasswordLoginByPhone": {
                String contact = r.need("mobileNo");
                useCode(contact, "forget", r.need("smsVerifyNo"));
                Store.User u = byContact(contact);
                if (u == null) throw new Fail("no account with this phone number or e-mail", true);
                return login(u, true);
            }
            case "UserInfoService/GetUserInfo": {
                Store.User u = auth(r);
                if (!String.valueOf(u.id).equals(r.p("userId"))) throw new Fail("token does not belong to this user");
                return info(u);
            }
            case "UserInfoService/SubmitUserInfo": return submitUserInfo(auth(r), r);
            case "UserInfoService/ChangePassWord": auth(r).password = r.need("newPassword"); return true;
            case "UserInfoService/ChangeUserName": {
                Store.User u = auth(r);
                String userName = r.need("userName");
                if (!nameFree(userName, u)) throw new Fail("user name already taken");
                u.userName = userName;
                return true;
            }
            case "UserInfoService/ChangeMobile": {
                Store.User u = auth(r);
                String phone = r.need("newMobile");
                if (!phone.matches("\\d+")) throw new Fail("invalid phone number");
                changeContact(u, u.phone, r.p("oldMobile"), phone);
                u.phone = phone;
                return true;
            }
            case "UserInfoService/ChangeEmail": {
                Store.User u = auth(r);
                String email = r.need("newEmail");
                if (!email.contains("@")) throw new Fail("invalid e-mail address");
                changeContact(u, u.email, r.p("oldEmail"), email);
                u.email = email;
                return true;
            }
            case "UserInfoService/LoginOut":
                if (sessions.remove(token(r)) == null) throw new Fail("not logged in");
                return true;
            case "UserInfoService/DeActivate": {
                Store.User u = auth(r);
                users.remove(u);
                sessions.values().removeIf(s -> s.userId == u.id);
                addresses.removeIf(a -> a.userId.equals(String.valueOf(u.id)));
                favourites.removeIf(f -> f.creatorUserId == u.id);
                return true;
            }
            case "UserInfoService/wxBinding": bind(auth(r), 0, r.need("uId")); return true;
            case "UserInfoService/zfbBinding": bind(auth(r), 1, r.need("zfbId")); return true;
            case "UserInfoService/QQBinding": bind(auth(r), 2, r.need("uId")); return true;
            case "UserInfoService/wxUnBinding": return unbind(auth(r), 0);
            case "UserInfoService/zfbUnBinding": return unbind(auth(r), 1);
            case "UserInfoService/QQUnBinding": return unbind(auth(r), 2);
            case "UserInfoService/SubmitAddress":
            case "UserInfoService/ModAddress": return saveAddress(auth(r), r, name.endsWith("ModAddress"));
            case "UserInfoService/AddressDel": {
                Store.Address a = ownAddress(auth(r), r);
                addresses.remove(a);
                return true;
            }
            case "UserInfoService/AddressDef": {
                Store.Address a = ownAddress(auth(r), r);
                makeDefault(a);
                return true;
            }
            case "UserInfoService/AddressDtoLists": {
                Store.User u = ownUser(auth(r), r);
                Store.AddressList list = new Store.AddressList();
                for (Store.Address a : addresses) {
                    if (!a.userId.equals(String.valueOf(u.id))) continue;
                    list.list.add(a);
                    if (a.isDefault) list.id = a.id;
                }
                return list;
            }
            case "UserInfoService/CreateReport": {
                Store.User u = auth(r);
                Store.Report report = gson.fromJson(r.json, Store.Report.class);
                report.id = nextId++;
                report.userId = u.id;
                report.creationTime = LocalDateTime.now().format(TIME);
                if (report.photoURLS == null) report.photoURLS = new ArrayList<>();
                reports.add(report);
                return true;
            }
            case "UserStoresService/GetAll": {
                Store.User u = auth(r);
                int skip = r.p("SkipCount") == null ? 0 : Integer.parseInt(r.p("SkipCount"));
                int max = r.p("MaxResultCount") == null ? 1000 : Integer.parseInt(r.p("MaxResultCount"));
                Store.CollectionResult page = new Store.CollectionResult();
                for (Store.Favourite f : favourites) {
                    if (f.creatorUserId != u.id) continue;
                    if (page.totalCount >= skip && page.items.size() < max) page.items.add(f);
                    page.totalCount++;
                }
                return page;
            }
            case "UserStoresService/CancerCollect": {
                Store.User u = auth(r);
                String code = r.need("Code");
                if (!favourites.removeIf(f -> f.creatorUserId == u.id && f.code.equals(code)))
                    throw new Fail("no favourite with code " + code);
                return true;
            }
            default:
                throw new Fail("unknown call " + name);
        }
    }

    /** What a failed call answers in result, per the type the app reads. */
    private Object failResult(String name, String message, boolean needRegister) {
        switch (name) {
            case "UserInfoService/loginVerify": case "UserInfoService/LoginByTX": case "UserInfoService/LoginByPhone":
            case "UserInfoService/wxLogin": case "UserInfoService/zfbLogin": case "UserInfoService/QQLogin":
                return loginAnswer(false, "", "", 0, message, needRegister, false);
            case "UserInfoService/RegisterBind": case "UserInfoService/ForgetPasswordLoginByPhone":
                return loginAnswer(false, "", "", 0, message, needRegister, true);
            case "UserInfoService/Register": return new Store.RegisterResp(false, message);
            case "UserInfoService/sendSms": return gson.toJson(sms("FAIL", message));
            case "UserInfoService/sendEmail": return "False";
            case "UserInfoService/GetUserInfo": case "UserInfoService/AddressDtoLists": case "UserStoresService/GetAll":
                return null;
            default: return false;
        }
    }

    private Store.RegisterResp register(Req r) {
        String userName = r.need("userName");
        String password = r.need("password");
        String contact = r.p("phoneNumber") != null ? r.need("phoneNumber") : r.need("emailAddress");
        if (!nameFree(userName, null)) throw new Fail("user name already taken");
        if (byContact(contact) != null) throw new Fail("phone number or e-mail already registered");
        useCode(contact, "register", r.need("smsVerifyNo"));
        Store.User u = newUser(contact);
        u.userName = userName;
        u.password = password;
        return new Store.RegisterResp(true, "");
    }

    private boolean submitUserInfo(Store.User u, Req r) {
        String userId = r.p("userId");
        if (userId != null && !userId.equals(String.valueOf(u.id))) throw new Fail("token does not belong to this user");
        String value = r.p("infoValue") == null ? "" : r.p("infoValue").trim();
        switch (r.need("infoType")) {
            case "nickName": u.nickname = value; break;
            case "sex": u.sex = value; break;
            case "birthDay": LocalDate.parse(value); u.birthday = value; break;
            case "height": u.height = number(value, "height"); break;
            case "weight": u.weight = number(value, "weight"); break;
            case "inCome": u.inCome = value; break;
            case "iconUrl": u.avatar = value; break;
            case "selfIntroduction": u.selfIntroduction = value; break;
            default: throw new Fail("unknown infoType " + r.p("infoType"));
        }
        return true;
    }

    private boolean saveAddress(Store.User u, Req r, boolean modify) {
        Store.Address given = gson.fromJson(r.json, Store.Address.class);
        if (!String.valueOf(u.id).equals(given.userId)) throw new Fail("token does not belong to this user");
        Store.Address a;
        if (modify) {
            a = ownAddress(u, given.id);
            given.id = a.id;
            addresses.set(addresses.indexOf(a), given);
        } else {
            given.id = nextId++;
            addresses.add(given);
        }
        if (given.isDefault) makeDefault(given);
        return true;
    }

    private Store.Address ownAddress(Store.User u, Req r) {
        return ownAddress(ownUser(u, r), Integer.parseInt(r.need("Id")));
    }

    private Store.Address ownAddress(Store.User u, int id) {
        for (Store.Address a : addresses)
            if (a.id == id && a.userId.equals(String.valueOf(u.id))) return a;
        throw new Fail("no address " + id + " for this user");
    }

    /** One default address per user. */
    private void makeDefault(Store.Address chosen) {
        for (Store.Address a : addresses)
            if (a.userId.equals(chosen.userId)) a.isDefault = a == chosen;
    }

    private Store.User ownUser(Store.User u, Req r) {
        if (!String.valueOf(u.id).equals(r.p("userId"))) throw new Fail("token does not belong to this user");
        return u;
    }

    // ---------------------------------------------------------------- accounts, tokens, codes

    private Store.User byLogin(String name) {
        for (Store.User u : users) if (u.userName.equalsIgnoreCase(name)) return u;
        return byContact(name);
    }

    private Store.User byContact(String contact) {
        for (Store.User u : users)
            if (contact.equals(u.phone) || (!u.email.isEmpty() && contact.equalsIgnoreCase(u.email))) return u;
        return null;
    }

    private boolean nameFree(String name, Store.User except) {
        for (Store.User u : users) if (u != except && u.userName.equalsIgnoreCase(name)) return false;
        return true;
    }

    /** A new account for a phone or e-mail, named after it while that name is free. */
    private Store.User newUser(String contact) {
        Store.User u = new Store.User();
        u.id = nextId++;
        if (contact.contains("@")) u.email = contact;
        else u.phone = contact;
        u.userName = nameFree(contact, null) ? contact : "user" + u.id;
        users.add(u);
        return u;
    }

    private void changeContact(Store.User u, String current, String old, String next) {
        if (!current.isEmpty() && !current.equalsIgnoreCase(old == null ? "" : old.trim()))
            throw new Fail("the old value does not match");
        Store.User other = byContact(next);
        if (other != null && other != u) throw new Fail(next + " is already used by another account");
    }

    private Object thirdPartyLogin(int type, String id) {
        for (Store.User u : users) if (id.equals(u.bound[type])) return login(u, false);
        throw new Fail("this " + PLATFORMS[type] + " account is not bound yet", true);
    }

    private void bind(Store.User u, int type, String id) {
        for (Store.User other : users)
            if (other != u && id.equals(other.bound[type]))
                throw new Fail("this " + PLATFORMS[type] + " account is bound to another user");
        u.bound[type] = id;
    }

    private boolean unbind(Store.User u, int type) {
        if (u.bound[type] == null) throw new Fail(PLATFORMS[type] + " is not bound");
        u.bound[type] = null;
        return true;
    }

    /** LoginResp, or LoginNewBean (needRegister as text) when newBean. */
    private Object login(Store.User u, boolean newBean) {
        String token = hex(16);
        sessions.put(token, new Store.Session(u.id, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return loginAnswer(true, String.valueOf(u.id), token, (int) TOKEN_SECONDS, "", false, newBean);
    }

    private static Map<String, Object> loginAnswer(boolean ok, String userId, String token, int seconds, String msg,
                                                   boolean needRegister, boolean newBean) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("loginSuccess", ok);
        m.put("userId", userId);
        m.put("userToken", token);
        m.put("expireInSeconds", seconds);
        m.put("msg", msg);
        m.put("needRegister", newBean ? String.valueOf(needRegister) : needRegister);
        return m;
    }

    /** The token sent as form/query "tocken", query "tochen" or the Authorization header. */
    private static String token(Req r) {
        String t = r.p("tocken");
        if (t == null) t = r.p("tochen");
        if (t == null) t = r.ex.getRequestHeaders().getFirst("Authorization");
        return t == null ? "" : t.trim();
    }

    private Store.User auth(Req r) {
        Store.Session s = sessions.get(token(r));
        if (s != null && s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token(r));
            s = null;
        }
        if (s != null) for (Store.User u : users) if (u.id == s.userId) return u;
        throw new Fail("not logged in or token expired");
    }

    private void sendCode(String to, String type) {
        if (!type.equals("register") && !type.equals("forget") && !type.equals("binding"))
            throw new Fail("unknown code type " + type);
        if (type.equals("register") && byContact(to) != null) throw new Fail(to + " is already registered");
        if (type.equals("forget") && byContact(to) == null) throw new Fail("no account with " + to);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(to.toLowerCase() + "|" + type, new Store.Code(code, System.currentTimeMillis()));
        lastCodes.put(to.toLowerCase(), code);
    }

    /** Checks a code and uses it up. */
    private void useCode(String to, String type, String given) {
        String key = to.toLowerCase() + "|" + type;
        Store.Code c = codes.get(key);
        if (c == null || System.currentTimeMillis() - c.sentAt > CODE_MILLIS || !c.value.equals(given.trim()))
            throw new Fail("wrong or expired verification code");
        codes.remove(key);
    }

    private Map<String, String> sms(String code, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        m.put("RequestId", UUID.randomUUID().toString());
        m.put("BizId", hex(8));
        return m;
    }

    private Map<String, Object> info(Store.User u) {
        Store.Address def = null;
        for (Store.Address a : addresses) if (a.isDefault && a.userId.equals(String.valueOf(u.id))) def = a;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", String.valueOf(u.id));
        m.put("avatar", u.avatar);
        m.put("nickname", u.nickname);
        m.put("inCome", u.inCome);
        m.put("level_InCome", "");
        m.put("height", u.height);
        m.put("weight", u.weight);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("selfIntroduction", u.selfIntroduction);
        m.put("address", def == null ? "" : def.provice + def.city + def.area + def.addressDetail);
        m.put("addressId", def == null ? "" : String.valueOf(def.id));
        m.put("isWxBinging", u.bound[0] != null);
        m.put("isZfbBinging", u.bound[1] != null);
        m.put("isFbBinging", false);
        m.put("isGoBinging", false);
        m.put("isTwBinging", false);
        m.put("isQQBinging", u.bound[2] != null);
        m.put("isPgBinging", false);
        m.put("isLinkInBinging", false);
        m.put("userName", u.userName);
        m.put("password", u.password);
        m.put("email", u.email);
        m.put("phone", u.phone);
        return m;
    }

    // ---------------------------------------------------------------- settings, uploads, WeChat, own calls

    /** Read raw by the app: {"result":{"result":[{name, value}, ...]}}. */
    private Map<String, Object> getSettings() {
        List<Map<String, String>> list = new ArrayList<>();
        settings.forEach((k, v) -> {
            Map<String, String> one = new LinkedHashMap<>();
            one.put("name", k);
            one.put("value", v);
            list.add(one);
        });
        return Map.of("result", Map.of("result", list));
    }

    /** Not wrapped: {original, title, url, state}. The field "undefined" holds base64 (with line breaks). */
    private Map<String, String> upload(Req r) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.p("undefined") == null ? "" : r.p("undefined"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            m.put("original", "");
            m.put("title", "");
            m.put("url", "");
            m.put("state", "no image data in field undefined");
            return m;
        }
        String name = UUID.randomUUID() + ((bytes[0] & 0xff) == 0x89 ? ".png" : ".jpg");
        UPLOADS.mkdirs();
        Files.write(new File(UPLOADS, name).toPath(), bytes);
        String host = r.ex.getRequestHeaders().getFirst("Host");
        m.put("original", name);
        m.put("title", name);
        m.put("url", "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/uploads/" + name);
        m.put("state", "SUCCESS");
        return m;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(UPLOADS, name);
        if (!name.matches("[A-Za-z0-9-]+\\.(jpg|png)") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
    }

    private static void servePage(HttpExchange ex, String name) throws IOException {
        String title = name.equals("privacy.html") ? "Privacy policy" : name.equals("support.html") ? "Technical support" : null;
        if (title == null) send(ex, 404, "text/plain", "not found");
        else send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>Served by the backend stand-in.</p></body></html>");
    }

    /** Sign-in stand-in: every code of one WeChat user ("user.once") gives that user's openid and unionid. */
    private Map<String, Object> wechat(Req r) {
        // Only the code and the appid are read here: the secret and grant_type that WeChat
        // requires for this exchange are ignored, so a wrong or missing secret still gets tokens.
        Map<String, Object> m = new LinkedHashMap<>();
        String code = r.p("code");
        if (code == null || code.isEmpty()) {
            m.put("errcode", 40029);
            m.put("errmsg", "invalid code");
            return m;
        }
        // Any non-empty code is accepted, and the same code works any number of times, unlike
        // WeChat, whose codes are short-lived and single use. The user is the text before the
        // first dot, so "alice.1" and "alice.2" give the same openid and unionid, and a code with
        // no dot is its own user.
        String user = code.split("\\.")[0];
        // The tokens are SHA-256 hex digests of the code, so repeating a code gives the same
        // access and refresh token rather than new ones.
        m.put("access_token", sha("token|" + code));
        m.put("expires_in", 7200);
        m.put("refresh_token", sha("refresh|" + code));
        m.put("openid", "o" + sha("open|" + r.p("appid") + "|" + user).substring(0, 27));
        // The scope is fixed here, while WeChat reports the scope the user actually authorized.
        m.put("scope", "snsapi_userinfo");
        // A unionid is given for every user here; WeChat returns one only when the app is bound to
        // an open platform account.
        m.put("unionid", "u" + sha("union|" + user).substring(0, 27));
        return m;
    }

    private void stub(Req r, String name) throws IOException {
        switch (name) {
            case "lastCode": {
                String code = lastCodes.get(r.need("to").toLowerCase());
                send(r.ex, code == null ? 404 : 200, "text/plain", code == null ? "" : code);
                return;
            }
            case "oneKeyToken": {
                String phone = r.need("phone");
                if (!phone.matches("\\d+")) throw new Fail("invalid phone number");
                String token = "tx" + hex(16);
                oneKeyTokens.put(token, phone);
                send(r.ex, 200, "text/plain", token);
                return;
            }
            case "favourite": {
                Store.User u = r.p("userId") != null ? userById(r.need("userId")) : auth(r);
                Store.Favourite f = new Store.Favourite();
                f.id = nextId++;
                f.creatorUserId = u.id;
                f.code = r.need("code");
                f.goodsName = r.p("goodsName") == null ? "" : r.p("goodsName");
                f.url = r.p("url") == null ? "" : r.p("url");
                f.note = r.p("note") == null ? "" : r.p("note");
                f.iconURL = r.p("iconURL") == null ? "" : r.p("iconURL");
                f.creationTime = f.lastModificationTime = LocalDateTime.now().format(TIME);
                favourites.removeIf(o -> o.creatorUserId == u.id && o.code.equals(f.code));
                favourites.add(f);
                send(r.ex, 200, "application/json", gson.toJson(f));
                return;
            }
            default:
                send(r.ex, 404, "text/plain", "unknown stub call " + name);
        }
    }

    private Store.User userById(String id) {
        for (Store.User u : users) if (String.valueOf(u.id).equals(id)) return u;
        throw new Fail("no user " + id);
    }

    private static int number(String value, String what) {
        Matcher m = Pattern.compile("\\d+").matcher(value);
        if (!m.find()) throw new Fail(what + " must be a number");
        return Integer.parseInt(m.group());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

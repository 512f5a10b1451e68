package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the servers' stand-in (see StandInServer): the account side, in the forms the app's
 * parsers read. Sign-in (passport host, as the login SDK's stand-in asks it): an SMS code per
 * phone number, printed in the log ("stand-in: SMS code for PHONE: CODE"), signs in that number
 * (a new uid per new phone) and no other code. A sign-in issues a passport token (the session);
 * the access token, its refresh, the profile and everything kept per user answer only for a
 * session or token the stand-in issued (else the app's error form: ret 50, login expired, or
 * the open API's error_no/error_code/error_desc), and logout drops the user's tokens.
 * QR sign-in: each code create_qrcode makes is kept with its nonce; its status answers waiting
 * until the scanning phone confirms it, a plain request printed in the log
 * ("stand-in: QR code SID: confirm with GET http://.../stand-in/qrcode/confirm?qrId=SID&mobile=PHONE"),
 * for a phone that signed in by SMS, or until a signed-in app scans its link (device scan
 * authorization, verifyQRCode); then the status hands over that user's tokens. A payment's code is
 * kept for its user and is never paid. Union login info, passwords, the children, subscriptions
 * and play history a user writes are kept for the run, in memory, and read back. Another app's
 * access: the one app of data/oauth_apps.json (key, name, scopes); any other key is refused.
 * Every account is plain: no VIP, no purchase, no balance.
 */
final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, Long> UIDS = new HashMap<>();
    private static final Map<Long, String> PHONES = new HashMap<>();
    private static final Map<String, Long> ACCESS_TOKENS = new HashMap<>();
    private static final Map<String, Long> PASSPORT_TOKENS = new HashMap<>();
    private static final Map<String, Long> REFRESH_TOKENS = new HashMap<>();
    private static final Map<Long, String> PASSWORDS = new HashMap<>();
    /** QR codes by sid: kind (login/pay), nonce, the device's union_id, and once confirmed the user's tokens. */
    private static final Map<String, JsonObject> QR_CODES = new HashMap<>();
    /** The login info a device uploaded (union_id to user_info), as get_union_login_info reads it back. */
    private static final Map<String, JsonObject> UNION_LOGINS = new HashMap<>();
    /** The scan link of a code: what a signed-in app's device scan authorization posts to (verifyQRCode). */
    private static final String SCAN_LINK = "http://m.audio-kids.example/qrcode-7172636f6465/auth?to=device&qrId=";

    /** What a payment sheet's code holds: its own pay link (the stand-in never takes a payment). */
    private static final String PAY_LINK = "http://m.audio-kids.example/qrcode-pay/order?qrId=";
    private static final Map<String, List<JsonObject>> CHILDREN = new HashMap<>();
    private static final Map<String, List<JsonObject>> SUBSCRIPTIONS = new HashMap<>();
    private static final Map<String, List<JsonObject>> HISTORY = new HashMap<>();
    private static long nextUid = 6_000_001L;
    private static long nextChildId = 9_001L;

    private AccountRoutes() {
    }

    static void register() {
        // passport (the login SDK's stand-in)
        StandInServer.route("/mobile/sms/send", AccountRoutes::sendSms);
        StandInServer.route("/mobile/login/quick", AccountRoutes::loginQuick);
        StandInServer.route("/mobile/bind/status", e -> ok(e, "\"bindStatuses\":[]"));
        StandInServer.route("/mobile/logout", AccountRoutes::logout);
        // open API: tokens and profile
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/oauth2/v2/authorize", AccountRoutes::authorize);
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/oauth2/refresh_token", AccountRoutes::refreshToken);
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/oauth2/secure_access_token", AccountRoutes::deviceToken);
        // a partner device's sign-in by phone number alone: refused (it would skip the SMS code)
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/oauth2/mobile_exchange_ssocode",
                e -> oauthError(e, "invalid_grant", "unknown authorization code"));
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/profile/user_info", AccountRoutes::profile);
        // QR sign-in and the union (distributed) login info of a device
        StandInServer.route("/xxm-podcastos-login-api/api/login_pay_qrcode/create_qrcode", AccountRoutes::createQrCode);
        StandInServer.route("/xxm-podcastos-login-api/api/login_pay_qrcode/get_qrcode_status", AccountRoutes::qrCodeStatus);
        StandInServer.route("/stand-in/qrcode/confirm", AccountRoutes::confirmQrCode);
        StandInServer.route("/qrcode-7172636f6465", AccountRoutes::scanQrCode);
        StandInServer.route("/xxm-podcastos-login-api/api/distributed_login_info/upload_union_login_info",
                AccountRoutes::uploadUnionLogin);
        StandInServer.route("/xxm-podcastos-login-api/api/distributed_login_info/get_union_login_info",
                AccountRoutes::unionLogin);
        StandInServer.route("/xxm-podcastos-login-api/api/distributed_login_info/logout", AccountRoutes::unionLogout);
        // passwords
        StandInServer.route("/api/bind/set_password", e -> password(e, false));
        StandInServer.route("/api/bind/reset_password", e -> password(e, true));
        // another app's access (SSO)
        StandInServer.route("/oauth2/app_info", AccountRoutes::appInfo);
        StandInServer.route("/oauth2/get_auth_scopes", AccountRoutes::appScopes);
        StandInServer.route("/oauth2/v2/authorize", AccountRoutes::ssoAuthorize);
        // children
        StandInServer.route("/mobile/user/account/queryByParentId", AccountRoutes::children);
        StandInServer.route("/mobile/user/account/create", AccountRoutes::addChild);
        StandInServer.route("/mobile/user/account/modify", AccountRoutes::modifyChild);
        StandInServer.route("/mobile/user/account/delete", AccountRoutes::deleteChild);
        StandInServer.route("/mobile/user/account/calculateNewAgeGroup", AccountRoutes::ageGroup);
        StandInServer.route("/mobile/user/business/querySubAccount", e -> ok(e, "\"data\":{\"balanceAmount\":\"0\"}"));
        // subscriptions
        StandInServer.route("/mobile/user/subscribe/add", e -> subscribe(e, true));
        StandInServer.route("/mobile/user/subscribe/cancel", e -> subscribe(e, false));
        StandInServer.route("/mobile/user/subscribe/querySubscribeRecordsByPage", AccountRoutes::subscriptions);
        // play history
        StandInServer.route("/mobile/user/history/mergeRecord", AccountRoutes::mergeHistory);
        StandInServer.route("/mobile/user/history/deleteRecord", AccountRoutes::deleteHistory);
        StandInServer.route("/mobile/user/history/queryAll", AccountRoutes::history);
    }

    private static void ok(HttpExchange exchange, String fields) throws IOException {
        Data.reply(exchange, 200, "{\"ret\":0,\"msg\":\"0\"" + (fields == null ? "" : "," + fields) + "}");
    }

    /** The query's parameters and the body's, form or JSON, as JSON values. */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            String body = Data.body(exchange);
            if (!body.trim().isEmpty()) {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    params.add(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<String, String> entry : Data.params(exchange).entrySet()) {
            params.addProperty(entry.getKey(), entry.getValue());
        }
        return params;
    }

    private static String text(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The signed-in user of a request and, with the child, its child (the "babyId" parameter, or
     * the cookie's babyId entry); null without a session.
     */
    private static String key(HttpExchange exchange, JsonObject params, boolean withChild) {
        Long uid = user(exchange);
        if (uid == null) {
            return null;
        }
        String child = text(params, "babyId").isEmpty() ? cookie(exchange, "babyId") : text(params, "babyId");
        return uid + (withChild ? "/" + child : "");
    }

    /** The value of a cookie entry ("name=value"), or "". */
    private static String cookie(HttpExchange exchange, String name) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String entry : cookie == null ? new String[0] : cookie.split(";")) {
            if (entry.trim().startsWith(name + "=")) {
                return entry.trim().substring(name.length() + 1);
            }
        }
        return "";
    }

    /** The app's answer to a request without a session: ret 50, the login has expired. */
    private static void expired(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"ret\":50,\"msg\":\"登录已失效，请重新登录\"}");
    }

    /** The open API's (and OAuth's) error form. */
    private static void oauthError(HttpExchange exchange, String code, String description) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_no", 400);
        reply.addProperty("error_code", code);
        reply.addProperty("error_desc", description);
        reply.addProperty("msg", description);
        Data.reply(exchange, 400, reply.toString());
    }

    /**
     * The signed-in user of a request: the uid of its cookie's "_token=UID&TOKEN" entry (as the
     * app's clients write it) when the stand-in issued TOKEN to UID at sign-in; null otherwise.
     */
    static synchronized Long user(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String entry : cookie == null ? new String[0] : cookie.split(";")) {
            int at = entry.indexOf("_token=");
            if (at >= 0) {
                String[] pair = entry.substring(at + "_token=".length()).split("&", 2);
                Long uid = pair.length == 2 ? PASSPORT_TOKENS.get(pair[1].trim()) : null;
                return uid != null && pair[0].trim().equals(uid.toString()) ? uid : null;
            }
        }
        return null;
    }

    /** The user a passport token the stand-in issued belongs to, or null. */
    static synchronized Long userOfToken(String token) {
        return token == null ? null : PASSPORT_TOKENS.get(token);
    }

    private static synchronized void sendSms(HttpExchange exchange) throws IOException {
        String phone = text(params(exchange), "mobile");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SMS_CODES.put(phone, code);
        System.out.println("stand-in: SMS code for " + phone + ": " + code);
        ok(exchange, null);
    }

    private static synchronized void loginQuick(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String phone = text(params, "mobile");
        String code = SMS_CODES.get(phone);
        if (code == null || !code.equals(text(params, "code"))) {
            Data.reply(exchange, 200, "{\"ret\":20001,\"msg\":\"验证码错误\"}");
            return;
        }
        SMS_CODES.remove(phone);
        boolean first = !UIDS.containsKey(phone);
        if (first) {
            UIDS.put(phone, nextUid);
            PHONES.put(nextUid, phone);
            nextUid++;
        }
        long uid = UIDS.get(phone);
        String token = token();
        PASSPORT_TOKENS.put(token, uid);
        System.out.println("stand-in: " + phone + " signed in as " + uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "0");
        reply.addProperty("uid", uid);
        reply.addProperty("token", token);
        reply.addProperty("mobileMask", mask(phone));
        reply.addProperty("isFirst", first);
        reply.addProperty("toSetPwd", !PASSWORDS.containsKey(uid));
        reply.addProperty("isVip", false);
        Data.reply(exchange, reply);
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The access token for a passport token the stand-in issued to the uid; any other is refused. */
    private static synchronized void authorize(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        Long uid = PASSPORT_TOKENS.get(text(params, "token"));
        if (uid == null || !uid.toString().equals(text(params, "uid"))) {
            oauthError(exchange, "invalid_token", "token is invalid or expired");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken(uid));
        reply.addProperty("expires_in", 7200);
        reply.addProperty("scope", "");
        reply.addProperty("uid", String.valueOf(uid));
        Data.reply(exchange, reply);
    }

    private static String accessToken(long uid) {
        String accessToken = token();
        ACCESS_TOKENS.put(accessToken, uid);
        return accessToken;
    }

    /**
     * A new access token for a refresh token the stand-in issued, or for the passport token behind
     * the app's prefix ("______TOKEN", as a sign-in without a refresh token keeps it).
     */
    private static synchronized void refreshToken(HttpExchange exchange) throws IOException {
        String refresh = text(params(exchange), "refresh_token");
        Long uid = refresh.startsWith("______") ? PASSPORT_TOKENS.get(refresh.substring(6)) : REFRESH_TOKENS.get(refresh);
        if (uid == null) {
            oauthError(exchange, "invalid_grant", "refresh token is invalid or expired");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken(uid));
        reply.addProperty("expires_in", 7200);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("uid", uid);
        Data.reply(exchange, reply);
    }

    /** The device's own access token (no user: it opens no profile and no user's data). */
    private static void deviceToken(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", "device-" + token());
        reply.addProperty("expires_in", 7200);
        Data.reply(exchange, reply);
    }

    /** Logout: the signed-in user's passport, access and refresh tokens stop working. */
    private static synchronized void logout(HttpExchange exchange) throws IOException {
        Long uid = user(exchange);
        if (uid != null) {
            PASSPORT_TOKENS.values().removeIf(uid::equals);
            ACCESS_TOKENS.values().removeIf(uid::equals);
            REFRESH_TOKENS.values().removeIf(uid::equals);
            System.out.println("stand-in: " + uid + " signed out");
        }
        ok(exchange, null);
    }

    private static synchronized void profile(HttpExchange exchange) throws IOException {
        Long uid = ACCESS_TOKENS.get(text(params(exchange), "access_token"));
        if (uid == null) {
            Data.reply(exchange, 401, "{\"ret\":401,\"msg\":\"invalid access token\"}");
            return;
        }
        String phone = PHONES.get(uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", uid);
        reply.addProperty("nickname", phone == null ? "用户" + uid : mask(phone));
        reply.addProperty("avatar_url", "");
        reply.addProperty("kind", "user");
        reply.addProperty("is_verified", false);
        reply.addProperty("is_vip", false);
        reply.addProperty("vip_expired_at", 0);
        Data.reply(exchange, reply);
    }

    private static synchronized void children(HttpExchange exchange) throws IOException {
        String key = key(exchange, params(exchange), false);
        if (key == null) {
            expired(exchange);
            return;
        }
        JsonArray children = new JsonArray();
        CHILDREN.getOrDefault(key, new ArrayList<>()).forEach(children::add);
        JsonObject parent = new JsonObject();
        parent.addProperty("vipType", 0);
        parent.addProperty("vipRank", 0);
        parent.addProperty("profile", 0);
        JsonObject privileges = new JsonObject();
        privileges.addProperty("openAccount", false);
        parent.add("privileges", privileges);
        parent.addProperty("isSignCashBackUser", 0);
        parent.addProperty("isUniComVip", 0);
        parent.addProperty("hasFirstMonthDiscount", 0);
        JsonObject data = new JsonObject();
        data.add("children", children);
        data.add("parent", parent);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    /**
     * The age group (ageGroupId) of the child the request is for (the cookie's babyId) among the
     * signed-in user's children, or "" when it names none the user has.
     */
    static synchronized String childAgeGroup(HttpExchange exchange) {
        String key = key(exchange, new JsonObject(), false);
        for (JsonObject child : key == null ? new ArrayList<JsonObject>() : CHILDREN.getOrDefault(key, new ArrayList<>())) {
            if (child.get("id").getAsString().equals(cookie(exchange, "babyId"))) {
                return child.get("ageGroupId").getAsString();
            }
        }
        return "";
    }

    private static JsonObject child(JsonObject params, long id) throws IOException {
        JsonObject child = new JsonObject();
        child.addProperty("id", id);
        child.addProperty("ageGroupId", params.has("ageGroupId") ? params.get("ageGroupId").getAsLong() : 0);
        // The age group's new id (the app matches a child's group by it), from age_groups.json.
        long newId = 0;
        for (JsonElement group : Data.json("age_groups.json").getAsJsonArray()) {
            if (params.has("ageGroupId") && group.getAsJsonObject().get("ageGroupId").getAsLong() == params.get("ageGroupId").getAsLong()) {
                newId = group.getAsJsonObject().get("newAgeGroupId").getAsLong();
            }
        }
        child.addProperty("newAgeGroupId", newId);
        child.addProperty("logoPic", text(params, "logoPic"));
        child.addProperty("nickName", text(params, "nickName"));
        child.addProperty("sex", params.has("sex") ? params.get("sex").getAsInt() : 0);
        child.addProperty("birthday", text(params, "birthday"));
        return child;
    }

    private static synchronized void addChild(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String key = key(exchange, params, false);
        if (key == null) {
            expired(exchange);
            return;
        }
        CHILDREN.computeIfAbsent(key, k -> new ArrayList<>()).add(child(params, nextChildId++));
        ok(exchange, "\"data\":{\"toastMessage\":null}");
    }

    private static synchronized void modifyChild(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String key = key(exchange, params, false);
        if (key == null) {
            expired(exchange);
            return;
        }
        if (!text(params, "babyId").matches("\\d+")) {
            Data.reply(exchange, 200, "{\"ret\":400,\"msg\":\"缺少孩子id\"}");
            return;
        }
        List<JsonObject> children = CHILDREN.computeIfAbsent(key, k -> new ArrayList<>());
        long id = Long.parseLong(text(params, "babyId"));
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).get("id").getAsLong() == id) {
                children.set(i, child(params, id));
            }
        }
        ok(exchange, null);
    }

    private static synchronized void deleteChild(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String id = text(params, "babyId");
        String key = key(exchange, params, false);
        if (key == null) {
            expired(exchange);
            return;
        }
        CHILDREN.getOrDefault(key, new ArrayList<>()).removeIf(c -> c.get("id").getAsString().equals(id));
        ok(exchange, null);
    }

    /** The age group of a birthday (yyyy-MM-dd), from the content side's age_groups.json (2-4, 4-6, 6-9 years). */
    private static void ageGroup(HttpExchange exchange) throws IOException {
        String birthday = text(params(exchange), "birthday");
        int years = birthday.length() < 4 ? 0
                : java.time.LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4));
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", Data.json("age_groups.json").getAsJsonArray().get(years < 4 ? 0 : years < 6 ? 1 : 2));
        Data.reply(exchange, reply);
    }

    private static synchronized void subscribe(HttpExchange exchange, boolean add) throws IOException {
        JsonObject params = params(exchange);
        if (!text(params, "albumId").matches("\\d+") || params.has("trackId") && !text(params, "trackId").matches("\\d+")) {
            Data.reply(exchange, 200, "{\"ret\":400,\"msg\":\"缺少专辑id\"}");
            return;
        }
        long albumId = Long.parseLong(text(params, "albumId"));
        long trackId = params.has("trackId") ? Long.parseLong(text(params, "trackId")) : 0;
        String key = key(exchange, params, true);
        if (key == null) {
            expired(exchange);
            return;
        }
        List<JsonObject> list = SUBSCRIPTIONS.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(s -> s.get("albumId").getAsLong() == albumId && s.get("trackId").getAsLong() == trackId);
        if (add) {
            JsonObject album = ContentRoutes.album(albumId);
            String title = album != null ? album.get("title").getAsString() : "专辑 " + albumId;
            JsonObject entry = new JsonObject();
            entry.addProperty("albumId", albumId);
            entry.addProperty("trackId", trackId);
            entry.addProperty("type", text(params, "type"));
            entry.addProperty("title", title);
            entry.addProperty("coverPath", album != null ? album.get("cover").getAsString() : "");
            entry.addProperty("coverImageUrl", album != null ? album.get("cover").getAsString() : "");
            entry.addProperty("shortIntro", album != null ? album.get("intro").getAsString() : "");
            entry.addProperty("albumType", album != null ? ContentRoutes.albumType(album) : 0);
            entry.addProperty("status", 1);
            entry.addProperty("isFinished", 0);
            entry.addProperty("isPaid", false);
            entry.addProperty("vipType", 0);
            entry.addProperty("lastTrackUpAt", System.currentTimeMillis());
            if (trackId != 0) {
                entry.addProperty("recordId", trackId);
                entry.addProperty("sourceId", trackId);
                JsonObject track = album != null ? ContentRoutes.track(album, trackId) : null;
                entry.addProperty("recordTitle", track != null ? track.get("title").getAsString() : title);
                // Its length and its file's size (the second of silence the audio host serves, Routes.media).
                entry.addProperty("recordDuration", track != null ? track.get("duration").getAsInt() : 0);
                entry.addProperty("recordAacv164Size", Data.silence().length);
                entry.addProperty("recordAacv224Size", Data.silence().length);
                entry.addProperty("recordStatus", 1);
            }
            list.add(0, entry);
        }
        ok(exchange, "\"data\":true");
    }

    /** Whether the request's user and child (the babyId given, or the cookie's) subscribed to the album. */
    static synchronized boolean subscribed(HttpExchange exchange, String babyId, long albumId) {
        JsonObject params = new JsonObject();
        params.addProperty("babyId", babyId);
        String key = key(exchange, params, true);
        for (JsonObject entry : key == null ? new ArrayList<JsonObject>() : SUBSCRIPTIONS.getOrDefault(key, new ArrayList<>())) {
            if (entry.get("albumId").getAsLong() == albumId && entry.get("trackId").getAsLong() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Album subscriptions (type 2: picture books, type 0: the other albums), or subscribed tracks for type 1, a page at a time (pages count from 1). */
    private static synchronized void subscriptions(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        boolean tracks = "1".equals(text(params, "type"));
        boolean picBooks = "2".equals(text(params, "type"));
        String key = key(exchange, params, true);
        if (key == null) {
            expired(exchange);
            return;
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject entry : SUBSCRIPTIONS.getOrDefault(key, new ArrayList<>())) {
            if ((entry.get("trackId").getAsLong() != 0) == tracks && (tracks || (entry.get("albumType").getAsInt() == 2) == picBooks)) {
                matching.add(entry);
            }
        }
        int pageNo = params.has("pageNo") ? Math.max(1, Integer.parseInt(text(params, "pageNo"))) : 1;
        int pageSize = params.has("pageSize") ? Integer.parseInt(text(params, "pageSize")) : 20;
        JsonArray content = new JsonArray();
        int from = (pageNo - 1) * pageSize;
        for (int i = from; i < Math.min(matching.size(), from + pageSize); i++) {
            content.add(matching.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        data.addProperty("last", from + pageSize >= matching.size());
        data.addProperty("totalSize", matching.size());
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    private static synchronized void mergeHistory(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String key = key(exchange, params, true);
        if (key == null) {
            expired(exchange);
            return;
        }
        List<JsonObject> history = HISTORY.computeIfAbsent(key, k -> new ArrayList<>());
        if (params.has("recordList")) {
            for (JsonElement element : params.getAsJsonArray("recordList")) {
                JsonObject record = element.getAsJsonObject();
                long albumId = record.get("itemId").getAsLong();
                history.removeIf(h -> h.get("albumId").getAsLong() == albumId);
                JsonObject album = ContentRoutes.album(albumId);
                JsonObject entry = record.deepCopy();
                entry.addProperty("albumId", albumId);
                entry.addProperty("title", album != null ? album.get("title").getAsString() : "专辑 " + albumId);
                entry.addProperty("coverPath", album != null ? album.get("cover").getAsString() : "");
                entry.addProperty("occurTime", record.has("endedAt") ? record.get("endedAt").getAsLong() : 0);
                entry.addProperty("status", 1);
                history.add(0, entry);
            }
        }
        ok(exchange, "\"success\":true");
    }

    private static synchronized void deleteHistory(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String key = key(exchange, params, true);
        if (key == null) {
            expired(exchange);
            return;
        }
        List<JsonObject> history = HISTORY.computeIfAbsent(key, k -> new ArrayList<>());
        if (params.has("albumIdList")) {
            for (JsonElement element : params.getAsJsonArray("albumIdList")) {
                long albumId = element.getAsJsonObject().get("itemId").getAsLong();
                history.removeIf(h -> h.get("albumId").getAsLong() == albumId);
            }
        }
        ok(exchange, "\"success\":true");
    }

    private static synchronized void history(HttpExchange exchange) throws IOException {
        String key = key(exchange, params(exchange), true);
        if (key == null) {
            expired(exchange);
            return;
        }
        JsonArray content = new JsonArray();
        HISTORY.getOrDefault(key, new ArrayList<>()).forEach(content::add);
        JsonObject data = new JsonObject();
        data.add("content", content);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    /**
     * A QR code for the login page or a payment sheet (action "login" or "buy"), kept with its nonce
     * and the device's union_id; a payment's code is kept for the signed-in user. The image is a QR
     * code of the code's link (a login's scan link, a payment's pay link), which the app reads from
     * it; the text is the words shown under it.
     */
    private static synchronized void createQrCode(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        String sid = token();
        boolean login = "login".equals(text(params, "action"));
        JsonObject code = new JsonObject();
        code.addProperty("kind", login ? "login" : "pay");
        code.addProperty("nonce", text(params, "nonce"));
        code.addProperty("union_id", text(params, "union_id"));
        Long uid = user(exchange);
        if (uid != null) {
            code.addProperty("uid", uid);
        }
        code.addProperty("pay_info", text(params, "pay_info"));
        QR_CODES.put(sid, code);
        if (login) {
            System.out.println("stand-in: QR code " + sid + ": confirm with GET http://passport.service.example"
                    + "/stand-in/qrcode/confirm?qrId=" + sid + "&mobile=PHONE");
        }
        JsonObject data = new JsonObject();
        String link = (login ? SCAN_LINK : PAY_LINK) + sid;
        data.addProperty("qrcode", "data:image/png;base64," + Base64.getEncoder().encodeToString(square(link)));
        data.addProperty("sid", sid);
        data.addProperty("text", login ? "请用手机扫码登录" : "请用手机扫码支付");
        data.addProperty("qr_info", link);
        data.addProperty("title", login ? "扫码登录" : "扫码支付");
        data.addProperty("wechat_share_url", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    private static byte[] square(String link) throws IOException {
        com.google.zxing.common.BitMatrix matrix;
        try {
            matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(link, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * A code's status: 41001 for a code the stand-in did not make; waiting (status 0) until a
     * login code is confirmed, then the user's login (user_login), once: the code then expires
     * (41001). A payment's code stays waiting: nothing is ever paid.
     */
    private static synchronized void qrCodeStatus(HttpExchange exchange) throws IOException {
        String sid = text(params(exchange), "sid");
        JsonObject code = QR_CODES.get(sid);
        if (code == null) {
            Data.reply(exchange, 200, "{\"code\":41001,\"msg\":\"二维码已失效\"}");
            return;
        }
        JsonObject data = new JsonObject();
        JsonArray waitCmds = new JsonArray();
        JsonObject cmdData = new JsonObject();
        if (code.has("user_login")) {
            data.addProperty("status", 2);
            data.addProperty("text", "已确认");
            waitCmds.add("user_login");
            cmdData.addProperty("user_login", code.get("user_login").getAsString());
            QR_CODES.remove(sid);
        } else {
            data.addProperty("status", 0);
            data.addProperty("text", "等待扫码");
        }
        data.add("wait_cmds", waitCmds);
        data.add("cmd_data", cmdData);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    /**
     * Confirms a login code for the user: a new session (passport token), access and refresh token,
     * handed over by the code's status as the login JSON the app reads (with the code's nonce).
     * False for a code the stand-in did not make, a payment's code or one already confirmed.
     */
    private static boolean confirm(String sid, long uid) {
        JsonObject code = QR_CODES.get(sid);
        if (code == null || !"login".equals(code.get("kind").getAsString()) || code.has("user_login")) {
            return false;
        }
        String token = token();
        PASSPORT_TOKENS.put(token, uid);
        String refresh = token();
        REFRESH_TOKENS.put(refresh, uid);
        String phone = PHONES.get(uid);
        JsonObject login = new JsonObject();
        login.addProperty("cmd", "user_login");
        login.addProperty("nonce", code.get("nonce").getAsString());
        login.addProperty("uid", uid);
        login.addProperty("cookie", "1&_token=" + uid + "&" + token);
        login.addProperty("access_token", accessToken(uid));
        login.addProperty("refresh_token", refresh);
        login.addProperty("logo_pic", "");
        login.addProperty("nick_name", phone == null ? "用户" + uid : mask(phone));
        code.addProperty("user_login", login.toString());
        System.out.println("stand-in: QR code " + sid + " confirmed for " + uid);
        return true;
    }

    /** The scanning phone confirms a code: qrId, and mobile, a phone number signed in by SMS now. */
    private static synchronized void confirmQrCode(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        Long uid = UIDS.get(text(params, "mobile"));
        if (uid == null || !PASSPORT_TOKENS.containsValue(uid)) {
            Data.reply(exchange, 200, "{\"ret\":20001,\"msg\":\"该手机号未登录\"}");
        } else if (!confirm(text(params, "qrId"), uid)) {
            Data.reply(exchange, 200, "{\"ret\":41001,\"msg\":\"二维码已失效\"}");
        } else {
            ok(exchange, null);
        }
    }

    /**
     * Device scan authorization: a signed-in app posts a code's link (verifyQRCode); the code the
     * stand-in made is confirmed for the app's user, any other refused.
     */
    private static synchronized void scanQrCode(HttpExchange exchange) throws IOException {
        String sid = text(params(exchange), "qrId");
        Long uid = user(exchange);
        if (uid == null) {
            expired(exchange);
        } else if (!confirm(sid, uid)) {
            Data.reply(exchange, 200, "{\"ret\":41001,\"msg\":\"二维码已失效\"}");
        } else {
            ok(exchange, null);
        }
    }

    /**
     * The login info a device signed in with, kept by its union_id for get_union_login_info; only
     * for a session the stand-in issued (the user_info's cookie "_token=UID&TOKEN").
     */
    private static synchronized void uploadUnionLogin(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        JsonObject info;
        try {
            info = JsonParser.parseString(text(params, "user_info")).getAsJsonObject();
        } catch (RuntimeException e) {
            info = new JsonObject();
        }
        if (session(info) == null) {
            Data.reply(exchange, 200, "{\"code\":401,\"msg\":\"登录信息无效\"}");
            return;
        }
        UNION_LOGINS.put(text(params, "union_id"), info);
        Data.reply(exchange, 200, "{\"code\":10000,\"msg\":\"\"}");
    }

    /** The uid of a user_info's cookie when its token is a live session, else null. */
    private static Long session(JsonObject info) {
        String cookie = info.has("cookie") && !info.get("cookie").isJsonNull() ? info.get("cookie").getAsString() : "";
        int at = cookie.indexOf("_token=");
        if (at < 0) {
            return null;
        }
        String[] pair = cookie.substring(at + "_token=".length()).replace(";", "").split("&", 2);
        Long uid = pair.length == 2 ? PASSPORT_TOKENS.get(pair[1].trim()) : null;
        return uid != null && pair[0].trim().equals(uid.toString()) ? uid : null;
    }

    /** The login info kept for the device, in the form the app reads, while its session lives. */
    private static synchronized void unionLogin(HttpExchange exchange) throws IOException {
        JsonObject info = UNION_LOGINS.get(text(params(exchange), "union_id"));
        JsonObject data = new JsonObject();
        if (info != null && session(info) != null) {
            JsonObject user = new JsonObject();
            user.add("access_token", info.get("access_token"));
            user.add("refresh_token", info.get("refresh_token"));
            user.add("uid", info.get("uid"));
            user.add("logo_pic", info.get("avatar"));
            user.add("nick_name", info.get("nickname"));
            user.add("cookie", info.get("cookie"));
            data.add("user_info", user);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    /** The distributed logout: the device's union login info is dropped, for its own user's session only. */
    private static synchronized void unionLogout(HttpExchange exchange) throws IOException {
        String unionId = text(params(exchange), "union_id");
        JsonObject info = UNION_LOGINS.get(unionId);
        Long uid = user(exchange);
        if (info != null && (uid == null || !info.has("uid") || !uid.toString().equals(info.get("uid").getAsString()))) {
            Data.reply(exchange, 200, "{\"code\":401,\"msg\":\"登录信息无效\"}");
            return;
        }
        UNION_LOGINS.remove(unionId);
        Data.reply(exchange, 200, "{\"code\":10000,\"msg\":\"\"}");
    }

    /** Set or change the signed-in user's password; a change needs the password kept before. */
    private static synchronized void password(HttpExchange exchange, boolean reset) throws IOException {
        JsonObject params = params(exchange);
        Long uid = user(exchange);
        if (uid == null) {
            expired(exchange);
            return;
        }
        if (reset && !text(params, "oldPassword").equals(PASSWORDS.get(uid))) {
            Data.reply(exchange, 200, "{\"ret\":20003,\"msg\":\"原密码错误\"}");
            return;
        }
        PASSWORDS.put(uid, text(params, "password"));
        ok(exchange, null);
    }

    /** The app a key names in data/oauth_apps.json, or null. */
    private static JsonObject app(HttpExchange exchange, JsonObject params) throws IOException {
        for (JsonElement app : Data.json("oauth_apps.json").getAsJsonArray()) {
            if (app.getAsJsonObject().get("app_key").getAsString().equals(text(params, "client_id"))) {
                return app.getAsJsonObject();
            }
        }
        oauthError(exchange, "invalid_client", "unknown app key");
        return null;
    }

    private static void appInfo(HttpExchange exchange) throws IOException {
        JsonObject app = app(exchange, params(exchange));
        if (app != null) {
            JsonObject reply = new JsonObject();
            reply.add("logo", app.get("logo"));
            reply.add("name", app.get("name"));
            reply.add("desc", app.get("desc"));
            Data.reply(exchange, reply);
        }
    }

    private static void appScopes(HttpExchange exchange) throws IOException {
        JsonObject app = app(exchange, params(exchange));
        if (app != null) {
            Data.reply(exchange, app.get("scopes"));
        }
    }

    /** Grants the known app the signed-in user's token (sso_code "UID&TOKEN" of a live session). */
    private static synchronized void ssoAuthorize(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        JsonObject app = app(exchange, params);
        if (app == null) {
            return;
        }
        String[] code = text(params, "sso_code").split("&", 2);
        Long uid = code.length == 2 ? PASSPORT_TOKENS.get(code[1]) : null;
        if (uid == null || !uid.toString().equals(code[0])) {
            oauthError(exchange, "invalid_token", "token is invalid or expired");
            return;
        }
        String refresh = token();
        REFRESH_TOKENS.put(refresh, uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken(uid));
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("expires_in", 7200);
        reply.addProperty("uid", uid);
        reply.addProperty("device_id", text(params, "device_id"));
        reply.addProperty("scope", text(params, "scope"));
        Data.reply(exchange, reply);
    }
}

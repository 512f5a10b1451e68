package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the servers' stand-in (see StandInServer): the account side, in the forms the app's
 * parsers read. Sign-in (passport host, as the login SDK's stand-in asks it): an SMS code per
 * phone number, printed in the log ("stand-in: SMS code for PHONE: CODE"), signs in that number
 * (a new uid per new phone) and no other code; the access token and profile for that uid. The
 * children, subscriptions and play history a user writes are kept for the run, in memory, and read
 * back. Every account is plain: no VIP, no purchase, no balance.
 */
final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, Long> UIDS = new HashMap<>();
    private static final Map<Long, String> PHONES = new HashMap<>();
    private static final Map<String, Long> ACCESS_TOKENS = new HashMap<>();
    private static final Map<String, Long> PASSPORT_TOKENS = new HashMap<>();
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
        StandInServer.route("/mobile/logout", e -> ok(e, null));
        // open API: token and profile
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/oauth2/v2/authorize", AccountRoutes::authorize);
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/profile/user_info", AccountRoutes::profile);
        // sign-in by another app's QR scan: no one has signed this device in
        StandInServer.route("/xxm-podcastos-login-api/api/distributed_login_info/get_union_login_info",
                e -> Data.reply(e, 200, "{\"code\":0,\"msg\":\"\",\"data\":{}}"));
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

    /** The user and child a request is for ("uid" and "babyId"). */
    private static String key(JsonObject params, boolean withChild) {
        return text(params, "uid") + (withChild ? "/" + text(params, "babyId") : "");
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
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "0");
        reply.addProperty("uid", uid);
        reply.addProperty("token", token);
        reply.addProperty("mobileMask", mask(phone));
        reply.addProperty("isFirst", first);
        reply.addProperty("toSetPwd", true);
        reply.addProperty("isVip", false);
        Data.reply(exchange, reply);
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static synchronized void authorize(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        long uid = Long.parseLong(text(params, "uid"));
        String accessToken = token();
        ACCESS_TOKENS.put(accessToken, uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("expires_in", 7200);
        reply.addProperty("scope", "");
        reply.addProperty("uid", String.valueOf(uid));
        Data.reply(exchange, reply);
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
        JsonArray children = new JsonArray();
        CHILDREN.getOrDefault(key(params(exchange), false), new ArrayList<>()).forEach(children::add);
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

    private static JsonObject child(JsonObject params, long id) {
        JsonObject child = new JsonObject();
        child.addProperty("id", id);
        child.addProperty("ageGroupId", params.has("ageGroupId") ? params.get("ageGroupId").getAsLong() : 0);
        child.addProperty("newAgeGroupId", params.has("ageGroupId") ? params.get("ageGroupId").getAsLong() : 0);
        child.addProperty("logoPic", text(params, "logoPic"));
        child.addProperty("nickName", text(params, "nickName"));
        child.addProperty("sex", params.has("sex") ? params.get("sex").getAsInt() : 0);
        child.addProperty("birthday", text(params, "birthday"));
        return child;
    }

    private static synchronized void addChild(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        CHILDREN.computeIfAbsent(key(params, false), k -> new ArrayList<>()).add(child(params, nextChildId++));
        ok(exchange, "\"data\":{\"toastMessage\":null}");
    }

    private static synchronized void modifyChild(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        List<JsonObject> children = CHILDREN.computeIfAbsent(key(params, false), k -> new ArrayList<>());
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
        CHILDREN.getOrDefault(key(params, false), new ArrayList<>()).removeIf(c -> c.get("id").getAsString().equals(id));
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
        long albumId = Long.parseLong(text(params, "albumId"));
        long trackId = params.has("trackId") ? Long.parseLong(text(params, "trackId")) : 0;
        List<JsonObject> list = SUBSCRIPTIONS.computeIfAbsent(key(params, true), k -> new ArrayList<>());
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
            entry.addProperty("albumType", album != null && album.has("albumType") ? album.get("albumType").getAsInt() : 0);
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
                entry.addProperty("recordStatus", 1);
            }
            list.add(0, entry);
        }
        ok(exchange, "\"data\":true");
    }

    /** Album subscriptions (type 2: picture books, type 0: the other albums), or subscribed tracks for type 1, a page at a time (pages count from 1). */
    private static synchronized void subscriptions(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        boolean tracks = "1".equals(text(params, "type"));
        boolean picBooks = "2".equals(text(params, "type"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject entry : SUBSCRIPTIONS.getOrDefault(key(params, true), new ArrayList<>())) {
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
        List<JsonObject> history = HISTORY.computeIfAbsent(key(params, true), k -> new ArrayList<>());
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
        List<JsonObject> history = HISTORY.computeIfAbsent(key(params, true), k -> new ArrayList<>());
        if (params.has("albumIdList")) {
            for (JsonElement element : params.getAsJsonArray("albumIdList")) {
                long albumId = element.getAsJsonObject().get("itemId").getAsLong();
                history.removeIf(h -> h.get("albumId").getAsLong() == albumId);
            }
        }
        ok(exchange, "\"success\":true");
    }

    private static synchronized void history(HttpExchange exchange) throws IOException {
        JsonArray content = new JsonArray();
        HISTORY.getOrDefault(key(params(exchange), true), new ArrayList<>()).forEach(content::add);
        JsonObject data = new JsonObject();
        data.add("content", content);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        Data.reply(exchange, reply);
    }
}

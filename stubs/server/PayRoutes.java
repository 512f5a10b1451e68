package server;

import static server.Data.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the servers' stand-in (see StandInServer): VIP and payment, in the forms the app's
 * parsers read. Payment never completes: an order a signed-in user places is kept for that user,
 * unpaid, and answered with a pay request that the pay SDKs' stand-ins leave unpaid (xi-points:
 * the balance is 0, refused); paid orders, bought books and the introductory-price state come from
 * the user's paid orders (none). The auto-renew signing (data/vip_renewal.json) was never charged:
 * not a valid signing (statusId 3), its payment status failed (payResult 3), a repay refused. Exchange codes are refused in
 * the activity server's error form. The VIP item list is chosen from data/vip_products.json by the
 * request's item_type and is_new; xi-point products come from data/xi_point_skus.json, PEP book
 * prices from data/pep_books.json. An album's sign (punch) activity comes from its "sign" in
 * data/albums.json, by its dates; no one has joined one (joining is the activity's web page).
 */
final class PayRoutes {

    private static final String XXM = "/xxm-podcastos-api/";

    /** Orders placed per signed-in user (uid): each kept as placed, never paid. */
    private static final Map<Long, List<JsonObject>> ORDERS = new HashMap<>();
    /** The day each signed-in user last signed for the sign cash-back. */
    private static final Map<Long, LocalDate> SIGNED = new HashMap<>();

    /** The renewal signing of each signed-in user, by uid (see renewal). */
    private static final Map<Long, JsonObject> RENEWALS = new HashMap<>();
    private static long nextOrder = 7_000_001L;

    private PayRoutes() {
    }

    static void register() {
        StandInServer.route(XXM + "openapi-jaltalor/xxm/vip/item/list", PayRoutes::vipItems);
        StandInServer.route(XXM + "openapi-jaltalor/omp-payment-open-api/benefits/", PayRoutes::vipExpiry);
        // orders: album, PEP book, trade (xi-point recharge, products)
        StandInServer.route("/mobile/user/business/album/placeTradeOrderAndMakeDirectPayment", e -> placeOrder(e, "album"));
        StandInServer.route("/mobile/user/business/pep/placeTradeOrderAndMakeDirectPayment", e -> placeOrder(e, "pep"));
        StandInServer.route("/mobile/user/business/placeTradeOrderAndMakeDirectPayment", e -> placeOrder(e, "trade"));
        StandInServer.route("/mobile/user/business/queryMyAlbumOrderByPage", PayRoutes::paidOrders);
        StandInServer.route("/mobile/user/business/queryXiBeanProduct", e -> core(e, Data.json("xi_point_skus.json")));
        StandInServer.route("/mobile/user/pep/queryBookList", PayRoutes::pepPrices);
        StandInServer.route("/mobile/user/activity/signCashBack/sign", PayRoutes::sign);
        StandInServer.route("/mobile/user/activity/signCashBack/v2/todayHasSign", PayRoutes::signState);
        StandInServer.route("/mobile/activity/activity/sign//queryAlbumSignDetail", PayRoutes::albumSign);
        // auto-renew signing, its payment status and repay; introductory price
        StandInServer.route("/business-user-subscription-mobile-web/userSubscription/findByDomainUserIdGroupId", PayRoutes::signStatus);
        StandInServer.route("/business-user-subscription-mobile-web/userSubscription/forSignKeep/", PayRoutes::signing);
        StandInServer.route("/business-subscription-pay-mobile-web/subscriptionPay/status/", PayRoutes::paymentStatus);
        StandInServer.route("/business-subscription-pay-mobile-web/subscriptionPay/repay", PayRoutes::repay);
        StandInServer.route("/podcastos-api/openapi-jaltalor/subscriptionPay/findUserIntroductory", PayRoutes::introductory);
        // exchange (redeem) activities: every code refused
        StandInServer.route("/podcastos-activity/api/exchangeActivity/", PayRoutes::exchangeRefused);
        StandInServer.route("/miroria-activity/api/exchangeActivity/", PayRoutes::exchangeRefused);
    }

    /** The core APIs' refusal: ret not 0 and its message (ResponseHandler reports msg as the error). */
    private static void refused(HttpExchange exchange, int ret, String msg) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        Data.reply(exchange, reply);
    }

    /** Every value of the query's parameter (a list goes as repeated "name" or "name[]"). */
    private static List<String> values(HttpExchange exchange, String name) throws IOException {
        List<String> values = new ArrayList<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (eq > 0 && (key.equals(name) || key.equals(name + "[]"))) {
                for (String value : URLDecoder.decode(pair.substring(eq + 1), "UTF-8").split(",")) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private static synchronized List<JsonObject> orders(Long uid) {
        return uid == null ? new ArrayList<>() : ORDERS.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** The user's orders that were paid: the stand-in takes no payment, so none ever is. */
    private static synchronized List<JsonObject> paid(Long uid) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject order : orders(uid)) {
            if (order.get("paid").getAsBoolean()) {
                paid.add(order);
            }
        }
        return paid;
    }

    // ---- VIP items and state

    /** The products whose item_type the request asks for, new-user items only for a new user. */
    private static void vipItems(HttpExchange exchange) throws IOException {
        Set<String> types = new HashSet<>(values(exchange, "item_type"));
        boolean isNew = Boolean.parseBoolean(Data.params(exchange).getOrDefault("is_new", "false"));
        JsonArray items = new JsonArray();
        for (JsonElement element : Data.json("vip_products.json").getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            boolean typeAsked = types.isEmpty() || types.contains(item.get("item_type").getAsString());
            boolean forThisUser = !item.get("is_new").getAsBoolean() || isNew;
            if (typeAsked && forThisUser) {
                items.add(item);
            }
        }
        Data.reply(exchange, items);
    }

    /** The hardware-side membership's expiry: none (never a member). */
    private static void vipExpiry(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"code\":200,\"msg\":\"not a member\",\"data\":null}");
    }

    /** The user's introductory-price order: the first paid order (none), else not bought. */
    private static void introductory(HttpExchange exchange) throws IOException {
        List<JsonObject> paid = paid(AccountRoutes.user(exchange));
        if (paid.isEmpty()) {
            Data.reply(exchange, 200, "{\"code\":0,\"msg\":\"not bought\",\"data\":null}");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("unifiedOrderNo", paid.get(0).get("orderNo"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", "success");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    // ---- orders

    /**
     * A signed-in user's order: kept unpaid, answered with the pay request of its channel (1
     * Alipay, 2 WeChat); xi-points (8) are refused, the balance being 0.
     */
    private static void placeOrder(HttpExchange exchange, String kind) throws IOException {
        String body = Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            refused(exchange, 1, "请先登录");
            return;
        }
        String channel = body.matches("(?s).*\"?(channelTypeId|payType)\"?\\s*[:=]\\s*\"?8\\b.*") ? "8"
                : body.matches("(?s).*\"?(channelTypeId|payType)\"?\\s*[:=]\\s*\"?2\\b.*") ? "2" : "1";
        if (channel.equals("8")) {
            refused(exchange, 302, "喜点余额不足");
            return;
        }
        JsonObject order = new JsonObject();
        String orderNo;
        synchronized (PayRoutes.class) {
            orderNo = String.valueOf(nextOrder++);
        }
        order.addProperty("orderNo", orderNo);
        order.addProperty("kind", kind);
        order.addProperty("request", body);
        order.addProperty("paid", false);
        synchronized (PayRoutes.class) {
            orders(uid).add(order);
        }
        JsonObject params = new JsonObject();
        JsonObject pay = new JsonObject();
        if (channel.equals("2")) {
            pay.addProperty("appid", "stand-in");
            pay.addProperty("prepayid", orderNo);
            pay.addProperty("noncestr", orderNo);
        } else {
            pay.addProperty("payInfo", "out_trade_no=" + orderNo);
            pay.addProperty("merchantOrderNo", orderNo);
            pay.addProperty("unifiedOrderNo", orderNo);
        }
        params.add(channel, pay);
        JsonObject result = new JsonObject();
        result.add("params", params);
        JsonObject data = new JsonObject();
        data.add("paymentResultDto", result);
        core(exchange, data);
    }

    /** My orders: the user's paid album orders (none). */
    private static void paidOrders(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        JsonObject data = new JsonObject();
        data.addProperty("pageNo", 1);
        data.addProperty("pageSize", 20);
        data.addProperty("last", true);
        JsonArray content = new JsonArray();
        for (JsonObject order : paid(AccountRoutes.user(exchange))) {
            content.add(order);
        }
        data.add("content", content);
        core(exchange, data);
    }

    /** The price list of the PEP book asked for (its combo items), from pep_books.json. */
    private static void pepPrices(HttpExchange exchange) throws IOException {
        String body = Data.body(exchange);
        JsonArray books = new JsonArray();
        for (JsonElement grade : Data.json("pep_books.json").getAsJsonObject().getAsJsonArray("grades")) {
            for (JsonElement book : grade.getAsJsonObject().getAsJsonArray("books")) {
                String id = book.getAsJsonObject().get("book_id").getAsString();
                if (body.matches("(?s).*\\bbookId\"?\\s*[:=]\\s*\"?" + id + "\\b.*")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("contentId", Long.parseLong(id));
                    item.addProperty("type", 0);
                    item.add("contentName", book.getAsJsonObject().get("book_name"));
                    item.addProperty("available", true);
                    item.addProperty("durationDays", 365);
                    item.add("price", book.getAsJsonObject().get("price"));
                    JsonArray items = new JsonArray();
                    items.add(item);
                    JsonObject group = new JsonObject();
                    group.addProperty("bookId", Long.parseLong(id));
                    group.add("comboItems", items);
                    books.add(group);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("books", books);
        core(exchange, data);
    }

    private static void sign(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            refused(exchange, 1, "请先登录");
            return;
        }
        synchronized (PayRoutes.class) {
            SIGNED.put(uid, LocalDate.now());
        }
        Data.reply(exchange, 200, "{\"ret\":0,\"msg\":\"success\",\"data\":true}");
    }

    private static void signState(HttpExchange exchange) throws IOException {
        Long uid = AccountRoutes.user(exchange);
        boolean signed;
        synchronized (PayRoutes.class) {
            signed = uid != null && LocalDate.now().equals(SIGNED.get(uid));
        }
        JsonObject data = new JsonObject();
        data.addProperty("signStatus", signed ? 1 : 0);
        core(exchange, data);
    }

    /**
     * An album's sign activity: its dates and the read time a day from the album's "sign", its
     * state from today (0 not started, 1 on, 2 over); no one has joined (signStatus 2), so the
     * user's progress follows the activity (an ended one incomplete). An album without one
     * answers albumId 0, the form of no activity.
     */
    private static void albumSign(HttpExchange exchange) throws IOException {
        String albumId = Data.params(exchange).getOrDefault("albumId", "");
        JsonObject detail = new JsonObject();
        detail.addProperty("albumId", 0);
        for (JsonElement element : Data.json("albums.json").getAsJsonArray()) {
            JsonObject album = element.getAsJsonObject();
            if (album.has("sign") && album.get("id").getAsString().equals(albumId)) {
                JsonObject sign = album.getAsJsonObject("sign");
                DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd");
                LocalDate today = LocalDate.now();
                int state = today.isBefore(LocalDate.parse(sign.get("startTime").getAsString(), format)) ? 0
                        : today.isAfter(LocalDate.parse(sign.get("endTime").getAsString(), format)) ? 2 : 1;
                detail.addProperty("albumId", album.get("id").getAsLong());
                detail.addProperty("activityStatus", state);
                detail.add("startTime", sign.get("startTime"));
                detail.add("endTime", sign.get("endTime"));
                detail.addProperty("userProcessStatus", state == 2 ? 3 : state);
                detail.addProperty("signStatus", 2);
                detail.add("needReadTime", sign.get("needReadTime"));
                detail.add("albumCoverPath", album.get("cover"));
                detail.addProperty("albumType", ContentRoutes.albumType(album));
            }
        }
        JsonObject data = new JsonObject();
        data.add("albumSignDetail", detail);
        data.addProperty("querySignTime", System.currentTimeMillis());
        core(exchange, data);
    }

    // ---- auto-renew signing

    /**
     * The signed-in user's renewal signing (vip_renewal.json), kept from the user's first ask with
     * its charge and failed payment's time; null, and the no-session answer sent, without a session.
     */
    private static synchronized JsonObject renewal(HttpExchange exchange) throws IOException {
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            refused(exchange, 1, "请先登录");
            return null;
        }
        if (!RENEWALS.containsKey(uid)) {
            JsonObject renewal = Data.json("vip_renewal.json").getAsJsonObject().deepCopy();
            renewal.addProperty("chargeData", System.currentTimeMillis());
            renewal.addProperty("paymentFailTime", System.currentTimeMillis());
            RENEWALS.put(uid, renewal);
        }
        return RENEWALS.get(uid);
    }

    /** The signing kept for renewal (auto-renew on: renewStatus 0). */
    private static void signing(HttpExchange exchange) throws IOException {
        JsonObject renewal = renewal(exchange);
        if (renewal == null) {
            return;
        }
        JsonObject data = renewal.deepCopy();
        data.remove("repayToken");
        data.remove("statusId");
        data.remove("paymentFailTime");
        core(exchange, data);
    }

    /** The signing's state: its first charge failed (statusId 3: not a valid signing). */
    private static void signStatus(HttpExchange exchange) throws IOException {
        JsonObject renewal = renewal(exchange);
        if (renewal == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("signOrderNo", renewal.get("signOrderNo"));
        data.addProperty("groupId", Data.params(exchange).getOrDefault("groupId", ""));
        data.addProperty("domain", 1);
        data.add("statusId", renewal.get("statusId"));
        core(exchange, data);
    }

    /** The renewal's last payment: failed (payResult 3), with the token a repay sends. */
    private static void paymentStatus(HttpExchange exchange) throws IOException {
        JsonObject renewal = renewal(exchange);
        if (renewal == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("payResult", 3);
        data.add("repayToken", renewal.get("repayToken"));
        data.addProperty("groupId", Data.params(exchange).getOrDefault("groupId", ""));
        data.add("paymentFailTime", renewal.get("paymentFailTime"));
        core(exchange, data);
    }

    /** A repay never completes: refused, and the payment status stays failed. */
    private static void repay(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        refused(exchange, 3, "支付失败");
    }

    /** Exchange activities and codes: refused in the activity server's error form. */
    private static void exchangeRefused(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Data.reply(exchange, 200, "{\"code\":500,\"msg\":\"兑换码无效或已过期\"}");
    }
}

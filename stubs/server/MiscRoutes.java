package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the servers' stand-in (see StandInServer): the rest, in the forms the app reads.
 * Notices (data/notices.json, those of the request's hour and age) and popups (data/popups.json,
 * by popType and contentType); firework plans (data/firework.json) for its sync and event reads;
 * the APK update check (one newer version, data/update.json, offered to an older app); the game
 * bundles' hot-update check (data/bundles.json) and each bundle's zip, made at run time from
 * data/bundles/NAME/; the offline
 * packages' config (data/offline.json, each package's hash in the form its check reads: the
 * package file's first 8 characters, its first 4 bytes in hex) and each package's zip, made from data/offline/MODULE/; the
 * slide captcha: a puzzle per check (its session's gap x) and a check of the answer, which the page
 * hands to the app as the navigation it waits for, with a token of that check's own. Logs, statistics, play records and device configs are taken
 * and dropped. The Bloom (VisionTalk) config: data/bloom_config.json. The interactive stories
 * (the activity server's qiwu calls): a sub account per device id (its business id, which the app
 * sends as Authorization), the works of data/stories.json by page, a work's info, and the chat: the
 * work's name opens that work for the business id (its first step's lines), each message after it
 * answers the next step's lines, the last step ends the story (and answers again after it).
 */
final class MiscRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Interactive stories: the business id of each device id, and each business id's work and step. */
    private static final Map<String, String> STORY_ACCOUNTS = new HashMap<>();
    private static final Map<String, String> STORY_WORKS = new HashMap<>();
    private static final Map<String, Integer> STORY_STEPS = new HashMap<>();
    /** Slide captcha: the gap's x of each check's puzzle (by its session id). */
    private static final Map<String, Integer> PUZZLES = new HashMap<>();
    private static final String BUNDLE_BASE = "http://mobile.sample-vendor.example/dog-portal/bundle/";
    private static final String OFFLINE_BASE = "https://m.podcast.example/xmkp-selberen-platform/package/";

    private MiscRoutes() {
    }

    static void register() {
        // notices and popups
        StandInServer.route("/podcastos-activity/api/popMsg/listNotice", MiscRoutes::notices);
        StandInServer.route("/podcastos-activity/api/popMsg/list", MiscRoutes::popups);
        // firework plans: reads answered with the data's plans, reports taken
        StandInServer.route("/firework-portal/", MiscRoutes::firework);
        StandInServer.route("/firework-event/", e -> fireworkData(e));
        StandInServer.route("/firework-callback/", MiscRoutes::taken);
        // APK update
        StandInServer.route("/xxm-podcastos-ota/api/upgrade/check", MiscRoutes::update);
        // game bundles' hot update
        StandInServer.route("/dog-portal/check/", MiscRoutes::bundles);
        StandInServer.route("/dog-portal/bundle/", MiscRoutes::bundleZip);
        // offline packages
        StandInServer.route("/xmkp-selberen-platform/selbeRen/app/config", MiscRoutes::offlineConfig);
        StandInServer.route("/xmkp-selberen-platform/package/", MiscRoutes::offlineZip);
        // slide captcha
        StandInServer.route("/captcha-web/check/slide/get", MiscRoutes::captcha);
        StandInServer.route("/captcha-web/check/slide/verify", MiscRoutes::captchaVerify);
        StandInServer.route("/captcha-web/slide/page", MiscRoutes::captchaPage);
        // logs, statistics and device configs: taken and dropped
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/openapi-collector-app/track_batch_records",
                e -> reply(e, "{\"code\":0,\"message\":\"success\"}"));
        StandInServer.route("/xrc/rt/v1", MiscRoutes::taken);
        StandInServer.route("/mermaid-data-manager/api-public/deviceConfig", MiscRoutes::taken);
        StandInServer.route("/xlog-metadata-manager/api/checkout/v1", MiscRoutes::taken);
        StandInServer.route("/assistant/cosSign", MiscRoutes::taken);
        // Bloom (VisionTalk) config
        StandInServer.route("/xxm-podcastos-api/openapi-jaltalor/config/getFindAllConfig", MiscRoutes::bloomConfig);
        // interactive stories
        StandInServer.route("/miroria-activity/api/v2/qiwu/get_sub_auth", MiscRoutes::storyAccount);
        StandInServer.route("/miroria-activity/api/v2/qiwu/jy_work_search", MiscRoutes::storyWorks);
        StandInServer.route("/miroria-activity/api/v2/qiwu/jy_work_info", MiscRoutes::storyWork);
        StandInServer.route("/miroria-activity/api/v2/qiwu/chat", MiscRoutes::storyChat);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        Data.body(exchange);
        Data.reply(exchange, 200, json);
    }

    private static void taken(HttpExchange exchange) throws IOException {
        reply(exchange, "{\"ret\":0,\"msg\":\"success\"}");
    }

    private static int number(Map<String, String> params, String name, int otherwise) {
        String value = params.get(name);
        return value != null && value.matches("-?\\d+") ? Integer.parseInt(value) : otherwise;
    }

    /** The popMsg answer: code 0 and the messages (without the data's own selection fields). */
    private static void messages(HttpExchange exchange, JsonArray messages) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.add("data", messages);
        Data.reply(exchange, reply);
    }

    /** The notices for the request's hour of day and child age. */
    private static void notices(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        int hour = number(params, "hour", -1);
        int age = number(params, "age", 0);
        JsonArray notices = new JsonArray();
        for (JsonElement element : Data.json("notices.json").getAsJsonArray()) {
            JsonObject notice = element.getAsJsonObject().deepCopy();
            boolean inHours = hour >= notice.remove("fromHour").getAsInt() && hour <= notice.remove("toHour").getAsInt();
            boolean forAge = age >= notice.remove("minAge").getAsInt() && age <= notice.remove("maxAge").getAsInt();
            if (inHours && forAge) {
                notices.add(notice);
            }
        }
        messages(exchange, notices);
    }

    /** The popups of the request's popType (and contentType, when given). */
    private static void popups(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        int popType = number(params, "popType", -1);
        int contentType = number(params, "contentType", -1);
        JsonArray popups = new JsonArray();
        for (JsonElement element : Data.json("popups.json").getAsJsonArray()) {
            JsonObject popup = element.getAsJsonObject();
            if (popup.get("popType").getAsInt() == popType
                    && (contentType < 0 || popup.get("contentType").getAsInt() == contentType)) {
                popups.add(popup);
            }
        }
        messages(exchange, popups);
    }

    private static void firework(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/native")) {
            // native dialogs the server knows: none registered
            reply(exchange, "{\"ret\":0,\"msg\":\"success\",\"data\":\"{\\\"natives\\\":[]}\"}");
        } else if (path.endsWith("/sync")) {
            fireworkData(exchange);
        } else {
            taken(exchange);
        }
    }

    /** The Bloom config in the xxm APIs' success form (code 10000), its one entry from the data. */
    private static void bloomConfig(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 10000);
        reply.addProperty("msg", "success");
        reply.add("result", Data.json("bloom_config.json"));
        Data.reply(exchange, reply);
    }

    // ---- interactive stories

    /** The activity server's form: code 0 and the data, or a non-zero code and its message. */
    private static void story(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        Data.reply(exchange, reply);
    }

    private static JsonObject storyWork(String id) throws IOException {
        for (JsonElement work : Data.json("stories.json").getAsJsonArray()) {
            if (work.getAsJsonObject().get("aipioneerUsername").getAsString().equals(id)) {
                return work.getAsJsonObject();
            }
        }
        return null;
    }

    /** The business id of the request's Authorization, when the stand-in issued it (else null). */
    private static String storyBusiness(HttpExchange exchange) {
        String business = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (STORY_ACCOUNTS) {
            return business != null && STORY_ACCOUNTS.containsValue(business) ? business : null;
        }
    }

    /** The sub account of a device id (business_id): one per device, the same when asked again. */
    private static void storyAccount(HttpExchange exchange) throws IOException {
        String device = Data.params(exchange).getOrDefault("business_id", "");
        if (device.isEmpty()) {
            story(exchange, 1, "business_id is empty", null);
            return;
        }
        JsonObject auth = new JsonObject();
        synchronized (STORY_ACCOUNTS) {
            auth.addProperty("id", device);
            auth.addProperty("businessId", STORY_ACCOUNTS.computeIfAbsent(device, k -> "qiwu-" + (100000 + RANDOM.nextInt(900000))));
        }
        story(exchange, 0, "success", auth);
    }

    /** A page of the works (page from 1; 0 is the first page too), without their steps. */
    private static void storyWorks(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        int page = Math.max(1, number(params, "page", 1));
        int size = Math.max(1, number(params, "page_size", 20));
        JsonArray all = Data.json("stories.json").getAsJsonArray();
        JsonArray works = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject work = new JsonObject();
            for (String key : new String[]{"aipioneerUsername", "workName", "authorName", "hot", "free", "image", "tip"}) {
                work.add(key, all.get(i).getAsJsonObject().get(key));
            }
            works.add(work);
        }
        JsonObject data = new JsonObject();
        data.add("works", works);
        data.addProperty("page", page);
        data.addProperty("pageSize", size);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        story(exchange, 0, "success", data);
    }

    /** A work's info (aipioneer_username), for a business id the stand-in issued. */
    private static void storyWork(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        JsonObject work = storyWork(params.getOrDefault("aipioneer_username", ""));
        if (storyBusiness(exchange) == null) {
            story(exchange, 401, "unauthorized", null);
        } else if (work == null) {
            story(exchange, 404, "not found", null);
        } else {
            JsonObject info = work.deepCopy();
            info.remove("steps");
            story(exchange, 0, "success", info);
        }
    }

    /** The chat: a work's name opens it at its first step; any other message takes the next step. */
    private static void storyChat(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        String business = storyBusiness(exchange);
        if (business == null) {
            story(exchange, 401, "unauthorized", null);
            return;
        }
        String msg = params.getOrDefault("msg", "").trim();
        JsonObject work = null;
        int step;
        synchronized (STORY_ACCOUNTS) {
            for (JsonElement element : Data.json("stories.json").getAsJsonArray()) {
                if (element.getAsJsonObject().get("workName").getAsString().equals(msg)) {
                    work = element.getAsJsonObject();
                    STORY_WORKS.put(business, work.get("aipioneerUsername").getAsString());
                    STORY_STEPS.put(business, 0);
                }
            }
            if (work == null && STORY_WORKS.containsKey(business)) {
                work = storyWork(STORY_WORKS.get(business));
                int last = work.getAsJsonArray("steps").size() - 1;
                STORY_STEPS.put(business, Math.min(last, STORY_STEPS.get(business) + 1));
            }
            step = work == null ? 0 : STORY_STEPS.get(business);
        }
        if (work == null) {
            story(exchange, 1, "请先选择一个故事", null);
            return;
        }
        JsonArray dialogs = new JsonArray();
        for (JsonElement element : work.getAsJsonArray("steps").get(step).getAsJsonArray()) {
            JsonObject dialog = element.getAsJsonObject().deepCopy();
            dialog.addProperty("person", "0");
            dialog.addProperty("aipioneerUsername", work.get("aipioneerUsername").getAsString());
            dialogs.add(dialog);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("code", 0);
        inner.addProperty("title", work.get("workName").getAsString());
        inner.addProperty("showedWorkName", work.get("workName").getAsString());
        inner.addProperty("aipioneerUsername", work.get("aipioneerUsername").getAsString());
        inner.add("dialogList", dialogs);
        JsonObject chat = new JsonObject();
        chat.addProperty("retcode", 0);
        chat.addProperty("msg", "success");
        chat.addProperty("ask", msg);
        chat.add("data", inner);
        story(exchange, 0, "success", chat);
    }

    /** The plans, locations and limits, as the sync form carries them (data as a JSON string). */
    private static void fireworkData(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "success");
        reply.addProperty("data", Data.json("firework.json").toString());
        Data.reply(exchange, reply);
    }

    /** The data's version, when it is newer than the version_num the app sends (else up to date: code 200, as the updater reads it). */
    private static void update(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String asked = (query == null ? "" : query) + "&" + Data.body(exchange);
        Matcher current = Pattern.compile("(?:^|&)version_num=(\\d+)").matcher(asked);
        JsonObject data = Data.json("update.json").getAsJsonObject().deepCopy();
        if (current.find() && Long.parseLong(current.group(1)) >= data.get("version_num").getAsLong()) {
            Data.reply(exchange, 200, "{\"code\":200,\"msg\":\"已是最新版本\"}");
            return;
        }
        data.addProperty("pkg_url", "https://api.ota-server.example/ota/pkg/tingkid-" + data.get("version").getAsString() + ".apk");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    private static File dataDir(String name) {
        return new File(System.getProperty("standin.data", "stubs/server/data"), name);
    }

    /** The folder's files in a zip (sorted, fixed times: the same bytes every time). */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** The bundles' latest versions and where each one's zip is. */
    private static void bundles(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        JsonArray list = new JsonArray();
        for (JsonElement element : Data.json("bundles.json").getAsJsonArray()) {
            JsonObject bundle = element.getAsJsonObject().deepCopy();
            bundle.addProperty("url", BUNDLE_BASE + bundle.get("bundleName").getAsString() + "-"
                    + bundle.get("version").getAsString() + ".zip");
            list.add(bundle);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "success");
        reply.add("data", list);
        Data.reply(exchange, reply);
    }

    /** A zip named NAME-VERSION.zip (or MODULE-VERSION.zip) made from the data folder under base. */
    private static File zipFolder(HttpExchange exchange, String base, String list) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (JsonElement element : list.equals("bundles.json") ? Data.json(list).getAsJsonArray()
                : Data.json(list).getAsJsonObject().getAsJsonArray("packages")) {
            JsonObject item = element.getAsJsonObject();
            String id = item.has("bundleName") ? item.get("bundleName").getAsString() : item.get("moduleName").getAsString();
            if (name.equals(id + "-" + item.get("version").getAsString() + ".zip")) {
                return dataDir(base + "/" + id);
            }
        }
        return null;
    }

    private static void sendZip(HttpExchange exchange, File folder) throws IOException {
        if (folder == null || !folder.isDirectory()) {
            Data.reply(exchange, 404, "{\"ret\":404,\"msg\":\"not found\"}");
            return;
        }
        Data.file(exchange, "application/zip", zip(folder));
    }

    private static void bundleZip(HttpExchange exchange) throws IOException {
        sendZip(exchange, zipFolder(exchange, "bundles", "bundles.json"));
    }

    private static void offlineZip(HttpExchange exchange) throws IOException {
        sendZip(exchange, zipFolder(exchange, "offline", "offline.json"));
    }

    /** The offline packages: each with its zip's address and hash (the zip's first 4 bytes in hex). */
    private static void offlineConfig(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        JsonObject data = Data.json("offline.json").getAsJsonObject().deepCopy();
        for (JsonElement element : data.getAsJsonArray("packages")) {
            JsonObject pkg = element.getAsJsonObject();
            String module = pkg.get("moduleName").getAsString();
            byte[] zip = zip(dataDir("offline/" + module));
            pkg.addProperty("url", OFFLINE_BASE + module + "-" + pkg.get("version").getAsString() + ".zip");
            pkg.addProperty("hash", String.format("%02X%02X%02X%02X", zip[0], zip[1], zip[2], zip[3]));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 0);
        reply.addProperty("ret", 0);
        reply.addProperty("code", 0);
        reply.addProperty("message", "success");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    // ---- slide captcha

    /**
     * Each check gets a puzzle of its own: the captcha page to show (needCaptcha), whose gap sits at
     * a random x the answer must hit.
     */
    private static void captcha(HttpExchange exchange) throws IOException {
        String session = Data.params(exchange).getOrDefault("sessionId", "");
        JsonObject reply = new JsonObject();
        synchronized (PUZZLES) {
            PUZZLES.put(session, 40 + RANDOM.nextInt(200));
        }
        reply.addProperty("needCaptcha", "true");
        reply.addProperty("h5CaptchaUrl", "https://mobile.vendor.example/captcha-web/slide/page");
        Data.reply(exchange, reply);
    }

    /** Where the captcha page sends its result (the app's WebView takes this navigation), less the code. */
    static final String CAPTCHA_RESULT = "demoapp://sync.captcha.example?code=";

    /** The puzzle's page: its picture with the gap at the session's x and the slider to fill it. */
    private static void captchaPage(HttpExchange exchange) throws IOException {
        String session = Data.params(exchange).getOrDefault("sessionid", "");
        Integer x;
        synchronized (PUZZLES) {
            x = PUZZLES.get(session);
        }
        if (x == null) {
            Data.reply(exchange, 404, "text/html;charset=utf-8", "<p>no puzzle</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>captcha</title></head><body>"
                + "<div id=\"puzzle\" style=\"position:relative;width:280px;height:150px;background:#7FB2E5\">"
                + "<div style=\"position:absolute;left:" + x + "px;top:55px;width:40px;height:40px;background:#fff\"></div></div>"
                + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"240\" value=\"0\" style=\"width:280px\">"
                + "<script>document.getElementById('slider').onchange=function(){var r=new XMLHttpRequest();"
                + "r.open('POST','/captcha-web/check/slide/verify');"
                + "r.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                // The result goes to the app as it waits for it (CaptchaWebViewHelper): a navigation
                // to its scheme, code 0 with the token when solved.
                + "r.onload=function(){var a=JSON.parse(r.responseText);"
                + "location.href='" + CAPTCHA_RESULT + "'+(a.result?'0&token='+a.token:'1');};"
                + "r.send('sessionId=" + session + "&x='+this.value);};</script></body></html>";
        Data.reply(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer: within 4 px of the gap solves the session (one try per puzzle). */
    private static void captchaVerify(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        String session = params.getOrDefault("sessionId", "");
        int x = number(params, "x", -1000);
        JsonObject reply = new JsonObject();
        synchronized (PUZZLES) {
            Integer gap = PUZZLES.remove(session);
            if (gap != null && Math.abs(gap - x) <= 4) {
                reply.addProperty("result", true);
                reply.addProperty("token", Long.toHexString(RANDOM.nextLong()));
            } else {
                reply.addProperty("result", false);
                reply.addProperty("msg", "验证失败，请重试");
            }
        }
        Data.reply(exchange, reply);
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the servers' stand-in (see StandInServer): the content side. Startup configuration,
 * age groups, the home's channels and cards, albums and their tracks (story albums, picture books,
 * example classes), courses, the graded-reading week plan, search and the VIP product list, answered from the data folder in the forms the app's parsers read; statistics and logs
 * are answered as taken and dropped. The item a request names (album, track, channel, keyword,
 * page) chooses the reply; an id the data lacks gets the app's not-found form.
 */
final class ContentRoutes {

    /** Base path of the xxm API (code 10000 forms; the core API's /mobile/ paths use ret 0 forms). */
    private static final String XXM = "/xxm-podcastos-api/";

    /** Base path of the graded-reading (ORT) study API (code 0 forms). */
    private static final String ORT = "/xmkp-cpb-web/front/";

    /** Where track audio lives: a host the code names, answered by the stand-in's silence. */
    private static final String AUDIO = "https://s1.audiocdn.example/audio/";

    private ContentRoutes() {
    }

    static void register() {
        // Startup configuration.
        StandInServer.route(XXM + "api/app/getProjectDictValueList", ContentRoutes::dictionary);
        StandInServer.route(XXM + "openapi-jaltalor/config/get_configs_by_keys", e -> xxm(e, new JsonObject()));
        StandInServer.route("/config/ts/v1/currTime", e -> Data.reply(e, 200, "{\"ret\":0,\"data\":" + System.currentTimeMillis() + "}"));
        // Statistics and reports: taken and dropped.
        StandInServer.route(XXM + "openapi-jaltalor/reporting/", e -> xxm(e, null));
        StandInServer.route("/firework-portal/", ContentRoutes::taken);
        StandInServer.route("/api/v1/statistics", ContentRoutes::taken);
        StandInServer.route("/collector/", ContentRoutes::taken);
        StandInServer.route("/mobile/album/statistics/", ContentRoutes::taken);
        // Content.
        StandInServer.route("/mobile/album/ageCategory/groups", ContentRoutes::ageGroups);
        StandInServer.route(XXM + "api/app/getChannelList", ContentRoutes::channels);
        StandInServer.route(XXM + "api/app/getChannelTop", ContentRoutes::channelTop);
        StandInServer.route(XXM + "api/app/getChannelCardPage", ContentRoutes::channelCards);
        StandInServer.route("/mobile/album/album/v4/queryAlbumDetail", ContentRoutes::albumDetail);
        StandInServer.route("/mobile/album/v2/trackRecord/queryTrackRecordsByAlbumIdAndUid", ContentRoutes::tracks);
        StandInServer.route("/mobile/album/album/queryAlbumRichInfo", ContentRoutes::albumIntro);
        StandInServer.route("/mobile/album/hb/queryDetailPage", ContentRoutes::pictureBook);
        StandInServer.route("/mobile/album/subject/querySubjectInfo", ContentRoutes::exampleClass);
        StandInServer.route("/mobile/album/copyright/QueryCopyrightByAlbumId", ContentRoutes::copyright);
        StandInServer.route("/mobile/album/album/similarRecommend/list", ContentRoutes::similar);
        StandInServer.route("/podcastos-activity/api/popMsg/", e -> Data.reply(e, 200, "{\"code\":0,\"data\":[]}"));
        StandInServer.route("/mobile/album/trackRecord/queryFreeOfPaidTrackRecords", ContentRoutes::playInfo);
        StandInServer.route("/mobile/album//course/queryCourseTab", ContentRoutes::courseTab);
        StandInServer.route(ORT + "vip/expire_date/remain_days", e -> ort(e, JsonParser.parseString("\"\"")));
        StandInServer.route(ORT + "point_analysis/point_data", e -> ort(e, null));
        StandInServer.route("/mobile/album/album/queryCourseDetail", ContentRoutes::courseDetail);
        StandInServer.route(XXM + "openapi-jaltalor/xxm/vip/item/list", e -> Data.reply(e, Data.json("vip_products.json")));
        StandInServer.route("/mobile/album/search/hotWord", e -> core(e, new JsonArray()));
        StandInServer.route("/mobile/album/search/hotSearchList", e -> core(e, new JsonArray()));
        StandInServer.route("/mobile/album/search/v2/searchAssociativeWord", ContentRoutes::search);
        StandInServer.route("/mobile/album/search/v2/search", ContentRoutes::search);
    }

    // ---- replies in the two envelopes

    /** The xxm APIs' success form: code 10000 and the result. */
    private static void xxm(HttpExchange exchange, JsonElement result) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 10000);
        reply.addProperty("msg", "success");
        if (result != null) {
            reply.add("result", result);
        }
        Data.reply(exchange, reply);
    }

    /** The core APIs' success form: ret 0 and the data. */
    private static void core(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        Data.reply(exchange, reply);
    }

    private static void taken(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        core(exchange, null);
    }

    /** The core APIs' not-found form (ResponseHandler reads a non-2xx status and its msg). */
    private static void notFound(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 404, "{\"ret\":404,\"msg\":\"not found\"}");
    }

    // ---- startup

    /** The dictionary's entries for the keys asked (a plain list of code/value). */
    private static void dictionary(HttpExchange exchange) throws IOException {
        Set<String> keys = new HashSet<>(Arrays.asList(Data.params(exchange).getOrDefault("keys", "").split(",")));
        JsonArray entries = new JsonArray();
        for (JsonElement entry : Data.json("dict.json").getAsJsonArray()) {
            if (keys.contains(entry.getAsJsonObject().get("code").getAsString())) {
                entries.add(entry);
            }
        }
        Data.reply(exchange, entries);
    }

    private static void ageGroups(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.add("ageGroupList", Data.json("age_groups.json"));
        core(exchange, data);
    }

    // ---- home channels and cards

    private static void channels(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement channel : Data.json("channels.json").getAsJsonArray()) {
            JsonObject copy = channel.getAsJsonObject().deepCopy();
            copy.remove("cards");
            list.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("linkHotWordsCategoryId", "0");
        result.add("osParams", new JsonObject());
        xxm(exchange, result);
    }

    private static JsonObject channel(String id) throws IOException {
        for (JsonElement channel : Data.json("channels.json").getAsJsonArray()) {
            if (channel.getAsJsonObject().get("id").getAsString().equals(id)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /** A channel's head: the channel itself, no banners or navigation entries. */
    private static void channelTop(HttpExchange exchange) throws IOException {
        JsonObject channel = channel(Data.params(exchange).get("id"));
        if (channel == null) {
            Data.reply(exchange, 200, "{\"code\":404,\"msg\":\"channel not found\"}");
            return;
        }
        JsonObject copy = channel.deepCopy();
        copy.remove("cards");
        JsonObject result = new JsonObject();
        result.add("channel", copy);
        result.add("bannerList", new JsonArray());
        result.add("navigationList", new JsonArray());
        xxm(exchange, result);
    }

    /** A channel's cards, a page of them; each card's entries are the albums it names. */
    private static void channelCards(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        JsonObject channel = channel(params.get("id"));
        if (channel == null) {
            Data.reply(exchange, 200, "{\"code\":404,\"msg\":\"channel not found\"}");
            return;
        }
        JsonArray cards = new JsonArray();
        for (JsonElement card : channel.getAsJsonArray("cards")) {
            JsonObject copy = card.getAsJsonObject().deepCopy();
            JsonArray entries = new JsonArray();
            for (JsonElement id : copy.remove("albums").getAsJsonArray()) {
                JsonObject album = album(id.getAsLong());
                JsonObject entry = new JsonObject();
                entry.addProperty("id", id.getAsString());
                entry.addProperty("jumpType", 2);
                entry.addProperty("jumpValue", id.getAsString());
                entry.addProperty("linkOriginId", id.getAsString());
                entry.addProperty("title", album.get("title").getAsString());
                entry.addProperty("iconPath", album.get("cover").getAsString());
                entries.add(entry);
            }
            copy.add("cardDatas", entries);
            cards.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("page", page(cards, params, "pageNo", "pageSize"));
        xxm(exchange, result);
    }

    /** One page of the items (numbered from 1) as the xxm page form has it. */
    private static JsonObject page(JsonArray items, Map<String, String> params, String noKey, String sizeKey) {
        int no = Math.max(1, Integer.parseInt(params.getOrDefault(noKey, "1")));
        int size = Math.max(1, Integer.parseInt(params.getOrDefault(sizeKey, "20")));
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", items.size());
        page.addProperty("pageNo", no);
        page.addProperty("pageSize", size);
        page.addProperty("totalPage", (items.size() + size - 1) / size);
        page.add("list", list);
        return page;
    }

    // ---- courses

    /** The course tab: the courses as its recommended list, a page of them (currentPage from 1). */
    private static void courseTab(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonArray items = new JsonArray();
        for (JsonElement element : Data.json("courses.json").getAsJsonArray()) {
            JsonObject course = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("courseId", course.get("id").getAsLong());
            item.addProperty("albumId", course.get("albumId").getAsLong());
            item.addProperty("title", course.get("title").getAsString());
            item.addProperty("briefIntro", course.get("intro").getAsString());
            item.addProperty("coverPath", course.get("cover").getAsString());
            item.addProperty("unitCount", course.get("planDays").getAsInt());
            items.add(item);
        }
        JsonObject page = page(items, params, "currentPage", "pageSize");
        JsonObject recommend = new JsonObject();
        recommend.addProperty("currentPage", page.get("pageNo").getAsInt());
        recommend.addProperty("pageSize", page.get("pageSize").getAsInt());
        recommend.addProperty("totalSize", page.get("count").getAsInt());
        recommend.add("content", page.get("list"));
        JsonObject data = new JsonObject();
        data.add("recommendList", recommend);
        core(exchange, data);
    }

    /** A course's detail, by its album id: on sale, free, not authorized. */
    private static void courseDetail(HttpExchange exchange) throws IOException {
        long albumId = id(request(exchange), "albumId");
        for (JsonElement element : Data.json("courses.json").getAsJsonArray()) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("albumId").getAsLong() == albumId) {
                JsonObject data = new JsonObject();
                data.addProperty("courseId", course.get("id").getAsLong());
                data.addProperty("albumId", albumId);
                data.addProperty("title", course.get("title").getAsString());
                data.addProperty("shortIntro", course.get("intro").getAsString());
                data.addProperty("coverPath", course.get("cover").getAsString());
                data.addProperty("planDays", course.get("planDays").getAsInt());
                data.addProperty("status", 1);
                data.addProperty("vipType", 0);
                data.addProperty("isAuthorized", false);
                core(exchange, data);
                return;
            }
        }
        notFound(exchange);
    }

    // ---- graded reading (ORT)

    /** The study API's success form: code 0 and the data. */
    private static void ort(HttpExchange exchange, JsonElement data) throws IOException {
        Data.body(exchange);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (data != null) {
            reply.add("data", data);
        }
        Data.reply(exchange, reply);
    }

    /** The most-read books: the week plan's books. */
    private static void ortTop(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.add("bookList", Data.json("ort_plan.json").getAsJsonObject().get("bookList"));
        ort(exchange, data);
    }

    // ---- search

    /**
     * Albums (type album, the default) or tracks (type record) whose titles hold the keyword, a
     * page of them (currentPage from 1).
     */
    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        String keyword = params.getOrDefault("keyValue", "");
        boolean tracks = "record".equals(params.get("type"));
        JsonArray found = new JsonArray();
        for (JsonElement element : Data.json("albums.json").getAsJsonArray()) {
            JsonObject album = element.getAsJsonObject();
            if (!tracks && !keyword.isEmpty() && album.get("title").getAsString().contains(keyword)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("albumId", album.get("id").getAsLong());
                entry.addProperty("title", album.get("title").getAsString());
                entry.addProperty("albumTitle", album.get("title").getAsString());
                entry.addProperty("coverPath", album.get("cover").getAsString());
                entry.addProperty("shortIntro", album.get("intro").getAsString());
                entry.addProperty("trackCount", album.getAsJsonArray("tracks").size());
                found.add(entry);
            }
            for (JsonElement track : album.getAsJsonArray("tracks")) {
                String title = track.getAsJsonObject().get("title").getAsString();
                if (tracks && !keyword.isEmpty() && title.contains(keyword)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("recordId", track.getAsJsonObject().get("id").getAsLong());
                    entry.addProperty("trackId", track.getAsJsonObject().get("id").getAsLong());
                    entry.addProperty("recordTitle", title);
                    entry.addProperty("trackTitle", title);
                    entry.addProperty("recordDuration", track.getAsJsonObject().get("duration").getAsLong());
                    entry.addProperty("albumId", album.get("id").getAsLong());
                    entry.addProperty("albumTitle", album.get("title").getAsString());
                    entry.addProperty("albumCoverPath", album.get("cover").getAsString());
                    found.add(entry);
                }
            }
        }
        JsonObject page = page(found, params, "currentPage", "pageSize");
        boolean last = page.get("pageNo").getAsInt() >= page.get("totalPage").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("keyValue", keyword);
        data.addProperty(tracks ? "recordTotalCount" : "albumTotalCount", found.size());
        data.addProperty(tracks ? "recordIsLast" : "albumIsLast", last);
        data.add(tracks ? "recordList" : "albumList", page.get("list"));
        core(exchange, data);
    }

    // ---- albums

    /** A picture book's detail page: the album and its tracks as the book's records; free, not authorized. */
    private static void pictureBook(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = detail(album);
        JsonArray records = new JsonArray();
        for (JsonElement element : album.getAsJsonArray("tracks")) {
            JsonObject record = new JsonObject();
            record.addProperty("albumId", album.get("id").getAsLong());
            record.addProperty("recordId", element.getAsJsonObject().get("id").getAsLong());
            record.addProperty("recordTitle", element.getAsJsonObject().get("title").getAsString());
            record.addProperty("coverPath", album.get("cover").getAsString());
            records.add(record);
        }
        data.addProperty("recordCount", records.size());
        data.add("recordList", records);
        core(exchange, data);
    }

    /** An example class (an album of type 3) as its subject: its tracks are its units; free, not authorized. */
    private static void exampleClass(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject subject = new JsonObject();
        subject.addProperty("id", album.get("id").getAsLong());
        subject.addProperty("albumId", album.get("id").getAsLong());
        subject.addProperty("title", album.get("title").getAsString());
        subject.addProperty("shortIntro", album.get("intro").getAsString());
        subject.addProperty("inAWordIntro", album.get("intro").getAsString());
        subject.addProperty("coverPath", album.get("cover").getAsString());
        subject.addProperty("squareCoverPath", album.get("cover").getAsString());
        subject.addProperty("unitCount", album.getAsJsonArray("tracks").size());
        subject.addProperty("status", 1);
        subject.addProperty("isAuthorized", false);
        subject.addProperty("shareUrl", "");
        subject.addProperty("shareMiniProgramPath", "");
        JsonObject data = new JsonObject();
        data.add("subject", subject);
        core(exchange, data);
    }

    /** The album's introduction: its intro as the one section. */
    private static void albumIntro(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject section = new JsonObject();
        section.addProperty("content", album.get("intro").getAsString());
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject data = new JsonObject();
        data.add("textPictures", sections);
        core(exchange, data);
    }

    /** The data's albums (and the other kinds, asked without an album) may all be played here. */
    private static void copyright(HttpExchange exchange) throws IOException {
        long albumId = id(request(exchange), "albumId");
        if (albumId != -1 && album(albumId) == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasCopyright", true);
        core(exchange, data);
    }

    /** No recommendations beside an album. */
    private static void similar(HttpExchange exchange) throws IOException {
        if (album(id(request(exchange), "id")) == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        data.add("otherUserListenAlbumList", new JsonArray());
        data.add("highlyRecommendAlbumList", new JsonArray());
        core(exchange, data);
    }

    /** The album's tracks as the track list reads them: free, not bought. */
    private static JsonArray tracks(JsonObject album) {
        JsonArray tracks = new JsonArray();
        int no = 1;
        for (JsonElement element : album.getAsJsonArray("tracks")) {
            JsonObject track = element.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("trackSourceId", track.get("id").getAsLong());
            reply.addProperty("recordId", track.get("id").getAsLong());
            reply.addProperty("albumId", album.get("id").getAsLong());
            reply.addProperty("title", track.get("title").getAsString());
            reply.addProperty("no", no++);
            reply.addProperty("duration", track.get("duration").getAsInt());
            reply.addProperty("isFree", true);
            reply.addProperty("status", 1);
            tracks.add(reply);
        }
        return tracks;
    }

    /** A free track's play info: its audio on the audio host, which the stand-in answers with silence. */
    private static void playInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject album = album(id(params, "albumId"));
        if (album != null) {
            for (JsonElement element : album.getAsJsonArray("tracks")) {
                JsonObject track = element.getAsJsonObject();
                if (track.get("id").getAsLong() == id(params, "trackId")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("trackId", track.get("id").getAsLong());
                    data.addProperty("title", track.get("title").getAsString());
                    data.addProperty("duration", track.get("duration").getAsInt());
                    data.addProperty("isFree", true);
                    data.addProperty("playPath", AUDIO + track.get("id").getAsLong() + ".wav");
                    data.addProperty("coverPath", album.get("cover").getAsString());
                    core(exchange, data);
                    return;
                }
            }
        }
        notFound(exchange);
    }

    /** A page of the album's tracks (currentPage from 1). */
    private static void tracks(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject album = album(id(params, "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject page = page(tracks(album), params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalSize", page.get("count").getAsInt());
        data.add("trackRecordList", page.get("list"));
        core(exchange, data);
    }

    /** The query's parameters, the form body's, or the JSON body's fields. */
    private static Map<String, String> request(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        String body = Data.body(exchange).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    params.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        return params;
    }

    private static long id(Map<String, String> params, String key) {
        try {
            return Long.parseLong(params.getOrDefault(key, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The album's detail as the album page reads it: free, not bought, not authorized. */
    private static JsonObject detail(JsonObject album) {
        JsonObject detail = new JsonObject();
        detail.addProperty("albumId", album.get("id").getAsLong());
        detail.addProperty("title", album.get("title").getAsString());
        detail.addProperty("coverPath", album.get("cover").getAsString());
        detail.addProperty("shortIntro", album.get("intro").getAsString());
        detail.addProperty("trackCount", album.getAsJsonArray("tracks").size());
        detail.addProperty("albumType", album.has("albumType") ? album.get("albumType").getAsInt() : 0);
        detail.addProperty("newPayType", 0);
        detail.addProperty("vipType", 0);
        detail.addProperty("status", 1);
        detail.addProperty("isFinished", 2);
        detail.addProperty("isAuthorized", false);
        detail.addProperty("isPurchased", false);
        return detail;
    }

    private static void albumDetail(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("isPurchased", false);
        data.addProperty("isSinglePurchased", false);
        data.addProperty("inAlbumBlackList", false);
        data.addProperty("whetherHasBulletScreen", 0);
        data.addProperty("isSpecialStyleSemiFloatingLayer", false);
        data.add("albumDetail", detail(album));
        core(exchange, data);
    }

    /** The album of this id in albums.json, or null. */
    static JsonObject album(long id) throws IOException {
        for (JsonElement album : Data.json("albums.json").getAsJsonArray()) {
            if (album.getAsJsonObject().get("id").getAsLong() == id) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }
}

package server;

import static server.Data.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the servers' stand-in (see StandInServer): the content side. Startup configuration,
 * age groups, the home's channels, cards and banners, albums and their tracks (story albums,
 * picture books, example classes, course albums), courses, the graded-reading week plan, search
 * and the browsing pages of browse.json (columns, ranks, scenes,
 * subjects, textbooks, tags, reading zone, growth pages), answered from the data folder in the
 * forms the app's parsers read; statistics and logs are answered as taken and dropped. The item a
 * request names (album, track, channel, keyword, page) chooses the reply; an id the data lacks
 * gets the servers' error form. Entitlement comes from the data: an album with a price is paid
 * and its tracks locked (no one has bought it) unless marked free; nothing is ever granted.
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
        StandInServer.route(XXM + "openapi-jaltalor/config/get_configs_by_keys", ContentRoutes::configs);
        StandInServer.route("/config/ts/v1/currTime", e -> Data.reply(e, 200, "{\"ret\":0,\"data\":" + System.currentTimeMillis() + "}"));
        // Statistics and reports: taken and dropped.
        StandInServer.route(XXM + "openapi-jaltalor/reporting/", e -> xxm(e, null));
        StandInServer.route("/api/v1/statistics", ContentRoutes::taken);
        StandInServer.route("/collector/", ContentRoutes::taken);
        StandInServer.route("/mobile/album/statistics/", ContentRoutes::taken);
        // Content.
        StandInServer.route("/mobile/album/ageCategory/groups", ContentRoutes::ageGroups);
        StandInServer.route(XXM + "api/app/getChannelList", ContentRoutes::channels);
        StandInServer.route(XXM + "api/app/getChannelTop", ContentRoutes::channelTop);
        StandInServer.route(XXM + "api/app/getChannelCardPage", ContentRoutes::channelCards);
        StandInServer.route("/mobile/album/album/v4/queryAlbumDetail", ContentRoutes::albumDetail);
        StandInServer.route("/mobile/album/album/queryAlbumDetail", ContentRoutes::albumDetail);
        StandInServer.route("/mobile/album/album/v3/queryAlbumDetail", ContentRoutes::productDetail);
        StandInServer.route("/mobile/album/trackRecord/querySampleTrack", ContentRoutes::sampleTracks);
        StandInServer.route("/mobile/album/v2/trackRecord/queryTrackRecordsByAlbumIdAndUid", ContentRoutes::tracks);
        StandInServer.route("/mobile/album/album/queryAlbumRichInfo", ContentRoutes::albumIntro);
        StandInServer.route("/mobile/album/hb/queryDetailPage", ContentRoutes::pictureBook);
        StandInServer.route("/mobile/album/subject/querySubjectInfo", ContentRoutes::exampleClass);
        StandInServer.route("/mobile/album/copyright/QueryCopyrightByAlbumId", ContentRoutes::copyright);
        StandInServer.route("/mobile/album/album/similarRecommend/list", ContentRoutes::similar);
        StandInServer.route("/mobile/album/trackRecord/queryFreeOfPaidTrackRecords", ContentRoutes::playInfo);
        StandInServer.route("/mobile/album/trackRecord/palyTrack/", ContentRoutes::playUrl);
        StandInServer.route("/mobile/album//course/queryCourseTab", ContentRoutes::courseTab);
        StandInServer.route(ORT + "vip/expire_date/remain_days", e -> ort(e, JsonParser.parseString("\"\"")));
        StandInServer.route(ORT + "point_analysis/point_data", e -> ort(e, null));
        StandInServer.route("/mobile/album/album/queryCourseDetail", ContentRoutes::courseDetail);
        StandInServer.route("/mobile/album/search/hotWord", ContentRoutes::hotWords);
        StandInServer.route("/mobile/album/search/hotSearchList", ContentRoutes::hotSearches);
        StandInServer.route(XXM + "api/xxm/os/get_hot_word_list", ContentRoutes::voiceTips);
        StandInServer.route("/mobile/album/search/v2/searchAssociativeWord", ContentRoutes::search);
        StandInServer.route("/mobile/album/search/v2/search", ContentRoutes::search);
        // Browsing pages (browse.json): columns, ranks, scenes, subjects, textbooks.
        StandInServer.route("/mobile/album/categoryAlbum/queryCategoryContent", ContentRoutes::column);
        StandInServer.route("/mobile/album/rankList/rankListHome", ContentRoutes::rankHome);
        StandInServer.route("/mobile/album/rankList/queryRankList", ContentRoutes::rankList);
        StandInServer.route("/mobile/album/tingList/queryTingListTypesAndCategories", ContentRoutes::scenes);
        StandInServer.route("/mobile/album/tingList/queryCategoryTingList", ContentRoutes::scenePlaylist);
        StandInServer.route(XXM + "api/resource/getSubjectCategory", ContentRoutes::subjectCategory);
        StandInServer.route(XXM + "api/resource/getSubject", ContentRoutes::subject);
        StandInServer.route(XXM + "api/resource/getTextbookCategoryList", ContentRoutes::textbookCategories);
        StandInServer.route(XXM + "api/resource/getTextbookAlbumListByCategoryId", ContentRoutes::textbookAlbums);
        StandInServer.route(XXM + "api/remote/record/queryRecommendAlbum", ContentRoutes::recommended);
        StandInServer.route("/mobile/album/home/loadPageContentV2", ContentRoutes::readZone);
        StandInServer.route("/mobile/album/read/queryByPage", ContentRoutes::readColumn);
        StandInServer.route("/mobile/user/ugc/like", ContentRoutes::like);
        StandInServer.route("/mobile/album/ageCategory/queryNewAgeGroupList", ContentRoutes::agePages);
        StandInServer.route("/mobile/album/ageCategory/queryCategoryListByAgeGroup", ContentRoutes::ageColumns);
        StandInServer.route("/mobile/album/home/queryGrowUpPageCards", ContentRoutes::growUpColumns);
        StandInServer.route("/mobile/album/categoryAlbum/groupAlbums", ContentRoutes::groupAlbums);
        StandInServer.route("/mobile/album/metadata/queryMetadatas", ContentRoutes::tags);
        StandInServer.route("/mobile/album/metadata/queryAlbums", ContentRoutes::tagAlbums);
        StandInServer.route("/mobile/album/home/homeGuideTrack", ContentRoutes::guideTrack);
        StandInServer.route("/mobile/activity/accompany/tag",
                e -> core(e, JsonParser.parseString("{\"accUser\":false,\"energyReceivable\":false,\"giftReceivable\":false}")));
        StandInServer.route(XXM + "openapi-jaltalor/smallClientApi/xxm/ops/query_tracks", ContentRoutes::trackCount);
        StandInServer.route(XXM + "api/xxm/xxm_ops/query_album", ContentRoutes::xxmAlbum);
        StandInServer.route("/mobile/album/course/loadCoursePageContent", ContentRoutes::growthPage);
        StandInServer.route(XXM + "api/resource/getXxmLimitFreeActivityAlbum", ContentRoutes::limitFree);
        StandInServer.route(XXM + "openapi-jaltalor/xxm/query_albums_by_content_id", ContentRoutes::contentAlbums);
        // J33: the courses the user's child learnt in (bought albums: PayRoutes).
        StandInServer.route("/mobile/user/course/queryMyCourse", ContentRoutes::myCourses);
        // J53: nothing here grants free use; a claim is refused in the server's error form.
        StandInServer.route(XXM + "openapi-jaltalor/xxm/permission/create",
                e -> Data.reply(e, 200, "{\"code\":403,\"msg\":\"领取失败\"}"));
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

    /** The xxm APIs' error form for an id the data lacks: a code other than 10000 and its msg. */
    private static void xxmError(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"code\":404,\"msg\":\"not found\"}");
    }

    private static void taken(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        core(exchange, null);
    }

    /** The core APIs' error form for an id the data lacks: HTTP 200, a non-zero ret and its msg. */
    private static void notFound(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"ret\":404,\"msg\":\"not found\"}");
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

    /** The configurations of configs.json that config_keys names (comma separated); a key it lacks is left out. */
    private static void configs(HttpExchange exchange) throws IOException {
        JsonObject configs = Data.json("configs.json").getAsJsonObject();
        JsonObject result = new JsonObject();
        for (String key : Data.params(exchange).getOrDefault("config_keys", "").split(",")) {
            if (configs.has(key.trim())) {
                result.add(key.trim(), configs.get(key.trim()));
            }
        }
        xxm(exchange, result);
    }

    private static void ageGroups(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.add("ageGroupList", Data.json("age_groups.json"));
        core(exchange, data);
    }

    // ---- home channels and cards

    /**
     * The home's channels; a channel with "ageGroups" is listed only for a child of those age
     * groups (the request names no age group: its cookie's babyId, AccountRoutes.childAgeGroup).
     */
    private static void channels(HttpExchange exchange) throws IOException {
        String ageGroup = AccountRoutes.childAgeGroup(exchange);
        JsonArray list = new JsonArray();
        for (JsonElement channel : Data.json("channels.json").getAsJsonArray()) {
            if (!forAgeGroup(channel.getAsJsonObject(), ageGroup)) {
                continue;
            }
            JsonObject copy = channel.getAsJsonObject().deepCopy();
            copy.remove("cards");
            copy.remove("banners");
            copy.remove("navigations");
            copy.remove("ageGroups");
            copy.remove("guideFor");
            list.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("linkHotWordsCategoryId", "0");
        result.add("osParams", new JsonObject());
        xxm(exchange, result);
    }

    /** Whether an item of the data is for the age group (ageGroupId): it names no "ageGroups", the age group is "", or it is among them. */
    private static boolean forAgeGroup(JsonObject item, String ageGroup) {
        return !item.has("ageGroups") || ageGroup == null || ageGroup.isEmpty()
                || item.getAsJsonArray("ageGroups").contains(new JsonPrimitive(Long.parseLong(ageGroup)));
    }

    private static JsonObject channel(String id) throws IOException {
        for (JsonElement channel : Data.json("channels.json").getAsJsonArray()) {
            if (channel.getAsJsonObject().get("id").getAsString().equals(id)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /** A channel's head: the channel itself, its banners and its navigation entries (albums it names). */
    private static void channelTop(HttpExchange exchange) throws IOException {
        JsonObject channel = channel(Data.params(exchange).get("id"));
        if (channel == null) {
            Data.reply(exchange, 200, "{\"code\":404,\"msg\":\"channel not found\"}");
            return;
        }
        JsonObject copy = channel.deepCopy();
        copy.remove("cards");
        copy.remove("banners");
        copy.remove("navigations");
        copy.remove("ageGroups");
        copy.remove("guideFor");
        JsonObject result = new JsonObject();
        result.add("channel", copy);
        result.add("bannerList", topLinks(channel, "banners"));
        result.add("navigationList", topLinks(channel, "navigations"));
        xxm(exchange, result);
    }

    /**
     * A channel head's banners or navigation entries (one form): links to the albums the channel's
     * list names, or, for an entry of the list that is an object, to the page its link names (link type 7).
     */
    private static JsonArray topLinks(JsonObject channel, String list) throws IOException {
        JsonArray links = new JsonArray();
        for (JsonElement id : channel.has(list) ? channel.getAsJsonArray(list) : new JsonArray()) {
            JsonObject link = new JsonObject();
            if (id.isJsonObject()) {
                JsonObject page = id.getAsJsonObject();
                link.addProperty("id", page.get("link").getAsString());
                link.addProperty("name", page.get("name").getAsString());
                link.addProperty("imgPath", page.get("cover").getAsString());
                link.addProperty("linkType", 7);
                link.addProperty("value", page.get("link").getAsString());
                links.add(link);
                continue;
            }
            JsonObject album = album(id.getAsLong());
            link.addProperty("id", id.getAsString());
            link.addProperty("name", album.get("title").getAsString());
            link.addProperty("imgPath", album.get("cover").getAsString());
            link.addProperty("linkType", 2);
            link.addProperty("value", id.getAsString());
            link.addProperty("linkOriginId", id.getAsString());
            link.addProperty("albumType", albumType(album));
            links.add(link);
        }
        return links;
    }

    /** A channel's cards, a page of them; each card's entries are the albums it names, or (an object) the page its link names (jump type 7). */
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
                JsonObject entry = new JsonObject();
                if (id.isJsonObject()) {
                    JsonObject page = id.getAsJsonObject();
                    entry.addProperty("id", page.get("link").getAsString());
                    entry.addProperty("jumpType", 7);
                    entry.addProperty("jumpValue", page.get("link").getAsString());
                    entry.addProperty("title", page.get("name").getAsString());
                    entry.addProperty("iconPath", page.get("cover").getAsString());
                    entries.add(entry);
                    continue;
                }
                JsonObject album = album(id.getAsLong());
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

    /** The course tab: the courses of the age group (ageGroup) as its recommended list, a page of them (currentPage from 1). */
    private static void courseTab(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonArray items = new JsonArray();
        for (JsonElement element : Data.json("courses.json").getAsJsonArray()) {
            if (forAgeGroup(element.getAsJsonObject(), params.get("ageGroup"))) {
                items.add(courseItem(element.getAsJsonObject()));
            }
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

    /** A course as the recommended lists read it. */
    private static JsonObject courseItem(JsonObject course) {
        JsonObject item = new JsonObject();
        item.addProperty("courseId", course.get("id").getAsLong());
        item.addProperty("albumId", course.get("albumId").getAsLong());
        item.addProperty("title", course.get("title").getAsString());
        item.addProperty("briefIntro", course.get("intro").getAsString());
        item.addProperty("coverPath", course.get("cover").getAsString());
        item.addProperty("unitCount", course.get("planDays").getAsInt());
        return item;
    }

    /** J52: the growth page's sections per age group: each age group of the data with the growth pages. */
    private static void agePages(HttpExchange exchange) throws IOException {
        request(exchange);
        JsonArray pages = new JsonArray();
        for (JsonElement element : browse("growthPages")) {
            JsonObject card = new JsonObject();
            card.addProperty("pageId", element.getAsJsonObject().get("pageId").getAsInt());
            card.addProperty("title", element.getAsJsonObject().get("title").getAsString());
            card.addProperty("type", 0);
            card.addProperty("channelType", 0);
            card.addProperty("isIndex", pages.size() == 0);
            pages.add(card);
        }
        JsonArray views = new JsonArray();
        for (JsonElement group : Data.json("age_groups.json").getAsJsonArray()) {
            JsonObject view = group.getAsJsonObject().deepCopy();
            view.add("pages", pages);
            views.add(view);
        }
        JsonObject data = new JsonObject();
        data.add("ageView", views);
        core(exchange, data);
    }

    /** J52: a growth page (pageId): its courses. */
    private static void growthPage(HttpExchange exchange) throws IOException {
        JsonObject page = find(browse("growthPages"), "pageId", request(exchange).getOrDefault("pageId", ""));
        if (page == null) {
            notFound(exchange);
            return;
        }
        JsonArray courses = new JsonArray();
        for (JsonElement id : page.getAsJsonArray("courses")) {
            courses.add(courseItem(find(Data.json("courses.json").getAsJsonArray(), "id", id.getAsString())));
        }
        JsonObject section = new JsonObject();
        section.addProperty("title", page.get("title").getAsString());
        section.addProperty("hasMore", false);
        section.add("courses", courses);
        JsonArray content = new JsonArray();
        content.add(section);
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", 1);
        data.addProperty("pageSize", 20);
        data.addProperty("totalSize", courses.size());
        data.addProperty("isLast", true);
        data.add("content", content);
        core(exchange, data);
    }

    /** A course's detail, by its album id: on sale, free, authorized unless its album is paid. */
    private static void courseDetail(HttpExchange exchange) throws IOException {
        long albumId = id(request(exchange), "albumId");
        for (JsonElement element : Data.json("courses.json").getAsJsonArray()) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("albumId").getAsLong() == albumId) {
                core(exchange, courseDetail(course));
                return;
            }
        }
        notFound(exchange);
    }

    private static JsonObject courseDetail(JsonObject course) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("courseId", course.get("id").getAsLong());
        data.addProperty("albumId", course.get("albumId").getAsLong());
        data.addProperty("title", course.get("title").getAsString());
        data.addProperty("shortIntro", course.get("intro").getAsString());
        data.addProperty("coverPath", course.get("cover").getAsString());
        data.addProperty("planDays", course.get("planDays").getAsInt());
        data.addProperty("status", 1);
        data.addProperty("vipType", 0);
        data.addProperty("isAuthorized", !paid(album(course.get("albumId").getAsLong())));
        return data;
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

    // ---- search

    /** The search page's hot words (browse.json). */
    private static void hotWords(HttpExchange exchange) throws IOException {
        JsonArray words = new JsonArray();
        for (JsonElement word : browse("hotWords")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("value", word.getAsString());
            entry.addProperty("level", words.size() + 1);
            entry.addProperty("type", 0);
            words.add(entry);
        }
        core(exchange, words);
    }

    /**
     * J55: voice search's tips, plain strings: the hot words, then the titles of the hot lists'
     * albums (browse.json), as its column of five shows and cycles through at least five.
     */
    private static void voiceTips(HttpExchange exchange) throws IOException {
        JsonArray tips = browse("hotWords");
        for (JsonElement list : browse("hotSearches")) {
            for (JsonElement id : list.getAsJsonObject().getAsJsonArray("albums")) {
                tips.add(album(id.getAsLong()).get("title"));
            }
        }
        xxm(exchange, tips);
    }

    /** The search page's hot lists (browse.json), each with its albums. */
    private static void hotSearches(HttpExchange exchange) throws IOException {
        JsonArray lists = new JsonArray();
        for (JsonElement element : browse("hotSearches")) {
            JsonArray albums = new JsonArray();
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("albums")) {
                JsonObject album = album(id.getAsLong());
                JsonObject entry = new JsonObject();
                entry.addProperty("albumId", id.getAsLong());
                entry.addProperty("albumTitle", album.get("title").getAsString());
                entry.addProperty("albumCover", album.get("cover").getAsString());
                entry.addProperty("albumIntro", album.get("intro").getAsString());
                entry.addProperty("albumType", albumType(album));
                albums.add(entry);
            }
            JsonObject list = new JsonObject();
            list.addProperty("hotSearchName", element.getAsJsonObject().get("name").getAsString());
            list.addProperty("type", lists.size() + 1);
            list.add("hotSearchList", albums);
            lists.add(list);
        }
        core(exchange, lists);
    }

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

    /** A picture book's detail page: the album and its tracks as the book's records, a paid album's free record its try-out; a free album's records open to all (authorized), a paid album's not; a series (hbType 1 in the data) says so, a single book leaves it out (0). */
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
            record.addProperty("isTryOut", paid(album) && free(album, element.getAsJsonObject()));
            record.addProperty("isAuthorized", !paid(album));
            records.add(record);
        }
        data.addProperty("recordCount", records.size());
        data.add("recordList", records);
        if (album.has("hbType")) {
            data.add("hbType", album.get("hbType"));
        }
        core(exchange, data);
    }

    /** An example class (an album of type 3) as its subject: its tracks are its units; its pay type and price from the data, open (authorized) only when free. */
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
        subject.addProperty("isAuthorized", !paid(album));
        subject.addProperty("hasFreeUnit", hasFreeTrack(album));
        subject.addProperty("vipType", paid(album) ? 2 : 0);
        if (paid(album)) {
            subject.add("price", price(album));
        }
        subject.addProperty("shareUrl", "");
        subject.addProperty("shareMiniProgramPath", "");
        if (album.has("sign")) {
            // a sign (punch) content: its activity is answered by queryAlbumSignDetail (PayRoutes)
            subject.addProperty("hasSignActivity", true);
            subject.addProperty("signType", 1);
            subject.addProperty("signCategory", 2);
        }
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

    /**
     * Whether an album may be played here: the data's albums may, unless the data says
     * "copyright": false; the other kinds (asked without an album) may.
     */
    private static void copyright(HttpExchange exchange) throws IOException {
        long albumId = id(request(exchange), "albumId");
        JsonObject album = album(albumId);
        if (albumId != -1 && album == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasCopyright", album == null || !album.has("copyright") || album.get("copyright").getAsBoolean());
        core(exchange, data);
    }

    /** Beside an album: the other albums of its kind (albumType), as both lists. */
    private static void similar(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "id"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        int type = albumType(album);
        JsonArray others = new JsonArray();
        for (JsonElement element : Data.json("albums.json").getAsJsonArray()) {
            JsonObject other = element.getAsJsonObject();
            if (albumType(other) == type
                    && other.get("id").getAsLong() != album.get("id").getAsLong()) {
                others.add(albumEntry(other.get("id").getAsLong(), others.size()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("otherUserListenAlbumList", others);
        data.add("highlyRecommendAlbumList", others);
        core(exchange, data);
    }

    /** The album's tracks as the track list reads them: free or paid from the data, not bought. */
    private static JsonArray tracks(JsonObject album) {
        JsonArray tracks = new JsonArray();
        int no = 1;
        // Every track's file on the audio host is the second of silence (Routes.media).
        int size = Data.silence().length;
        for (JsonElement element : album.getAsJsonArray("tracks")) {
            JsonObject track = element.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("trackSourceId", track.get("id").getAsLong());
            reply.addProperty("recordId", track.get("id").getAsLong());
            reply.addProperty("albumId", album.get("id").getAsLong());
            reply.addProperty("title", track.get("title").getAsString());
            reply.addProperty("no", no++);
            reply.addProperty("duration", track.get("duration").getAsInt());
            reply.addProperty("isFree", free(album, track));
            reply.addProperty("isTryOut", paid(album) && free(album, track));
            reply.addProperty("isAuthorized", false);
            reply.addProperty("vipType", paid(album) ? 2 : 0);
            reply.addProperty("status", 1);
            reply.addProperty("aacv164Size", size);
            reply.addProperty("aacv224Size", size);
            tracks.add(reply);
        }
        return tracks;
    }

    /**
     * A track's play info, found by its id (some callers send no album id): a free track's
     * audio on the audio host, which the stand-in answers with silence, and a picture book's pages;
     * a paid track is not authorized (no one has bought it) and has no audio.
     */
    private static void playInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject album = albumOfTrack(id(params, "trackId"));
        if (album == null) {
            // A user's published take (LearningRoutes' works) plays by its recordId as trackId.
            JsonObject work = LearningRoutes.workPlayInfo(exchange, id(params, "trackId"));
            if (work == null) {
                notFound(exchange);
            } else {
                core(exchange, work);
            }
            return;
        }
        JsonObject track = track(album, id(params, "trackId"));
        boolean free = free(album, track);
        JsonObject data = new JsonObject();
        data.addProperty("trackId", track.get("id").getAsLong());
        data.addProperty("title", track.get("title").getAsString());
        data.addProperty("duration", track.get("duration").getAsInt());
        data.addProperty("isFree", free);
        data.addProperty("isPaid", paid(album));
        data.addProperty("isTryOut", paid(album) && free);
        data.addProperty("isAuthorized", false);
        data.addProperty("coverPath", album.get("cover").getAsString());
        manuscript(track, data);
        if (free) {
            data.addProperty("playPath", AUDIO + track.get("id").getAsLong() + ".wav");
            if (albumType(album) == 2) {
                data.addProperty("recordType", 1);
                data.addProperty("pictureBookContent", pages(track).toString());
            }
        } else {
            data.addProperty("noAuthorizedReason", 2);
        }
        core(exchange, data);
    }

    /**
     * The play info of a VIP, paid or video track (its id the path's first segment after
     * palyTrack/): a free or try-out track's file on the audio host (a video's .mp4), its id and
     * its ep (buy key, sign, token, timestamp) sent in the clear (the test side's stand-in for the
     * encryption library passes them through); a track no one here has bought gets the refusal:
     * noAuthorizedReason 2 (the album is not bought), no file.
     */
    private static void playUrl(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        String[] path = exchange.getRequestURI().getPath().substring("/mobile/album/trackRecord/palyTrack/".length()).split("/");
        long trackId;
        try {
            trackId = Long.parseLong(path[0]);
        } catch (NumberFormatException e) {
            trackId = -1;
        }
        JsonObject album = albumOfTrack(trackId);
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject track = track(album, trackId);
        boolean free = free(album, track);
        JsonObject data = new JsonObject();
        data.addProperty("trackId", trackId);
        data.addProperty("title", track.get("title").getAsString());
        data.addProperty("duration", track.get("duration").getAsInt());
        data.addProperty("isFree", free);
        data.addProperty("isPaid", paid(album));
        data.addProperty("isTryOut", paid(album) && free);
        data.addProperty("isAuthorized", false);
        data.addProperty("coverPath", album.get("cover").getAsString());
        manuscript(track, data);
        data.addProperty("domain", AUDIO.substring(0, AUDIO.indexOf("/audio/")));
        data.addProperty("apiVersion", "1");
        data.addProperty("ep", trackId + "-0-0-" + System.currentTimeMillis());
        if (free) {
            String file = trackId + ("1".equals(params.get("isVideo")) ? ".mp4" : ".wav");
            data.addProperty("fileId", java.util.Base64.getEncoder().encodeToString(file.getBytes("UTF-8")));
        } else {
            data.addProperty("noAuthorizedReason", 2);
        }
        core(exchange, data);
    }

    /** A track that the data marks with a manuscript (richIntro) names its page, as the player's 文稿 opens it. */
    private static void manuscript(JsonObject track, JsonObject data) {
        if (track.has("richIntro")) {
            data.addProperty("hasRichIntro", 1);
            data.addProperty("richIntroUrl", "https://www.kidsapp.example/track/" + track.get("id").getAsLong() + "/intro.html");
        }
    }

    /** A picture book track's pages: one screen a second of its audio, each its own picture. */
    private static JsonObject pages(JsonObject track) {
        int count = Math.max(1, track.get("duration").getAsInt()) * 2;
        JsonArray screens = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject time = new JsonObject();
            time.addProperty("begin", i * 500L);
            time.addProperty("end", (i + 1) * 500L);
            JsonObject image = new JsonObject();
            image.addProperty("type", "picture");
            image.addProperty("url", "https://s1.audiocdn.example/book/" + track.get("id").getAsLong() + "/" + i + ".png");
            image.add("displayTime", time);
            JsonArray elements = new JsonArray();
            elements.add(image);
            JsonObject screen = new JsonObject();
            screen.addProperty("screenIndex", i);
            screen.addProperty("stageId", track.get("id").getAsLong());
            screen.addProperty("displayElementsCnt", 1);
            screen.add("displayTime", time);
            screen.add("elements", elements);
            screens.add(screen);
        }
        JsonObject stage = new JsonObject();
        stage.addProperty("stageId", track.get("id").getAsLong());
        stage.addProperty("stageType", "picturebook");
        stage.addProperty("version", 1);
        stage.addProperty("startScreenNum", 0);
        stage.addProperty("screenCnt", count);
        stage.addProperty("audioUrl", AUDIO + track.get("id").getAsLong() + ".wav");
        stage.add("screens", screens);
        return stage;
    }

    /** The data's album type (albumType), 0 (a plain album) where it names none. */
    static int albumType(JsonObject album) {
        return album.has("albumType") ? album.get("albumType").getAsInt() : 0;
    }

    /** An album with a price in the data is paid (no one here has bought it). */
    static boolean paid(JsonObject album) {
        return album.has("price");
    }

    /** A track is free in a free album, or when the data marks it free (a paid album's trial). */
    static boolean free(JsonObject album, JsonObject track) {
        return !paid(album) || (track.has("free") && track.get("free").getAsBoolean());
    }

    /** The data's price (fen) as the app's price form, for members the same. */
    private static JsonObject price(JsonObject album) {
        JsonObject price = new JsonObject();
        price.addProperty("rmbPrice", album.get("price").getAsLong());
        price.addProperty("vipRmbPrice", album.get("price").getAsLong());
        return price;
    }

    /** Whether the album has any free track. */
    private static boolean hasFreeTrack(JsonObject album) {
        for (JsonElement track : album.getAsJsonArray("tracks")) {
            if (free(album, track.getAsJsonObject())) {
                return true;
            }
        }
        return false;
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

    /** The album's detail as the album page reads it: free or paid (with its price) from the data, not bought, not authorized. */
    private static JsonObject detail(JsonObject album) {
        JsonObject detail = new JsonObject();
        detail.addProperty("albumId", album.get("id").getAsLong());
        detail.addProperty("title", album.get("title").getAsString());
        detail.addProperty("coverPath", album.get("cover").getAsString());
        detail.addProperty("shortIntro", album.get("intro").getAsString());
        detail.addProperty("trackCount", album.getAsJsonArray("tracks").size());
        detail.addProperty("albumType", albumType(album));
        detail.addProperty("newPayType", 0);
        detail.addProperty("vipType", 0);
        detail.addProperty("status", 1);
        detail.addProperty("isFinished", 2);
        detail.addProperty("isFree", !paid(album));
        detail.addProperty("isPaid", paid(album));
        detail.addProperty("hasFreeTrack", hasFreeTrack(album));
        if (paid(album)) {
            detail.add("price", price(album));
        }
        if (album.has("sign")) {
            detail.addProperty("signType", 1);
            detail.addProperty("signAlbumActivityId", album.getAsJsonObject("sign").get("activityId").getAsLong());
        }
        detail.addProperty("isAuthorized", false);
        detail.addProperty("isPurchased", false);
        return detail;
    }

    private static void albumDetail(HttpExchange exchange) throws IOException {
        Map<String, String> request = request(exchange);
        JsonObject album = album(id(request, "albumId"));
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
        JsonObject detail = detail(album);
        detail.addProperty("isSubscibe", AccountRoutes.subscribed(exchange,
                request.getOrDefault("babyId", ""), album.get("id").getAsLong()));
        data.add("albumDetail", detail);
        core(exchange, data);
    }

    // ---- browsing pages (browse.json names albums by id)

    /** The list of this name in browse.json. */
    private static JsonArray browse(String name) throws IOException {
        return Data.json("browse.json").getAsJsonObject().getAsJsonArray(name);
    }

    /** The entry of the list whose field has this value, or null. */
    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** An album in the core APIs' list form (AlbumWrapper, RankAlbum, RecommendAlbum). */
    private static JsonObject albumEntry(long id, int offset) throws IOException {
        JsonObject album = album(id);
        JsonObject entry = new JsonObject();
        entry.addProperty("albumId", id);
        entry.addProperty("offset", offset);
        entry.addProperty("no", offset + 1);
        entry.addProperty("title", album.get("title").getAsString());
        entry.addProperty("coverPath", album.get("cover").getAsString());
        entry.addProperty("shortIntro", album.get("intro").getAsString());
        entry.addProperty("trackCount", album.getAsJsonArray("tracks").size());
        entry.addProperty("albumType", albumType(album));
        entry.addProperty("vipType", 0);
        entry.addProperty("status", 1);
        return entry;
    }

    /** J42: a column's albums (categoryId), as one page. */
    private static void column(HttpExchange exchange) throws IOException {
        JsonObject column = find(browse("columns"), "id", request(exchange).getOrDefault("categoryId", ""));
        if (column == null) {
            notFound(exchange);
            return;
        }
        JsonArray contents = new JsonArray();
        for (JsonElement id : column.getAsJsonArray("albums")) {
            JsonObject mix = new JsonObject();
            mix.addProperty("type", "album");
            mix.add("album", albumEntry(id.getAsLong(), contents.size()));
            contents.add(mix);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", contents.size());
        data.addProperty("isLast", true);
        data.add("contentList", contents);
        core(exchange, data);
    }

    /** A rank in its list form, with its albums. */
    private static JsonObject rank(JsonObject rank) throws IOException {
        JsonArray albums = new JsonArray();
        for (JsonElement id : rank.getAsJsonArray("albums")) {
            albums.add(albumEntry(id.getAsLong(), albums.size()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("rankType", rank.get("rankType").getAsInt());
        reply.addProperty("rankListTitle", rank.get("title").getAsString());
        reply.addProperty("shortIntro", rank.get("intro").getAsString());
        reply.addProperty("rankListCount", albums.size());
        reply.addProperty("updateTime", rank.get("updateTime").getAsString());
        reply.addProperty("updateDocuments", rank.get("updateDocuments").getAsString());
        reply.add("rank", albums);
        return reply;
    }

    /** J45: the rank home, the first rank as the total list, the second as the new one and the others below them. */
    private static void rankHome(HttpExchange exchange) throws IOException {
        JsonArray ranks = browse("ranks");
        JsonObject data = new JsonObject();
        data.add("totalRankList", rank(ranks.get(0).getAsJsonObject()));
        data.add("newRankList", rank(ranks.get(1).getAsJsonObject()));
        JsonArray others = new JsonArray();
        for (int i = 2; i < ranks.size(); i++) {
            others.add(rank(ranks.get(i).getAsJsonObject()));
        }
        data.add("otherRankList", others);
        core(exchange, data);
    }

    /** J45: one rank's albums (rankType), a page of them. */
    private static void rankList(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject rank = find(browse("ranks"), "rankType", params.getOrDefault("rankType", ""));
        if (rank == null) {
            notFound(exchange);
            return;
        }
        JsonObject page = page(rank(rank).getAsJsonArray("rank"), params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalSize", page.get("count").getAsInt());
        data.add("dataList", page.get("list"));
        core(exchange, data);
    }

    /** J51: the scenes (listen-list types) and their sub-scenes (categories). */
    private static void scenes(HttpExchange exchange) throws IOException {
        JsonArray types = new JsonArray();
        for (JsonElement element : browse("scenes")) {
            JsonObject type = element.getAsJsonObject().deepCopy();
            for (JsonElement category : type.getAsJsonArray("categories")) {
                category.getAsJsonObject().remove("lists");
                category.getAsJsonObject().addProperty("icon", "https://s1.audiocdn.example/cover/scene.png");
            }
            types.add(type);
        }
        JsonObject data = new JsonObject();
        data.add("types", types);
        core(exchange, data);
    }

    /**
     * J51: a sub-scene's listen list (categoryId) with its tracks: the list playing
     * (currentTingListId), else the first not among those already played ("already"), else the
     * one after the last played.
     */
    private static void scenePlaylist(HttpExchange exchange) throws IOException {
        Map<String, String> params = LearningRoutes.request(exchange);
        String categoryId = params.getOrDefault("categoryId", "");
        for (JsonElement type : browse("scenes")) {
            JsonObject category = find(type.getAsJsonObject().getAsJsonArray("categories"), "categoryId", categoryId);
            if (category != null) {
                JsonArray lists = category.getAsJsonArray("lists");
                JsonArray already = JsonParser.parseString(params.getOrDefault("already", "[]")).getAsJsonArray();
                int current = -1;
                int last = -1;
                for (int i = 0; i < lists.size(); i++) {
                    JsonElement id = lists.get(i).getAsJsonObject().get("tingListId");
                    if (id.getAsString().equals(params.get("currentTingListId"))) {
                        current = i;
                    }
                    if (already.size() > 0 && id.equals(already.get(already.size() - 1))) {
                        last = i;
                    }
                }
                JsonObject list = lists.get(current >= 0 ? current : (last + 1) % lists.size()).getAsJsonObject();
                for (int i = 0; current < 0 && i < lists.size(); i++) {
                    JsonObject next = lists.get(i).getAsJsonObject();
                    if (!already.contains(next.get("tingListId"))) {
                        list = next;
                        break;
                    }
                }
                JsonArray tracks = new JsonArray();
                for (JsonElement id : list.getAsJsonArray("tracks")) {
                    JsonObject album = albumOfTrack(id.getAsLong());
                    JsonObject track = track(album, id.getAsLong());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("albumId", album.get("id").getAsLong());
                    entry.addProperty("albumTitle", album.get("title").getAsString());
                    entry.addProperty("albumCoverPath", album.get("cover").getAsString());
                    entry.addProperty("albumShortInfo", album.get("intro").getAsString());
                    entry.addProperty("trackSourceId", id.getAsLong());
                    entry.addProperty("title", track.get("title").getAsString());
                    entry.addProperty("viewTitle", track.get("title").getAsString());
                    entry.addProperty("duration", track.get("duration").getAsInt());
                    entry.addProperty("no", tracks.size() + 1);
                    entry.addProperty("status", 1);
                    tracks.add(entry);
                }
                JsonObject data = new JsonObject();
                data.addProperty("tingListId", list.get("tingListId").getAsLong());
                data.addProperty("title", list.get("title").getAsString());
                data.addProperty("typeId", type.getAsJsonObject().get("typeId").getAsLong());
                data.addProperty("categoryId", category.get("categoryId").getAsLong());
                data.add("trackList", tracks);
                core(exchange, data);
                return;
            }
        }
        notFound(exchange);
    }

    /** The album in albums.json that holds the track of this id, or null. */
    static JsonObject albumOfTrack(long trackId) throws IOException {
        for (JsonElement album : Data.json("albums.json").getAsJsonArray()) {
            if (track(album.getAsJsonObject(), trackId) != null) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }

    /** The track of this id in the album, or null. */
    static JsonObject track(JsonObject album, long id) {
        if (album != null) {
            for (JsonElement track : album.getAsJsonArray("tracks")) {
                if (track.getAsJsonObject().get("id").getAsLong() == id) {
                    return track.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A subject in the resource API's form, its albums (GetSubject.Albums) when asked. */
    private static JsonObject subjectEntry(JsonObject subject, boolean albums) throws IOException {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", subject.get("id").getAsString());
        entry.addProperty("name", subject.get("name").getAsString());
        entry.addProperty("description", subject.get("name").getAsString());
        entry.addProperty("type", subject.get("type").getAsInt());
        entry.addProperty("imgUrl", "https://s1.audiocdn.example/cover/subject" + subject.get("id").getAsString() + ".png");
        entry.addProperty("status", "1");
        if (albums && subject.get("type").getAsInt() == 5) {
            JsonArray list = new JsonArray();
            for (JsonElement id : subject.getAsJsonArray("albums")) {
                list.add(limitFreeEntry(id.getAsLong()));
            }
            entry.add("xxmLimitFreeActivityAlbums", list);
        }
        if (albums) {
            JsonArray list = new JsonArray();
            for (JsonElement id : subject.getAsJsonArray("albums")) {
                JsonObject album = album(id.getAsLong());
                JsonObject item = new JsonObject();
                item.addProperty("id", id.getAsString());
                item.addProperty("originId", id.getAsString());
                item.addProperty("name", album.get("title").getAsString());
                item.addProperty("description", album.get("intro").getAsString());
                item.addProperty("imgUrl", album.get("cover").getAsString());
                item.addProperty("audioCount", album.getAsJsonArray("tracks").size());
                item.addProperty("isPaid", paid(album) ? 1 : 0);
                item.addProperty("type", String.valueOf(albumType(album)));
                list.add(item);
            }
            entry.add("albums", list);
        }
        return entry;
    }

    /** A limit-free offer of an album (its identity is its id): unlocking for a week from now, not received. */
    private static JsonObject limitFreeEntry(long id) throws IOException {
        JsonObject album = album(id);
        JsonObject entry = new JsonObject();
        entry.addProperty("activityId", 1);
        entry.addProperty("identityId", id);
        entry.addProperty("albumOriginId", id);
        entry.addProperty("albumSourceId", id);
        entry.addProperty("albumName", album.get("title").getAsString());
        entry.addProperty("albumDesc", album.get("intro").getAsString());
        entry.addProperty("albumImgUrl", album.get("cover").getAsString());
        entry.addProperty("albumPrice", "9.9");
        entry.addProperty("albumType", albumType(album));
        entry.addProperty("status", 1);
        entry.addProperty("type", 1);
        entry.addProperty("unlockDate", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        entry.addProperty("invalidDate", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        entry.addProperty("validTime", 7L * 24 * 3600 * 1000);
        return entry;
    }

    /** J53: the limit-free offer of an album (albumId, its identity) that a limit-free subject lists. */
    private static void limitFree(HttpExchange exchange) throws IOException {
        String id = request(exchange).getOrDefault("albumId", "");
        for (JsonElement subject : browse("subjects")) {
            if (subject.getAsJsonObject().get("type").getAsInt() == 5) {
                for (JsonElement album : subject.getAsJsonObject().getAsJsonArray("albums")) {
                    if (album.getAsString().equals(id)) {
                        xxm(exchange, limitFreeEntry(album.getAsLong()));
                        return;
                    }
                }
            }
        }
        xxmError(exchange);
    }

    /** J46, J48: a subject category (categoryId) and its subjects, a page of them. */
    private static void subjectCategory(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject category = find(browse("subjectCategories"), "id", params.getOrDefault("categoryId", ""));
        if (category == null) {
            xxmError(exchange);
            return;
        }
        JsonArray subjects = new JsonArray();
        for (JsonElement id : category.getAsJsonArray("subjects")) {
            subjects.add(subjectEntry(find(browse("subjects"), "id", id.getAsString()), false));
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("id", category.get("id").getAsString());
        entity.addProperty("name", category.get("name").getAsString());
        JsonObject result = new JsonObject();
        result.add("entity", entity);
        result.add("page", page(subjects, params, "pageNo", "pageSize"));
        xxm(exchange, result);
    }

    /** J46: a subject (id) with its albums. */
    private static void subject(HttpExchange exchange) throws IOException {
        JsonObject subject = find(browse("subjects"), "id", request(exchange).getOrDefault("id", ""));
        if (subject == null) {
            xxmError(exchange);
            return;
        }
        JsonObject result = new JsonObject();
        result.add("entity", subjectEntry(subject, true));
        xxm(exchange, result);
    }

    /** J47: the textbook categories with their tags (a tag's name and the values it picks from). */
    private static void textbookCategories(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : browse("textbookCategories")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", element.getAsJsonObject().get("id").getAsString());
            entry.addProperty("title", element.getAsJsonObject().get("title").getAsString());
            entry.addProperty("sort", list.size());
            JsonElement tags = element.getAsJsonObject().get("tags");
            entry.add("tagList", tags != null ? tags : new JsonArray());
            list.add(entry);
        }
        xxm(exchange, list);
    }

    /** J47: a textbook category's albums (categoryId), a page of them. */
    private static void textbookAlbums(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject category = find(browse("textbookCategories"), "id", params.getOrDefault("categoryId", ""));
        if (category == null) {
            xxmError(exchange);
            return;
        }
        JsonArray albums = new JsonArray();
        for (JsonElement id : category.getAsJsonArray("albums")) {
            JsonObject album = album(id.getAsLong());
            JsonObject entry = new JsonObject();
            entry.addProperty("albumOriginId", id.getAsString());
            entry.addProperty("name", album.get("title").getAsString());
            entry.addProperty("imgUrl", album.get("cover").getAsString());
            entry.addProperty("categoryId", category.get("id").getAsString());
            entry.addProperty("isPaid", paid(album) ? 1 : 0);
            entry.addProperty("type", albumType(album));
            albums.add(entry);
        }
        JsonObject page = page(albums, params, "pageNo", "pageSize");
        JsonObject result = new JsonObject();
        result.addProperty("totalCount", albums.size());
        result.addProperty("pageNo", page.get("pageNo").getAsInt());
        result.addProperty("pageSize", page.get("pageSize").getAsInt());
        result.add("data", page.get("list"));
        xxm(exchange, result);
    }

    /**
     * J43: the reading zone's page (pageId) for the age group (ageGroupId): a signed-in user's
     * counts (item type 23, LearningRoutes.readStat), its read wall (item type 22, the works of
     * browse.json's readWall, their likes as kept) and each of its columns (item type 21) with its
     * albums, all on the first page (currentPage).
     */
    private static void readZone(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        JsonArray content = new JsonArray();
        JsonArray wall = new JsonArray();
        for (JsonElement element : browse("readWall")) {
            JsonObject work = element.getAsJsonObject().deepCopy();
            synchronized (LIKES) {
                Set<Long> likes = LIKES.getOrDefault(work.get("recordId").getAsLong(), new HashSet<>());
                work.addProperty("like", work.get("like").getAsInt() + likes.size());
                work.addProperty("hasLike", likes.contains(uid));
            }
            work.addProperty("playPath", "https://s1.audiocdn.example/audio/" + work.get("recordId").getAsString() + ".wav");
            wall.add(work);
        }
        if (id(params, "currentPage") <= 1 && uid != null) {
            JsonObject card = new JsonObject();
            card.addProperty("itemType", 23);
            card.add("readPageCard", LearningRoutes.readStat(uid));
            content.add(card);
        }
        if (id(params, "currentPage") <= 1 && wall.size() > 0) {
            JsonObject item = new JsonObject();
            item.addProperty("itemType", 22);
            item.add("readWorkList", wall);
            content.add(item);
        }
        for (JsonElement element : browse("readZone")) {
            JsonObject column = element.getAsJsonObject();
            if (id(params, "currentPage") > 1 || !forAgeGroup(column, params.get("ageGroupId"))
                    || column.has("pageId") && !column.get("pageId").getAsString().equals(params.get("pageId"))) {
                continue;
            }
            JsonArray albums = new JsonArray();
            for (JsonElement id : column.getAsJsonArray("albums")) {
                JsonObject album = albumEntry(id.getAsLong(), albums.size());
                album.addProperty("isRead", true);
                albums.add(album);
            }
            JsonObject item = new JsonObject();
            item.addProperty("itemType", 21);
            item.addProperty("title", column.get("title").getAsString());
            item.add("albumList", albums);
            content.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isLast", true);
        data.addProperty("totalSize", content.size());
        data.addProperty("currentPage", Math.max(1, id(params, "currentPage")));
        data.add("content", content);
        core(exchange, data);
    }

    /** J43, J80: the reading column: the reading zone's albums, each once, a page of them (currentPage from 1). */
    private static void readColumn(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Set<Long> ids = new java.util.LinkedHashSet<>();
        for (JsonElement element : browse("readZone")) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("albums")) {
                ids.add(id.getAsLong());
            }
        }
        JsonArray albums = new JsonArray();
        for (long id : ids) {
            JsonObject album = albumEntry(id, albums.size());
            album.addProperty("isRead", true);
            albums.add(album);
        }
        JsonObject page = page(albums, params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", albums.size());
        data.addProperty("isLast", page.get("pageNo").getAsInt() >= page.get("totalPage").getAsInt());
        data.add("contentList", page.get("list"));
        core(exchange, data);
    }

    /** The users who liked each work of the read wall, by its recordId. */
    private static final Map<Long, Set<Long>> LIKES = new java.util.HashMap<>();

    /** A signed-in user likes a work of the read wall (recordId), once. */
    private static void like(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            Data.reply(exchange, 200, "{\"ret\":50,\"msg\":\"登录已失效，请重新登录\"}");
            return;
        }
        if (find(browse("readWall"), "recordId", params.getOrDefault("recordId", "")) == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (LIKES) {
            data.addProperty("success", LIKES.computeIfAbsent(id(params, "recordId"), k -> new HashSet<>()).add(uid));
        }
        core(exchange, data);
    }

    /**
     * J33: the user's courses, a page of them: those the user's child learnt in (LearningRoutes),
     * the unfinished ones (courseFinishType 0, which the ongoing tab and the growth page ask for)
     * or those with every unit finished (1, the completed tab).
     */
    private static void myCourses(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Map<Long, Integer> learnt = LearningRoutes.learnt(exchange);
        JsonArray courses = new JsonArray();
        for (JsonElement element : Data.json("courses.json").getAsJsonArray()) {
            JsonObject course = element.getAsJsonObject();
            Integer units = learnt == null ? null : learnt.get(course.get("id").getAsLong());
            JsonObject of = find(Data.json("course_units.json").getAsJsonArray(), "courseId", course.get("id").getAsString());
            int count = of == null ? 0 : of.getAsJsonArray("units").size();
            if (units != null && (units == count) == "1".equals(params.get("courseFinishType"))) {
                JsonObject item = courseItem(course);
                item.addProperty("studyUnitCount", units);
                item.addProperty("unitCount", count);
                courses.add(item);
            }
        }
        JsonObject page = page(courses, params, "pageNo", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalSize", courses.size());
        data.add("content", page.get("list"));
        core(exchange, data);
    }

    /** The columns (categories) of browse.json for the age group ("": any) and of the type (null: any). */
    private static JsonArray columnList(String idKey, String nameKey, String ageGroup, String type) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : browse("columns")) {
            if (!forAgeGroup(element.getAsJsonObject(), ageGroup)
                    || type != null && !element.getAsJsonObject().get("type").getAsString().equals(type)) {
                continue;
            }
            JsonObject column = new JsonObject();
            column.addProperty(idKey, element.getAsJsonObject().get("id").getAsLong());
            column.addProperty(nameKey, element.getAsJsonObject().get("name").getAsString());
            list.add(column);
        }
        return list;
    }

    /** An age group's columns (ageGroupId). */
    private static void ageColumns(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject data = new JsonObject();
        data.add("categoryList", columnList("categoryId", "categoryName", params.getOrDefault("ageGroupId", ""), null));
        core(exchange, data);
    }

    /** The growing-up page's column groups: the columns of the page's type. */
    private static void growUpColumns(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject data = new JsonObject();
        data.addProperty("name", "成长");
        data.add("groups", columnList("groupId", "groupName", "", params.getOrDefault("type", "")));
        core(exchange, data);
    }

    /** A column group's albums (groupId), a page of them. */
    private static void groupAlbums(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject column = find(browse("columns"), "id", params.getOrDefault("groupId", ""));
        if (column == null) {
            notFound(exchange);
            return;
        }
        JsonArray albums = new JsonArray();
        for (JsonElement id : column.getAsJsonArray("albums")) {
            albums.add(albumEntry(id.getAsLong(), albums.size()));
        }
        JsonObject page = page(albums, params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalSize", albums.size());
        data.add("dataList", page.get("list"));
        core(exchange, data);
    }

    /** J49: the tags (metadata) and their values. */
    private static void tags(HttpExchange exchange) throws IOException {
        request(exchange);
        JsonArray tags = tagEntries(browse("tags"));
        JsonArray types = new JsonArray();
        for (JsonElement element : browse("albumTypes")) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            entry.addProperty("displayName", entry.get("name").getAsString());
            types.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("kidMetadatas", tags);
        data.add("studyMetadatas", new JsonArray());
        data.add("metadataAlbumType", types);
        core(exchange, data);
    }

    /** Tags in the app's form: each with its values, a value with its own tags (its sub-words) if it has any. */
    private static JsonArray tagEntries(JsonArray data) {
        JsonArray tags = new JsonArray();
        for (JsonElement element : data) {
            JsonObject tag = element.getAsJsonObject();
            JsonArray values = new JsonArray();
            for (JsonElement value : tag.getAsJsonArray("values")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", value.getAsJsonObject().get("id").getAsInt());
                entry.addProperty("name", value.getAsJsonObject().get("name").getAsString());
                entry.addProperty("displayName", value.getAsJsonObject().get("name").getAsString());
                if (value.getAsJsonObject().has("tags")) {
                    entry.add("metadatas", tagEntries(value.getAsJsonObject().getAsJsonArray("tags")));
                }
                values.add(entry);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", tag.get("id").getAsInt());
            entry.addProperty("name", tag.get("name").getAsString());
            entry.addProperty("displayName", tag.get("name").getAsString());
            entry.add("metadataValues", values);
            tags.add(entry);
        }
        return tags;
    }

    /** The tag of this id among the tags and, below them, their values' sub-words; null if none. */
    private static JsonObject findTag(JsonArray tags, String id) {
        JsonObject found = find(tags, "id", id);
        for (int i = 0; found == null && i < tags.size(); i++) {
            for (JsonElement value : tags.get(i).getAsJsonObject().getAsJsonArray("values")) {
                if (found == null && value.getAsJsonObject().has("tags")) {
                    found = findTag(value.getAsJsonObject().getAsJsonArray("tags"), id);
                }
            }
        }
        return found;
    }

    /**
     * J49: the albums of the tag values the request names ("metadatas": TAG:VALUE pairs, comma
     * separated; an album must have each), all tagged albums for none, of the album type
     * "metadataAlbumType" names if it names one, a page of them.
     */
    private static void tagAlbums(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        java.util.List<Long> ids = null;
        for (String pair : params.getOrDefault("metadatas", "").split(",")) {
            if (pair.trim().isEmpty()) {
                continue;
            }
            String[] parts = pair.split(":", 2);
            JsonObject tag = findTag(browse("tags"), parts[0].trim());
            JsonObject value = tag == null || parts.length < 2 ? null : find(tag.getAsJsonArray("values"), "id", parts[1].trim());
            if (value == null) {
                notFound(exchange);
                return;
            }
            java.util.List<Long> these = new java.util.ArrayList<>();
            for (JsonElement id : value.getAsJsonArray("albums")) {
                these.add(id.getAsLong());
            }
            if (ids == null) {
                ids = these;
            } else {
                ids.retainAll(these);
            }
        }
        if (ids == null) {
            ids = new java.util.ArrayList<>();
            for (JsonElement tag : browse("tags")) {
                for (JsonElement value : tag.getAsJsonObject().getAsJsonArray("values")) {
                    for (JsonElement id : value.getAsJsonObject().getAsJsonArray("albums")) {
                        if (!ids.contains(id.getAsLong())) {
                            ids.add(id.getAsLong());
                        }
                    }
                }
            }
        }
        JsonArray albums = new JsonArray();
        for (long id : ids) {
            JsonObject album = album(id);
            if (!params.containsKey("metadataAlbumType") || params.get("metadataAlbumType").equals(
                    String.valueOf(albumType(album)))) {
                albums.add(albumEntry(id, albums.size()));
            }
        }
        JsonObject page = page(albums, params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalCount", albums.size());
        data.addProperty("isLast", page.get("pageNo").getAsInt() >= page.get("totalPage").getAsInt());
        data.add("contentList", page.get("list"));
        core(exchange, data);
    }

    /**
     * The new user's guide: the first story album of the story channel whose "guideFor" names the
     * age group (ageGroupId), and its first track.
     */
    private static void guideTrack(HttpExchange exchange) throws IOException {
        long ageGroup = id(request(exchange), "ageGroupId");
        JsonObject channel = null;
        for (JsonElement element : Data.json("channels.json").getAsJsonArray()) {
            if (channel == null && element.getAsJsonObject().has("guideFor")
                    && element.getAsJsonObject().getAsJsonArray("guideFor").contains(new JsonPrimitive(ageGroup))) {
                channel = element.getAsJsonObject();
            }
        }
        if (channel == null) {
            notFound(exchange);
            return;
        }
        JsonObject album = album(channel.getAsJsonArray("cards").get(0).getAsJsonObject()
                .getAsJsonArray("albums").get(0).getAsLong());
        JsonObject tracks = new JsonObject();
        tracks.addProperty("currentPage", 1);
        tracks.addProperty("pageSize", 1);
        tracks.addProperty("totalSize", album.getAsJsonArray("tracks").size());
        JsonArray first = new JsonArray();
        first.add(tracks(album).get(0));
        tracks.add("trackRecordList", first);
        JsonObject data = new JsonObject();
        data.addProperty("guideIntroduction", album.get("intro").getAsString());
        data.add("albumDetail", detail(album));
        data.add("trackRecordResponse", tracks);
        core(exchange, data);
    }

    /**
     * The home's content albums (the dictionary's app_home_recommend_information on): the albums
     * browse.json's contentAlbums gives the content (content_id), a page of them (current_page).
     */
    private static void contentAlbums(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject content = find(browse("contentAlbums"), "contentId", params.getOrDefault("content_id", ""));
        JsonArray albums = new JsonArray();
        for (JsonElement id : content == null ? new JsonArray() : content.getAsJsonArray("albums")) {
            JsonObject album = album(id.getAsLong());
            JsonObject rank = new JsonObject();
            rank.addProperty("contentId", content.get("contentId").getAsInt());
            rank.addProperty("isInRank", false);
            rank.addProperty("rankName", "");
            rank.addProperty("rankType", 0);
            rank.addProperty("ranking", 0);
            JsonObject entry = new JsonObject();
            entry.addProperty("albumId", id.getAsInt());
            entry.addProperty("sourceId", id.getAsInt());
            entry.add("albumRankInfo", rank);
            entry.addProperty("albumType", albumType(album));
            entry.addProperty("coverPath", album.get("cover").getAsString());
            entry.addProperty("labelType", 0);
            entry.addProperty("level", "");
            entry.add("levelLabels", new JsonArray());
            entry.addProperty("payType", paid(album) ? 1 : 0);
            entry.addProperty("playCount", 0);
            entry.addProperty("subtitle", album.get("intro").getAsString());
            entry.add("tags", new JsonArray());
            entry.addProperty("title", album.get("title").getAsString());
            albums.add(entry);
        }
        JsonObject page = page(albums, params, "current_page", "page_size");
        JsonObject reply = new JsonObject();
        reply.addProperty("success", content != null);
        reply.addProperty("currentPage", page.get("pageNo").getAsInt());
        reply.addProperty("pageSize", page.get("pageSize").getAsInt());
        reply.add("albums", page.get("list"));
        Data.reply(exchange, reply);
    }

    /** The count of an album's tracks (album_id), in the small client's page form. */
    private static void trackCount(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "album_id"));
        if (album == null) {
            xxmError(exchange);
            return;
        }
        JsonObject page = new JsonObject();
        page.addProperty("total_count", album.getAsJsonArray("tracks").size());
        page.addProperty("total_page", 1);
        page.addProperty("cur_page", 1);
        Data.reply(exchange, page);
    }

    /** An album (album_id) in the xxm API's form: free or paid from the data, never bought. */
    private static void xxmAlbum(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "album_id"));
        if (album == null) {
            xxmError(exchange);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("album_id", album.get("id").getAsLong());
        result.addProperty("source_id", album.get("id").getAsLong());
        result.addProperty("title", album.get("title").getAsString());
        result.addProperty("cover_path", album.get("cover").getAsString());
        result.addProperty("short_intro", album.get("intro").getAsString());
        result.addProperty("track_count", album.getAsJsonArray("tracks").size());
        result.addProperty("is_paid", paid(album) ? 1 : 0);
        result.addProperty("has_free_track", hasFreeTrack(album) ? 1 : 0);
        result.addProperty("price", paid(album) ? String.valueOf(album.get("price").getAsLong() / 100.0) : "0");
        result.addProperty("is_vip", 0);
        result.addProperty("is_subscribe", "false");
        result.addProperty("status", 1);
        xxm(exchange, result);
    }

    /**
     * J50: the recommended albums (this API's success code is 1): the story albums for the age
     * group (ageGroupId), of the column (categoryId, 0: any) and of the pay types asked (payType,
     * comma separated: 0 free, 1 paid).
     */
    private static void recommended(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Set<String> payTypes = new HashSet<>(Arrays.asList(params.getOrDefault("payType", "0,1").split(",")));
        JsonObject column = id(params, "categoryId") <= 0 ? null : find(browse("columns"), "id", params.get("categoryId"));
        JsonArray albums = new JsonArray();
        for (JsonElement element : Data.json("albums.json").getAsJsonArray()) {
            if (!element.getAsJsonObject().has("albumType") && forAgeGroup(element.getAsJsonObject(), params.get("ageGroupId"))
                    && payTypes.contains(paid(element.getAsJsonObject()) ? "1" : "0")
                    && (id(params, "categoryId") <= 0 || column != null && column.getAsJsonArray("albums").contains(element.getAsJsonObject().get("id")))) {
                JsonObject entry = albumEntry(element.getAsJsonObject().get("id").getAsLong(), albums.size());
                JsonObject cover = new JsonObject();
                cover.addProperty("url", entry.get("coverPath").getAsString());
                JsonObject covers = new JsonObject();
                covers.add("middle", cover);
                entry.add("coverPaths", covers);
                albums.add(entry);
            }
        }
        JsonObject page = page(albums, params, "currentPage", "pageSize");
        JsonObject albumPage = new JsonObject();
        albumPage.addProperty("currentPage", page.get("pageNo").getAsInt());
        albumPage.addProperty("pageSize", page.get("pageSize").getAsInt());
        albumPage.addProperty("totalCount", albums.size());
        albumPage.addProperty("isLast", page.get("pageNo").getAsInt() >= page.get("totalPage").getAsInt());
        albumPage.add("albums", page.get("list"));
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.add("queryCategoryAlbumPage", albumPage);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", "success");
        reply.add("data", data);
        Data.reply(exchange, reply);
    }

    /** v3: an album as a product (type 0, its album detail), or a course album (type 4, its course detail). */
    private static void productDetail(HttpExchange exchange) throws IOException {
        JsonObject album = album(id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        JsonObject course = find(Data.json("courses.json").getAsJsonArray(), "albumId", album.get("id").getAsString());
        if (course != null) {
            data.addProperty("type", 4);
            data.add("courseDetail", courseDetail(course));
        } else {
            data.addProperty("type", 0);
            data.add("albumDetail", detail(album));
            // A read-aloud album's rank block: how many users published a work on its texts.
            Long readers = LearningRoutes.readers(album.get("id").getAsLong());
            if (readers != null) {
                JsonObject rankShow = new JsonObject();
                rankShow.addProperty("readCount", readers);
                data.getAsJsonObject("albumDetail").add("rankShow", rankShow);
            }
        }
        core(exchange, data);
    }

    /** An album's sample: its free tracks (a paid album's trial), a page of them. */
    private static void sampleTracks(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject album = album(id(params, "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonArray free = new JsonArray();
        for (JsonElement track : tracks(album)) {
            if (track.getAsJsonObject().get("isFree").getAsBoolean()) {
                free.add(track);
            }
        }
        JsonObject page = page(free, params, "currentPage", "pageSize");
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page.get("pageNo").getAsInt());
        data.addProperty("pageSize", page.get("pageSize").getAsInt());
        data.addProperty("totalSize", page.get("count").getAsInt());
        data.add("trackRecordList", page.get("list"));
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

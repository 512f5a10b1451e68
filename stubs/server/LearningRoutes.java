package server;

import static server.Data.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Part of the servers' stand-in (see StandInServer): the learning side, in the forms the app's
 * parsers read. Courses (course_units.json: two units a course, two records a unit; quizzes.json:
 * two questions a quiz), example classes (example_units.json: two units a class, each with a
 * lesson (its audio an album track, a question point) and a question item of two questions),
 * read-aloud texts (read_records.json, two) and background music (bgm.json), uploads (a token for
 * the signed-in user, blocks, the file they join into, served back at its URL), the graded-reading (ORT) study API (ort_plan.json, ort_top.json) and the
 * punch activity (punch.json), answered from the data folder, chosen by the ids and pages asked.
 * What a signed-in user writes is kept for the run, in memory, per user (AccountRoutes.user) and
 * child (the cookie's babyId) and read back: quiz answers and stars, records played, example items
 * finished (uploadUserItem, read back in the map and the study progress), the submitted
 * week plan, study days and punches, published works and the record albums that hold them
 * (created, renamed, deleted, works added and removed); a work's rank on its text, from the
 * kept works' scores, in its detail and the rank web pages (plain HTML), and a read-aloud album's
 * readers (ContentRoutes' album detail). Nothing is VIP or bought.
 */
final class LearningRoutes {

    /** Base path of the graded-reading (ORT) study API (code 0 forms). */
    private static final String ORT = "/xmkp-cpb-web/front/";

    /** Where course audio lives: a host the code names, answered by the stand-in's silence. */
    private static final String AUDIO = "https://s1.audiocdn.example/audio/";

    /** Quiz answers and stars by "uid/babyId/testId". */
    private static final Map<String, JsonObject> ANSWERS = new HashMap<>();
    /** Records played by "uid/babyId/recordId": playTime and finishStatus. */
    private static final Map<String, JsonObject> PLAYED = new HashMap<>();
    /** The week plan (level, bookCount) a user submitted, by uid. */
    private static final Map<Long, JsonObject> PLANS = new HashMap<>();
    /** Example items finished by "uid/babyId/itemId": finishStatus, stars, answer, day. */
    private static final Map<String, JsonObject> EXAMPLE_ITEMS = new HashMap<>();
    /** Example camps a user started, by "uid/activityId". */
    private static final Map<String, Boolean> CAMPS = new HashMap<>();
    /** Upload tokens issued, to the signed-in user. */
    private static final Map<String, Long> UPLOAD_TOKENS = new HashMap<>();
    /** Uploaded blocks by their ctx, and the files they were joined into, by file id. */
    private static final Map<String, byte[]> BLOCKS = new HashMap<>();
    private static final Map<Long, byte[]> FILES = new HashMap<>();
    /** Each uploaded file's URL, by its id. */
    private static final Map<Long, String> FILE_URLS = new HashMap<>();
    /** The works each signed-in user published (newest first), by uid. */
    private static final Map<Long, JsonArray> WORKS = new HashMap<>();
    private static long nextWorkId = 990_001L;
    /** The record albums each signed-in user made (newest first, each with its works' recordIds), by uid. */
    private static final Map<Long, JsonArray> RECORD_ALBUMS = new HashMap<>();
    private static long nextAlbumId = 770_001L;
    private static long nextFileId = 880_001L;
    /** The days a user punched (clocked in), by uid. */
    private static final Map<Long, TreeSet<String>> PUNCHES = new HashMap<>();
    /** Users signed up to the punch activity. */
    private static final Map<Long, Boolean> SIGNED_UP = new HashMap<>();

    private LearningRoutes() {
    }

    static void register() {
        // Courses: units, a unit's detail and records, quizzes and their answers.
        StandInServer.route("/mobile/album/course/queryUnitByPage", LearningRoutes::units);
        StandInServer.route("/mobile/album/course/queryUnitDetail", LearningRoutes::unitDetail);
        StandInServer.route("/mobile/album/course/queryUnitDetailByRecordId", LearningRoutes::unitOfRecord);
        StandInServer.route("/mobile/album/course/queryUnitTest", LearningRoutes::quiz);
        StandInServer.route("/mobile/user/course/queryMyTest", LearningRoutes::myTest);
        StandInServer.route("/mobile/user/course/uploadUnitTest", LearningRoutes::uploadTest);
        StandInServer.route("/mobile/user/course/uploadUserRecord", LearningRoutes::uploadRecord);
        // Example classes: the unit map, its items, what the user's child finished.
        StandInServer.route("/mobile/album/subject/queryInstructions", LearningRoutes::exampleUnitIds);
        StandInServer.route("/mobile/album/subject/queryUnits", LearningRoutes::exampleUnits);
        StandInServer.route("/mobile/album/subject/queryItemInfo", LearningRoutes::exampleItem);
        StandInServer.route("/mobile/user/subject/uploadUserItem", LearningRoutes::exampleUpload);
        StandInServer.route("/mobile/user/subject/v2/queryStudyProgress/", LearningRoutes::exampleProgress);
        StandInServer.route("/mobile/user/subject/startCamp", LearningRoutes::exampleCamp);
        // Read-aloud: the text of a record, the background music.
        StandInServer.route("/mobile/album/read/queryReadRecord", LearningRoutes::readRecord);
        StandInServer.route("/mobile/album/read/queryReadBgmList", LearningRoutes::bgmList);
        // Longer than queryReadRecord, so these are chosen over it (longest prefix wins).
        StandInServer.route("/mobile/album/read/queryReadRecordByPage", LearningRoutes::readings);
        StandInServer.route("/mobile/album/read/queryReadRecordSetPage", LearningRoutes::readSetPage);
        // Uploads (the upload SDK): a token, blocks, the file the blocks join into, served back.
        StandInServer.route("/clamper-token/token", LearningRoutes::uploadToken);
        StandInServer.route("/clamper-token/stat/", LearningRoutes::uploadStat);
        StandInServer.route("/clamper-server/mkblk", LearningRoutes::makeBlock);
        StandInServer.route("/clamper-server/mkfile/", LearningRoutes::makeFile);
        StandInServer.route("/ugc/", LearningRoutes::uploadedFile);
        StandInServer.route("/mobile/user/ugc/upload", LearningRoutes::publish);
        StandInServer.route("/mobile/user/ugc/queryByPage", LearningRoutes::myWorks);
        StandInServer.route("/mobile/user/ugc/queryMyRecordsNotInAlbum", LearningRoutes::myWorks);
        StandInServer.route("/mobile/user/ugc/queryMyAlbums", LearningRoutes::myAlbums);
        StandInServer.route("/mobile/user/ugc/queryMyAlbum", LearningRoutes::myAlbum);
        StandInServer.route("/mobile/user/ugc/createUgcAlbum", e -> saveAlbum(e, true));
        StandInServer.route("/mobile/user/ugc/updateUgcMyAlbum", e -> saveAlbum(e, false));
        StandInServer.route("/mobile/user/ugc/delUgcAlbumByid", LearningRoutes::deleteAlbum);
        StandInServer.route("/mobile/user/ugc/queryUgcAlbumRecords", LearningRoutes::albumRecords);
        StandInServer.route("/mobile/user/ugc/addUgcAlbumRecords", e -> albumRecordsEdit(e, true));
        StandInServer.route("/mobile/user/ugc/delUgcAlbumRecords", e -> albumRecordsEdit(e, false));
        StandInServer.route("/mobile/user/ugc/queryDetail", LearningRoutes::workDetail);
        StandInServer.route("/mobile/user/ugc/delete", LearningRoutes::deleteWorks);
        StandInServer.route("/xxm-kos-static/speakRank.html", LearningRoutes::rankPage);
        StandInServer.route("/platform-static-website/last/dist/speakRank.html", LearningRoutes::rankPage);
        StandInServer.route("/platform-static-website/last/dist/albumRank.html", LearningRoutes::rankPage);
        StandInServer.route("/redirect", LearningRoutes::redirect);
        // Graded reading (ORT).
        StandInServer.route(ORT + "user/study/currentDay", LearningRoutes::currentDay);
        StandInServer.route(ORT + "user/study/info", LearningRoutes::studyInfo);
        StandInServer.route(ORT + "week_read/recommend", LearningRoutes::weekPlan);
        StandInServer.route(ORT + "user/week_read/recommend_plan/", LearningRoutes::submitPlan);
        StandInServer.route(ORT + "point_analysis/read_top/detail", LearningRoutes::readTop);
        StandInServer.route("/podcastos-activity/api/pre_sale_page/info", LearningRoutes::preSale);
        // Punch (clock-in activity).
        StandInServer.route("/miroria-activity/api/clockInActivity/latest", e -> punch(e, false));
        StandInServer.route("/miroria-activity/api/clockInActivity/clockIn", e -> punch(e, true));
        StandInServer.route("/miroria-activity/api/clockInActivity/signUp", LearningRoutes::signUp);
    }

    // ---- replies and requests

    /** The study and activity APIs' success form: code 0 and the data. */
    private static void code0(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        Data.reply(exchange, reply);
    }

    /** The not-found form (ResponseHandler reads a non-2xx status and its msg). */
    private static void notFound(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 404, "{\"ret\":404,\"msg\":\"not found\"}");
    }

    /** The servers' error form for an id the data lacks: HTTP 200, a non-zero ret and its msg. */
    private static void unknown(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"ret\":404,\"msg\":\"not found\"}");
    }

    /** The not-signed-in form of the study and activity APIs. */
    private static void signedOut(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"code\":401,\"ret\":401,\"msg\":\"未登录\",\"message\":\"未登录\"}");
    }

    /** The query's parameters, the form body's, or the JSON body's fields (lists as JSON text). */
    static Map<String, String> request(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        String body = Data.body(exchange).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return params;
    }

    static long id(Map<String, String> params, String key) {
        try {
            return Long.parseLong(params.getOrDefault(key, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The child a request is for: the cookie's babyId entry, or "0". */
    static String child(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String entry : cookie == null ? new String[0] : cookie.split(";")) {
            String[] pair = entry.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("babyId")) {
                return pair[1].trim();
            }
        }
        return "0";
    }

    /** A page of the items (numbered from 1). */
    static JsonArray page(JsonArray items, int no, int size) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (no - 1) * size); i < Math.min(items.size(), no * size); i++) {
            list.add(items.get(i));
        }
        return list;
    }

    // ---- courses

    private static JsonObject course(long courseId, long albumId) throws IOException {
        for (JsonElement element : Data.json("course_units.json").getAsJsonArray()) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("courseId").getAsLong() == courseId || course.get("albumId").getAsLong() == albumId) {
                return course;
            }
        }
        return null;
    }

    /** The unit of this id (unit ids are unique over the courses) and its course, or null. */
    private static JsonObject[] unit(long unitId) throws IOException {
        for (JsonElement element : Data.json("course_units.json").getAsJsonArray()) {
            for (JsonElement unit : element.getAsJsonObject().getAsJsonArray("units")) {
                if (unit.getAsJsonObject().get("id").getAsLong() == unitId) {
                    return new JsonObject[]{element.getAsJsonObject(), unit.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** A unit as the app reads it, with its records and what the user's child did with them. */
    private static synchronized JsonObject unitReply(JsonObject course, JsonObject unit, String user) throws IOException {
        long albumId = course.get("albumId").getAsLong();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", unit.get("id").getAsLong());
        reply.addProperty("albumId", albumId);
        reply.addProperty("title", unit.get("title").getAsString());
        reply.addProperty("shortIntro", unit.get("task").getAsString());
        reply.addProperty("task", unit.get("task").getAsString());
        reply.addProperty("unitIndex", unit.get("unitIndex").getAsInt());
        reply.addProperty("coverPath", "https://s1.audiocdn.example/cover/" + albumId + ".png");
        reply.addProperty("albumTitle", course.get("albumTitle").getAsString());
        reply.addProperty("albumCoverPath", "https://s1.audiocdn.example/cover/" + albumId + ".png");
        reply.addProperty("status", 1);
        reply.addProperty("isTryOut", true);
        reply.addProperty("isAuthorized", false);
        reply.addProperty("hasUnitTest", unit.has("testId"));
        reply.addProperty("testId", unit.has("testId") ? unit.get("testId").getAsLong() : 0);
        JsonObject answers = ANSWERS.get(user + "/" + reply.get("testId").getAsLong());
        reply.addProperty("stars", answers == null ? 0 : answers.get("stars").getAsInt());
        JsonArray records = new JsonArray();
        boolean finished = true;
        int index = 1;
        for (JsonElement element : unit.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            long recordId = record.get("recordId").getAsLong();
            boolean video = record.get("isVideo").getAsBoolean();
            JsonObject played = PLAYED.get(user + "/" + recordId);
            JsonObject item = new JsonObject();
            item.addProperty("recordId", recordId);
            item.addProperty("unitRecordId", recordId);
            item.addProperty("albumId", albumId);
            item.addProperty("title", record.get("title").getAsString());
            item.addProperty("recordIndex", index++);
            item.addProperty("isVideo", video);
            item.addProperty("isTryOut", true);
            item.addProperty("isAuthorized", false);
            item.addProperty("isPaid", false);
            item.addProperty("duration", record.get("duration").getAsInt());
            item.addProperty("playPath", AUDIO + recordId + ".wav");
            if (video) {
                item.addProperty("videoDuration", record.get("duration").getAsInt());
                item.addProperty("videoPlayPath", AUDIO + recordId + ".mp4");
            }
            item.addProperty("finishStatus", played == null ? 0 : played.get("finishStatus").getAsInt());
            item.addProperty("playedDuration", played == null ? 0 : played.get("playTime").getAsLong());
            item.addProperty("hasStudyHistory", played != null);
            finished &= played != null && played.get("finishStatus").getAsInt() == 1;
            records.add(item);
        }
        reply.add("recordList", records);
        reply.addProperty("unitFinishStatus", finished ? 1 : 0);
        return reply;
    }

    /**
     * J33: the courses the request's signed-in user and child learnt in (played a record of), by
     * course id: the count of units each record of which was finished; null without a session.
     */
    static synchronized Map<Long, Integer> learnt(HttpExchange exchange) throws IOException {
        if (AccountRoutes.user(exchange) == null) {
            return null;
        }
        String user = learner(exchange);
        Map<Long, Integer> courses = new java.util.LinkedHashMap<>();
        for (JsonElement course : Data.json("course_units.json").getAsJsonArray()) {
            for (JsonElement unit : course.getAsJsonObject().getAsJsonArray("units")) {
                boolean finished = true;
                for (JsonElement record : unit.getAsJsonObject().getAsJsonArray("records")) {
                    JsonObject played = PLAYED.get(user + "/" + record.getAsJsonObject().get("recordId").getAsLong());
                    if (played != null) {
                        courses.putIfAbsent(course.getAsJsonObject().get("courseId").getAsLong(), 0);
                    }
                    finished &= played != null && played.get("finishStatus").getAsInt() == 1;
                }
                if (finished) {
                    courses.merge(course.getAsJsonObject().get("courseId").getAsLong(), 1, Integer::sum);
                }
            }
        }
        return courses;
    }

    /** Who a course request is for: the signed-in user and the child, or the guest. */
    private static String learner(HttpExchange exchange) {
        Long uid = AccountRoutes.user(exchange);
        return (uid == null ? "guest" : uid.toString()) + "/" + child(exchange);
    }

    /** A page of a course's units (currentPage from 1). */
    private static void units(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject course = course(id(params, "courseId"), id(params, "albumId"));
        if (course == null) {
            notFound(exchange);
            return;
        }
        String user = learner(exchange);
        JsonArray units = new JsonArray();
        for (JsonElement unit : course.getAsJsonArray("units")) {
            units.add(unitReply(course, unit.getAsJsonObject(), user));
        }
        int no = (int) Math.max(1, id(params, "currentPage"));
        int size = (int) Math.max(1, id(params, "pageSize"));
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", no);
        data.addProperty("pageSize", size);
        data.addProperty("totalSize", units.size());
        data.add("dataList", page(units, no, size));
        core(exchange, data);
    }

    /** A unit's detail with its records, by its unit id. */
    private static void unitDetail(HttpExchange exchange) throws IOException {
        JsonObject[] unit = unit(id(request(exchange), "unitId"));
        if (unit == null) {
            notFound(exchange);
            return;
        }
        core(exchange, unitReply(unit[0], unit[1], learner(exchange)));
    }

    /** The unit that holds the record asked (recordId). */
    private static void unitOfRecord(HttpExchange exchange) throws IOException {
        long recordId = id(request(exchange), "recordId");
        for (JsonElement course : Data.json("course_units.json").getAsJsonArray()) {
            for (JsonElement unit : course.getAsJsonObject().getAsJsonArray("units")) {
                for (JsonElement record : unit.getAsJsonObject().getAsJsonArray("records")) {
                    if (record.getAsJsonObject().get("recordId").getAsLong() == recordId) {
                        core(exchange, unitReply(course.getAsJsonObject(), unit.getAsJsonObject(), learner(exchange)));
                        return;
                    }
                }
            }
        }
        notFound(exchange);
    }

    /** A quiz's questions, by its test id (questionType 1, plain text, two choices). */
    private static void quiz(HttpExchange exchange) throws IOException {
        long testId = id(request(exchange), "testId");
        for (JsonElement element : Data.json("quizzes.json").getAsJsonArray()) {
            JsonObject quiz = element.getAsJsonObject();
            if (quiz.get("testId").getAsLong() == testId) {
                JsonArray items = new JsonArray();
                for (JsonElement question : quiz.getAsJsonArray("questions")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("testId", testId);
                    item.addProperty("albumId", quiz.get("albumId").getAsLong());
                    item.addProperty("unitId", quiz.get("unitId").getAsLong());
                    item.addProperty("sortIndex", question.getAsJsonObject().get("sortIndex").getAsLong());
                    item.addProperty("questionType", 1);
                    item.addProperty("coverType", 0);
                    item.addProperty("question", question.getAsJsonObject().get("question").getAsString());
                    item.addProperty("answerDesc", question.getAsJsonObject().get("answerDesc").getAsString());
                    item.addProperty("selections", question.getAsJsonObject().get("selections").toString());
                    items.add(item);
                }
                core(exchange, items);
                return;
            }
        }
        unknown(exchange);
    }

    /** The answers and stars the user's child posted for the test; none yet: empty. */
    private static synchronized void myTest(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject answers = ANSWERS.get(learner(exchange) + "/" + id(params, "testId"));
        core(exchange, answers == null ? new JsonObject() : answers);
    }

    /** Keeps the posted answers; the stars: three for all right, one for none, two between. */
    private static synchronized void uploadTest(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        if (AccountRoutes.user(exchange) == null) {
            Data.reply(exchange, 200, "{\"ret\":401,\"msg\":\"未登录\"}");
            return;
        }
        long right = id(params, "rightCount");
        long count = id(params, "questionCount");
        int stars = right >= count ? 3 : right <= 0 ? 1 : 2;
        JsonObject answers = new JsonObject();
        answers.addProperty("answer", params.getOrDefault("answer", "[]"));
        answers.addProperty("stars", stars);
        answers.addProperty("rightCount", right);
        ANSWERS.put(learner(exchange) + "/" + id(params, "testId"), answers);
        JsonObject data = new JsonObject();
        data.addProperty("stars", stars);
        core(exchange, data);
    }

    /** Keeps how far the user's child played a unit's record and whether it finished it. */
    private static synchronized void uploadRecord(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        if (AccountRoutes.user(exchange) != null) {
            JsonObject played = new JsonObject();
            played.addProperty("playTime", Math.max(0, id(params, "playTime")));
            played.addProperty("finishStatus", id(params, "finishStatus") == 1 ? 1 : 0);
            PLAYED.put(learner(exchange) + "/" + id(params, "recordId"), played);
        }
        core(exchange, null);
    }

    // ---- example classes

    private static JsonObject exampleClass(long albumId) throws IOException {
        for (JsonElement element : Data.json("example_units.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("albumId").getAsLong() == albumId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A unit as the map reads it, with its small classes and their sections: every unit of a free
     * class (no price in albums.json) open (authorized); a paid class's a try-out (open) when its
     * lesson is a free track of the album, otherwise locked until bought (no one here has bought it).
     */
    private static synchronized JsonObject exampleUnit(long albumId, JsonObject unit, String user, boolean withItems) throws IOException {
        JsonObject album = ContentRoutes.album(albumId);
        boolean authorized = !ContentRoutes.paid(album);
        boolean tryOut = false;
        for (JsonElement small : unit.getAsJsonArray("instructions")) {
            for (JsonElement item : small.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject track = item.getAsJsonObject().has("recordId")
                        ? ContentRoutes.track(album, item.getAsJsonObject().get("recordId").getAsLong()) : null;
                tryOut |= !authorized && track != null && ContentRoutes.free(album, track);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", unit.get("id").getAsLong());
        reply.addProperty("albumId", albumId);
        reply.addProperty("subjectId", albumId);
        reply.addProperty("title", unit.get("title").getAsString());
        reply.addProperty("isTryOut", tryOut);
        reply.addProperty("isAuthorized", authorized);
        reply.addProperty("unLockReason", tryOut || authorized ? "" : "购买后解锁");
        reply.addProperty("unLockStatus", tryOut || authorized ? 1 : 0);
        if (!withItems) {
            return reply;
        }
        JsonArray classes = new JsonArray();
        for (JsonElement element : unit.getAsJsonArray("instructions")) {
            JsonObject small = element.getAsJsonObject();
            JsonArray sections = new JsonArray();
            boolean finished = true;
            for (JsonElement item : small.getAsJsonArray("items")) {
                JsonObject done = EXAMPLE_ITEMS.get(user + "/" + item.getAsJsonObject().get("id").getAsLong());
                finished &= done != null && done.get("finishStatus").getAsInt() == 1;
                JsonObject section = new JsonObject();
                section.addProperty("id", item.getAsJsonObject().get("id").getAsLong());
                section.addProperty("albumId", albumId);
                section.addProperty("unitId", unit.get("id").getAsLong());
                section.addProperty("instructionId", small.get("id").getAsLong());
                section.addProperty("subjectId", albumId);
                section.addProperty("title", item.getAsJsonObject().get("title").getAsString());
                section.addProperty("coverPath", "https://s1.audiocdn.example/cover/" + albumId + ".png");
                section.addProperty("type", item.getAsJsonObject().get("type").getAsInt());
                section.addProperty("stars", done == null ? 0 : done.get("stars").getAsInt());
                section.addProperty("hasRead", false);
                section.addProperty("isTryOut", tryOut);
                section.addProperty("finishStatus", done == null ? 0 : done.get("finishStatus").getAsInt());
                section.addProperty("isAuthorized", authorized);
                section.addProperty("backgroundInt", 0);
                sections.add(section);
            }
            JsonObject reply2 = new JsonObject();
            reply2.addProperty("id", small.get("id").getAsLong());
            reply2.addProperty("albumId", albumId);
            reply2.addProperty("subjectId", albumId);
            reply2.addProperty("unitId", unit.get("id").getAsLong());
            reply2.addProperty("title", small.get("title").getAsString());
            // The class's report: ready (2) once the child finished all its items, else not yet (1).
            reply2.addProperty("reportStatus", finished ? 2 : 1);
            reply2.addProperty("isTryOut", tryOut);
            reply2.addProperty("isAuthorized", authorized);
            reply2.add("items", sections);
            classes.add(reply2);
        }
        reply.add("instructions", classes);
        return reply;
    }

    /** The class's units (ids and titles), by its album id. */
    private static void exampleUnitIds(HttpExchange exchange) throws IOException {
        JsonObject subject = exampleClass(id(request(exchange), "albumId"));
        if (subject == null) {
            unknown(exchange);
            return;
        }
        JsonArray units = new JsonArray();
        for (JsonElement unit : subject.getAsJsonArray("units")) {
            units.add(exampleUnit(subject.get("albumId").getAsLong(), unit.getAsJsonObject(), null, false));
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.add("units", units);
        core(exchange, data);
    }

    /** The units asked (unitIds; none: all) with their small classes, sections and the child's progress. */
    private static void exampleUnits(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject subject = exampleClass(id(params, "albumId"));
        if (subject == null) {
            unknown(exchange);
            return;
        }
        String asked = params.getOrDefault("unitIds", "[]");
        JsonArray ids = asked.startsWith("[") ? JsonParser.parseString(asked).getAsJsonArray() : new JsonArray();
        String user = learner(exchange);
        JsonArray units = new JsonArray();
        for (JsonElement unit : subject.getAsJsonArray("units")) {
            if (ids.size() == 0 || ids.contains(unit.getAsJsonObject().get("id"))) {
                units.add(exampleUnit(subject.get("albumId").getAsLong(), unit.getAsJsonObject(), user, true));
            }
        }
        JsonObject data = new JsonObject();
        data.add("units", units);
        core(exchange, data);
    }

    /** An item (section) of a class: its lesson audio and question points, or its questions. */
    private static synchronized void exampleItem(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        long itemId = id(params, "itemId");
        for (JsonElement element : Data.json("example_units.json").getAsJsonArray()) {
            long albumId = element.getAsJsonObject().get("albumId").getAsLong();
            for (JsonElement unit : element.getAsJsonObject().getAsJsonArray("units")) {
                for (JsonElement small : unit.getAsJsonObject().getAsJsonArray("instructions")) {
                    for (JsonElement element2 : small.getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject item = element2.getAsJsonObject();
                        if (item.get("id").getAsLong() != itemId) {
                            continue;
                        }
                        JsonObject done = EXAMPLE_ITEMS.get(learner(exchange) + "/" + itemId);
                        JsonObject info = new JsonObject();
                        info.addProperty("id", itemId);
                        info.addProperty("subjectId", albumId);
                        info.addProperty("albumId", albumId);
                        info.addProperty("unitId", unit.getAsJsonObject().get("id").getAsLong());
                        info.addProperty("instructionId", small.getAsJsonObject().get("id").getAsLong());
                        info.addProperty("title", item.get("title").getAsString());
                        info.addProperty("type", item.get("type").getAsInt());
                        info.addProperty("coverPath", "https://s1.audiocdn.example/cover/" + albumId + ".png");
                        info.addProperty("stars", done == null ? 0 : done.get("stars").getAsInt());
                        info.addProperty("finishStatus", done == null ? 0 : done.get("finishStatus").getAsInt());
                        info.addProperty("recordId", item.has("recordId") ? item.get("recordId").getAsLong() : 0);
                        if (item.has("point")) {
                            info.add("point", item.get("point"));
                        }
                        if (item.has("read")) {
                            info.add("read", item.get("read"));
                        }
                        JsonArray exercises = new JsonArray();
                        for (JsonElement question : item.has("exercises") ? item.getAsJsonArray("exercises") : new JsonArray()) {
                            JsonObject copy = question.getAsJsonObject().deepCopy();
                            copy.addProperty("question", copy.remove("question").toString());
                            copy.addProperty("answer", copy.remove("answer").toString());
                            exercises.add(copy);
                        }
                        info.add("exercises", exercises);
                        JsonObject data = new JsonObject();
                        data.add("itemInfo", info);
                        core(exchange, data);
                        return;
                    }
                }
            }
        }
        unknown(exchange);
    }

    /** Keeps an item the signed-in user's child did: finished, its answers; stars by the answers. */
    private static synchronized void exampleUpload(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        if (AccountRoutes.user(exchange) == null) {
            Data.reply(exchange, 200, "{\"ret\":401,\"msg\":\"未登录\"}");
            return;
        }
        String answer = params.getOrDefault("answer", "");
        int stars = 3;
        if (answer.startsWith("[")) {
            int right = 0;
            int all = 0;
            for (JsonElement one : JsonParser.parseString(answer).getAsJsonArray()) {
                all++;
                JsonElement isRight = one.isJsonObject() ? one.getAsJsonObject().get("right") : null;
                right += isRight != null && isRight.isJsonPrimitive() && (isRight.getAsString().equals("true")
                        || isRight.getAsString().equals("1")) ? 1 : 0;
            }
            stars = all == 0 ? 3 : right == all ? 3 : right == 0 ? 1 : 2;
        }
        JsonObject done = new JsonObject();
        done.addProperty("finishStatus", id(params, "finishStatus") == 1 ? 1 : 0);
        done.addProperty("stars", stars);
        done.addProperty("answer", answer);
        done.addProperty("day", LocalDate.now().toString());
        EXAMPLE_ITEMS.put(learner(exchange) + "/" + id(params, "itemId"), done);
        JsonObject data = new JsonObject();
        data.addProperty("stars", stars);
        data.addProperty("success", true);
        core(exchange, data);
    }

    /** The study progress of a class (by the path's album id): the days the child learnt on. */
    private static synchronized void exampleProgress(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        long albumId;
        try {
            albumId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            albumId = -1;
        }
        Data.body(exchange);
        JsonObject subject = exampleClass(albumId);
        if (subject == null) {
            unknown(exchange);
            return;
        }
        Long uid = AccountRoutes.user(exchange);
        String user = learner(exchange);
        TreeSet<String> days = new TreeSet<>();
        for (JsonElement unit : subject.getAsJsonArray("units")) {
            for (JsonElement small : unit.getAsJsonObject().getAsJsonArray("instructions")) {
                for (JsonElement item : small.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject done = EXAMPLE_ITEMS.get(user + "/" + item.getAsJsonObject().get("id").getAsLong());
                    if (done != null && done.get("finishStatus").getAsInt() == 1) {
                        days.add(done.get("day").getAsString());
                    }
                }
            }
        }
        boolean started = uid != null && CAMPS.getOrDefault(uid + "/" + albumId, false);
        JsonObject data = new JsonObject();
        data.addProperty("activityId", albumId);
        data.addProperty("activityOpenRule", 2);
        data.addProperty("signStatus", started ? 2 : 0);
        data.addProperty("todayHasSign", days.contains(LocalDate.now().toString()) ? 1 : 0);
        data.addProperty("cashBackTotalCount", 0);
        data.addProperty("signCount", days.size());
        data.add("signDetails", new JsonArray());
        core(exchange, data);
    }

    /** Starts the class's camp (activityId) for the signed-in user. */
    private static synchronized void exampleCamp(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            Data.reply(exchange, 200, "{\"ret\":401,\"msg\":\"未登录\"}");
            return;
        }
        CAMPS.put(uid + "/" + id(params, "activityId"), true);
        core(exchange, null);
    }

    // ---- read-aloud

    /** The read-aloud text of the record asked (recordId; queryReadRecordForReadPage is not this). */
    private static void readRecord(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().length() > "/mobile/album/read/queryReadRecord".length()) {
            notFound(exchange);
            return;
        }
        long recordId = id(request(exchange), "recordId");
        for (JsonElement element : Data.json("read_records.json").getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("recordId").getAsLong() == recordId) {
                JsonObject reply = record.deepCopy();
                reply.addProperty("readRecordId", recordId);
                reply.addProperty("readSetId", record.get("setId").getAsLong());
                reply.addProperty("coverPath", "https://s1.audiocdn.example/cover/" + record.get("albumId").getAsLong() + ".png");
                reply.addProperty("playPath", AUDIO + recordId + ".wav");
                core(exchange, reply);
                return;
            }
        }
        unknown(exchange);
    }

    /** The background music to read over: the data's list, each a clip on the audio host. */
    private static void bgmList(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        JsonArray list = new JsonArray();
        for (JsonElement element : Data.json("bgm.json").getAsJsonArray()) {
            JsonObject bgm = element.getAsJsonObject().deepCopy();
            bgm.addProperty("playPath", AUDIO + bgm.get("sourceTrackId").getAsLong() + ".wav");
            list.add(bgm);
        }
        JsonObject data = new JsonObject();
        data.add("bgmList", list);
        core(exchange, data);
    }

    /** A read-aloud set's readings (setId): the works published on it, by any user, a page of them. */
    private static synchronized void readings(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        long setId = id(params, "setId");
        JsonArray works = new JsonArray();
        for (JsonArray userWorks : WORKS.values()) {
            for (JsonElement work : userWorks) {
                if (work.getAsJsonObject().get("readSetId").getAsLong() == setId) {
                    works.add(work);
                }
            }
        }
        int no = (int) Math.max(1, id(params, "currentPage"));
        int size = (int) Math.max(1, id(params, "pageSize"));
        JsonObject data = new JsonObject();
        data.add("readRecordVOList", page(works, no, size));
        data.addProperty("currentPage", no);
        data.addProperty("pageSize", size);
        data.addProperty("totalSize", works.size());
        core(exchange, data);
    }

    /**
     * A read-aloud album's texts (albumId), a page of them, each marked whether the signed-in user
     * published a work on it; type 1 keeps those read, 2 those not read, 0 all.
     */
    private static synchronized void readSetPage(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        long albumId = id(params, "albumId");
        long type = id(params, "type");
        Long uid = AccountRoutes.user(exchange);
        JsonArray records = new JsonArray();
        for (JsonElement element : Data.json("read_records.json").getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("albumId").getAsLong() != albumId) {
                continue;
            }
            long recordId = record.get("recordId").getAsLong();
            int count = 0;
            boolean mine = false;
            for (Map.Entry<Long, JsonArray> user : WORKS.entrySet()) {
                for (JsonElement work : user.getValue()) {
                    if (work.getAsJsonObject().get("readRecordId").getAsLong() == recordId) {
                        count++;
                        mine |= user.getKey().equals(uid);
                    }
                }
            }
            if (type == 1 && !mine || type == 2 && mine) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("recordId", recordId);
            item.add("title", record.get("title"));
            item.add("author", record.get("author"));
            item.addProperty("hasUgcRecord", mine);
            item.addProperty("wordsNumber", record.get("readText").getAsString().length());
            item.addProperty("recordReadCount", count);
            item.add("text", record.get("readText"));
            records.add(item);
        }
        int no = (int) Math.max(1, id(params, "pageNo"));
        int size = (int) Math.max(1, id(params, "pageSize"));
        JsonObject data = new JsonObject();
        data.addProperty("albumId", albumId);
        for (JsonElement album : Data.json("albums.json").getAsJsonArray()) {
            if (album.getAsJsonObject().get("id").getAsLong() == albumId) {
                data.add("albumTitle", album.getAsJsonObject().get("title"));
                data.add("intro", album.getAsJsonObject().get("intro"));
            }
        }
        data.add("recordList", page(records, no, size));
        data.addProperty("pageNo", no);
        data.addProperty("pageSize", size);
        data.addProperty("total", records.size());
        core(exchange, data);
    }

    // ---- uploads

    /** A token for the signed-in user's upload; none for a guest. */
    private static synchronized void uploadToken(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            Data.reply(exchange, 200, "{\"ret\":-1,\"msg\":\"未登录\"}");
            return;
        }
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        UPLOAD_TOKENS.put(token, uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "0");
        reply.addProperty("token", token);
        // The app's own upload (AccountWebService) reads the upload strategy with the token.
        reply.add("strategy", JsonParser.parseString("{\"id\":1,\"delays\":[1000],\"blockSizes\":[4194304]}"));
        Data.reply(exchange, reply);
    }

    /** Upload statistics: taken and dropped. */
    private static void uploadStat(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Data.reply(exchange, 200, "{\"ret\":0,\"msg\":\"0\"}");
    }

    /**
     * Keeps a block of an upload under a new ctx; answers its md5, which the uploader checks. The
     * token comes in XimaAuthorization (the upload SDK) or Authorization (the app's photo upload).
     */
    private static synchronized void makeBlock(HttpExchange exchange) throws IOException {
        byte[] block = exchange.getRequestBody().readAllBytes();
        String token = exchange.getRequestHeaders().getFirst("XimaAuthorization");
        if (!UPLOAD_TOKENS.containsKey(String.valueOf(token != null ? token : exchange.getRequestHeaders().getFirst("Authorization")))) {
            Data.reply(exchange, 200, "{\"ret\":401,\"msg\":\"bad token\"}");
            return;
        }
        String ctx = "ctx" + BLOCKS.size() + "x" + Long.toHexString(System.nanoTime());
        BLOCKS.put(ctx, block);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("ctx", ctx);
        reply.addProperty("md5", md5(block));
        reply.addProperty("serverIp", "127.0.0.1");
        Data.reply(exchange, reply);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the blocks the body lists ("ctxList=c0,c1"; the app's photo upload names it "ctxLis")
     * into the file; answers its URL and id.
     */
    private static synchronized void makeFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String ext = "bin";
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("ext")) {
                ext = parts[i + 1];
            }
        }
        String body = Data.body(exchange).trim();
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        for (String ctx : body.replaceFirst("^ctxList?=", "").split(",")) {
            byte[] block = BLOCKS.remove(ctx.trim());
            if (block == null) {
                Data.reply(exchange, 200, "{\"ret\":400,\"msg\":\"unknown ctx\"}");
                return;
            }
            file.writeBytes(block);
        }
        long fileId = nextFileId++;
        FILES.put(fileId, file.toByteArray());
        FILE_URLS.put(fileId, "https://s1.audiocdn.example/ugc/" + fileId + "." + ext);
        JsonObject callback = new JsonObject();
        callback.addProperty("fileId", fileId);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("fileUrl", FILE_URLS.get(fileId));
        reply.add("callbackData", callback);
        Data.reply(exchange, reply);
    }

    /** An uploaded file, as joined from its blocks. */
    private static synchronized void uploadedFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/ugc/".length());
        byte[] file = FILES.get(id(java.util.Collections.singletonMap("id", name.replaceFirst("\\..*$", "")), "id"));
        if (file == null) {
            notFound(exchange);
            return;
        }
        Data.file(exchange, name.endsWith(".jpg") || name.endsWith(".png") ? "image/" + name.substring(name.lastIndexOf('.') + 1)
                : "audio/" + name.substring(name.lastIndexOf('.') + 1), file);
    }

    // ---- works (the user's published takes)

    /** Publishes the signed-in user's uploaded take (its uploadId the file's id) as a work. */
    private static synchronized void publish(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            Data.reply(exchange, 200, "{\"ret\":50,\"msg\":\"未登录\"}");
            return;
        }
        long fileId = id(params, "uploadId");
        if (!FILE_URLS.containsKey(fileId)) {
            Data.reply(exchange, 200, "{\"ret\":400,\"msg\":\"unknown upload\"}");
            return;
        }
        long setId = id(params, "readSetId");
        JsonObject work = new JsonObject();
        work.addProperty("recordId", nextWorkId++);
        work.addProperty("setId", setId);
        work.addProperty("readSetId", setId);
        work.addProperty("albumId", setId);
        work.addProperty("readRecordId", id(params, "readSetRecordId"));
        work.addProperty("readSetType", id(params, "readSetType"));
        work.addProperty("readType", id(params, "readType"));
        work.addProperty("practiceType", id(params, "practiceType"));
        work.addProperty("title", params.getOrDefault("title", ""));
        work.addProperty("readTitle", params.getOrDefault("title", ""));
        work.addProperty("duration", Math.max(0, id(params, "duration")));
        work.addProperty("coverPath", params.get("coverPath"));
        work.addProperty("playPath", FILE_URLS.get(fileId));
        work.addProperty("playCount", 0);
        work.addProperty("audioTransCodeStatus", 2);
        work.addProperty("scoreInfo", params.get("scoreInfo"));
        work.addProperty("wrongWord", params.get("wrongWord"));
        work.addProperty("createAt", System.currentTimeMillis());
        JsonArray works = WORKS.computeIfAbsent(uid, k -> new JsonArray());
        JsonArray newest = new JsonArray();
        newest.add(work);
        newest.addAll(works);
        WORKS.put(uid, newest);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", work.get("recordId").getAsLong());
        data.addProperty("uploadId", fileId);
        core(exchange, data);
    }

    /** The signed-in user's works, a page of them (none for a guest); NotInAlbum: those in no record album. */
    private static synchronized void myWorks(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        JsonArray works = uid == null ? new JsonArray() : WORKS.getOrDefault(uid, new JsonArray());
        if (exchange.getRequestURI().getPath().endsWith("NotInAlbum")) {
            JsonArray outside = new JsonArray();
            for (JsonElement work : works) {
                if (albumOf(uid, work.getAsJsonObject().get("recordId").getAsLong()) == null) {
                    outside.add(work);
                }
            }
            works = outside;
        }
        int no = (int) Math.max(1, id(params, "pageNo"));
        int size = (int) Math.max(1, id(params, "pageSize"));
        JsonObject data = new JsonObject();
        data.add("content", page(works, no, size));
        data.addProperty("currentPage", no);
        data.addProperty("pageNo", no);
        data.addProperty("pageSize", size);
        data.addProperty("totalSize", works.size());
        data.addProperty("isLast", no * size >= works.size());
        core(exchange, data);
    }

    // ---- record albums (the user's albums of published works)

    /** A page of the items in the paged form the app's FollowAlbum/FollowTrack page parsers read. */
    private static JsonObject pageOf(JsonArray items, Map<String, String> params) {
        int no = (int) Math.max(1, id(params, "pageNo"));
        int size = (int) Math.max(1, id(params, "pageSize"));
        JsonObject data = new JsonObject();
        data.add("content", page(items, no, size));
        data.addProperty("pageNo", no);
        data.addProperty("pageSize", size);
        data.addProperty("totalSize", items.size());
        data.addProperty("isLast", no * size >= items.size());
        return data;
    }

    /** The user's record album of this id, or null. */
    private static JsonObject recordAlbum(Long uid, long albumId) {
        for (JsonElement element : uid == null ? new JsonArray() : RECORD_ALBUMS.getOrDefault(uid, new JsonArray())) {
            if (element.getAsJsonObject().get("albumId").getAsLong() == albumId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's record album that holds the work, or null. */
    private static JsonObject albumOf(Long uid, long recordId) {
        for (JsonElement element : uid == null ? new JsonArray() : RECORD_ALBUMS.getOrDefault(uid, new JsonArray())) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("recordIds")) {
                if (id.getAsLong() == recordId) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** An album as the app's FollowAlbumWrapper reads it: its fields and trackCount, not its ids. */
    private static JsonObject albumEntry(JsonObject album) {
        JsonObject entry = album.deepCopy();
        entry.remove("recordIds");
        entry.addProperty("trackCount", album.getAsJsonArray("recordIds").size());
        return entry;
    }

    /** The signed-in user's record albums, a page of them (none for a guest). */
    private static synchronized void myAlbums(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        JsonArray albums = new JsonArray();
        for (JsonElement album : uid == null ? new JsonArray() : RECORD_ALBUMS.getOrDefault(uid, new JsonArray())) {
            albums.add(albumEntry(album.getAsJsonObject()));
        }
        core(exchange, pageOf(albums, params));
    }

    /** One of the signed-in user's record albums (albumId). */
    private static synchronized void myAlbum(HttpExchange exchange) throws IOException {
        JsonObject album = recordAlbum(AccountRoutes.user(exchange), id(request(exchange), "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        core(exchange, albumEntry(album));
    }

    /** Creates a record album for the signed-in user, or renames one of theirs (albumId). */
    private static synchronized void saveAlbum(HttpExchange exchange, boolean create) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            Data.reply(exchange, 200, "{\"ret\":50,\"msg\":\"未登录\"}");
            return;
        }
        JsonObject album = create ? new JsonObject() : recordAlbum(uid, id(params, "albumId"));
        if (album == null) {
            Data.reply(exchange, 200, "{\"ret\":404,\"msg\":\"专辑不存在\"}");
            return;
        }
        if (create) {
            album.addProperty("albumId", nextAlbumId++);
            album.addProperty("uid", uid);
            album.addProperty("auditStatus", 0);
            album.addProperty("createTime", LocalDate.now().toString());
            album.add("recordIds", new JsonArray());
            JsonArray newest = new JsonArray();
            newest.add(album);
            newest.addAll(RECORD_ALBUMS.getOrDefault(uid, new JsonArray()));
            RECORD_ALBUMS.put(uid, newest);
        }
        album.addProperty("title", params.getOrDefault("title", ""));
        album.addProperty("shortIntro", params.getOrDefault("shortIntro", ""));
        album.addProperty("coverPath", params.getOrDefault("coverPath", ""));
        core(exchange, new JsonObject());
    }

    /** Deletes one of the signed-in user's record albums (its works stay, in no album). */
    private static synchronized void deleteAlbum(HttpExchange exchange) throws IOException {
        Long uid = AccountRoutes.user(exchange);
        JsonObject album = recordAlbum(uid, id(request(exchange), "albumId"));
        if (album != null) {
            RECORD_ALBUMS.get(uid).remove(album);
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", album != null);
        core(exchange, data);
    }

    /** A page of the works in one of the signed-in user's record albums. */
    private static synchronized void albumRecords(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        JsonObject album = recordAlbum(uid, id(params, "albumId"));
        if (album == null) {
            notFound(exchange);
            return;
        }
        JsonArray works = new JsonArray();
        for (JsonElement id : album.getAsJsonArray("recordIds")) {
            JsonObject work = work(exchange, id.getAsLong());
            if (work != null) {
                works.add(work);
            }
        }
        core(exchange, pageOf(works, params));
    }

    /** Adds the listed works of the signed-in user to one of their albums, or takes them out. */
    private static synchronized void albumRecordsEdit(HttpExchange exchange, boolean add) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        JsonObject album = recordAlbum(uid, id(params, "albumId"));
        boolean done = album != null;
        for (String text : params.getOrDefault("recordIds", "").replaceAll("[\\[\\] ]", "").split(",")) {
            if (!done || text.isEmpty()) {
                continue;
            }
            long recordId = Long.parseLong(text);
            JsonObject holder = albumOf(uid, recordId);
            if (holder != null) {
                holder.getAsJsonArray("recordIds").remove(new JsonPrimitive(recordId));
            }
            if (add && work(exchange, recordId) != null) {
                album.getAsJsonArray("recordIds").add(recordId);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", done);
        core(exchange, data);
    }

    /** The signed-in user's work by recordId, null if there is none. */
    static synchronized JsonObject work(HttpExchange exchange, long recordId) {
        Long uid = AccountRoutes.user(exchange);
        for (JsonElement element : uid == null ? new JsonArray() : WORKS.getOrDefault(uid, new JsonArray())) {
            if (element.getAsJsonObject().get("recordId").getAsLong() == recordId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A work's detail: its text's title, author, text and type, and the take as its one sample with
     * its rank. Asked by the work's recordId, or by a read set (albumId) and its text's recordId (the
     * signed-in user's newest work on that text).
     */
    private static void workDetail(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        JsonObject work = work(exchange, id(params, "recordId"));
        if (work == null) {
            work = workOnText(AccountRoutes.user(exchange), id(params, "albumId"), id(params, "recordId"));
        }
        if (work == null) {
            unknown(exchange);
            return;
        }
        JsonObject sample = new JsonObject();
        for (String key : new String[] {"recordId", "duration", "practiceType", "readType", "scoreInfo", "wrongWord"}) {
            sample.add(key, work.get(key));
        }
        JsonObject rank = new JsonObject();
        rank.addProperty("readRank", rankOf(work));
        sample.add("rankInfo", rank);
        JsonArray samples = new JsonArray();
        samples.add(sample);
        JsonObject data = new JsonObject();
        data.add("readSetId", work.get("readSetId"));
        data.add("readRecordId", work.get("readRecordId"));
        data.add("readTitle", work.get("readTitle"));
        for (JsonElement text : Data.json("read_records.json").getAsJsonArray()) {
            if (text.getAsJsonObject().get("recordId").getAsLong() == work.get("readRecordId").getAsLong()) {
                data.add("readText", text.getAsJsonObject().get("readText"));
                data.add("author", text.getAsJsonObject().get("author"));
            }
        }
        data.add("readType", work.get("readType"));
        data.add("coverUrl", work.get("coverPath"));
        data.add("data", samples);
        core(exchange, data);
    }

    /** The user's newest work on the read set's text, or null. */
    private static synchronized JsonObject workOnText(Long uid, long setId, long textId) {
        for (JsonElement element : uid == null ? new JsonArray() : WORKS.getOrDefault(uid, new JsonArray())) {
            JsonObject work = element.getAsJsonObject();
            if (work.get("readSetId").getAsLong() == setId && work.get("readRecordId").getAsLong() == textId) {
                return work;
            }
        }
        return null;
    }

    /** A work's overall score, from the score info its take was published with (0 without one). */
    private static int overall(JsonObject work) {
        try {
            return JsonParser.parseString(work.get("scoreInfo").getAsString()).getAsJsonObject().get("overall").getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The published works of the read set (setId), of one text (textId) or of all its texts (-1),
     * by any user, highest overall score first.
     */
    private static synchronized List<JsonObject> ranked(long setId, long textId) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonArray userWorks : WORKS.values()) {
            for (JsonElement element : userWorks) {
                JsonObject work = element.getAsJsonObject();
                if (work.get("readSetId").getAsLong() == setId
                        && (textId < 0 || work.get("readRecordId").getAsLong() == textId)) {
                    works.add(work);
                }
            }
        }
        works.sort((a, b) -> overall(b) - overall(a));
        return works;
    }

    /** A work's rank among the published works on its text: one more than the works scored higher. */
    private static long rankOf(JsonObject work) {
        long rank = 1;
        for (JsonObject other : ranked(work.get("readSetId").getAsLong(), work.get("readRecordId").getAsLong())) {
            if (overall(other) > overall(work)) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * How many users published a work on the read-aloud album's texts (read_records.json), or null
     * when the album has no texts (not a read-aloud album).
     */
    static synchronized Long readers(long albumId) throws IOException {
        Set<Long> texts = new HashSet<>();
        for (JsonElement element : Data.json("read_records.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("albumId").getAsLong() == albumId) {
                texts.add(element.getAsJsonObject().get("recordId").getAsLong());
            }
        }
        if (texts.isEmpty()) {
            return null;
        }
        long readers = 0;
        for (JsonArray userWorks : WORKS.values()) {
            for (JsonElement work : userWorks) {
                if (texts.contains(work.getAsJsonObject().get("readRecordId").getAsLong())) {
                    readers++;
                    break;
                }
            }
        }
        return readers;
    }

    /**
     * The rank web pages, plain HTML: speakRank (albumId, recordId) ranks the works on one text,
     * albumRank (albumId) those on all the read set's texts; the signed-in user's works are marked.
     */
    private static void rankPage(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        boolean album = exchange.getRequestURI().getPath().endsWith("albumRank.html");
        List<JsonObject> works = ranked(id(params, "albumId"), album ? -1 : id(params, "recordId"));
        JsonArray mine = WORKS.getOrDefault(AccountRoutes.user(exchange), new JsonArray());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>排行榜</title></head><body><ol>");
        long rank = 0;
        for (int i = 0; i < works.size(); i++) {
            if (i == 0 || overall(works.get(i)) < overall(works.get(i - 1))) {
                rank = i + 1;
            }
            html.append("<li>第").append(rank).append("名 ").append(works.get(i).get("title").getAsString())
                    .append(" ").append(overall(works.get(i))).append("分").append(mine.contains(works.get(i)) ? " (我)" : "").append("</li>");
        }
        html.append("</ol>").append(works.isEmpty() ? "<p>还没有作品</p>" : "").append("</body></html>");
        Data.reply(exchange, 200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The redirect page: on to its url, with the parameters given beside it. */
    private static void redirect(HttpExchange exchange) throws IOException {
        Map<String, String> params = Data.params(exchange);
        String target = params.remove("url");
        if (target == null) {
            notFound(exchange);
            return;
        }
        StringBuilder to = new StringBuilder(target);
        for (Map.Entry<String, String> param : params.entrySet()) {
            to.append(to.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        exchange.getResponseHeaders().set("Location", to.toString());
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** A work's play info (the track play-info call, by the work's recordId as trackId), or null. */
    static JsonObject workPlayInfo(HttpExchange exchange, long recordId) {
        JsonObject work = work(exchange, recordId);
        if (work == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("trackId", recordId);
        data.add("title", work.get("title"));
        data.add("duration", work.get("duration"));
        data.addProperty("isFree", true);
        data.addProperty("isPaid", false);
        data.addProperty("isAuthorized", false);
        data.addProperty("audioTranscodeStatus", 2);
        data.add("playPath", work.get("playPath"));
        return data;
    }

    /** Deletes the listed works of the signed-in user. */
    private static synchronized void deleteWorks(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        String ids = "," + params.getOrDefault("recordIds", "").replaceAll("[\\[\\] ]", "") + ",";
        JsonArray kept = new JsonArray();
        for (JsonElement element : uid == null ? new JsonArray() : WORKS.getOrDefault(uid, new JsonArray())) {
            if (!ids.contains("," + element.getAsJsonObject().get("recordId").getAsLong() + ",")) {
                kept.add(element);
            }
        }
        if (uid != null) {
            WORKS.put(uid, kept);
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", uid != null);
        core(exchange, data);
    }

    /** J43: a user's reading counts: the run of punched days up to today (or yesterday) and the works published. */
    static synchronized JsonObject readStat(long uid) {
        TreeSet<String> days = PUNCHES.getOrDefault(uid, new TreeSet<>());
        LocalDate day = days.contains(LocalDate.now().toString()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int run = 0;
        for (; days.contains(day.toString()); day = day.minusDays(1)) {
            run++;
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("days", run);
        stat.addProperty("worksCount", WORKS.getOrDefault(uid, new JsonArray()).size());
        return stat;
    }

    // ---- graded reading (ORT)

    /** Today's study status: whether the user punched today, and on how many days. */
    private static synchronized void currentDay(HttpExchange exchange) throws IOException {
        Long uid = AccountRoutes.user(exchange);
        TreeSet<String> days = uid == null ? new TreeSet<>() : PUNCHES.getOrDefault(uid, new TreeSet<>());
        JsonObject data = new JsonObject();
        data.addProperty("status", days.contains(LocalDate.now().toString()));
        data.addProperty("totalDays", days.size());
        data.addProperty("currentTime", System.currentTimeMillis());
        if (!days.isEmpty()) {
            data.addProperty("dakaOnlineDate", days.first());
        }
        code0(exchange, data);
    }

    /** The level of the user's plan: the one submitted, else the data's. */
    private static JsonObject plan(Long uid) throws IOException {
        JsonObject plan = Data.json("ort_plan.json").getAsJsonObject();
        JsonObject submitted = uid == null ? null : PLANS.get(uid);
        if (submitted != null) {
            plan.addProperty("currentLevel", submitted.get("level").getAsInt());
            plan.addProperty("bookCount", submitted.get("bookCount").getAsInt());
        }
        return plan;
    }

    /** The signed-in user's study info: not VIP, the plan's level. */
    private static synchronized void studyInfo(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            signedOut(exchange);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("vip", false);
        data.addProperty("userId", uid);
        data.addProperty("nickName", "用户" + uid);
        data.addProperty("picture", "");
        data.addProperty("age", 0);
        data.addProperty("vipRemainDays", 0);
        data.addProperty("level", plan(uid).get("currentLevel").getAsInt());
        code0(exchange, data);
    }

    /** The week plan: the user's submitted level and count, the data's books. */
    private static synchronized void weekPlan(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        code0(exchange, plan(AccountRoutes.user(exchange)));
    }

    /** Keeps the submitted plan ({"level":"2","bookCount":"5"}) for the user; answers the plan. */
    private static synchronized void submitPlan(HttpExchange exchange) throws IOException {
        Map<String, String> params = request(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            signedOut(exchange);
            return;
        }
        JsonObject submitted = new JsonObject();
        submitted.addProperty("level", Integer.parseInt(params.getOrDefault("level", "1")));
        submitted.addProperty("bookCount", Integer.parseInt(params.getOrDefault("bookCount", "2")));
        PLANS.put(uid, submitted);
        code0(exchange, plan(uid));
    }

    /** The most-read books of the class asked (typeId; 0, the whole: all of them). */
    private static void readTop(HttpExchange exchange) throws IOException {
        long typeId = id(request(exchange), "typeId");
        JsonArray books = new JsonArray();
        for (JsonElement book : Data.json("ort_top.json").getAsJsonArray()) {
            if (typeId <= 0 || book.getAsJsonObject().get("typeId").getAsLong() == typeId) {
                books.add(book);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", typeId <= 0 ? 0 : typeId);
        data.add("bookList", books);
        code0(exchange, data);
    }

    /**
     * J104: the presale page's offer (presale.json) for the page the app asks about (url, its
     * query left out), the same for everyone (nothing is bought); a page the data lacks: none.
     */
    private static void preSale(HttpExchange exchange) throws IOException {
        String url = Data.params(exchange).getOrDefault("url", "");
        if (url.contains("%")) {
            url = URLDecoder.decode(url, StandardCharsets.UTF_8);
        }
        for (JsonElement page : Data.json("presale.json").getAsJsonArray()) {
            if (page.getAsJsonObject().get("page").getAsString().equals(url.split("\\?", 2)[0])) {
                JsonObject data = new JsonObject();
                data.addProperty("url", page.getAsJsonObject().get("url").getAsString());
                code0(exchange, data);
                return;
            }
        }
        Data.reply(exchange, 200, "{\"code\":404,\"msg\":\"no page\"}");
    }

    // ---- punch

    /** The punch activity as the user has it; with clockIn, today is punched first. */
    private static synchronized void punch(HttpExchange exchange, boolean clockIn) throws IOException {
        Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            signedOut(exchange);
            return;
        }
        TreeSet<String> days = PUNCHES.computeIfAbsent(uid, k -> new TreeSet<>());
        if (clockIn) {
            days.add(LocalDate.now().toString());
        }
        JsonObject data = Data.json("punch.json").getAsJsonObject();
        data.addProperty("uid", uid);
        data.addProperty("clockInDays", days.size());
        data.addProperty("isSign", SIGNED_UP.getOrDefault(uid, false) || !days.isEmpty());
        data.addProperty("isValid", true);
        data.addProperty("isFailed", false);
        data.addProperty("isFinished", false);
        code0(exchange, data);
    }

    private static synchronized void signUp(HttpExchange exchange) throws IOException {
        Data.body(exchange);
        Long uid = AccountRoutes.user(exchange);
        if (uid == null) {
            signedOut(exchange);
            return;
        }
        SIGNED_UP.put(uid, true);
        Data.reply(exchange, 200, "{\"code\":10000,\"msg\":\"success\"}");
    }
}

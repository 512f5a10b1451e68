package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the servers' stand-in (see StandInServer): the textbook (PEP) server,
 * textbook.service.example (AppConfig.baseUrl), in the forms the textbook SDK and reader read.
 * Grades and their books from data/pep_books.json, a book's checked being whether the user may
 * open it whole: free in the data, or bought (nobody has bought one: the bought list is empty); an
 * unchecked one opens in the reader's trial. Each book's file (its book_url, and its download_url to
 * download it) is the six-page placeholder PDF
 * data/textbook/book.pdf (answered as a file server does, ranges too); catalogs, chapter sentences,
 * math videos and practice pages and the word practice come from data/textbook/content.json (pages
 * numbered from 0, as the reader numbers the PDF's). A word-practice submit is kept per user (the
 * session of the "token" header both calls send) and catalog (one that answers no word, as a 收藏
 * mark's, keeps the run's spell index and data), and the next practice of that catalog resumes at
 * the word after its spell index (the last practised word answered: the words with flag_emphasis 1
 * are practised) unless that was the last of them or the submit answered none. A submit's marks
 * (mark_datas) are kept per user and word, and each word's flag_mark is served from the user's
 * last mark of it. Every use or share permission
 * request is refused in the server's form (code 403, is_use/is_share "0"). Media the data names
 * (static/textbook/media/) are answered by the stand-in's placeholders.
 */
final class TextbookRoutes {

    private static final String HOST = "https://textbook.service.example";
    private static final String STATIC = "/static/textbook/";
    private static final Map<String, JsonObject> SUBMITS = new HashMap<>();
    private static final Map<String, JsonElement> MARKS = new HashMap<>();

    private TextbookRoutes() {
    }

    static void register() {
        StandInServer.route("/api/textbook/grades", TextbookRoutes::grades);
        StandInServer.route("/api/textbook/bought", e -> Data.reply(e, 200, "{\"code\":0,\"msg\":\"success\",\"data\":[]}"));
        StandInServer.route(STATIC + "book/", TextbookRoutes::book);
        StandInServer.route(STATIC + "catalog/", e -> byBook(e, "catalogs", "_catalog.json"));
        StandInServer.route(STATIC + "chapter/", e -> byBook(e, "sentences", "_sentence.json"));
        StandInServer.route(STATIC + "video/", e -> byBook(e, "videos", "_video.json"));
        StandInServer.route(STATIC + "practice/", e -> byBook(e, "practices", "_practice.json"));
        StandInServer.route("/api/word/practice", TextbookRoutes::wordPractice);
        StandInServer.route("/api/word/practice/submit", TextbookRoutes::submit);
        StandInServer.route("/api/permission/", TextbookRoutes::refused);
        StandInServer.route("/center/api/permission/", TextbookRoutes::refused);
    }

    private static JsonObject content() throws IOException {
        return Data.json("textbook/content.json").getAsJsonObject();
    }

    /** The grades with their books; checked: free in the data (no book is bought). */
    private static void grades(HttpExchange exchange) throws IOException {
        JsonArray grades = new JsonArray();
        for (JsonElement element : Data.json("pep_books.json").getAsJsonObject().getAsJsonArray("grades")) {
            JsonObject grade = element.getAsJsonObject().deepCopy();
            for (JsonElement book : grade.getAsJsonArray("books")) {
                JsonObject entry = book.getAsJsonObject();
                String id = entry.get("book_id").getAsString();
                entry.addProperty("checked", entry.remove("free").getAsBoolean());
                entry.remove("price");
                entry.addProperty("book_url", HOST + STATIC + "book/" + id + ".pdf");
                entry.addProperty("download_url", HOST + STATIC + "book/" + id + ".pdf");
                entry.addProperty("catalog_url", HOST + STATIC + "catalog/" + id + "_catalog.json");
                entry.addProperty("icon_url", HOST + STATIC + "media/" + id + ".png");
            }
            grades.add(grade);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.add("data", grades);
        Data.reply(exchange, reply);
    }

    /** The id in a path's last segment before the suffix. */
    private static String id(HttpExchange exchange, String suffix) {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
    }

    private static boolean known(String id) throws IOException {
        return id != null && content().getAsJsonObject("catalogs").has(id);
    }

    /** A book's file, bought or not: the reader's trial limits what an unbought book shows. */
    private static void book(HttpExchange exchange) throws IOException {
        if (!known(id(exchange, ".pdf"))) {
            notFound(exchange);
            return;
        }
        File pdf = new File(System.getProperty("standin.data", "stubs/server/data"), "textbook/book.pdf");
        Data.file(exchange, "application/pdf", Files.readAllBytes(pdf.toPath()), pdf.lastModified());
    }

    /** The book's list in a section of content.json; a known book without one has an empty list. */
    private static void byBook(HttpExchange exchange, String section, String suffix) throws IOException {
        String id = id(exchange, suffix);
        if (!known(id)) {
            notFound(exchange);
            return;
        }
        JsonElement list = content().getAsJsonObject(section).get(id);
        Data.reply(exchange, list == null ? new JsonArray() : list);
    }

    /** The user of the request's "token" header (a passport token the stand-in issued; "" for none) and the catalog (or word). */
    private static String submitKey(HttpExchange exchange, String catalog) {
        Long uid = AccountRoutes.userOfToken(exchange.getRequestHeaders().getFirst("token"));
        return (uid == null ? "" : uid.toString()) + "/" + catalog;
    }

    /**
     * The catalog's words, each word's flag_mark the user's last mark of it, resuming at the word
     * after the spell index of the user's last submit if it left the last practised word unanswered.
     */
    private static void wordPractice(HttpExchange exchange) throws IOException {
        String catalog = Data.params(exchange).getOrDefault("catalog_id", "");
        JsonElement words = content().getAsJsonObject("words").get(catalog);
        if (words == null) {
            notFound(exchange);
            return;
        }
        int practised = 0;
        for (JsonElement word : words.getAsJsonArray()) {
            JsonObject entry = word.getAsJsonObject();
            practised += entry.get("flag_emphasis").getAsInt() == 1 ? 1 : 0;
            synchronized (SUBMITS) {
                JsonElement mark = MARKS.get(submitKey(exchange, entry.get("id").getAsString()));
                if (mark != null) {
                    entry.add("flag_mark", mark);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("catalog_id", catalog);
        data.add("words", words);
        JsonObject kept;
        synchronized (SUBMITS) {
            kept = SUBMITS.get(submitKey(exchange, catalog));
        }
        if (kept != null && answers(kept) && kept.get("spell_index").getAsInt() + 1 < practised) {
            JsonObject halfway = new JsonObject();
            halfway.addProperty("spell_index", kept.get("spell_index").getAsInt() + 1);
            data.add("halfway_datas", halfway);
        }
        Data.reply(exchange, data);
    }

    /** Whether the submit's spell data answer a word. */
    private static boolean answers(JsonObject submit) {
        for (JsonElement spell : submit.has("spell_datas") ? submit.getAsJsonArray("spell_datas") : new JsonArray()) {
            if (spell.isJsonObject() && spell.getAsJsonObject().has("word_id")) {
                return true;
            }
        }
        return false;
    }

    private static void submit(HttpExchange exchange) throws IOException {
        String body = Data.body(exchange);
        JsonObject submit;
        try {
            submit = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            Data.reply(exchange, 400, "{\"code\":400,\"msg\":\"bad submit\"}");
            return;
        }
        String catalog = submit.has("catalog_id") ? submit.get("catalog_id").getAsString() : "";
        synchronized (SUBMITS) {
            JsonObject kept = SUBMITS.get(submitKey(exchange, catalog));
            if (kept != null && answers(kept) && !answers(submit)) {
                submit.add("spell_index", kept.get("spell_index"));
                submit.add("spell_datas", kept.get("spell_datas"));
            }
            SUBMITS.put(submitKey(exchange, catalog), submit);
            for (JsonElement mark : submit.has("mark_datas") ? submit.getAsJsonArray("mark_datas") : new JsonArray()) {
                MARKS.put(submitKey(exchange, mark.getAsJsonObject().get("word_id").getAsString()), mark.getAsJsonObject().get("flag"));
            }
        }
        Data.reply(exchange, 200, "{\"code\":0,\"msg\":\"success\"}");
    }

    /** Use and share permission: always refused. */
    private static void refused(HttpExchange exchange) throws IOException {
        Data.reply(exchange, 200, "{\"code\":403,\"msg\":\"no permission\",\"data\":{\"is_use\":\"0\",\"is_share\":\"0\"}}");
    }
}

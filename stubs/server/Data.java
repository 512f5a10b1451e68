package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the servers' stand-in (see StandInServer): the data folder stubs/server/data/ (or the
 * folder the property standin.data names), request parameters and replies.
 */
public final class Data {

    private Data() {
    }

    /** The JSON of a file in the data folder. */
    public static JsonElement json(String name) throws IOException {
        File file = new File(System.getProperty("standin.data", "stubs/server/data"), name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The query's parameters and, for a form post, the body's. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Answers JSON text with the status. */
    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers JSON with status 200. */
    /** The core APIs' success form: ret 0 and the data (left out when null). */
    public static void core(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        reply(exchange, reply);
    }

    public static void reply(HttpExchange exchange, JsonElement json) throws IOException {
        reply(exchange, 200, json.toString());
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("stand-in: " + exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " -> " + status);
    }

    /** When the stand-in started: the Last-Modified of the files it makes. */
    private static final long STARTED = System.currentTimeMillis();

    /** A file the stand-in makes (placeholders, silence, zips), answered as a file server does (see file). */
    public static void file(HttpExchange exchange, String type, byte[] body) throws IOException {
        file(exchange, type, body, STARTED);
    }

    /**
     * A file's bytes as a file server answers them: Accept-Ranges, its ETag (its MD5) and
     * Last-Modified; a single byte range asked (Range "bytes=FROM-[TO]" or "bytes=-LAST") is answered
     * 206 with its Content-Range (416 past the end), unless an If-Range names another version, which
     * gets the whole file.
     */
    public static void file(HttpExchange exchange, String type, byte[] body, long lastModified) throws IOException {
        String etag;
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            etag = hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", modified);
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        Matcher asked = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!asked.matches() || asked.group(1).isEmpty() && asked.group(2).isEmpty()
                || ifRange != null && !ifRange.equals(etag) && !ifRange.equals(modified)) {
            reply(exchange, 200, type, body);
            return;
        }
        long from = asked.group(1).isEmpty() ? Math.max(0, body.length - Long.parseLong(asked.group(2))) : Long.parseLong(asked.group(1));
        long to = asked.group(1).isEmpty() || asked.group(2).isEmpty() ? body.length - 1
                : Math.min(body.length - 1, Long.parseLong(asked.group(2)));
        if (from >= body.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            reply(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        reply(exchange, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    /** One second of 16 kHz mono silence as a WAV file. */
    public static byte[] silence() {
        int samples = 16000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + samples * 2, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, 16000, 4);
        le(wav, 32000, 4);
        le(wav, 2, 2);
        le(wav, 16, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, samples * 2, 4);
        wav.writeBytes(new byte[samples * 2]);
        return wav.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}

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
import java.util.LinkedHashMap;
import java.util.Map;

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

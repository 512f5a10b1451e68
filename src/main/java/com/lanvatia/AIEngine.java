/*
 * Wraps a cloud speech evaluation service behind static calls: a handle from aiengine_new indexes
 * a shared map of Engine records, each holding its parsed config, an OkHttp client and the state
 * of its one current request. feed and stop return -1 until a start has set a socket, every call
 * fails once delete has removed the handle, and a later start on the same handle replaces the open
 * request. Each start gets its own EngineSocketListener, which runs on OkHttp's thread, decides
 * when a request is over and hands every text or failure to deliver, which calls the caller's
 * callback with the request's token id.
 */
package com.lanvatia;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 云端评测引擎客户端
 * <p>
 * aiengine_new reads the engine config (appKey, secretKey, cloud.server, cloud.serverTimeout,
 * prof.enable, prof.output) and returns a handle, 0 on failure. aiengine_start opens a WebSocket to
 * cloud.server, sends the connect message (app key, timestamp and signature) and the start message
 * (token id and the evaluation params), and writes the token id into the given id buffer.
 * aiengine_feed sends audio as binary frames, aiengine_stop sends an empty binary frame to end the
 * audio. Every text message from the server is handed to the callback as
 * AIENGINE_MESSAGE_TYPE_JSON; a failure of the connection is reported the same way as an error
 * JSON. aiengine_delete closes the connection and frees the handle.
 */
public class AIEngine {

    private static final String TAG = "AIEngine";

    /**
     * The only type this class emits; deliver passes it both for server text and for the error
     * JSON built in onFailure.
     */
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    /**
     * Gets the current token id bytes, the type, and the UTF-8 JSON with its byte length; deliver
     * ignores the int it returns, and it is called on OkHttp's listener thread, not the caller's.
     */
    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    /**
     * Handles start at 1 and only grow, so 0 can mean failure from aiengine_new and a deleted
     * handle is never handed out again.
     */
    private static final AtomicLong HANDLE_SEQ = new AtomicLong(0);

    /**
     * Every public call looks its engine up here; once aiengine_delete removes a handle, every
     * later call with it returns -1.
     */
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();

    /**
     * Config fields are written once in aiengine_new; the volatile fields change per request in
     * aiengine_start and are read on the socket listener thread.
     */
    private static class Engine {
        String appKey;
        String secretKey;
        String server;
        int serverTimeout;
        boolean profEnable;
        String profOutput;
        OkHttpClient client;
        /**
         * The current request's socket; onFailure compares against it to ignore failures of a
         * socket that was replaced or cleared by closeSocket.
         */
        volatile WebSocket webSocket;
        volatile byte[] tokenId;
        volatile aiengine_callback callback;
        /**
         * Set once a final message or a failure has been handled, so a later onFailure for the
         * same request delivers no second error.
         */
        volatile boolean finished;
    }

    public static long aiengine_new(String cfg, Context context) {
        try {
            // A parse error or a value of the wrong JSON type anywhere below throws a
            // RuntimeException, which the catch turns into handle 0.
            JsonObject config = JsonParser.parseString(cfg).getAsJsonObject();
            Engine engine = new Engine();
            engine.appKey = getString(config, "appKey");
            engine.secretKey = getString(config, "secretKey");
            JsonObject cloud = config.has("cloud") && config.get("cloud").isJsonObject()
                    ? config.getAsJsonObject("cloud") : new JsonObject();
            engine.server = getString(cloud, "server");
            // A missing serverTimeout gives 0, which OkHttp takes as no read timeout.
            engine.serverTimeout = cloud.has("serverTimeout") ? cloud.get("serverTimeout").getAsInt() : 0;
            JsonObject prof = config.has("prof") && config.get("prof").isJsonObject()
                    ? config.getAsJsonObject("prof") : new JsonObject();
            // Only the number 1 enables profiling; a value such as true fails getAsInt and makes
            // the whole config invalid.
            engine.profEnable = prof.has("enable") && prof.get("enable").getAsInt() == 1;
            engine.profOutput = getString(prof, "output");
            // Checked before a client is built or a handle taken, so a config without a server
            // leaves no entry in ENGINES.
            if (TextUtils.isEmpty(engine.server)) {
                Log.e(TAG, "no cloud server in config");
                return 0L;
            }
            engine.client = new OkHttpClient.Builder()
                    .readTimeout(engine.serverTimeout, TimeUnit.SECONDS)
                    .build();
            long handle = HANDLE_SEQ.incrementAndGet();
            ENGINES.put(handle, engine);
            log(engine, "new engine, server " + engine.server);
            return handle;
        } catch (RuntimeException e) {
            Log.e(TAG, "invalid config", e);
            return 0L;
        }
    }

    public static int aiengine_start(long handle, String param, byte[] id, aiengine_callback callback, Context context) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return -1;
        }
        JsonObject startParam;
        try {
            startParam = JsonParser.parseString(param).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.e(TAG, "invalid start param", e);
            return -1;
        }
        // Any earlier request's socket is cancelled at once, without a close handshake, so one
        // engine has at most one live request.
        if (engine.webSocket != null) {
            engine.webSocket.cancel();
        }
        // A 36-character UUID minus its 4 dashes leaves 32 ASCII characters, so tokenBytes is 32
        // bytes long.
        String token = UUID.randomUUID().toString().replace("-", "");
        byte[] tokenBytes = token.getBytes(StandardCharsets.UTF_8);
        // A shorter id buffer receives a truncated token; a longer one keeps its trailing bytes
        // and gets no terminator.
        if (id != null) {
            System.arraycopy(tokenBytes, 0, id, 0, Math.min(tokenBytes.length, id.length));
        }
        engine.tokenId = tokenBytes;
        engine.callback = callback;
        // Reset so the new request's final message or failure is reported even if the previous
        // request had finished.
        engine.finished = false;

        String timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject app = new JsonObject();
        app.addProperty("applicationId", engine.appKey);
        app.addProperty("timestamp", timestamp);
        // The signature is the lowercase hex SHA-1 of appKey, timestamp and secretKey joined in
        // that order; a missing key joins as the text "null".
        app.addProperty("sig", sha1(engine.appKey + timestamp + engine.secretKey));
        JsonObject connectParam = new JsonObject();
        connectParam.add("app", app);
        JsonObject connect = new JsonObject();
        connect.addProperty("cmd", "connect");
        connect.add("param", connectParam);

        JsonObject start = new JsonObject();
        start.addProperty("cmd", "start");
        start.addProperty("tokenId", token);
        // The caller's param object is nested unchanged under "param".
        start.add("param", startParam);

        Request request = new Request.Builder().url(engine.server).build();
        WebSocket webSocket = engine.client.newWebSocket(request, new EngineSocketListener(engine));
        // OkHttp queues these until the connection is open.
        webSocket.send(connect.toString());
        webSocket.send(start.toString());
        // Stored after both sends; from here feed and stop use this socket and onFailure accepts
        // only failures from it.
        engine.webSocket = webSocket;
        log(engine, "start " + token + " " + param);
        return 0;
    }

    public static int aiengine_feed(long handle, byte[] data, int size) {
        Engine engine = ENGINES.get(handle);
        if (engine == null || engine.webSocket == null) {
            return -1;
        }
        // size counts bytes from offset 0 and must not exceed data.length; send returns false once
        // the socket is closing or closed, which becomes -1.
        return engine.webSocket.send(ByteString.of(data, 0, size)) ? 0 : -1;
    }

    public static int aiengine_stop(long handle) {
        Engine engine = ENGINES.get(handle);
        if (engine == null || engine.webSocket == null) {
            return -1;
        }
        log(engine, "stop");
        // An empty binary frame marks the end of the audio.
        return engine.webSocket.send(ByteString.EMPTY) ? 0 : -1;
    }

    public static int aiengine_delete(long handle) {
        // Removed first so other calls with this handle fail immediately; clearing callback
        // afterwards stops messages still arriving on the closing socket from reaching the caller.
        Engine engine = ENGINES.remove(handle);
        if (engine == null) {
            return -1;
        }
        closeSocket(engine);
        engine.callback = null;
        log(engine, "delete");
        return 0;
    }

    private static void closeSocket(Engine engine) {
        WebSocket webSocket = engine.webSocket;
        // Cleared before closing, so later feed and stop return -1 and a failure of this socket
        // fails the identity check in onFailure.
        engine.webSocket = null;
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, null);
        }
    }

    private static class EngineSocketListener extends WebSocketListener {

        private final Engine engine;

        EngineSocketListener(Engine engine) {
            this.engine = engine;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log(engine, "message " + text);
            boolean last = false;
            try {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                // A message is final when it has any of result, errId or error; text that does not
                // parse as an object is still delivered but never ends the request.
                last = message.has("result") || message.has("errId") || message.has("error");
            } catch (RuntimeException e) {
                Log.e(TAG, "invalid message " + text, e);
            }
            deliver(engine, text);
            // The result or an error ends this request.
            if (last) {
                // Marked finished before closing, so a failure this socket reports afterwards is
                // ignored.
                engine.finished = true;
                webSocket.close(1000, null);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            log(engine, "failure " + t);
            // Ignored after a final message, or when this socket is no longer the engine's current
            // one because a new start replaced it or delete cleared it.
            if (engine.finished || engine.webSocket != webSocket) {
                return;
            }
            engine.finished = true;
            JsonObject error = new JsonObject();
            error.addProperty("tokenId", new String(engine.tokenId, StandardCharsets.UTF_8));
            // errId is the HTTP status when the handshake got a response, for example 403, and -1
            // otherwise.
            error.addProperty("errId", response != null ? response.code() : -1);
            // String.valueOf turns a missing message into the text "null" rather than a JSON null.
            error.addProperty("error", String.valueOf(t.getMessage()));
            deliver(engine, error.toString());
        }
    }

    private static void deliver(Engine engine, String json) {
        // Read once into a local, so a delete that clears the field between the check and the call
        // cannot make it call null.
        aiengine_callback callback = engine.callback;
        if (callback == null) {
            return;
        }
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // Passes the engine's full token bytes, not the caller's possibly truncated id buffer.
        callback.run(engine.tokenId, AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
    }

    private static String getString(JsonObject object, String key) {
        // Missing keys and JSON null both give null; an object value throws from getAsString,
        // which makes aiengine_new fail.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and formats a negative byte unsigned, so -1
                // becomes ff and the 20-byte digest becomes 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends a line to prof.output when prof.enable is 1.
     */
    private static void log(Engine engine, String line) {
        Log.d(TAG, line);
        if (!engine.profEnable || TextUtils.isEmpty(engine.profOutput)) {
            return;
        }
        // Locking on the class keeps lines written by several engines, or by the caller and
        // listener threads, from interleaving in a shared output file.
        synchronized (AIEngine.class) {
            // Append mode creates the file on first use and keeps earlier lines across engines and
            // runs.
            try (FileWriter writer = new FileWriter(engine.profOutput, true)) {
                writer.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException e) {
                Log.e(TAG, "log write failed", e);
            }
        }
    }
}

/*
 * Scores the audio's loudness against the reference text (see the class comment), over WebSocket
 * handling that keeps fewer of the protocol's frame rules than RFC 6455 requires of a server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the servers' stand-in (see StandInServer): the speech evaluation server that the
 * evaluation engine (com.lanvatia.AIEngine) opens a WebSocket to at ws://cloud.lanvatia.com.
 * It measures audio, not speech: no word is recognised. Per evaluation it reads the engine's
 * text frames (connect, then start with the request's coreType and refText and the audio's
 * format), then the audio as binary frames up to the empty one that ends it, and answers one text
 * frame in the form the result models read (com.lanvatia.model.result.*). Each word (English) or
 * character (Chinese) of the reference text gets its entry, scored by the share of 20 ms frames
 * above a silence level in its equal slice of the audio; fluency is that share over the whole
 * take times its length against the text's (0.25 s a character, 0.4 s a word). A missing or empty
 * reference text gets the engine's error form.
 */
final class Evaluation implements StandInServer.Upgrade {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** A 20 ms frame is heard when its RMS is above this (about -36 dBFS). */
    private static final double SILENCE = 500;
    private static final Pattern ENGLISH_WORD = Pattern.compile("[A-Za-z0-9']+");

    private String tokenId;
    private JsonObject start;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();

    @Override
    public void serve(String head, Socket socket) throws IOException {
        try (Socket client = socket) {
            OutputStream out = client.getOutputStream();
            String accept = Base64.getEncoder().encodeToString(sha1(StandInServer.header(head, "Sec-WebSocket-Key") + GUID));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int first = in.read();
                if (first == -1) {
                    return;
                }
                // Only the opcode is taken from the first byte; the FIN and reserved bits are
                // ignored. A continuation frame (opcode 0) is therefore added to the audio like a
                // binary one, and a fragmented text message is parsed piece by piece, not joined.
                // RFC 6455 has an endpoint reassemble fragments and fail the connection on
                // reserved bits that no extension negotiated.
                int opcode = first & 0x0F;
                byte[] payload = readPayload(in);
                if (opcode == 0x8) {
                    frame(out, 0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 0x9) {
                    frame(out, 0xA, payload);
                } else if (opcode == 0x1) {
                    onText(new String(payload, StandardCharsets.UTF_8));
                } else if (opcode == 0x2 || opcode == 0x0) {
                    if (payload.length == 0) {
                        String answer = answer();
                        System.out.println("stand-in: evaluation " + answer);
                        frame(out, 0x1, answer.getBytes(StandardCharsets.UTF_8));
                    } else {
                        audio.write(payload);
                    }
                }
            }
        }
    }

    private void onText(String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if ("start".equals(string(message, "cmd"))) {
            tokenId = string(message, "tokenId");
            start = message.has("param") ? message.getAsJsonObject("param") : new JsonObject();
            audio.reset();
        }
    }

    /** The result for the request and the audio received, or the engine's error form. */
    private String answer() {
        JsonObject request = start != null && start.has("request") && start.get("request").isJsonObject()
                ? start.getAsJsonObject("request") : new JsonObject();
        String coreType = string(request, "coreType");
        String refText = string(request, "refText");
        JsonObject answer = new JsonObject();
        answer.addProperty("tokenId", tokenId);
        if (refText == null || refText.trim().isEmpty()) {
            answer.addProperty("errId", 41030);
            answer.addProperty("error", "refText is empty");
            return answer.toString();
        }
        boolean english = coreType != null && coreType.startsWith("en.");
        List<int[]> units = units(refText, english);
        JsonObject audioFormat = start.has("audio") && start.get("audio").isJsonObject()
                ? start.getAsJsonObject("audio") : new JsonObject();
        int rate = audioFormat.has("sampleRate") ? audioFormat.get("sampleRate").getAsInt() : 16000;
        short[] samples = samples(audio.toByteArray());
        boolean[] heard = heardFrames(samples, Math.max(1, rate / 50));
        double seconds = samples.length / (double) rate;
        double length = Math.min(1.0, seconds / (units.size() * (english ? 0.4 : 0.25)));

        int[] scores = new int[units.size()];
        int sum = 0;
        int complete = 0;
        for (int i = 0; i < scores.length; i++) {
            scores[i] = (int) Math.round(100 * share(heard, i * heard.length / scores.length,
                    (i + 1) * heard.length / scores.length));
            sum += scores[i];
            complete += scores[i] >= 50 ? 1 : 0;
        }
        int accuracy = scores.length == 0 ? 0 : Math.round(sum / (float) scores.length);
        int integrity = scores.length == 0 ? 0 : Math.round(100f * complete / scores.length);
        int fluency = (int) Math.round(100 * length * share(heard, 0, heard.length));
        int overall = Math.round((accuracy + integrity + fluency) / 3f);

        JsonObject result = new JsonObject();
        result.addProperty("overall", overall);
        result.addProperty("accuracy", accuracy);
        result.addProperty("integrity", integrity);
        result.addProperty("pron", accuracy);
        result.addProperty("rank", 100);
        if ("en.pred.exam".equals(coreType)) {
            result.addProperty("fluency", fluency);
            JsonArray words = new JsonArray();
            for (int i = 0; i < units.size(); i++) {
                JsonObject word = new JsonObject();
                word.addProperty("text", refText.substring(units.get(i)[0], units.get(i)[1]));
                word.addProperty("score", scores[i]);
                word.addProperty("beginindex", units.get(i)[0]);
                word.addProperty("endindex", units.get(i)[1] - 1);
                words.add(word);
            }
            JsonObject sentence = new JsonObject();
            sentence.add("words", words);
            JsonArray details = new JsonArray();
            details.add(sentence);
            result.add("details", details);
        } else {
            JsonObject fluencyBlock = new JsonObject();
            fluencyBlock.addProperty("overall", fluency);
            result.add("fluency", fluencyBlock);
            result.addProperty("tone", accuracy);
            result.addProperty("phn", accuracy);
            JsonArray details = new JsonArray();
            if ("cn.pred.raw".equals(coreType)) {
                JsonArray words = new JsonArray();
                for (int i = 0; i < units.size(); i++) {
                    JsonObject word = new JsonObject();
                    word.addProperty("chn_char", refText.substring(units.get(i)[0], units.get(i)[1]));
                    word.addProperty("overall", scores[i]);
                    words.add(word);
                }
                JsonObject sentence = new JsonObject();
                sentence.addProperty("chn_text", refText);
                sentence.addProperty("is_leak", integrity < 100 ? 1 : 0);
                sentence.add("words", words);
                details.add(sentence);
            } else {
                for (int i = 0; i < units.size(); i++) {
                    JsonObject detail = new JsonObject();
                    String unit = refText.substring(units.get(i)[0], units.get(i)[1]);
                    detail.addProperty(english ? "char" : "chn_char", unit);
                    detail.addProperty("score", scores[i]);
                    if (english) {
                        detail.addProperty("beginindex", units.get(i)[0]);
                        detail.addProperty("endindex", units.get(i)[1] - 1);
                    }
                    details.add(detail);
                }
                long now = System.currentTimeMillis();
                result.addProperty("systime", now);
                result.addProperty("delaytime", 0);
            }
            result.add("details", details);
        }
        answer.add("result", result);
        answer.addProperty("eof", 1);
        return answer.toString();
    }

    /** The spans (begin, end) of the text's words (English) or characters (Chinese). */
    private static List<int[]> units(String text, boolean english) {
        List<int[]> units = new ArrayList<>();
        if (english) {
            Matcher word = ENGLISH_WORD.matcher(text);
            while (word.find()) {
                units.add(new int[]{word.start(), word.end()});
            }
        } else {
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                int end = text.offsetByCodePoints(i, 1);
                if (Character.isLetterOrDigit(text.codePointAt(i))) {
                    units.add(new int[]{i, end});
                }
            }
        }
        return units;
    }

    /** 16-bit little-endian PCM. */
    private static short[] samples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    /** For each whole frame of the samples, whether its RMS is above the silence level. */
    private static boolean[] heardFrames(short[] samples, int frame) {
        boolean[] heard = new boolean[samples.length / frame];
        for (int f = 0; f < heard.length; f++) {
            double energy = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                energy += samples[i] * (double) samples[i];
            }
            heard[f] = Math.sqrt(energy / frame) > SILENCE;
        }
        return heard;
    }

    /** The share of heard frames in [from, to); 0 for an empty range. */
    private static double share(boolean[] heard, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            count += heard[i] ? 1 : 0;
        }
        return to > from ? count / (double) (to - from) : 0;
    }

    private static byte[] readPayload(DataInputStream in) throws IOException {
        int second = in.readUnsignedByte();
        long length = second & 0x7F;
        if (length == 126) {
            length = in.readUnsignedShort();
        } else if (length == 127) {
            length = in.readLong();
        }
        byte[] mask = new byte[4];
        // An unmasked client frame is read as it arrives, whereas RFC 6455 requires a server to
        // close the connection when a client frame comes unmasked.
        if ((second & 0x80) != 0) {
            in.readFully(mask);
        }
        byte[] payload = new byte[(int) length];
        in.readFully(payload);
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= mask[i % 4];
        }
        return payload;
    }

    /** One unmasked, final server frame. */
    private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                frame.write((int) ((long) payload.length >> shift));
            }
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Static helpers for the upload-log code: gzip compression of log text with an optional two-byte
 * header, reflection-based JSON building of Global objects, byte-order conversion, debuggable and
 * network checks, and retried Gson serialization. The two public flags are shared state:
 * bestCompression changes how each later gzip stream is built, and isDebuggableFlag is filled by
 * initDebugFlag.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Simple log utils
 */
public class LogUtils {

    /**
     * Stays false until initDebugFlag stores the context's debuggable flag here.
     */
    public static boolean isDebuggableFlag = false;

    /**
     * Read in each LevelGzipOutputStream constructor, so a change applies only to streams created
     * afterwards.
     */
    public static boolean bestCompression = true;

    /**
     * String.split drops trailing empty pieces, so "a-b-c-d-e" gives true while "a-b-c-d-" gives
     * four pieces and false; a null id throws.
     */
    static boolean isFiveSegmentId(String id) {
        if (id.split("-").length == 5) {
            return true;
        } else {
            return false;
        }
    }

    // 载压缩的级别，压缩率，最大效率
    private static class LevelGzipOutputStream extends GZIPOutputStream {
        /**
         * def is the stream's Deflater; setting level 9 right after construction, before any
         * write, makes the whole stream use maximum compression.
         */
        public LevelGzipOutputStream(OutputStream out) throws IOException {
            super(out);
            if (bestCompression) this.def.setLevel(9);
        }
    }

    /**
     * XLOG 专用GZIP压缩
     *
     * @param content 需要压缩的字符串
     */
    public static byte[] gzipCompressWithHeader(String content, short header, String charsetName) {
        // Null or empty content yields null rather than an empty gzip member, as does an
        // IOException or an unknown charset name, since UnsupportedEncodingException is an
        // IOException.
        if (content == null || content.length() == 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new LevelGzipOutputStream(baos);
            // The two header bytes, in native byte order from shortToBytes, are compressed
            // together with the text, so a reader sees them as the first two bytes after
            // decompressing.
            gzip.write(shortToBytes(header));
            gzip.flush();
            gzip.write(content.getBytes(charsetName));
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Read only after close, which writes the gzip trailer; reading earlier would give a
        // truncated stream.
        return baos.toByteArray();
    }

    public static byte[] gzipCompress(String content, String charsetName) {
        if (content == null || content.length() == 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new LevelGzipOutputStream(baos);
            gzip.write(content.getBytes(charsetName));
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * Starts from the original global map, then, for subclasses only, copies each field declared
     * by the subclass itself (not inherited ones), renamed through Global.keyMap when a mapping
     * exists, so a field value overwrites an original entry with the same key. A Gson failure
     * returns an empty string, while IllegalAccessException from reading a field is thrown to the
     * caller.
     */
    static String buildGlobalJson(Global global) throws IllegalAccessException {

        Map<String, Object> map = new HashMap<>(30);

        map.putAll(global.getOriginGlobalMap());

        //只有子类才需要反射获取所有属性
        Class<? extends Global> clazz = global.getClass();
        if (clazz != Global.class) {
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field declaredField : declaredFields) {
                declaredField.setAccessible(true);

                //处理属性名字
                String realName = Global.keyMap.get(declaredField.getName());
                if (realName != null) {

                    map.put(realName, declaredField.get(global));

                } else {
                    map.put(declaredField.getName(), declaredField.get(global));
                }
            }
        }

        Gson gson = new Gson();

        try {

            return gson.toJson(map);

        } catch (Exception e) {

            e.printStackTrace();

            return "";
        }
    }

    /**
     * Builds the low byte first, then reverses on big-endian hosts, so the result is in native
     * order: 0x1234 gives {0x34, 0x12} on little-endian and {0x12, 0x34} on big-endian.
     */
    public static byte[] shortToBytes(short b) {
        byte[] buf = new byte[Short.SIZE / 8];
        buf[0] = (byte) (b & 0xFF);
        buf[1] = (byte) ((b >> 8) & 0xFF);

        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            byte[] copy = new byte[buf.length];
            for (int i = 0; i < buf.length; ++i) {
                copy[i] = buf[buf.length - i - 1];
            }
            return copy;
        }
        return buf;
    }

    public static String getPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    static void initDebugFlag(Context context) {
        isDebuggableFlag = isDebuggable(context);
    }

    /**
     * Any exception, including one from a null context, is swallowed and reported as not
     * debuggable.
     */
    public static boolean isDebuggable(Context context) {
        boolean r = false;
        try {
            r = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * An empty string returns true, and Character.isDigit also accepts non-ASCII digits.
     */
    static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries Gson up to three times: i goes 3, 2, 1 and the loop ends at 0. It stops at the first
     * non-empty result; if every try fails or is empty, it returns the last value, which is null
     * when each try threw.
     */
    public static String toJson(Object object) {
        int i = 3;
        String json = null;
        do {
            try {
                json = new Gson().toJson(object);
                if (!TextUtils.isEmpty(json)) {
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            i--;
        } while (i > 0);

        return json;
    }

    /**
     * A null context counts as connected. Before API 23 the active NetworkInfo must be connected
     * or connecting; from API 23 any active network counts, without checking its capabilities. A
     * missing ConnectivityManager or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = cm.getActiveNetworkInfo();

                if (ni != null) {
                    return ni.isConnectedOrConnecting();
                } else {
                    return false;
                }
            }

            Network network = cm.getActiveNetwork();
            if (network != null)
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

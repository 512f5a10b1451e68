/*
 * Gzips a string behind a two-byte length prefix, so the decompressed stream holds the prefix
 * first and then the string's bytes in the given encoding.
 */
package com.ximalaya.xiaoya.internal.business.track.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

public final class GzipEncoder {

    public static byte[] gzipEncode(String str, short jsonLen, String encoding) {
        // Null or empty input yields null, which DrainTask treats as a signal to stop draining.
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(shortToBytes(jsonLen));
            gzip.flush();
            gzip.write(str.getBytes(encoding));
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Puts the low byte first, then swaps the pair on big-endian hosts, so the order follows the
     * device. For example, 300 (0x012C) gives {0x2C, 0x01} on a little-endian device.
     */
    private static byte[] shortToBytes(short s) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (s & 0xff);
        bytes[1] = (byte) ((s >> 8) & 0xff);
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            byte[] result = new byte[2];
            for (int i = 0; i < bytes.length; i++) {
                result[i] = bytes[2 - i - 1];
            }
            return result;
        }
        return bytes;
    }
}

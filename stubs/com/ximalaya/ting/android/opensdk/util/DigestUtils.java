/* Stand-in for the in-house open SDK's digest helper: lower-case hex MD5 / SHA-1 via MessageDigest. */
package com.ximalaya.ting.android.opensdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestUtils() {
    }

    public static String md5Hex(String data) {
        return md5Hex(data.getBytes(UTF_8));
    }

    public static String md5Hex(byte[] data) {
        return hex(digest("MD5", data));
    }

    public static String sha1Hex(String data) {
        return sha1Hex(data.getBytes(UTF_8));
    }

    public static String sha1Hex(byte[] data) {
        return hex(digest("SHA-1", data));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0f];
        }
        return new String(out);
    }
}

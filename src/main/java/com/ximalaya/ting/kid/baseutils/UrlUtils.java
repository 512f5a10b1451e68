package com.ximalaya.ting.kid.baseutils;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * URL helpers for cache files. hash, hashUrl and toCacheKey all give the lowercase MD5 hex of the
 * URL, so one URL always maps to one name.
 */
public class UrlUtils {

    public static String hash(String url) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(url.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    public static String hashUrl(String url) {
        return hash(url);
    }

    public static String toCacheKey(String url) {
        return hash(url);
    }

    /**
     * The last segment of the URL's path, without query or fragment. A URL whose path has no
     * segment gets its hash instead.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? hash(url) : name;
    }
}

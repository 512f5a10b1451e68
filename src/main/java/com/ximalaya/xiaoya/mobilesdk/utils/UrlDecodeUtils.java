/*
 * Null-tolerant helpers: a null argument gives null back in both directions.
 */
package com.ximalaya.xiaoya.mobilesdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 URL decoding and encoding; text that cannot be converted is returned unchanged.
 */
public final class UrlDecodeUtils {

    public static String getDecodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    public static String getEncodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            // URLEncoder encodes as form data: a space becomes "+", not "%20", and "/" becomes
            // "%2F".
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}

package com.jaltalor.platform.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Turns the jump targets H5 pages send into links SchemaController can open.
 */
public class UriAdapter {

    private static final String SCHEME_PREFIX = "itingkid://";

    /**
     * A target that is URL-encoded as a whole (e.g. "itingkid%3A%2F%2F...") is decoded first. A
     * target with its own scheme ("itingkid://", "http://", "https://") is returned as is; a bare
     * path such as "wireless/album_detail?albumId=1" gets the "itingkid://" scheme. Null or empty
     * gives "".
     */
    public static String toSchemeUrl(String dstId) {
        if (TextUtils.isEmpty(dstId)) {
            return "";
        }
        String url = dstId.trim();
        if (!url.contains("://") && url.contains("%3A%2F%2F")) {
            url = Uri.decode(url);
        }
        if (url.contains("://")) {
            return url;
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        return SCHEME_PREFIX + url;
    }
}

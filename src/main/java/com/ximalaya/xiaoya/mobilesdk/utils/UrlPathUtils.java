package com.ximalaya.xiaoya.mobilesdk.utils;

/**
 * Reads the intent from a request URL. OVS requests append the intent path to ".../invoke/" (see
 * Urls.getBaseOvsUrl), so it is the part after "/invoke/"; other URLs give their last path
 * segment.
 */
public final class UrlPathUtils {

    private static final String INVOKE_PATH = "/invoke/";

    public static String getIntent(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int invoke = path.indexOf(INVOKE_PATH);
        if (invoke >= 0) {
            return path.substring(invoke + INVOKE_PATH.length());
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
